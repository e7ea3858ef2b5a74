package com.ks.kaishustory.bean;

import java.util.List;

/**
 * 分组商品的故事列表: result.modulelistvalue holds the groups; a product without groups
 * answers with none (see NormalProductListBean).
 */
public class GroupProductListBean extends PublicUseBean<GroupProductListBean> {

    /**
     * Groups in the order sent; each group carries its own name and stories.
     */
    public List<ModuleProductListBean> modulelistvalue;
}
