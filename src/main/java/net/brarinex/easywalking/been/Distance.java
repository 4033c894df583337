/*
 * Data holder for a riding summary: data carries today's cost, kilometres and calories, running
 * totals, and a list of per-ride records. Only the per-ride class DistanceBeans implements
 * Serializable; DistanceBean and Distance do not, so single ride records can go through Java
 * serialization on their own but the whole response cannot. All members just store and return
 * fields, and no value is computed from another.
 */
package net.brarinex.easywalking.been;

import java.io.Serializable;
import java.util.List;

/**
 * 骑行纪录总里程等
 */

public class Distance extends HttpBaseBean {
    /**
     * Public as well as exposed by the accessors, so it can be set directly without setData, and
     * it is null until one of them assigns it.
     */
    public DistanceBean data;

    public void setData(DistanceBean data) {
        this.data = data;
    }

    public DistanceBean getData() {
        return data;
    }

    public static class DistanceBean {
        private int todayCost;
        private int todayTotalkm;
        private int todayCalorie;
        /**
         * The km fields here are int, while the calorie and emission totals are double, so a
         * fractional distance has to be reduced to a whole number before setTotalKm or
         * setTodayTotalkm receives it.
         */
        private int totalKm;
        private double totalCalorie;
        private double totalEmissionReduction;
        /**
         * Stored by reference with no copy, and null when never set, so code iterating getList
         * must handle null.
         */
        private List<DistanceBeans> list;

        public void setTodayCost(int todayCost) {
            this.todayCost = todayCost;
        }

        public void setTodayTotalkm(int todayTotalkm) {
            this.todayTotalkm = todayTotalkm;
        }

        public void setTodayCalorie(int todayCalorie) {
            this.todayCalorie = todayCalorie;
        }

        public void setTotalKm(int totalKm) {
            this.totalKm = totalKm;
        }

        public void setTotalCalorie(double totalCalorie) {
            this.totalCalorie = totalCalorie;
        }

        public void setTotalEmissionReduction(double totalEmissionReduction) {
            this.totalEmissionReduction = totalEmissionReduction;
        }

        public void setList(List<DistanceBeans> list) {
            this.list = list;
        }

        public int getTodayCost() {
            return todayCost;
        }

        public int getTodayTotalkm() {
            return todayTotalkm;
        }

        public int getTodayCalorie() {
            return todayCalorie;
        }

        public int getTotalKm() {
            return totalKm;
        }

        public double getTotalCalorie() {
            return totalCalorie;
        }

        public double getTotalEmissionReduction() {
            return totalEmissionReduction;
        }

        public List<DistanceBeans> getList() {
            return list;
        }

        /**
         * Implements Serializable without declaring serialVersionUID, so the JVM derives one from
         * the class shape, and adding, removing or retyping fields makes previously serialized
         * records unreadable.
         */
        public static class DistanceBeans implements Serializable {
            private String id;
            private String cyclingDataId;//骑行id
            /**
             * reserveCost, cyclingCost and totalCost are set independently; nothing here adds the
             * first two up into totalCost, so whoever fills a record has to keep them consistent.
             */
            private double reserveCost;
            private double cyclingCost;//那个骑行费用
           private String payTypeStr;
            /**
             * Boxes the primitive totalCost into a Double, so the result is never null;
             * setTotalCost unboxes its Double argument, so passing null throws
             * NullPointerException.
             */
            public Double getTotalCost() {
                return totalCost;
            }

            public void setTotalCost(Double totalCost) {
                this.totalCost = totalCost;
            }

            private double totalCost;//当前骑行总价格
            /**
             * Two start/end pairs are kept, cyclingStartDate/cyclingEndDate and startDate/endDate,
             * as raw longs; nothing checks that an end follows its start or ties one pair to the
             * other.
             */
            private long cyclingStartDate;
            private long cyclingEndDate;
            private int totalKm;
            private int calorie;
            private double emissionReduction;
            private long startDate;
            private long endDate;
            private String bikeCode;
            /**
             * Defaults to false when never set, and its getter is isPayState rather than
             * getPayState.
             */
            private boolean payState;
            /**
             * Kept as one opaque String; this class never parses or validates it.
             */
            private String cyclingPath;
            public String getCyclingPath() {
                return cyclingPath;
            }

            public void setCyclingPath(String cyclingPath) {
                this.cyclingPath = cyclingPath;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getId() {
                return id;
            }


            public void setCyclingDataId(String cyclingDataId) {
                this.cyclingDataId = cyclingDataId;
            }

            public void setReserveCost(double reserveCost) {
                this.reserveCost = reserveCost;
            }

            public void setCyclingCost(double cyclingCost) {
                this.cyclingCost = cyclingCost;
            }

            public void setCyclingStartDate(long cyclingStartDate) {
                this.cyclingStartDate = cyclingStartDate;
            }

            public void setCyclingEndDate(long cyclingEndDate) {
                this.cyclingEndDate = cyclingEndDate;
            }

            public void setTotalKm(int totalKm) {
                this.totalKm = totalKm;
            }

            public void setCalorie(int calorie) {
                this.calorie = calorie;
            }

            public void setEmissionReduction(double emissionReduction) {
                this.emissionReduction = emissionReduction;
            }

            public void setStartDate(long startDate) {
                this.startDate = startDate;
            }

            public void setEndDate(long endDate) {
                this.endDate = endDate;
            }

            public String getCyclingDataId() {
                return cyclingDataId;
            }

            public double getReserveCost() {
                return reserveCost;
            }

            public double getCyclingCost() {
                return cyclingCost;
            }

            public long getCyclingStartDate() {
                return cyclingStartDate;
            }

            public long getCyclingEndDate() {
                return cyclingEndDate;
            }

            public int getTotalKm() {
                return totalKm;
            }

            public int getCalorie() {
                return calorie;
            }

            public double getEmissionReduction() {
                return emissionReduction;
            }

            public long getStartDate() {
                return startDate;
            }

            public long getEndDate() {
                return endDate;
            }

            public void setBikeCode(String bikeCode) {
                this.bikeCode = bikeCode;
            }

            public String getBikeCode() {
                return bikeCode;
            }

            public void setPayState(boolean payState) {
                this.payState = payState;
            }

            public boolean isPayState() {
                return payState;
            }

            public String getPayTypeStr() {
                return payTypeStr;
            }

            public void setPayTypeStr(String payTypeStr) {
                this.payTypeStr = payTypeStr;
            }
        }
    }
}
