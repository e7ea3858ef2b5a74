package com.ks.kaishustory.constants;

/**
 * A plain string mark; its text must stay the same wherever it is written and checked.
 */
public class KaishuConstants {
    /**
     * Source mark set on the layout entries of the 微课 home page (推荐配置), so a later screen
     * can tell where an entry was opened from.
     */
    public static final String RECOMMEND_CONFIG_MMKW = "recommend_config_mmkw";
}
