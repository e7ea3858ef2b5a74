package cn.com.broadlink.networkapi;

public final class BuildConfig {
}
