/*
 * Carries the baby's listening achievements in one answer bean that is its own result type,
 * holding an error flag and an AchieveBean. AchieveBean keeps a DayBean for each fixed period, one
 * more for the popup whose kind dateType names, and a clock-in flag. Each DayBean bundles a
 * period's login days, listening minutes and story count, its most listened story and its ability
 * tags. TagsBean implements Comparable so a tag list can be sorted with the largest count first.
 */
package com.ks.kaishustory.bean.babyachi;

import com.ks.kaishustory.bean.PublicUseBean;

import java.io.Serializable;
import java.util.List;

/**
 * The baby's listening achievements over several periods.
 */
public class BabyAchiDetailBean extends PublicUseBean<BabyAchiDetailBean> {

    public int error;// 0 正常
    public AchieveBean achieve;

    public static class AchieveBean implements Serializable {

        /**
         * A DayBean like the three below it, chosen for the popup; dateType says which kind of
         * period it covers.
         */
        public DayBean day;// 弹窗用的时间段
        // 类型：date_type_yesterday(昨日)、date_type_recently_seven_days(近7日)、date_last_month(上个月自然月)
        public String dateType;
        /**
         * Each of these three holds the same kinds of figures for its own window, so a screen that
         * switches periods just reads another field.
         */
        public DayBean yesterday;
        public DayBean last_7_day;
        public DayBean last_30_day;
        public int is_record;// 1 打卡状态

        /**
         * The figures of one period.
         */
        public static class DayBean implements Serializable {

            private String timeInterval;// 时间段的文字
            /**
             * Kept as display text with its percent sign; nothing here parses it to a number.
             */
            private String ratio;// 超过的百分比，如 "72%"
            private int loginDays;
            /**
             * A double, so part minutes survive, e.g. 12.5 for twelve and a half minutes.
             */
            private double listenMinutes;
            private int listenStoryCount;
            /**
             * One story object per period, so the favourite can differ between yesterday and the
             * last 30 days.
             */
            private FavoriteStoryBean favoriteStory;
            /**
             * Arrives unsorted; Collections.sort on this list uses TagsBean.compareTo and puts the
             * largest count first.
             */
            private List<TagsBean> tags;

            public String getTimeInterval() {
                return timeInterval;
            }

            public void setTimeInterval(String timeInterval) {
                this.timeInterval = timeInterval;
            }

            public String getRatio() {
                return ratio;
            }

            public void setRatio(String ratio) {
                this.ratio = ratio;
            }

            public int getLoginDays() {
                return loginDays;
            }

            public void setLoginDays(int loginDays) {
                this.loginDays = loginDays;
            }

            public double getListenMinutes() {
                return listenMinutes;
            }

            public void setListenMinutes(double listenMinutes) {
                this.listenMinutes = listenMinutes;
            }

            public int getListenStoryCount() {
                return listenStoryCount;
            }

            public void setListenStoryCount(int listenStoryCount) {
                this.listenStoryCount = listenStoryCount;
            }

            public FavoriteStoryBean getFavoriteStory() {
                return favoriteStory;
            }

            public void setFavoriteStory(FavoriteStoryBean favoriteStory) {
                this.favoriteStory = favoriteStory;
            }

            public List<TagsBean> getTags() {
                return tags;
            }

            public void setTags(List<TagsBean> tags) {
                this.tags = tags;
            }

            /**
             * The story listened to most in the period.
             */
            public static class FavoriteStoryBean implements Serializable {

                private int storyId;
                private String storyName;
                private String coverUrl;
                private int contentId;// 所属专辑
                private int productId;
                private String feeType;
                /**
                 * Listen count of this story within the period it belongs to.
                 */
                private int listenCount;

                public int getStoryId() {
                    return storyId;
                }

                public void setStoryId(int storyId) {
                    this.storyId = storyId;
                }

                public String getStoryName() {
                    return storyName;
                }

                public void setStoryName(String storyName) {
                    this.storyName = storyName;
                }

                public String getCoverUrl() {
                    return coverUrl;
                }

                public void setCoverUrl(String coverUrl) {
                    this.coverUrl = coverUrl;
                }

                public int getContentId() {
                    return contentId;
                }

                public void setContentId(int contentId) {
                    this.contentId = contentId;
                }

                public int getProductId() {
                    return productId;
                }

                public void setProductId(int productId) {
                    this.productId = productId;
                }

                public String getFeeType() {
                    return feeType;
                }

                public void setFeeType(String feeType) {
                    this.feeType = feeType;
                }

                public int getListenCount() {
                    return listenCount;
                }

                public void setListenCount(int listenCount) {
                    this.listenCount = listenCount;
                }
            }

            /**
             * An ability tag with how many listened stories carry it. Sorting puts the largest
             * count first; equal counts keep their order.
             */
            public static class TagsBean implements Serializable, Comparable<TagsBean> {

                private String tagName;
                /**
                 * The sort key of compareTo; two tags with the same count compare as 0.
                 */
                private int count;

                public String getTagName() {
                    return tagName;
                }

                public void setTagName(String tagName) {
                    this.tagName = tagName;
                }

                public int getCount() {
                    return count;
                }

                public void setCount(int count) {
                    this.count = count;
                }

                @Override
                public int compareTo(TagsBean other) {
                    // Arguments are swapped for descending order: other.count 5 against count 3
                    // gives a positive result, so this tag sorts after the one with 5.
                    // Integer.compare stays right for any ints, where subtracting them could
                    // overflow.
                    return Integer.compare(other.count, count);
                }
            }
        }
    }
}
