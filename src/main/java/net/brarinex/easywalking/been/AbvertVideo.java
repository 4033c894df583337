/*
 * Response holding a list of ad placements. Each placement has two int codes and a material that
 * carries an audio address and a picture number as Strings. The list and any material stay null
 * when they were never filled.
 */
package net.brarinex.easywalking.been;

import java.util.List;

/**
 * 广告位素材 (开锁语音, 车轮图片)
 */
public class AbvertVideo extends HttpBaseBean {

    private List<AbvertVideoBean> data;

    public List<AbvertVideoBean> getData() {
        return data;
    }

    public static class AbvertVideoBean {
        private int adPlace;
        private int showForm;
        /**
         * This can be null, so check it before reading audio or picNo.
         */
        private MaterialBean material;

        public int getAdPlace() {
            return adPlace;
        }

        public int getShowForm() {
            return showForm;
        }

        public MaterialBean getMaterial() {
            return material;
        }

        public static class MaterialBean {
            private String audio;
            private String picNo;

            public String getAudio() {
                return audio;
            }

            public String getPicNo() {
                return picNo;
            }
        }
    }
}
