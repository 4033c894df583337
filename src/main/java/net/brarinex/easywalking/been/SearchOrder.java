/*
 * Holds one record of bike, cycling and reservation values as plain fields, each with a setter and
 * a getter, and no logic linking them: within this class nothing derives totalCost from
 * cyclingCost or reserveCost, and no setter checks its argument. It implements Serializable
 * without declaring a serialVersionUID, so the runtime computes one from the class shape. Adding,
 * removing or retyping a field therefore changes that value and makes copies serialized earlier
 * unreadable.
 */
package net.brarinex.easywalking.been;

import java.io.Serializable;

public class SearchOrder implements Serializable {

    /**
     * The three identifying strings stay null until set.
     */
    private String bikeCode;
    private String bikeNumber;
    private String imei;
    /**
     * Boxed Double, so an unset coordinate reads as null rather than 0.0; unboxing a null getter
     * result throws NullPointerException, so callers must check it first.
     */
    private Double latitude;
    private Double longitude;

    /**
     * Costs and states are primitive int, so unlike the boxed fields they read as 0 when never set
     * and cannot express absence.
     */
    private int cyclingCost;
    private String cyclingDataId;
    /**
     * Long rather than long, so a start time that was never set is null.
     */
    private Long cyclingStartDate;
    private Double cyclingStartLatitude;
    private Double cyclingStartLongitude;
    private int cyclingState;

    /**
     * The reservation group mirrors the cycling group: the int cost, free time and state default
     * to 0, while the id, the two Long times and the coordinates default to null.
     */
    private int reserveCost;
    private String reserveDataId;
    private Long reserveDate;
    private Long reserveEndDate;
    private int reserveFreeTime;
    private Double reserveLatitude;
    private Double reserveLongitude;
    private int reserveState;

    /**
     * Stored on its own; no setter here updates it when cyclingCost or reserveCost changes, so
     * callers must keep it consistent themselves.
     */
    private int totalCost;


    /**
     * Setters store the argument unchecked, and null is accepted for every reference-typed field.
     */
    public void setBikeCode(String bikeCode) {
        this.bikeCode = bikeCode;
    }

    public void setBikeNumber(String bikeNumber) {
        this.bikeNumber = bikeNumber;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public void setCyclingCost(int cyclingCost) {
        this.cyclingCost = cyclingCost;
    }

    public void setCyclingDataId(String cyclingDataId) {
        this.cyclingDataId = cyclingDataId;
    }

    public void setCyclingStartDate(Long cyclingStartDate) {
        this.cyclingStartDate = cyclingStartDate;
    }

    public void setCyclingStartLatitude(Double cyclingStartLatitude) {
        this.cyclingStartLatitude = cyclingStartLatitude;
    }

    public void setCyclingStartLongitude(Double cyclingStartLongitude) {
        this.cyclingStartLongitude = cyclingStartLongitude;
    }

    public void setCyclingState(int cyclingState) {
        this.cyclingState = cyclingState;
    }

    public void setReserveCost(int reserveCost) {
        this.reserveCost = reserveCost;
    }

    public void setReserveDataId(String reserveDataId) {
        this.reserveDataId = reserveDataId;
    }

    public void setReserveDate(Long reserveDate) {
        this.reserveDate = reserveDate;
    }

    public void setReserveEndDate(Long reserveEndDate) {
        this.reserveEndDate = reserveEndDate;
    }

    public void setReserveFreeTime(int reserveFreeTime) {
        this.reserveFreeTime = reserveFreeTime;
    }

    public void setReserveLatitude(Double reserveLatitude) {
        this.reserveLatitude = reserveLatitude;
    }

    public void setReserveLongitude(Double reserveLongitude) {
        this.reserveLongitude = reserveLongitude;
    }

    public void setReserveState(int reserveState) {
        this.reserveState = reserveState;
    }

    public void setTotalCost(int totalCost) {
        this.totalCost = totalCost;
    }

    /**
     * Getters return the stored value directly, with no defaulting beyond Java's field defaults.
     */
    public String getBikeCode() {
        return bikeCode;
    }

    public String getBikeNumber() {
        return bikeNumber;
    }

    public String getImei() {
        return imei;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public int getCyclingCost() {
        return cyclingCost;
    }

    public String getCyclingDataId() {
        return cyclingDataId;
    }

    public Long getCyclingStartDate() {
        return cyclingStartDate;
    }

    public Double getCyclingStartLatitude() {
        return cyclingStartLatitude;
    }

    public Double getCyclingStartLongitude() {
        return cyclingStartLongitude;
    }

    public int getCyclingState() {
        return cyclingState;
    }

    public int getReserveCost() {
        return reserveCost;
    }

    public String getReserveDataId() {
        return reserveDataId;
    }

    public Long getReserveDate() {
        return reserveDate;
    }

    public Long getReserveEndDate() {
        return reserveEndDate;
    }

    public int getReserveFreeTime() {
        return reserveFreeTime;
    }

    public Double getReserveLatitude() {
        return reserveLatitude;
    }

    public Double getReserveLongitude() {
        return reserveLongitude;
    }

    public int getReserveState() {
        return reserveState;
    }

    public int getTotalCost() {
        return totalCost;
    }
}
