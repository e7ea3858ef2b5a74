package cn.com.broadlink.base;

/**
 * Told of each login of the account, so a module can send the user's credentials.
 */
public interface BLAccountLoginListener {

    /**
     * Called on the thread that logs in. It is also called once when the listener is added after a
     * login.
     */
    void a(BLLoginResult loginResult);
}
