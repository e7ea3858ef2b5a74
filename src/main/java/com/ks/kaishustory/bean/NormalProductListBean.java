/*
 * Reads the product story list answer as one flat list. getInfo hands back the inherited result as
 * an InfoBean, and isMore checks that result for null before reading its more flag.
 */
package com.ks.kaishustory.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 不分组商品的故事列表: the same answer as GroupProductListBean, read as one flat list.
 */
public class NormalProductListBean extends PublicUseBean<NormalProductListBean.InfoBean> {

    /**
     * Returns result as it is, so callers must handle null themselves; isMore already does this
     * check.
     */
    public InfoBean getInfo() {
        return result;
    }

    /**
     * False while there is no result.
     */
    public boolean isMore() {
        return result != null && result.more;
    }

    public static class InfoBean implements Serializable {
        private String show_expect_num;// 预计更新集数
        private List<StoryBean> list;
        /**
         * This flag is read both by its own getter and through NormalProductListBean.isMore.
         */
        private boolean more;

        public String getShow_expect_num() {
            return show_expect_num;
        }

        public void setShow_expect_num(String show_expect_num) {
            this.show_expect_num = show_expect_num;
        }

        public List<StoryBean> getList() {
            return list;
        }

        public void setList(List<StoryBean> list) {
            this.list = list;
        }

        public boolean isMore() {
            return more;
        }

        public void setMore(boolean more) {
            this.more = more;
        }
    }
}
