/*
 * Holds four sets of areas. Each area is a ring of points, and each point is a list of two
 * Doubles. Sets that are absent stay null rather than empty.
 */
package net.brarinex.easywalking.been;

import java.util.List;

/**
 * 电子围栏: 每个区域是一圈 [经度, 纬度] 点
 */
public class Fance {

    /**
     * Example: bigFence.get(0).get(2).get(1) is the latitude of the third point in the first area.
     * Index 0 of a point is its longitude.
     */
    private List<List<List<Double>>> bigFence;
    private List<List<List<Double>>> forbidArea;
    private List<List<List<Double>>> superblock;
    private List<List<List<Double>>> parkArea;

    public List<List<List<Double>>> getBigFence() {
        return bigFence;
    }

    public List<List<List<Double>>> getForbidArea() {
        return forbidArea;
    }

    public List<List<List<Double>>> getSuperblock() {
        return superblock;
    }

    public List<List<List<Double>>> getParkArea() {
        return parkArea;
    }
}
