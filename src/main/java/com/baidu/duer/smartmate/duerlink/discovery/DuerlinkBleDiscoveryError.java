package com.baidu.duer.smartmate.duerlink.discovery;

import com.baidu.duer.smartmate.base.NotProguard;

/**
 * Why a Bluetooth LE search failed; no caller names a value yet.
 */
@NotProguard
public enum DuerlinkBleDiscoveryError {
}
