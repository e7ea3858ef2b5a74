package cn.com.broadlink.blirdaconlib;

public final class BuildConfig {
}
