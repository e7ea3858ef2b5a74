/*
 * Parses one page of camp posts from JSON through BeanParseUtil into this bean, which is its own
 * result type. pageinfo carries the paging figures and the posts of the page, while currentInfo
 * carries the current lesson's post apart from that list. The fields are private and read through
 * getters.
 */
package com.ks.kaishustory.bean.trainingcamp;

import com.ks.kaishustory.bean.BeanParseUtil;
import com.ks.kaishustory.bean.PublicUseBean;

import java.io.Serializable;
import java.util.List;

/**
 * One page of camp posts, with the post of the current lesson.
 */
public class CampCommonListBean extends PublicUseBean<CampCommonListBean> {

    private PageInfo pageinfo;
    private CampCommentItemData currentInfo;

    /**
     * Passing this class as the target makes the utility build a CampCommonListBean, so callers
     * get the page and the current post together.
     */
    public static CampCommonListBean parse(String json) {
        return BeanParseUtil.parse(json, CampCommonListBean.class);
    }

    public PageInfo getPageinfo() {
        return pageinfo;
    }

    public void setPageinfo(PageInfo pageinfo) {
        this.pageinfo = pageinfo;
    }

    public CampCommentItemData getCurrentInfo() {
        return currentInfo;
    }

    public void setCurrentInfo(CampCommentItemData currentInfo) {
        this.currentInfo = currentInfo;
    }

    public static class PageInfo implements Serializable {

        private int page_no;
        private int page_size;
        private int total_count;
        /**
         * Whether another page follows, as sent; it is not worked out from page_no, page_size and
         * total_count here.
         */
        private boolean more;
        private List<CampCommentItemData> list;

        public int getPage_no() {
            return page_no;
        }

        public void setPage_no(int page_no) {
            this.page_no = page_no;
        }

        public int getPage_size() {
            return page_size;
        }

        public void setPage_size(int page_size) {
            this.page_size = page_size;
        }

        public int getTotal_count() {
            return total_count;
        }

        public void setTotal_count(int total_count) {
            this.total_count = total_count;
        }

        public boolean isMore() {
            return more;
        }

        public void setMore(boolean more) {
            this.more = more;
        }

        public List<CampCommentItemData> getList() {
            return list;
        }

        public void setList(List<CampCommentItemData> list) {
            this.list = list;
        }
    }
}
