/*
 * A single coin history entry with no reply wrapper. It holds a name, a creation time and the
 * score moved, and addAndSub gives the direction separately from score.
 */
package net.brarinex.easywalking.been;

/**
 * 金币流水的一条
 */
public class YMTaskBean {

    private String wisdomName;
    private long createDate;
    /**
     * 1 增加, 其他 减少
     */
    private int addAndSub;
    private int score;

    public String getWisdomName() {
        return wisdomName;
    }

    public long getCreateDate() {
        return createDate;
    }

    public int getAddAndSub() {
        return addAndSub;
    }

    public int getScore() {
        return score;
    }
}
