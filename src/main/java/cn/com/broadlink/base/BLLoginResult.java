package cn.com.broadlink.base;

/**
 * The account's login: its user id and the login session that the cloud calls send along.
 */
public class BLLoginResult extends BLBaseResult {

    /**
     * A login built by BLAccount.a keeps status 0, so succeed() is true.
     */
    private String userId;

    private String loginSession;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getLoginSession() {
        return loginSession;
    }

    public void setLoginSession(String loginSession) {
        this.loginSession = loginSession;
    }

    /**
     * Returns the same value as getUserId.
     */
    public String e() { return getUserId(); }
}
