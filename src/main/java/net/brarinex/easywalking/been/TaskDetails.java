/*
 * Models badge task data as an HttpBaseBean subclass that wraps one TaskDetailsBean under data.
 * That bean holds the current badge's name, image URL and level, a status flag, a list of rule
 * entries with progress counters and a list of badge entries. The nested classes are static, so
 * each can be created without an enclosing instance. Every list and reference field stays null
 * until set, so callers must null-check before iterating.
 */
package net.brarinex.easywalking.been;

import java.util.List;

public class TaskDetails extends HttpBaseBean {

    /**
     * Null until setData is called; getData returns it as stored.
     */
    private TaskDetailsBean data;

    public TaskDetailsBean getData() {
        return data;
    }

    public void setData(TaskDetailsBean data) {
        this.data = data;
    }

    public static class TaskDetailsBean {

        private String currentBadgeName;
        private String currentBadgeImgUrl;
        private String currentBadgeLevel;
        /**
         * dadgeStatus is a boolean read through isDadgeStatus, unlike the int badgeStatus on each
         * badgeList entry, so the two are not interchangeable.
         */
        private boolean dadgeStatus;
        /**
         * Both lists are stored by reference without copying, so later changes to a list passed in
         * show through the getter.
         */
        private List<ruleListBean> ruleList;
        private List<TaskDetailsBeans> badgeList;

        public String getCurrentBadgeName() {
            return currentBadgeName;
        }

        public void setCurrentBadgeName(String currentBadgeName) {
            this.currentBadgeName = currentBadgeName;
        }

        public String getCurrentBadgeImgUrl() {
            return currentBadgeImgUrl;
        }

        public void setCurrentBadgeImgUrl(String currentBadgeImgUrl) {
            this.currentBadgeImgUrl = currentBadgeImgUrl;
        }

        public String getCurrentBadgeLevel() {
            return currentBadgeLevel;
        }

        public void setCurrentBadgeLevel(String currentBadgeLevel) {
            this.currentBadgeLevel = currentBadgeLevel;
        }

        public boolean isDadgeStatus() {
            return dadgeStatus;
        }

        public void setDadgeStatus(boolean dadgeStatus) {
            this.dadgeStatus = dadgeStatus;
        }

        public List<ruleListBean> getRuleList() {
            return ruleList;
        }

        public void setRuleList(List<ruleListBean> ruleList) {
            this.ruleList = ruleList;
        }

        public List<TaskDetailsBeans> getBadgeList() {
            return badgeList;
        }

        public void setBadgeList(List<TaskDetailsBeans> badgeList) {
            this.badgeList = badgeList;
        }

        /**
         * One rule entry: taskType, currentNum, completeNum and stop are plain ints defaulting to
         * 0, and nothing here compares currentNum with completeNum or caps one by the other.
         */
        public static class ruleListBean {
            /**
             * 任务类型
             */
            private int taskType;
            /*
             * 当前进度
             * */
            private int currentNum;
            /**
             * 完成进度
             *
             */
            private int completeNum;

            private int stop;

            public int getCurrentNum() {
                return currentNum;
            }

            public void setCurrentNum(int currentNum) {
                this.currentNum = currentNum;
            }

            public int getTaskType() {
                return taskType;
            }

            public void setTaskType(int taskType) {
                this.taskType = taskType;
            }

            public int getCompleteNum() {
                return completeNum;
            }

            public void setCompleteNum(int completeNum) {
                this.completeNum = completeNum;
            }

            public int getStop() {
                return stop;
            }

            public void setStop(int stop) {
                this.stop = stop;
            }
        }

        /**
         * One badge entry: badgeStatus and badgeLevel are ints defaulting to 0, while id and
         * badgeImgUrl stay null until set; id is a String, so compare entries with equals rather
         * than ==.
         */
        public static class TaskDetailsBeans {

            private String badgeImgUrl;
            private int badgeStatus;
            private int badgeLevel;
            private String id;

            public String getBadgeImgUrl() {
                return badgeImgUrl;
            }

            public void setBadgeImgUrl(String badgeImgUrl) {
                this.badgeImgUrl = badgeImgUrl;
            }

            public int getBadgeStatus() {
                return badgeStatus;
            }

            public void setBadgeStatus(int badgeStatus) {
                this.badgeStatus = badgeStatus;
            }

            public int getBadgeLevel() {
                return badgeLevel;
            }

            public void setBadgeLevel(int badgeLevel) {
                this.badgeLevel = badgeLevel;
            }

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }
        }
    }
}
