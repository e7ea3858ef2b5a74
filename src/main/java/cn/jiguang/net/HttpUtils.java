/*
 * Performs blocking HTTP requests over HttpURLConnection. The public GET and POST entries all go
 * through execute. It checks connectivity when given a context, sends a gzip body for a POST, and
 * reads the whole answer as UTF-8 text. Failures are not thrown; they come back as an HttpResponse
 * with status -1 and a null body.
 */
package cn.jiguang.net;

import android.content.Context;

import cn.jiguang.common.IoUtils;
import cn.jiguang.log.Logger2;
import cn.jiguang.util.GzipUtils;
import cn.jiguang.utils.NetworkUtils2;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking http calls of the core; run them off the main thread.
 */
public final class HttpUtils {

    /**
     * Applied separately to the connect and to each read.
     */
    private static final int TIMEOUT_MS = 10000;

    /** Hears the end of a request task. */
    public interface HttpListener {
    }

    private HttpUtils() {
    }

    public static HttpResponse httpGet(Context context, String url) {
        return execute(context, url, null);
    }

    /**
     * Only the request's url is used; a body set on it is not sent.
     */
    public static HttpResponse httpGet(Context context, HttpRequest request) {
        return execute(context, request.getUrl(), null);
    }

    /**
     * Posts the body gzip-compressed.
     */
    public static HttpResponse httpPost(Context context, HttpRequest request) {
        return execute(context, request.getUrl(), request.getBody());
    }

    private static HttpResponse execute(Context context, String url, byte[] body) {
        // A null context skips the network check and tries the request anyway.
        if (context != null && !NetworkUtils2.isConnected(context)) {
            return new HttpResponse(-1, null);
        }
        HttpURLConnection connection = null;
        InputStream in = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            // A null body means GET, HttpURLConnection's default. Any non-null body, even an empty
            // one, makes a POST.
            if (body != null) {
                byte[] compressed = GzipUtils.compress(body);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Encoding", "gzip");
                connection.setRequestProperty("Content-Type", "application/json");
                OutputStream out = connection.getOutputStream();
                out.write(compressed);
                IoUtils.closeQuietly(out);
            }
            int code = connection.getResponseCode();
            in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[1024];
                int n;
                while ((n = in.read(buffer)) >= 0) {
                    result.write(buffer, 0, n);
                }
            }
            return new HttpResponse(code, result.toString("UTF-8"));
        } catch (Exception e) {
            Logger2.warn("HttpUtils", url + " failed: " + e.getMessage());
            return new HttpResponse(-1, null);
        } finally {
            // Runs on every path, the returns above included, so the stream and the connection are
            // released.
            IoUtils.closeQuietly(in);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
