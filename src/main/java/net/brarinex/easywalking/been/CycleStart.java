/*
 * Serializable value holder for a ride start: bike code and number, IMEI, ids for the record,
 * reservation and user, start coordinates, a state code and an int totalkm. Every accessor just
 * reads or writes its field, with no checks.
 */
package net.brarinex.easywalking.been;

import java.io.Serializable;

public class CycleStart implements Serializable {
  private int totalkm;
  private String bikeCode;
  private String bikeNumber;
  private String id;
  private String imei;
  private String reserveId;
  /**
   * The coordinates are boxed Double, so they stay null until set, and unboxing an unset one into
   * a double throws NullPointerException.
   */
  private Double startLatitude;
  private Double startLongitude;
  /**
   * state and totalkm are primitive ints and read 0 when never set.
   */
  private int state;
  private String userId;

  public void setBikeCode(String bikeCode) {
    this.bikeCode = bikeCode;
  }

  public void setBikeNumber(String bikeNumber) {
    this.bikeNumber = bikeNumber;
  }

  public void setId(String id) {
    this.id = id;
  }

  public void setImei(String imei) {
    this.imei = imei;
  }

  public void setReserveId(String reserveId) {
    this.reserveId = reserveId;
  }

  public void setStartLatitude(Double startLatitude) {
    this.startLatitude = startLatitude;
  }

  public void setStartLongitude(Double startLongitude) {
    this.startLongitude = startLongitude;
  }

  public void setState(int state) {
    this.state = state;
  }

  public void setTotalkm(int totalkm) {
    this.totalkm = totalkm;
  }

  public void setUserId(String userId) {
    this.userId = userId;
  }

  public String getBikeCode() {
    return bikeCode;
  }

  public String getBikeNumber() {
    return bikeNumber;
  }

  public String getId() {
    return id;
  }

  public String getImei() {
    return imei;
  }

  public String getReserveId() {
    return reserveId;
  }

  public Double getStartLatitude() {
    return startLatitude;
  }

  public Double getStartLongitude() {
    return startLongitude;
  }

  public int getState() {
    return state;
  }

  public int getTotalkm() {
    return totalkm;
  }

  public String getUserId() {
    return userId;
  }
}
