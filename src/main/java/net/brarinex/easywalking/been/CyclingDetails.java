/*
 * Response wrapper for one ride's details that extends HttpBaseBean with a CyclingDetailsBean
 * payload. The payload keeps the ride id, bike code, a path string, calories, emission reduction,
 * cost, distance and start coordinates. It also has two pairs of time fields: boxed Long
 * cyclingStartDate and cyclingEndDate, and primitive long startDate and endDate. All members are
 * plain accessors.
 */
package net.brarinex.easywalking.been;

public class CyclingDetails extends HttpBaseBean {

    private CyclingDetailsBean data;

    public void setData(CyclingDetailsBean data) {
        this.data = data;
    }

    public CyclingDetailsBean getData() {
        return data;
    }

    public static class CyclingDetailsBean {

        private String cyclingDataId;
        private String bikeCode;
        /**
         * cyclingPath is held as one string, and nothing in this class parses its format.
         */
        private String cyclingPath;
        private int calorie;
        private double emissionReduction;
        /**
         * totalCost and emissionReduction are doubles while calorie and totalKm are ints, and no
         * scaling is applied here.
         */
        private double totalCost;
        private int totalKm;
        /**
         * Both coordinate field names end in "double". If the payload is filled by name, as Gson
         * fills UserInfoBean, the incoming keys must match these exact names, or the fields stay
         * 0.0.
         */
        private double startLatitudedouble;
        private double startLongitudedouble;
        /**
         * These boxed Longs read null when absent, while startDate and endDate default to 0.
         * Callers must null-check this pair and zero-check the other.
         */
        private Long cyclingStartDate;
        private Long cyclingEndDate;
        private long startDate;
        private long endDate;

        public String getCyclingDataId() {
            return cyclingDataId;
        }

        public void setCyclingDataId(String cyclingDataId) {
            this.cyclingDataId = cyclingDataId;
        }

        public String getBikeCode() {
            return bikeCode;
        }

        public void setBikeCode(String bikeCode) {
            this.bikeCode = bikeCode;
        }

        public String getCyclingPath() {
            return cyclingPath;
        }

        public void setCyclingPath(String cyclingPath) {
            this.cyclingPath = cyclingPath;
        }

        public int getCalorie() {
            return calorie;
        }

        public void setCalorie(int calorie) {
            this.calorie = calorie;
        }

        public double getEmissionReduction() {
            return emissionReduction;
        }

        public void setEmissionReduction(double emissionReduction) {
            this.emissionReduction = emissionReduction;
        }

        public double getTotalCost() {
            return totalCost;
        }

        public void setTotalCost(double totalCost) {
            this.totalCost = totalCost;
        }

        public int getTotalKm() {
            return totalKm;
        }

        public void setTotalKm(int totalKm) {
            this.totalKm = totalKm;
        }

        public Long getCyclingStartDate() {
            return cyclingStartDate;
        }

        public void setCyclingStartDate(Long cyclingStartDate) {
            this.cyclingStartDate = cyclingStartDate;
        }

        public Long getCyclingEndDate() {
            return cyclingEndDate;
        }

        public void setCyclingEndDate(Long cyclingEndDate) {
            this.cyclingEndDate = cyclingEndDate;
        }

        public double getStartLatitudedouble() {
            return startLatitudedouble;
        }

        public void setStartLatitudedouble(double startLatitudedouble) {
            this.startLatitudedouble = startLatitudedouble;
        }

        public double getStartLongitudedouble() {
            return startLongitudedouble;
        }

        public void setStartLongitudedouble(double startLongitudedouble) {
            this.startLongitudedouble = startLongitudedouble;
        }

        public long getStartDate() {
            return startDate;
        }

        public void setStartDate(long startDate) {
            this.startDate = startDate;
        }

        public long getEndDate() {
            return endDate;
        }

        public void setEndDate(long endDate) {
            this.endDate = endDate;
        }
    }
}
