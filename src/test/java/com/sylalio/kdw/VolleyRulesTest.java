/*
 * Runs VolleyHelper requests against an HttpServer on a local port whose reply status and body
 * each call sets through static fields, then checks what reaches the ResponseCallback and the
 * login state. ErrorMessageHelper is also checked directly against Volley error types.
 * CommonUtils.encryptPassword and MultipartRequest.computeSignature are pinned to fixed hex
 * outputs. The multipart body the server captured is parsed to check the ts, signa, channel and
 * mobile fields. startCanned must run before any answer call, and lastRequest only holds the body
 * of the most recent request.
 */
package com.sylalio.kdw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.sun.net.httpserver.HttpServer;
import com.sylalio.kdw.activity.MainActivity;
import com.sylalio.kdw.application.ApplicationController;
import com.sylalio.kdw.bean.BaseBean;
import com.sylalio.kdw.component.volley.ErrorMessageHelper;
import com.sylalio.kdw.component.volley.MultipartRequest;
import com.sylalio.kdw.component.volley.VolleyHelper;
import com.sylalio.kdw.util.CommonUtils;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The transport rules the jobs rest on: VolleyHelper's ret handling, ErrorMessageHelper's messages, the
 * password hash and the request signature the stand-in checks. */
public class VolleyRulesTest extends AppTestBase {

    /** A server answering every request with the given status and body; it keeps the last request body. */
    private static HttpServer canned;
    /**
     * These fields are volatile because the server's handler thread reads status and body and
     * writes lastRequest, while the test thread does the opposite.
     */
    private static volatile int status = 200;
    private static volatile String body = "";
    private static volatile String lastRequest = "";

    @BeforeClass
    public static void startCanned() throws Exception {
        // Port 0 lets the OS pick a free port, which answer reads back through
        // getAddress().getPort(); a backlog of 0 takes the system default.
        canned = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The context "/" matches every path, so the "/any" URL used by answer lands here.
        canned.createContext("/", ex -> {
            ByteArrayOutputStream in = new ByteArrayOutputStream();
            try (InputStream is = ex.getRequestBody()) {
                byte[] buf = new byte[4096];
                // read returns -1 at end of stream, so the loop stops on any value not above zero,
                // and the whole body is buffered before the reply.
                for (int n; (n = is.read(buf)) > 0; ) {
                    in.write(buf, 0, n);
                }
            }
            // Each request overwrites this, so field only ever sees the last one sent.
            lastRequest = in.toString("UTF-8");
            byte[] out = body.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            // An empty body gives a length of 0, which HttpServer treats as chunked; closing the
            // stream below ends the reply.
            ex.sendResponseHeaders(status, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        });
        canned.start();
    }

    @AfterClass
    public static void stopCanned() {
        canned.stop(0);
    }

    /** Sends one request through VolleyHelper; "ok" or "error:<code>:<message>" as the caller heard it, or null. */
    private static String answer(int httpStatus, String json) throws Exception {
        // Set before the request is queued so the handler thread serves this call's reply.
        status = httpStatus;
        body = json;
        // A one-element array lets the anonymous callback store a result that the waitFor lambda
        // and the return can read.
        String[] heard = {null};
        VolleyHelper.request("http://127.0.0.1:" + canned.getAddress().getPort() + "/any",
                Collections.singletonMap("mobile", "13800000001"), new VolleyHelper.ResponseCallback<BaseBean>() {
                    @Override
                    public void onSuccess(BaseBean response) {
                        heard[0] = "ok";
                    }

                    @Override
                    public void onError(String errorCode, String message) {
                        heard[0] = "error:" + errorCode + ":" + message;
                    }
                }, "rules", BaseBean.class);
        // A 3-second deadline; when neither callback fires, waitFor ends at the deadline and
        // answer returns null.
        long end = System.currentTimeMillis() + 3000;
        // ret "2"/"3" answer no caller: wait a while for a toast instead
        waitFor(() -> heard[0] != null || System.currentTimeMillis() > end);
        return heard[0];
    }

    @Test
    public void retHandlingReachesTheCaller() throws Exception {
        // ret "0" reaches onSuccess; any other ret reaches onError with the ret as its code.
        assertEquals("ok", answer(200, "{\"ret\":\"0\",\"msg\":\"\"}"));
        assertEquals("error:040102:每天最多发布3个订单", answer(200, "{\"ret\":\"040102\",\"msg\":\"每天最多发布3个订单\"}"));
        // For 030501 the caller hears a local text rather than the server's msg, so the message
        // does not always come from msg.
        assertEquals("error:030501:刷新令牌失败", answer(200, "{\"ret\":\"030501\",\"msg\":\"refresh failed\"}"));
        // A body that is not JSON reaches the caller with an empty code and the same text
        // ErrorMessageHelper gives a 500.
        assertEquals("error::服务器错误", answer(200, "<html>not json</html>"));
        // None of these answers leaves a logged-in session behind.
        assertTrue(ApplicationController.getInstance() != null && !ApplicationController.isLoggedIn());
    }

    @Test
    public void ret2And3LogOutWithTheirToast() throws Exception {
        String[] rets = {"2", "3"};
        String[] toasts = {"您的账号已在其他设备登录", "登录已失效，请重新登录"};
        for (int i = 0; i < 2; i++) {
            // A fresh token logs the user in before each ret, so the logout it causes can be
            // observed each time.
            ApplicationController.getLoginUser().setOauthToken("token" + i);
            assertNull(answer(200, "{\"ret\":\"" + rets[i] + "\",\"msg\":\"server text\"}"));
            assertEquals(toasts[i], toast());
            assertFalse(ApplicationController.isLoggedIn());
            // getNextStartedActivity removes the intent it returns, so the second pass sees only
            // the intent its own ret started.
            Intent main = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
            assertTrue(main.getBooleanExtra("login", false));
        }
    }

    @Test
    public void transportErrorsMapToMessages() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        assertEquals("服务器繁忙，请稍后再试", ErrorMessageHelper.getErrorMessage(new TimeoutError(), c));
        assertEquals("网络不可用", ErrorMessageHelper.getErrorMessage(new NoConnectionError(), c));
        // For ServerError the status code picks the text: 404, 500 and 503 differ, and 503 shares
        // the timeout text.
        assertEquals("请求地址不存在", ErrorMessageHelper.getErrorMessage(new ServerError(response(404, "")), c));
        assertEquals("服务器错误", ErrorMessageHelper.getErrorMessage(new ServerError(response(500, "")), c));
        assertEquals("服务器繁忙，请稍后再试", ErrorMessageHelper.getErrorMessage(new ServerError(response(503, "")), c));
        // A 401 whose body is JSON with an "error" field shows that field; a body that is not JSON
        // falls back to the generic text.
        assertEquals("请先登录", ErrorMessageHelper.getErrorMessage(
                new AuthFailureError(response(401, "{\"error\":\"请先登录\"}")), c));
        assertEquals("网络请求失败", ErrorMessageHelper.getErrorMessage(new AuthFailureError(response(401, "denied")), c));
        // With no NetworkResponse attached, a ServerError gets the same generic text as a bare
        // VolleyError.
        assertEquals("网络请求失败", ErrorMessageHelper.getErrorMessage(new ServerError(), c));
        assertEquals("网络请求失败", ErrorMessageHelper.getErrorMessage(new VolleyError(), c));
        // through the transport: a non-2xx answer reaches the caller with an empty code
        assertEquals("error::请求地址不存在", answer(404, "no such page"));
        assertEquals("error::服务器错误", answer(500, "boom"));
    }

    private static NetworkResponse response(int code, String data) {
        // The arguments are status code, body bytes, notModified, network time in milliseconds,
        // and an empty header list.
        return new NetworkResponse(code, data.getBytes(StandardCharsets.UTF_8), false, 0, Collections.emptyList());
    }

    @Test
    public void passwordHashAndSignature() throws Exception {
        // UPPER(hex(md5(md5(p+p+p+p)))) and UPPER(md5hex(lower(md5hex(appid + ts)) + appkey))
        assertEquals("1715763E5E29D5CC303CC9875039F7DA", CommonUtils.encryptPassword("123456"));
        assertEquals("3026D246E2D21ADB4B15B7BB6847580F", MultipartRequest.computeSignature(1700000000L));

        // a request carries channel, appkey, ts in seconds and the signa of that ts
        answer(200, "{\"ret\":\"0\",\"msg\":\"\"}");
        // The ts is read from the multipart body the server captured for the request just sent.
        String ts = field(lastRequest, "ts");
        // ts must be in seconds and within 60 seconds of the test clock; the ts itself is the
        // failure message.
        assertTrue(ts, Math.abs(Long.parseLong(ts) - System.currentTimeMillis() / 1000) < 60);
        // signa must equal the signature recomputed from the ts that was sent, which ties the two
        // fields together.
        assertEquals(MultipartRequest.computeSignature(Long.parseLong(ts)), field(lastRequest, "signa"));
        assertEquals("0", field(lastRequest, "channel"));
        assertEquals("13800000001", field(lastRequest, "mobile"));
    }

    private static String field(String multipart, String name) {
        // The pattern finds the part's Content-Disposition line, skips any further header lines,
        // then the blank line, and captures the value up to the next CRLF. For example, name="ts",
        // CRLF, CRLF, 12345, CRLF yields 12345. Values that span lines are not captured, and the
        // closing quote keeps "ts" from matching a longer name.
        Matcher m = Pattern.compile("name=\"" + name + "\"[^\\r\\n]*\\r\\n(?:[^\\r\\n]+\\r\\n)*\\r\\n([^\\r\\n]*)\\r\\n")
                .matcher(multipart);
        // A missing field fails with the field name as its message.
        assertTrue(name, m.find());
        return m.group(1);
    }
}
