package com.ks.kaishustory.bean.trainingcamp;

import com.ks.kaishustory.bean.BeanParseUtil;
import com.ks.kaishustory.bean.PublicUseBean;

/**
 * Answer of posting a camp comment: the comment as stored.
 */
public class CampCommentBean extends PublicUseBean<CampCommentItemData> {

    /**
     * result holds the stored comment as a CampCommentItemData.
     */
    public static CampCommentBean parse(String json) {
        return BeanParseUtil.parse(json, CampCommentBean.class);
    }
}
