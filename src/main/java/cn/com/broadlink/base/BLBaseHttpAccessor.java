/*
 * Sends the SDK's HTTP requests to the cloud. post writes a byte body and returns the UTF-8 text
 * of a 200 answer, and download stores a 200 answer's body in a file and returns the status. Both
 * get their connection from open, which sets the given TLS trust manager on https connections, one
 * timeout for connecting and reading, and the non-null headers; read drains a stream into bytes.
 * Any failure is logged through BLCommonTools and becomes null or -1, and the connection is
 * disconnected on every path.
 */
package cn.com.broadlink.base;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

/**
 * The SDK's HTTP calls to its cloud.
 */
public final class BLBaseHttpAccessor {

    private BLBaseHttpAccessor() {
    }

    /**
     * POSTs body with the given headers and returns the answer's body, or null when the call
     * fails or the answer is not 200.
     */
    public static String post(String url, Map<String, String> headers, byte[] body, int timeout,
            TrustManager trustManager) {
        // Starts as null so the finally block can tell whether open got as far as creating a
        // connection.
        HttpURLConnection conn = null;
        try {
            conn = open(url, headers, timeout, trustManager);
            conn.setRequestMethod("POST");
            // getOutputStream refuses to hand out a stream unless output was enabled first.
            conn.setDoOutput(true);
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();
            // Any status but 200, such as 201 or 404, gives null, the same value a network failure
            // gives.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                BLCommonTools.logError("HTTP " + conn.getResponseCode() + " from " + url);
                return null;
            }
            // The body is decoded as UTF-8 whatever charset the answer declares.
            return new String(read(conn.getInputStream()), "UTF-8");
        } catch (Exception e) {
            BLCommonTools.logException(e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * GETs url into the file savePath. Returns the HTTP status (the file is written only on 200),
     * or -1 when the call fails.
     */
    public static int download(String url, String savePath, int timeout, TrustManager trustManager) {
        HttpURLConnection conn = null;
        try {
            // No headers are passed, so downloads carry no login headers; the request is a GET,
            // the default method.
            conn = open(url, null, timeout, trustManager);
            int code = conn.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                // The whole body is buffered before the file is opened, so a failure while reading
                // leaves any earlier file at savePath as it was.
                byte[] data = read(conn.getInputStream());
                File file = new File(savePath);
                // Creates the missing parent directories; a savePath with no directory part has no
                // parent, and the exception that follows gives -1.
                file.getParentFile().mkdirs();
                FileOutputStream out = new FileOutputStream(file);
                out.write(data);
                out.close();
            }
            // The server's status comes back even when it is not 200, so a 404 returns 404 and
            // writes nothing.
            return code;
        } catch (Exception e) {
            BLCommonTools.logException(e);
            return -1;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Only configures the connection; the request goes out later, at getOutputStream or
     * getResponseCode.
     */
    private static HttpURLConnection open(String url, Map<String, String> headers, int timeout,
            TrustManager trustManager) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        if (conn instanceof HttpsURLConnection) {
            // A new TLS context is built on each call and trusts only through the given trust
            // manager; the null key managers and random source take the platform defaults.
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, new TrustManager[]{trustManager}, null);
            ((HttpsURLConnection) conn).setSSLSocketFactory(context.getSocketFactory());
        }
        // The timeout applies to connecting and to each read separately, so 30000 allows 30
        // seconds for each, not for the whole call.
        conn.setConnectTimeout(timeout);
        conn.setReadTimeout(timeout);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                // Headers whose value is null are left out instead of being sent.
                if (header.getValue() != null) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
            }
        }
        return conn;
    }

    /**
     * Reads 4096 bytes at a time until end of stream, then closes the input.
     */
    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
