/*
 * Builds a URL from the configurable apps server plus an endpoint, sends a GET or a form-encoded
 * POST over HttpURLConnection, and reports the result through the listener on the calling thread.
 * A successful body is read in full into a UTF-8 string before onSuccess runs. A failure carries
 * either the HTTP status and its message, or -1 and the exception text.
 */
package garrerel.djsongmixer.api;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking requests to the apps server; the caller runs them on a thread of its own.
 */
public class ApiRequest {

    public interface ResponseListener {
        void onSuccess(int statusCode, String response);

        void onFailure(int statusCode, String message);
    }

    /**
     * Sends params as the body of a POST when post is true, and as the query of a GET otherwise. A
     * 2xx status hands the body to onSuccess; any other status, or an I/O error (status -1), goes
     * to onFailure.
     */
    public static void request(String params, String endPoint, boolean post, ResponseListener listener) {
        // appsServer is read on every call, so changing it affects the next request. It must end
        // with a slash, because endPoint is appended directly.
        String url = AppConfig.appsServer + endPoint;
        // An empty params string adds no "?". For example, a GET to exit_9/x with params ""
        // requests exactly appsServer + "exit_9/x".
        if (!post && params.length() > 0) {
            url += "?" + params;
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Each timeout is 15 s. A connect or read that runs past it throws an IOException and
            // ends in onFailure(-1, ...).
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (post) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(params.getBytes("UTF-8"));
                out.close();
            }
            // A 404 goes to onFailure(404, message) here, so getInputStream, which would throw for
            // that status, is never called for it.
            int statusCode = connection.getResponseCode();
            if (statusCode >= 200 && statusCode < 300) {
                listener.onSuccess(statusCode, read(connection.getInputStream()));
            } else {
                listener.onFailure(statusCode, connection.getResponseMessage());
            }
            connection.disconnect();
        } catch (IOException e) {
            listener.onFailure(-1, e.toString());
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Reads in 4 KB chunks until the end of the stream, copying only the n bytes each read
        // returned.
        for (int n; (n = in.read(buffer)) != -1; ) {
            body.write(buffer, 0, n);
        }
        in.close();
        // Decoding runs once, after all bytes are in, so a multi-byte character split across two
        // chunks is still decoded correctly.
        return body.toString("UTF-8");
    }
}
