/*
 * Wraps one private SharedPreferences file, FILE_NAME, as a typed key-value store for app flags
 * and login values, and keeps the key names here as constants. get and put pick the
 * SharedPreferences accessor from the runtime type of the value passed in, so a key must be read
 * with a default of the same type it was written with. Every write path (put, remove, clear) ends
 * in SharedPreferencesCompat.apply, which prefers Editor.apply and falls back to a blocking
 * commit. Every method except clear opens the file through the application context.
 */
package com.ks.kaishustory.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.ks.kaishustory.KaishuApplication;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SPUtils {
    /**
     * 保存在手机里面的文件名
     */
    public static final String FILE_NAME = "share_data";

    /**
     * 登录账户tag
     */
    public static final String LOGIN_NUMBER = "LOGIN_NUMBER";
    public static final String IS_HAVE_RED = "is_have_red";//是否有任务红包
    public static final String IS_HAVE_COUPONRED = "is_coupon_red";//（我的页面）优惠券是否由红点标识

    public static final String IS_HIDE_STORY_PLAYER_COMMENT_GUIDE = "is_hide_story_player_guide"; //是否隐藏，播放页面点击评论列表引导
    public static final String IS_HIDE_STORY_PLAYER_DA_TI_GUIDE = "is_hide_story_player_da_ti_guide";//是否隐藏，播放页面点击答题引导
    public static final String IS_HIDE_STORY_PLAYER_SWITCH_ALBUM_GUIDE = "is_hide_story_player_switch_album_guide";//是否显示过切换专辑的引导
    public static final String IS_OPENED_DOWNLOAD_PAGE = "is_opened_download_page";//是否打开过下载专辑的页面
    public static final String FIRST_ENTER_MORINGCALL = "first_enter_moringcall"; //第一次进入晨间电话进行过提示
    public static final String FIRST_ENTER_COAXSLEEP = "first_enter_coaxsleep"; //第一次进入哄睡电话进行过提示



    // 机器人感应器第一次关闭离开没有成功回调的时候只更新内部状态并未通知服务器，重新进入的时候需要通知服务器
    public static final String ROBOT_SLEEPY_SHOWED = "robot_sleepy_showed";
    public static final String START_PAGE_BANNER_LASTEST_SHOW_TIME = "start_page_banner_lastest_show_time";
    public static final String HOME_PAGE_KEY_LASTEST_SEARCH_TIME = "home_page_key_lastest_search_time";

    public static final String INNER_ALBUM_LIST = "INNER_ALBUM_LIST";

    /**
     * 登录信息
     */
    public static final String DEVICEID = "deviceid";
    public static final String TOKEN = "token";
    public static final String SESSIONCODE = "sessioncode";

    /**
     * 极光
     */
    public static final String JPUSH_REGISTER_ID = "jpush_register_id";
    public static final String JPUSH_HAVE_REGISTER = "jpush_have_register";
    public static final String START_PAGE_BANNER_SHOW_TIMES = "start_page_banner_show_times";
    public static final String SEARCH_KEY = "search_key";
    public static final String ROBOT_JPUSH_BUY_MSG = "robot_jpush_buy_msg";//推送过该购买链接不再推送
    public static final String ROBOT_WIFI_SERVER_PREX = "robot_wifi_server_prex";// 前缀
    public static final String ROBOT_WIFI_CONNECTED_NAME = "robot_wifi_connected_name";// wifi
    public static final String JPUSH_ALIAS_IS_SET = "jpush_alias_is_set";// 别名是否设置
    public static final String JPUSH_NOTIFY_ID = "jpush_notify_id";// 机器人推送通知点击之后打开的页面


    /**
     * Returns the stored value, or defaultObject if the key is absent; the default's class picks
     * the getter, e.g. get(TOKEN, "") calls getString. A null default, or one of an unsupported
     * type, returns null without reading. A stored value of a different type makes the typed
     * getter throw ClassCastException.
     */
    public static Object get(String key, Object defaultObject) {
        SharedPreferences sp = KaishuApplication.getContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);

        if (defaultObject instanceof String) {
            return sp.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        } else {
            return null;
        }
    }

    /**
     * Stores object with the typed putter matching its class. Any other class is saved as its
     * toString() text, so it can only be read back through get with a String default.
     */
    public static void put(String key, Object object) {
        // A null value is ignored and does not clear the key; use remove to delete a key.
        if (object == null) {
            return;
        }
        SharedPreferences sp = KaishuApplication.getContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        if (editor == null) {
            return;
        }
        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            editor.putString(key, object.toString());
        }

        // Nothing reaches the file until the editor is applied; this goes through the
        // apply-or-commit fallback.
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * 移除某个key值已经对应的值
     */
    public static void remove(String key) {
        SharedPreferences sp = KaishuApplication.getContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key);
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * 清除所有数据
     */
    public static void clear(Context context) {
        // This uses the caller's context but the same file name, so it wipes every key above,
        // including token and session code; TokenUtil's in-memory copies are not reset by it.
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * 查询某个key是否存在
     */
    public static boolean contains(String key) {
        SharedPreferences sp = KaishuApplication.getContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return sp.contains(key);

    }

    /**
     * 创建一个解决SharedPreferencesCompat.apply方法的一个兼容类
     */
    private static class SharedPreferencesCompat {

        /**
         * Looked up once, when this nested class is first loaded on the first put, remove or
         * clear. Null means every write uses commit.
         */
        @SuppressWarnings({ "unchecked", "rawtypes" })
        private static final Method sApplyMethod = findApplyMethod();

        /**
         * 反射查找apply的方法
         */
        @SuppressWarnings({ "unchecked", "rawtypes" })
        private static Method findApplyMethod() {
            // getMethod finds only public methods; a NoSuchMethodException is swallowed and
            // reported as null.
            try {
                Class clz = SharedPreferences.Editor.class;
                return clz.getMethod("apply");
            } catch (NoSuchMethodException e) {
            }
            return null;
        }

        /**
         * 如果找到则使用apply执行，否则使用commit
         */
        public static void apply(SharedPreferences.Editor editor) {
            // Editor.apply queues the disk write and returns at once, while commit writes
            // synchronously; its success flag is discarded here. If reflection throws any of the
            // three caught exceptions, control falls through to commit, so the edits are still
            // written.
            try {
                if (sApplyMethod != null) {
                    sApplyMethod.invoke(editor);
                    return;
                }
            } catch (IllegalArgumentException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
            editor.commit();
        }

    }
}
