/*
 * Wraps HttpURLConnection for the SDK's JSON calls. get and post create a Request, chained setters
 * add headers, a read timeout and a listener, and sendBody or sendGzipped turn the body into bytes
 * and pass them to send. send performs the whole exchange and returns a Response holding the body
 * text and status code. The listener is only stored and returned here, and nothing in this class
 * calls it.
 */
package com.syleza.sdk.network;

import com.syleza.sdk.LogLevel;
import com.syleza.sdk.SdkUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Builds one HTTP request with chained setters and sends it synchronously on the calling thread.
 * Failures come back as a Response with isError set rather than being thrown.
 */
public class Request {

    String url;
    String method;
    JSONObject body;
    Map<String, String> headers;
    int readTimeout = 5000;
    int connectTimeout = 5000;
    private ResponseListener listener;

    Request(String url, String method, JSONObject body) {
        this.url = url;
        this.method = method;
        this.body = body;
        this.headers = new HashMap<>();
    }

    public static Request get(String url) {
        return new Request(url, "GET", null);
    }

    public static Request post(String url, JSONObject body) {
        return new Request(url, "POST", body);
    }

    private Response send(byte[] bytes) {

        HttpURLConnection httpURLConnection = null;
        InputStream is = null;
        OutputStream os = null;
        InputStreamReader isr = null;
        BufferedReader br = null;

        // Stays -1 when the failure happens before a status line is read, so error responses for,
        // for example, an unreachable host carry -1.
        int rc = -1;

        try {

            URL url = new URL(this.url);
            httpURLConnection = (HttpURLConnection) url.openConnection();
            // Headers and doOutput must be set before connect, since HttpURLConnection rejects
            // request properties once it is connected.
            for (String key : headers.keySet())
                httpURLConnection.setRequestProperty(key, headers.get(key));
            if (bytes != null)
                httpURLConnection.setDoOutput(true);
            httpURLConnection.setRequestMethod(this.method);
            httpURLConnection.setConnectTimeout(this.connectTimeout);
            httpURLConnection.setReadTimeout(this.readTimeout);
            httpURLConnection.connect();
            if (bytes != null) {
                os = httpURLConnection.getOutputStream();
                os.write(bytes);
            }
            // For status codes of 400 and above, getInputStream throws an IOException, so those
            // replies come back as errors with the message IOException but with the real code in
            // rc.
            rc = httpURLConnection.getResponseCode();
            is = httpURLConnection.getInputStream();
            isr = new InputStreamReader(is);
            br = new BufferedReader(isr);

            String response = "";
            String line;
            SdkUtils.log(LogLevel.DEBUG, "Request", "before reading line");
            // Lines are joined with no separator, so line breaks in the reply are dropped.
            while ((line = br.readLine()) != null) {
                response += line;
            }
            br.close();

            SdkUtils.log(LogLevel.DEBUG, "Request", "response is : %s", response);
            return Response.create(this, response, rc, false);
        } catch (MalformedURLException e) {
            return Response.create(this, "MalformedURLException", rc, true);
        } catch (IOException e) {
            return Response.create(this, "IOException", rc, true);
        } catch (OutOfMemoryError e) {
            return Response.create(this, "OutOfMemoryError", rc, true);
        } catch (Exception e) {
            return Response.create(this, e.toString(), rc, true);
        } catch (Error e) {
            return Response.create(this, e.toString(), rc, true);
        } finally {
            SdkUtils.closeQuietly(br);
            SdkUtils.closeQuietly(isr);
            SdkUtils.closeQuietly(is);
            SdkUtils.closeQuietly(os);
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
    }

    public ResponseListener getListener() {
        return listener;
    }

    /**
     * Takes seconds and stores milliseconds: setReadTimeout(10) gives 10000, while the connect
     * timeout stays at its 5000 ms default.
     */
    public Request setReadTimeout(int readTimeout) {
        this.readTimeout = 1000 * readTimeout;
        return this;
    }

    public final Request setListener(ResponseListener listener) {
        this.listener = listener;
        return this;
    }

    public Request addHeader(String key, String value) {
        this.headers.put(key, value);
        return this;
    }

    public Response sendGzipped() {


        // Requires a non-null body, which post supplies and get does not.
        String json = this.body.toString();

        byte[] bytes = json.getBytes();
        try {
            byte[] gzipped = SdkUtils.gzip(json);
            // Compressed bytes are kept only when strictly smaller: a 500-byte body that gzips to
            // 120 bytes is sent gzipped with the Content-Encoding header, while one that gzips to
            // 520 bytes is sent plain.
            if (bytes.length > gzipped.length) {
                addHeader("Content-Encoding", "gzip");

                bytes = gzipped;
                SdkUtils.log(LogLevel.DEBUG, "Request", "sending in gzipped format");
            }
        } catch (IOException e) {
            // compression failed, the plain body is sent instead
        }

        return send(bytes);
    }

    public Response sendBody() {
        // A null body, as from get, opens no output stream.
        return send(this.body != null ? this.body.toString().getBytes() : null);
    }

    public interface ResponseListener {
        public void onResponse(Response response);
    }
}
