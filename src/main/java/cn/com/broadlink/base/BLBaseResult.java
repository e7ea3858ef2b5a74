package cn.com.broadlink.base;

/**
 * Status and message of an SDK call; status 0 means success.
 */
public class BLBaseResult {

    /**
     * Defaults to 0, so a new result reports succeed() until a status is set.
     */
    private int status;

    private String msg;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public boolean succeed() {
        return status == 0;
    }

    // The short names the async layer calls
    public int b() { return getStatus(); }

    public String c() { return getMsg(); }

    /**
     * b, c and d return exactly what getStatus, getMsg and succeed return.
     */
    public boolean d() { return succeed(); }
}
