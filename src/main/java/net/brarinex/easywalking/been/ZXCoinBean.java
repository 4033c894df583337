/*
 * Reply that carries the coin count in its own count field rather than in data.
 */
package net.brarinex.easywalking.been;

/**
 * 金币数量
 */
public class ZXCoinBean extends HttpBaseBean {

    private int count;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
