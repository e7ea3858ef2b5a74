/*
 * Stand-in for the JPush client's JPushInterface (cn.jpush.android.api), which no registry serves.
 * init starts the push core of cn.jiguang; the alias is kept on this device only.
 */
package cn.jpush.android.api;

import android.content.Context;

import cn.jiguang.log.Logger2;
import cn.jiguang.service.ServiceActions;

public class JPushInterface {

    /** The broadcast of a custom message to the app's receiver, with its text. */
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";

    private static final String PREFS = "cn.jpush.android.alias";
    private static final String KEY_ALIAS = "alias";

    public static void setDebugMode(boolean debug) {
        Logger2.setDebug(debug);
    }

    public static void init(Context context) {
        ServiceActions.runBootTask(context);
    }

    /**
     * @param sequence the caller's number for this operation
     */
    public static void setAlias(Context context, int sequence, String alias) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_ALIAS, alias).apply();
        Logger2.log("JPushInterface", "alias set (" + sequence + ")");
    }

    public static void deleteAlias(Context context, int sequence) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(KEY_ALIAS).apply();
        Logger2.log("JPushInterface", "alias deleted (" + sequence + ")");
    }
}
