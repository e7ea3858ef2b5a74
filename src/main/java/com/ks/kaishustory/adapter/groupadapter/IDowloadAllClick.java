/*
 * Implemented by the page; SectionedExpandableLayoutHelper hands it to the control row's binding.
 */
package com.ks.kaishustory.adapter.groupadapter;

/**
 * 列表顶上的"全部下载"
 */
public interface IDowloadAllClick {
    void clickToDownLoad();
}
