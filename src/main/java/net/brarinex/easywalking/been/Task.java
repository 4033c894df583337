/*
 * Reply for the task center list, with one TaskBean per task: id, name, intro, image url and two
 * integer codes, status and template, whose meanings are not defined here. TaskBean implements
 * Serializable, so a single task can be put whole into an Intent or Bundle; the outer reply is
 * only read through getData and setData.
 */
package net.brarinex.easywalking.been;

import java.io.Serializable;
import java.util.List;

/**
 * 任务中心列表
 */
public class Task extends HttpBaseBean {

    private List<TaskBean> data;

    public List<TaskBean> getData() {
        return data;
    }

    public void setData(List<TaskBean> data) {
        this.data = data;
    }

    public static class TaskBean implements Serializable {
        private String taskId;
        private String taskName;
        private String taskIntro;
        private String imgUrl;
        private int status;
        private int template;

        public String getTaskId() {
            return taskId;
        }

        public String getTaskName() {
            return taskName;
        }

        public String getTaskIntro() {
            return taskIntro;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public int getStatus() {
            return status;
        }

        public int getTemplate() {
            return template;
        }
    }
}
