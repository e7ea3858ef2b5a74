package com.baidu.duer.smartmate.extension.bean.smarthome;

import com.baidu.duer.smartmate.base.NotProguard;

/**
 * A group of smart-home appliances; no caller reads its fields yet.
 */
@NotProguard
public class Group {
}
