/*
 * Serializable value holder for an order: bike code and number, city, creation and end times, free
 * time, IMEI, last-update text, state, total cost, user and reservation ids, and a position. Every
 * member is a bare accessor with no validation.
 */
package net.brarinex.easywalking.been;

import java.io.Serializable;

public class OrderInfo implements Serializable{

    private String bikeCode;
    private String bikeNumber;
    private String cityName;
    /**
     * createDate and endDate are boxed Long, so an order with no end time can hold null, and
     * unboxing that value throws NullPointerException.
     */
    private Long createDate;
    private Long endDate;
    private int freeTime;
    private String imei;
    private String lastUpdate;
    private int state;
    /**
     * totalCost is an int, so any value assigned must already be a whole number. freeTime and
     * state also read 0 when unset.
     */
    private int totalCost;
    private String userId;
    /**
     * The field and its accessors are spelled resserveId, unlike reserveId in CycleStart. Any
     * mapping keyed by field name must use this spelling.
     */
    private String resserveId;
    /**
     * latitude and longitude are boxed Double and stay null until setLatitude or setLongitude is
     * called.
     */
    private Double latitude;
    private Double longitude;

    public void setBikeCode(String bikeCode) {
        this.bikeCode = bikeCode;
    }

    public void setBikeNumber(String bikeNumber) {
        this.bikeNumber = bikeNumber;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setCreateDate(Long createDate) {
        this.createDate = createDate;
    }

    public void setEndDate(Long endDate) {
        this.endDate = endDate;
    }

    public void setFreeTime(int freeTime) {
        this.freeTime = freeTime;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setTotalCost(int totalCost) {
        this.totalCost = totalCost;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

  public void setResserveId(String resserveId) {
    this.resserveId = resserveId;
  }

  public String getResserveId() {
    return resserveId;
  }

  public String getBikeCode() {
        return bikeCode;
    }

    public String getBikeNumber() {
        return bikeNumber;
    }

    public String getCityName() {
        return cityName;
    }

    public Long getCreateDate() {
        return createDate;
    }

    public Long getEndDate() {
        return endDate;
    }

    public int getFreeTime() {
        return freeTime;
    }

    public String getImei() {
        return imei;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }

    public int getState() {
        return state;
    }

    public int getTotalCost() {
        return totalCost;
    }

    public String getUserId() {
        return userId;
    }

  public void setLatitude(Double latitude) {
    this.latitude = latitude;
  }

  public void setLongitude(Double longitude) {
    this.longitude = longitude;
  }

  public Double getLatitude() {
    return latitude;
  }

  public Double getLongitude() {
    return longitude;
  }
}
