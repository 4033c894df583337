/*
 * One wheel-light template with an id, an image address and an add flag. Its pattern number and
 * duration are both kept as Strings. There are no setters.
 */
package net.brarinex.easywalking.been;

/**
 * 炫彩模板: number 为轮灯图案编号, duration 为播放时长
 */
public class DazzleBean {

    private String id;
    private String imgUrl;
    /**
     * add defaults to false when absent.
     */
    private boolean add;
    /**
     * number and duration are Strings, so any arithmetic with them needs parsing first.
     */
    private String number;
    private String duration;

    public String getId() {
        return id;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public boolean isAdd() {
        return add;
    }

    public String getNumber() {
        return number;
    }

    public String getDuration() {
        return duration;
    }
}
