package com.ks.kaishustory.base.fragment;

/**
 * 列表 Fragment 的基类; 发布页带着 CAMP_COMMENT_RESULT_CODE 把新发的训练营留言交回给列表。
 */
public abstract class KSListFragment extends AbstractFatherFragment {

    /** 发布页 setResult 用的结果码: 训练营留言已发布 */
    public static final int CAMP_COMMENT_RESULT_CODE = 1001;
}
