package cn.jiguang.net;

/**
 * Status and body of a request; status -1 when no answer came (no network, io error).
 */
public class HttpResponse {

    private final int statusCode;
    private final String body;

    public HttpResponse(int statusCode, String body) {
        this.statusCode = statusCode;
        this.body = body;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /**
     * Null when the status is -1.
     */
    public String getBody() {
        return body;
    }

    public boolean isSuccess() {
        // Only 2xx counts as success, so a redirect or -1 is a failure.
        return statusCode >= 200 && statusCode < 300;
    }
}
