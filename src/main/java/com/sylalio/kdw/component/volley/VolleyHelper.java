/*
 * Sends requests through a lazily created, process-wide Volley queue backed by OkHttpStack, every
 * one of them as a multipart POST, and turns each JSON reply into a BaseBean subclass using a Gson
 * instance with custom string, integer, double and long adapters. The request overloads funnel
 * into one method that resolves the target class, wires the listeners, tags the request and queues
 * it. A reply whose ret is "0" reaches onSuccess; other ret values go through handleAuthError,
 * which may log the user out, and otherwise to onError. Transport and parse failures reach onError
 * with an empty code.
 */
package com.sylalio.kdw.component.volley;

import okhttp3.OkHttpClient;

import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sylalio.kdw.R;
import com.sylalio.kdw.application.ApplicationController;
import com.sylalio.kdw.bean.BaseBean;
import com.sylalio.kdw.component.volley.gson.DoubleAdapter;
import com.sylalio.kdw.component.volley.gson.IntegerAdapter;
import com.sylalio.kdw.component.volley.gson.LongAdapter;
import com.sylalio.kdw.component.volley.gson.StringAdapterFactory;
import com.sylalio.kdw.util.Logger;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;

public class VolleyHelper {
    /**
     * Created on the first getRequestQueue call; cancelRequests does nothing before then.
     */
    private static RequestQueue requestQueue;
    /**
     * Shared by all requests; serializeNulls affects only serialization, not the parsing done
     * here.
     */
    private static Gson gson = new GsonBuilder()
            .registerTypeAdapterFactory(new StringAdapterFactory<>())
            .registerTypeAdapter(Integer.class, new IntegerAdapter())
            .registerTypeAdapter(int.class, new IntegerAdapter())
            .registerTypeAdapter(Double.class, new DoubleAdapter())
            .registerTypeAdapter(double.class, new DoubleAdapter())
            .registerTypeAdapter(Long.class, new LongAdapter())
            .registerTypeAdapter(long.class, new LongAdapter())
            .serializeNulls()
            .create();


    /**
     * Checks once without the lock and again inside it so that racing first callers do not each
     * build a queue; the stack wraps a fresh OkHttpClient.
     */
    public static RequestQueue getRequestQueue() {
        if (requestQueue == null)
            synchronized (VolleyHelper.class) {
                if (requestQueue == null)
                    requestQueue = Volley.newRequestQueue(ApplicationController.getInstance().getApplicationContext(),
                            new OkHttpStack(new OkHttpClient()));
            }

        return requestQueue;
    }

    public static <T extends BaseBean> void request(String url, ResponseCallback<T> callback, Object tag) {
        request(url, null, callback, tag);
    }

    public static <T extends BaseBean> void request(String url, ResponseCallback<T> callback, Object tag, Class<T> clazz) {
        request(url, null, callback, tag, clazz);
    }

    public static <T extends BaseBean> void request(String url, Map<String, String> params, ResponseCallback<T> callback, Object tag, Class<T> clazz) {
        request(url, params, null, callback, tag, clazz);
    }

    public static <T extends BaseBean> void request(String url, Map<String, String> params, ResponseCallback<T> callback, Object tag) {
        request(url, params, null, callback, tag);
    }

    public static <T extends BaseBean> void request(String url, Map<String, String> params, Map<String, String> files, ResponseCallback<T> callback, Object tag, Class<T> clazz) {
        request(url, params, files, null, callback, tag, clazz);
    }

    /**
     * Passes a null class, so the target type is read from the callback's generic interface.
     */
    public static <T extends BaseBean> void request(String url, Map<String, String> params, Map<String, String> files, ResponseCallback<T> callback, Object tag) {
        request(url, params, files, callback, tag, null);
    }

    /**
     * With no class given, the type comes from the first interface of the callback's class: new
     * ResponseCallback<UserBean>() {…} yields UserBean. If that interface is not parameterized
     * with a concrete class, a cast here throws before anything is queued.
     */
    public static <T extends BaseBean> void request(String url, Map<String, String> params, Map<String, String> files, Map<String, String> headers, ResponseCallback<T> callback, Object tag, final Class<T> typeOfT) {
        final Class type;
        if (typeOfT == null) {
            Type[] types = ((ParameterizedType) callback.getClass().getGenericInterfaces()[0]).getActualTypeArguments();
            type = (Class) types[0];
        } else {
            type = typeOfT;
        }
        MultipartRequest request = new MultipartRequest(url, params, files, headers, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Gson returns null for an empty reply, so the getRet call below throws and
                    // the catch reports the generic server error.
                    T t = (T) gson.fromJson(response, type);
                    // Only the exact string "0" counts as success.
                    if ("0".equals(t.getRet())) {
                        callback.onSuccess(t);
                    } else {
                        // A true result means the user was already logged out and shown a toast,
                        // so the callback is not called at all.
                        if (!handleAuthError(t))
                            callback.onError(t.getRet(), t.getMsg());
                    }
                } catch (Exception e) {
                    // An empty error code marks a failure raised in the app rather than a code
                    // sent by the server.
                    callback.onError("", ApplicationController.getInstance().getString(R.string.volley_helper_server_error));
                    Logger.e(e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onError("", ErrorMessageHelper.getErrorMessage(error, ApplicationController.getInstance().getApplicationContext()));
            }
        });
        // Requests sharing this tag can be dropped together through cancelRequests.
        request.setTag(tag);
        getRequestQueue().add(request);
    }

    /**
     * For ret "2" or "3" the message is replaced, logout runs, a toast shows the new message and
     * true is returned. For "030501" only the message is replaced and false is returned, so the
     * caller's onError receives the new text. Every other value leaves the bean untouched.
     */
    private static boolean handleAuthError(BaseBean t) {
        boolean logout = false;
        String ret = t.getRet();
        if ("2".equals(ret) || "3".equals(ret)) {//认证相关错误
            if ("2".equals(ret)) {
                t.setMsg(ApplicationController.getInstance().getString(R.string.volley_helper_token_refuse));
            } else if ("3".equals(ret)) {//令牌错误
                t.setMsg(ApplicationController.getInstance().getString(R.string.volley_helper_token_error));
            }
            ApplicationController.getInstance().logout(false, true);
            Toast.makeText(ApplicationController.getInstance(), t.getMsg(), Toast.LENGTH_SHORT).show();
            logout = true;
        } else if ("030501".equals(ret)) {//refresh token失败
            t.setMsg(ApplicationController.getInstance().getString(R.string.volley_helper_refresh_token_error));
        } else if ("1".equals(ret)) {
            // no special handling
        } else if ("4".equals(ret)) {
            // no special handling
        }
        return logout;
    }

    /**
     * Cancels every queued or running request whose tag matches; Volley does not deliver responses
     * for cancelled requests.
     */
    static public void cancelRequests(Object tag) {
        if (requestQueue != null) {
            requestQueue.cancelAll(tag);
        }
    }


    /**
     * When no class is passed to request, implementations must name a concrete type argument
     * directly, because it is read by reflection.
     */
    public interface ResponseCallback<T> {
        void onSuccess(T response);

        void onError(String errorCode, String message);
    }
}
