/*
 * Builds a Volley POST request whose body is a multipart form holding caller files, caller text
 * fields and four fixed fields: channel, app key, a signature and a timestamp in seconds. The main
 * constructor stores headers, fills the multipart entity and sets a retry policy of a single
 * attempt with a 15 s timeout. Volley later calls getHeaders, getBodyContentType and getBody, all
 * of which read state set up here; parseNetworkResponse decodes the reply bytes to a string and
 * deliverResponse hands it to the listener. computeSignature and buildSignedQuery produce the same
 * signing fields for a query string.
 */
package com.sylalio.kdw.component.volley;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.sylalio.kdw.util.CommonUtils;
import com.sylalio.kdw.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

public class MultipartRequest extends Request {
    private final Response.Listener<String> listener;
    /**
     * Filled once at construction and serialized afresh by each getBody call; parts added through
     * getMultipartEntity go into the same body.
     */
    private MultipartEntity multipartEntity = new MultipartEntity();
    private Map<String, String> headers = new HashMap<String, String>();
    /**
     * Static, so every instance uses 15000 ms.
     */
    private static int defaultTimeoutMs = 15000;

    /**
     * Request is used as a raw type, so the response arrives as Object; the cast holds because
     * parseNetworkResponse only builds Response<String>.
     */
    @Override
    protected void deliverResponse(Object response) {
        notifyListener((String) response);
    }

    public MultipartRequest(String url, Map<String, String> params, Map<String, String> fileUploads, Map<String, String> headers, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Request.Method.POST, url, errorListener);
        this.listener = listener;
        addHeaders(headers);
        populateEntity(params, fileUploads);
        // A retry count of 0 means one attempt with no retries; the timeout is what OkHttpStack
        // later reads from getTimeoutMs.
        setRetryPolicy(new DefaultRetryPolicy(defaultTimeoutMs, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * The overloads below pass null for whatever they omit: null maps add nothing, and a null
     * listener makes notifyListener drop the response.
     */
    public MultipartRequest(String url, Response.Listener<String> listener) {
        this(url, null, null, null, listener, null);
    }

    public MultipartRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        this(url, null, null, null, listener, errorListener);
    }

    public MultipartRequest(String url, Map<String, String> params, Response.Listener<String> listener) {
        this(url, params, null, null, listener, null);
    }

    public MultipartRequest(String url, Map<String, String> params, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        this(url, params, null, null, listener, errorListener);
    }

    public MultipartRequest(String url, Map<String, String> params, Map<String, String> fileUploads, Response.Listener<String> listener) {
        this(url, params, fileUploads, null, listener, null);
    }

    public MultipartRequest(String url, Map<String, String> params, Map<String, String> fileUploads, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        this(url, params, fileUploads, null, listener, errorListener);
    }

    public MultipartRequest(String url, Map<String, String> params, Map<String, String> fileUploads, Map<String, String> headers, Response.Listener<String> listener) {
        this(url, params, fileUploads, headers, listener, null);
    }

    public MultipartEntity getMultipartEntity() {
        return multipartEntity;
    }


    /**
     * Adds file parts first, then text fields, then the fixed fields. Any exception is only
     * logged, and the parts added before it stay in place, so the request is still sent with a
     * partial body.
     */
    public void populateEntity(Map<String, String> params, Map<String, String> fileUploads) {

        try {

            // populate file uploads
            if (fileUploads != null) {
                for (String param : fileUploads.keySet()) {
                    // Each map value is a file path, read from disk when the body is written.
                    multipartEntity.addPart(param, new FileBody(new File(fileUploads.get(param))));
                }
            }

            // populate text payload
            if (params != null) {
                for (String param : params.keySet()) {
                    // Text values are encoded as UTF-8.
                    multipartEntity.addPart(param, new StringBody(params.get(param), Charset.forName("UTF-8")));
                }
            }

            // One clock read feeds both signa and ts so they carry the same second; for example
            // 12345678 ms gives 12345 for both.
            long currentTimeMillis = System.currentTimeMillis();

            multipartEntity.addPart("channel", new StringBody("0"));
            multipartEntity.addPart("appkey", new StringBody("YOUR_APP_KEY"));
            multipartEntity.addPart("signa", new StringBody(computeSignature(currentTimeMillis / 1000)));
            multipartEntity.addPart("ts", new StringBody(String.valueOf(currentTimeMillis / 1000)));
        } catch (Exception e) {
            Logger.e("MultipartRequest", e.getMessage());
        }
    }

    @Override
    public String getBodyContentType() {
        // The content type carries the boundary chosen by this entity, so it must come from the
        // same entity that getBody writes.
        return multipartEntity.getContentType().getValue();
    }

    public void addHeader(String key, String value) {
        headers.put(key, value);
    }

    /**
     * A null map is ignored; a key already present is overwritten by the new value.
     */
    public void addHeaders(Map<String, String> headers) {
        if (headers != null)
            for (String key : headers.keySet()) {
                this.headers.put(key, headers.get(key));
            }
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Returns the live map, so headers added with addHeader after construction are still sent.
        return headers;
    }

    @Override
    public byte[] getBody() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            // The whole form, including every file part, is copied into memory.
            multipartEntity.writeTo(bos);
        } catch (IOException e) {
            Logger.e("IOException writing to ByteArrayOutputStream");
            // getBody cannot declare IOException, so the failure is rethrown unchecked.
            throw new RuntimeException(e);
        }
        return bos.toByteArray();
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        Response<String> result;
        try {
            // The charset comes from the response's Content-Type header, with HttpHeaderParser's
            // default when none is given.
            String parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            Logger.d(parsed);
            // Cache headers are parsed so Volley can store the entry under its own cache rules.
            result = Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            Logger.e(e.getMessage());
            result = Response.error(new ParseError(e));
        }
        return result;
    }

    protected void notifyListener(String response) {
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    /**
     * Both constants feed computeSignature; appkey is also sent as the plain appkey field.
     */
    final static String appid = "YOUR_APP_ID";
    final static String appkey = "YOUR_APP_KEY";

    /**
     * Result is upper(md5Hex(lower(md5Hex(appid + seconds)) + appkey)), with case changes done in
     * the default locale.
     */
    public static String computeSignature(long timestampInSeconds) {

        return CommonUtils.md5Hex(CommonUtils.md5Hex(appid + timestampInSeconds).toLowerCase(Locale.getDefault()) + appkey).toUpperCase(Locale.getDefault());
    }

    /**
     * Produces "k1=v1&k2=v2&channel=0&appkey=…&signa=…&ts=…", with keys and values appended as
     * given, unescaped, in map iteration order; a null or empty map yields a string starting at
     * channel=0.
     */
    public static String buildSignedQuery(Map<String, String> params) {
        long currentTimeMillis = System.currentTimeMillis();
        StringBuilder sb = new StringBuilder();
        if (params != null && params.size() > 0) {
            for (String param : params.keySet()) {
                sb.append(param + "=" + params.get(param) + "&");
            }
        }
        sb.append("channel=").append(0);
        sb.append("&appkey=").append(appkey);
        sb.append("&signa=" + computeSignature(currentTimeMillis / 1000));
        sb.append("&ts=" + String.valueOf(currentTimeMillis / 1000));
        return sb.toString();
    }
}
