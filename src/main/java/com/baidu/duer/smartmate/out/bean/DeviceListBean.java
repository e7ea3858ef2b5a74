package com.baidu.duer.smartmate.out.bean;

import com.baidu.duer.smartmate.base.NotProguard;

import java.util.List;

/**
 * The devices bound to the user.
 */
@NotProguard
public class DeviceListBean {
    /**
     * There is no setter, so this stays null unless a parser fills the field.
     */
    private List<DeviceBean> list;

    public List<DeviceBean> getList() {
        return list;
    }
}
