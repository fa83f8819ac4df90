/*
 * Sends form-encoded parameters by POST on a new thread and hands the reply to the callback as a
 * string. post first builds the body from the map. It then writes the body with ten-second connect
 * and read timeouts and reads the whole response as UTF-8. Any exception on the way gives a string
 * beginning with "error: " in place of the body. The callback runs on that worker thread, not on
 * the caller's.
 */
package com.dorviza.pay;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Form-encoded HTTP POST on a worker thread. The callback gets the response body, or the error's
 * text when the request fails, which GooglePlayUtil treats as a reply to retry.
 */
public class HttpUtil {

    public static void post(final String url, final Map<String, String> params, final HttpUtilCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result;
                try {
                    StringBuilder body = new StringBuilder();
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        // The separator goes before every pair but the first, so an empty map
                        // sends an empty body.
                        if (body.length() > 0) {
                            body.append('&');
                        }
                        // Keys and values are percent-encoded, so "sig+/=" is sent as
                        // "sig%2B%2F%3D"; a null key or value makes encode throw, which ends in
                        // the error string.
                        body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                                .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                    }
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    OutputStream out = conn.getOutputStream();
                    out.write(body.toString().getBytes("UTF-8"));
                    out.close();
                    // getInputStream throws for HTTP statuses of 400 and above, so such replies
                    // reach the callback as the error string rather than as their body.
                    InputStream in = conn.getInputStream();
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        bytes.write(buffer, 0, n);
                    }
                    in.close();
                    result = bytes.toString("UTF-8");
                } catch (Exception e) {
                    result = "error: " + e;
                }
                callback.call(result);
            }
        }).start();
    }
}
