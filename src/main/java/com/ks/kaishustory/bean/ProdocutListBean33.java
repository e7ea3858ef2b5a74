package com.ks.kaishustory.bean;

import java.util.List;

/**
 * 分组商品的故事列表: result.modulelistvalue holds the groups; a product without groups
 * answers with none (see NormalProductListBean).
 */
public class ProdocutListBean33 extends PublicUseBean<ProdocutListBean33> {

    public List<ModuleProductListBean> modulelistvalue;
}
