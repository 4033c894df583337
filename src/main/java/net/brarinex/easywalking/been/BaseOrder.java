/*
 * Plain mutable holder for one order, either reserved or riding. It covers the bike's identity,
 * lock connection data, prices, timestamps and position. Every field has a getter and a setter,
 * and nothing is validated or derived. Being Serializable lets it be passed whole in an Intent or
 * Bundle. No serialVersionUID is declared, so adding or removing fields changes the computed id,
 * and previously serialized copies will then fail to load.
 */
package net.brarinex.easywalking.been;

import java.io.Serializable;

/**
 * 订单的基本信息 (预约或骑行中), 由 ResponseParser.parseBaseOrder 填充
 */
public class BaseOrder implements Serializable {

    /**
     * String fields stay null unless the filler sets them. Check them before use, for example
     * btKey and btMac before talking to the lock.
     */
    private String bikeCode;
    private String bikeNumber;
    private String btKey;
    private String btMac;
    private String cyclingId;
    private String imei;
    /**
     * These amounts are kept as Strings, unlike cyclingCost and reserveCost, which are ints. No
     * conversion between the two forms is done here.
     */
    private String priceAndUnit;
    private String punishAmount;
    private String resserveId;
    private String rideFenceAmount;
    private String areaMsg;
    /**
     * Int fields default to 0 when never set, so 0 cannot be told apart from a missing value for
     * type, version, status or cost.
     */
    private int biketype;
    private int bikeversion;
    private int cyclingCost;
    private int freeTime;
    private int lockStatus;
    private int lockversion;
    private int redBike;
    private int reserveCost;
    private int status;
    /**
     * These timestamps default to 0 when unset. Their unit is whatever the filler writes.
     */
    private long cyclingStartDate;
    private long dateTime;
    private long reserveDate;
    /**
     * Latitude and longitude default to 0.0, a real point on the equator. An unset position
     * therefore does not look invalid.
     */
    private double latitude;
    private double longitude;
    /**
     * This is false both for a non-scenic order and when it was never set.
     */
    private boolean scenic;

    public String getBikeCode() {
        return bikeCode;
    }

    /**
     * Setters accept any value, including null, and make no checks.
     */
    public void setBikeCode(String bikeCode) {
        this.bikeCode = bikeCode;
    }

    public String getBikeNumber() {
        return bikeNumber;
    }

    public void setBikeNumber(String bikeNumber) {
        this.bikeNumber = bikeNumber;
    }

    public String getBtKey() {
        return btKey;
    }

    public void setBtKey(String btKey) {
        this.btKey = btKey;
    }

    public String getBtMac() {
        return btMac;
    }

    public void setBtMac(String btMac) {
        this.btMac = btMac;
    }

    public String getCyclingId() {
        return cyclingId;
    }

    public void setCyclingId(String cyclingId) {
        this.cyclingId = cyclingId;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getPriceAndUnit() {
        return priceAndUnit;
    }

    public void setPriceAndUnit(String priceAndUnit) {
        this.priceAndUnit = priceAndUnit;
    }

    public String getPunishAmount() {
        return punishAmount;
    }

    public void setPunishAmount(String punishAmount) {
        this.punishAmount = punishAmount;
    }

    /**
     * The field keeps the spelling resserveId. Renaming it would change the Java-serialized form
     * of the class.
     */
    public String getResserveId() {
        return resserveId;
    }

    public void setResserveId(String resserveId) {
        this.resserveId = resserveId;
    }

    public String getRideFenceAmount() {
        return rideFenceAmount;
    }

    public void setRideFenceAmount(String rideFenceAmount) {
        this.rideFenceAmount = rideFenceAmount;
    }

    public String getAreaMsg() {
        return areaMsg;
    }

    public void setAreaMsg(String areaMsg) {
        this.areaMsg = areaMsg;
    }

    public int getBiketype() {
        return biketype;
    }

    public void setBiketype(int biketype) {
        this.biketype = biketype;
    }

    public int getBikeversion() {
        return bikeversion;
    }

    public void setBikeversion(int bikeversion) {
        this.bikeversion = bikeversion;
    }

    public int getCyclingCost() {
        return cyclingCost;
    }

    public void setCyclingCost(int cyclingCost) {
        this.cyclingCost = cyclingCost;
    }

    public int getFreeTime() {
        return freeTime;
    }

    public void setFreeTime(int freeTime) {
        this.freeTime = freeTime;
    }

    public int getLockStatus() {
        return lockStatus;
    }

    public void setLockStatus(int lockStatus) {
        this.lockStatus = lockStatus;
    }

    public int getLockversion() {
        return lockversion;
    }

    public void setLockversion(int lockversion) {
        this.lockversion = lockversion;
    }

    public int getRedBike() {
        return redBike;
    }

    public void setRedBike(int redBike) {
        this.redBike = redBike;
    }

    public int getReserveCost() {
        return reserveCost;
    }

    public void setReserveCost(int reserveCost) {
        this.reserveCost = reserveCost;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getCyclingStartDate() {
        return cyclingStartDate;
    }

    public void setCyclingStartDate(long cyclingStartDate) {
        this.cyclingStartDate = cyclingStartDate;
    }

    public long getDateTime() {
        return dateTime;
    }

    public void setDateTime(long dateTime) {
        this.dateTime = dateTime;
    }

    public long getReserveDate() {
        return reserveDate;
    }

    public void setReserveDate(long reserveDate) {
        this.reserveDate = reserveDate;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public boolean isScenic() {
        return scenic;
    }

    public void setScenic(boolean scenic) {
        this.scenic = scenic;
    }
}
