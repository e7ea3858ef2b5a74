package com.baidu.duer.smartmate.duerlink.bean;

import com.baidu.duer.smartmate.base.NotProguard;

/**
 * A device found over Bluetooth LE; no caller reads its fields yet.
 */
@NotProguard
public class DuerBleDevice {
}
