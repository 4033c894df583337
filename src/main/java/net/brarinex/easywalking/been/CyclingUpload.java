/*
 * Response for a ride upload: extends HttpBaseBean with a CyclingUploadBean payload holding a
 * state code, the elapsed cost, calories and a nested CycleEnd.CycleEndBean.
 */
package net.brarinex.easywalking.been;

public class CyclingUpload extends HttpBaseBean {

  private CyclingUploadBean data;

  public CyclingUploadBean getData() {
    return data;
  }

  public void setData(CyclingUploadBean data) {
    this.data = data;
  }

  public static class CyclingUploadBean {
    private int state;
    private double elapsedCost;
    private int calorie;
    /**
     * cycleEndInfo reuses CycleEnd's payload type, so changing that class changes what this
     * response carries.
     */
    private CycleEnd.CycleEndBean cycleEndInfo;

    public int getState() {
      return state;
    }

    public void setState(int state) {
      this.state = state;
    }

    public double getElapsedCost() {
      return elapsedCost;
    }

    public void setElapsedCost(double elapsedCost) {
      this.elapsedCost = elapsedCost;
    }

    public int getCalorie() {
      return calorie;
    }

    public void setCalorie(int calorie) {
      this.calorie = calorie;
    }

    public CycleEnd.CycleEndBean getCycleEndInfo() {
      return cycleEndInfo;
    }

    public void setCycleEndInfo(CycleEnd.CycleEndBean cycleEndInfo) {
      this.cycleEndInfo = cycleEndInfo;
    }
  }
}
