package cn.jiguang.core.account;

import android.content.Context;

import cn.jiguang.api.JCoreInterface;

/**
 * The push account of this install: the uid that the push server gave at registration, 0 before.
 */
public final class AccountInfo {

    private static final String PREFS = "cn.jiguang.account";
    private static final String KEY_UID = "uid";

    private AccountInfo() {
    }

    /**
     * A null context falls back to the core's application context.
     */
    public static long getUid(Context context) {
        // Without a context from either source there is no stored uid to read.
        Context ctx = context != null ? context : JCoreInterface.getContext();
        if (ctx == null) {
            return 0;
        }
        // 0 doubles as "not registered", so a stored uid of 0 reads the same as none.
        return ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getLong(KEY_UID, 0);
    }

    public static void setUid(Context context, long uid) {
        // commit writes synchronously, so the uid is stored before this returns. A null context
        // throws here, unlike in getUid.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putLong(KEY_UID, uid).commit();
    }
}
