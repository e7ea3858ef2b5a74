package com.baidu.duer.smartmate.extension.bean.smarthome;

import com.baidu.duer.smartmate.base.NotProguard;

/**
 * A smart-home appliance of the list; no caller reads its fields yet.
 */
@NotProguard
public class Appliance {
}
