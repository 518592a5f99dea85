/*
 * Maps a Volley error to a user-facing string resource by checking its type in a fixed order.
 * ServerError and AuthFailureError are further split by HTTP status code, and a 401 response body
 * can supply the message text itself.
 */
package com.sylalio.kdw.component.volley;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.sylalio.kdw.R;
import com.sylalio.kdw.util.Logger;

import org.json.JSONObject;

/**
 * 根据{@link VolleyError} 获得用户可读的错误信息
 */
public class ErrorMessageHelper {

    /**
     * 根据{@link VolleyError} 返回错误信息
     * @param error
     * @param context
     * @return
     */
    public static String getErrorMessage(VolleyError error, Context context) {
        // Timeouts get the server-down text, the same text used for unlisted status codes.
        if (error instanceof TimeoutError) {
            return context.getResources().getString(R.string.volley_helper_generic_server_down);
        } else if (isTimeoutError(error)) {
            return getServerErrorMessage(error, context);
        } else if (isNoNetworkError(error)) {
            return context.getResources().getString(R.string.volley_helper_no_internet);
        } else {
            return context.getResources().getString(R.string.volley_helper_generic_error);
        }
    }

    /**
     * 检查无网络情况
     * @param error
     */
    private static boolean isNoNetworkError(VolleyError error) {
        // In Volley, NoConnectionError is a subclass of NetworkError, so the first test alone
        // already covers both.
        return error instanceof NetworkError || error instanceof NoConnectionError;
    }

    /**
     * 检查需要根据response code 处理的情况
     * @param error
     */
    private static boolean isTimeoutError(VolleyError error) {
        return error instanceof ServerError || error instanceof AuthFailureError;
    }

    /**
     * 根据response code 获得错误信息
     * @param error
     * @param context
     * @return
     */
    private static String getServerErrorMessage(VolleyError error, Context context) {
        // Without a response there is no status code, so the generic error text below is returned.
        if (error.networkResponse != null) {
            switch (error.networkResponse.statusCode) {
            case 404:
                return context.getResources().getString(R.string.volley_helper_no_page);
            case 401:
                try {
                    // Expects a JSON body with a string "error" field, decoded with the platform
                    // default charset. For example, {"error":"token expired"} returns "token
                    // expired".
                    return new JSONObject(new String(error.networkResponse.data)).getString("error");
                } catch (Exception e) {
                    Logger.e(e.toString());
                    // A missing or malformed body leaves the switch here instead of reaching case
                    // 500, so the result is the generic error text below.
                    break;
                }
            case 500:
                return context.getResources().getString(R.string.volley_helper_server_error);
            default:
                // Any other code, such as 403 or 503, gets the server-down text.
                return context.getResources().getString(R.string.volley_helper_generic_server_down);
            }
        }
        return context.getResources().getString(R.string.volley_helper_generic_error);
    }
}
