/*
 * Response carrying templates grouped by category. Each category is its own named list field
 * inside data, and there is no map keyed by category.
 */
package net.brarinex.easywalking.been;

import java.util.List;

/**
 * 炫彩分类 (/user/wheel/classification/list): 每类一组模板
 */
public class DazzleRecommendBean extends HttpBaseBean {

    private DazzleRecommend data;

    public DazzleRecommend getData() {
        return data;
    }

    /**
     * Each list is a separate fixed field, so adding a category means adding a field and a getter.
     * Any list that was never filled stays null.
     */
    public static class DazzleRecommend {
        private List<DazzleBean> recommends;
        private List<DazzleBean> defaultList;
        private List<DazzleBean> enjoyTour;
        private List<DazzleBean> iceSnows;
        private List<DazzleBean> lovers;
        private List<DazzleBean> mapleLeaves;

        public List<DazzleBean> getRecommends() {
            return recommends;
        }

        public List<DazzleBean> getDefaultList() {
            return defaultList;
        }

        public List<DazzleBean> getEnjoyTour() {
            return enjoyTour;
        }

        public List<DazzleBean> getIceSnows() {
            return iceSnows;
        }

        public List<DazzleBean> getLovers() {
            return lovers;
        }

        public List<DazzleBean> getMapleLeaves() {
            return mapleLeaves;
        }
    }
}
