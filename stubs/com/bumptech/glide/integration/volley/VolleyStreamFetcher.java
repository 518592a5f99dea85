// Stand-in for VolleyStreamFetcher of Glide 3's Volley integration (com.github.bumptech.glide:volley-integration),
// which is not served: loads a GlideUrl as an InputStream through a Volley RequestQueue.
package com.bumptech.glide.integration.volley;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.RequestFuture;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Map;

public class VolleyStreamFetcher implements DataFetcher<InputStream> {
    private final RequestQueue requestQueue;
    private final GlideUrl url;
    private final RequestFuture<InputStream> future = RequestFuture.newFuture();
    private volatile Request<byte[]> request;

    public VolleyStreamFetcher(RequestQueue requestQueue, GlideUrl url) {
        this.requestQueue = requestQueue;
        this.url = url;
    }

    /**
     * Runs on a Glide worker thread and blocks until Volley has the bytes or fails.
     */
    @Override
    public InputStream loadData(Priority priority) throws Exception {
        request = new GlideRequest(url, future, toVolleyPriority(priority));
        future.setRequest(request);
        requestQueue.add(request);
        return future.get();
    }

    @Override
    public void cleanup() {
    }

    @Override
    public String getId() {
        return url.getCacheKey();
    }

    @Override
    public void cancel() {
        Request<byte[]> current = request;
        if (current != null) {
            current.cancel();
            // A cancelled Volley request delivers nothing, so the waiting loadData is woken here.
            future.onErrorResponse(new VolleyError("cancelled"));
        }
    }

    private static Request.Priority toVolleyPriority(Priority priority) {
        switch (priority) {
            case IMMEDIATE:
                return Request.Priority.IMMEDIATE;
            case HIGH:
                return Request.Priority.HIGH;
            case LOW:
                return Request.Priority.LOW;
            default:
                return Request.Priority.NORMAL;
        }
    }

    private static class GlideRequest extends Request<byte[]> {
        private final GlideUrl url;
        private final RequestFuture<InputStream> future;
        private final Request.Priority priority;

        GlideRequest(GlideUrl url, RequestFuture<InputStream> future, Request.Priority priority) {
            super(Method.GET, url.toStringUrl(), future);
            this.url = url;
            this.future = future;
            this.priority = priority;
        }

        @Override
        public Map<String, String> getHeaders() {
            return url.getHeaders();
        }

        @Override
        public Request.Priority getPriority() {
            return priority;
        }

        /**
         * Hands the bytes to the waiting fetcher on Volley's network thread, so a Glide worker never
         * waits for the main thread.
         */
        @Override
        protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
            if (!isCanceled()) {
                future.onResponse(new ByteArrayInputStream(response.data));
            }
            return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
        }

        @Override
        protected void deliverResponse(byte[] response) {
        }
    }
}
