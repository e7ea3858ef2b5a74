package cn.com.broadlink.account;

import cn.com.broadlink.base.BLAccountLoginListener;
import cn.com.broadlink.base.BLApiUrls;
import cn.com.broadlink.base.BLBaseHttpAccessor;
import cn.com.broadlink.base.BLLoginResult;
import cn.com.broadlink.base.BLTrustManager;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The user's account: its login, which every module that calls the cloud is told of.
 */
public final class BLAccount {

    /**
     * A copy-on-write set lets a() iterate over a snapshot, so a listener added during a
     * notification raises no ConcurrentModificationException. A listener added twice is kept once.
     */
    private static final CopyOnWriteArraySet<BLAccountLoginListener> LISTENERS = new CopyOnWriteArraySet<>();

    /**
     * Volatile, so httpRequest on any thread sees the latest login.
     */
    private static volatile BLLoginResult login;

    private BLAccount() {
    }

    /** Logs in with the login session and user id, and tells every listener. */
    public static void a(String loginSession, String userId) {
        BLLoginResult result = new BLLoginResult();
        result.setLoginSession(loginSession);
        result.setUserId(userId);
        // The login is stored before listeners are told, so a listener added from here on is told
        // at once by a(listener).
        login = result;
        for (BLAccountLoginListener listener : LISTENERS) {
            listener.a(result);
        }
    }

    /** Adds a listener; when logged in already, it is told at once. */
    public static void a(BLAccountLoginListener listener) {
        if (LISTENERS.add(listener) && login != null) {
            listener.a(login);
        }
    }

    /**
     * POSTs body to the path (relative paths are on the account service, and only they carry the
     * logged-in user) and returns the answer as it is, or null.
     */
    public static String httpRequest(String path, Map<String, String> head, String body) {
        boolean absolute = path.startsWith("http://") || path.startsWith("https://");
        String url = absolute ? path : BLApiUrls.Account.buildUrl(path);
        Map<String, String> headers = new HashMap<>();
        // The login is read once, so userid and loginsession always come from the same login even
        // if a() replaces it meanwhile.
        BLLoginResult current = login;
        if (current != null && !absolute) {
            headers.put("userid", current.getUserId());
            headers.put("loginsession", current.getLoginSession());
        }
        // Caller headers go in last, so they override userid and loginsession.
        if (head != null) {
            headers.putAll(head);
        }
        // A null body throws NullPointerException. The 30000 ms limit applies to connecting and to
        // each read.
        return BLBaseHttpAccessor.post(url, headers, body.getBytes(), 30000, new BLTrustManager());
    }
}
