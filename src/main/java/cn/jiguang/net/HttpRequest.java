package cn.jiguang.net;

/**
 * A request of HttpUtils: the url and the body to post (none for a GET).
 */
public class HttpRequest {

    private final String url;
    /**
     * Stays null until set. HttpUtils posts only a non-null body and otherwise sends a GET.
     */
    private byte[] body;

    public HttpRequest(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public byte[] getBody() {
        return body;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }
}
