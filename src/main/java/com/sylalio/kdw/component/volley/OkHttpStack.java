/*
 * Adapts Volley's HttpStack to OkHttp. performRequest copies the Volley request's headers, method
 * and body onto an OkHttp request, runs it synchronously, then converts the reply into an Apache
 * BasicHttpResponse carrying the status line, entity and headers that Volley's network layer
 * reads. Each call derives a client from the injected one, with every timeout set to the request's
 * timeout and a socket factory whose trust store holds only the two embedded PEM certificates.
 * That factory is rebuilt on every call from fresh buffers.
 */
package com.sylalio.kdw.component.volley;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.HttpStack;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

/**
 * An {@link HttpStack} based on {@link OkHttpClient}.
 */
public class OkHttpStack implements HttpStack {
    /**
     * Base client; it is never changed itself, and each call derives a configured copy from it
     * with newBuilder.
     */
    private final OkHttpClient mClient;

    public OkHttpStack(OkHttpClient client) {
        mClient = client;
    }

    /**
     * The body stream is handed over unread so Volley consumes it later. contentLength is -1 when
     * the length is unknown, and only the top-level media type is stored, for example
     * "application" out of "application/json".
     */
    private static HttpEntity toHttpEntity(Response response)
            throws IOException {
        BasicHttpEntity entity = new BasicHttpEntity();
        ResponseBody body = response.body();

        entity.setContent(body.byteStream());
        entity.setContentLength(body.contentLength());
        entity.setContentEncoding(response.header("Content-Encoding"));

        if (body.contentType() != null) {
            entity.setContentType(body.contentType().type());
        }
        return entity;
    }

    /**
     * Maps each Volley method constant onto the matching OkHttp builder call; this must run before
     * build so the method and body are set.
     */
    private static void applyRequestMethod(okhttp3.Request.Builder builder, Request<?> request) throws IOException, AuthFailureError {
        switch (request.getMethod()) {
            case Request.Method.DEPRECATED_GET_OR_POST:
                // This is the deprecated way that needs to be handled for backwards compatibility.
                // If the request's post body is null, then the assumption is that the request is
                // GET.  Otherwise, it is assumed that the request is a POST.
                byte[] postBody = request.getPostBody();
                // With a null post body nothing is called, so the builder keeps its default
                // method, GET.
                if (postBody != null) {
                    builder.post(RequestBody.create(MediaType.parse(request.getPostBodyContentType()),postBody));
                }
                break;
            case Request.Method.GET:
                builder.get();
                break;
            case Request.Method.DELETE:
                builder.delete();
                break;
            case Request.Method.POST:
                // POST, PUT and PATCH take their body from buildRequestBody; OkHttp requires a
                // body for PUT and PATCH, so a request without one fails here.
                builder.post(buildRequestBody(request));
                break;
            case Request.Method.PUT:
                builder.put(buildRequestBody(request));
                break;
            case Request.Method.HEAD:
                builder.head();
                break;
            case Request.Method.OPTIONS:
                // OPTIONS and TRACE are sent with no body.
                builder.method("OPTIONS", null);
                break;
            case Request.Method.TRACE:
                builder.method("TRACE", null);
                break;
            case Request.Method.PATCH:
                builder.patch(buildRequestBody(request));
                break;
            default:
                // Reached only for a method constant not listed above.
                throw new IllegalStateException("Unknown method type.");
        }
    }

    /**
     * A missing body becomes an empty array for POST, since OkHttp insists on a body there; for
     * any other method null is returned.
     */
    private static RequestBody buildRequestBody(Request<?> request) throws AuthFailureError {
        byte[] body = request.getBody();
        if (body == null) {
            if (request.getMethod() == Request.Method.POST) {
                body = "".getBytes();
            }
            else {
                return null;
            }
        }

        // MediaType.parse returns null for a content type it cannot parse, and the body is then
        // created without a media type.
        return RequestBody.create(MediaType.parse(request.getBodyContentType()), body);
    }

    /**
     * Maps OkHttp's protocol onto an Apache ProtocolVersion, reporting SPDY_3 as SPDY/3.1. Any
     * other protocol constant ends the call with an IllegalAccessError, an Error rather than an
     * IOException.
     */
    private static ProtocolVersion toProtocolVersion(Protocol protocol) {
        ProtocolVersion protocolVersion = null;
        switch (protocol)
        {
            case HTTP_1_0:
                protocolVersion = new ProtocolVersion("HTTP", 1, 0);
                break;
            case HTTP_1_1:
                protocolVersion = new ProtocolVersion("HTTP", 1, 1);
                break;
            case SPDY_3:
                protocolVersion = new ProtocolVersion("SPDY", 3, 1);
                break;
            case HTTP_2:
                protocolVersion = new ProtocolVersion("HTTP", 2, 0);
                break;
            default:
                throw new IllegalAccessError("Unkwown protocol");
        }
        return protocolVersion;
    }
    @Override
    public HttpResponse performRequest(Request<?> request, Map<String, String> headers) throws IOException, AuthFailureError {
        // The same value bounds connect, read and write separately; a MultipartRequest's 15000 ms
        // gives 15 s to each phase.
        int timeoutMs = request.getTimeoutMs();
        OkHttpClient client = mClient.newBuilder()
                .readTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .connectTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .writeTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .sslSocketFactory(createSslSocketFactory(new Buffer()
                                .writeUtf8("-----BEGIN CERTIFICATE-----\nMIIDgDCCAmgCCQDwJdmb5elAfjANBgkqhkiG9w0BAQUFADCBgTELMAkGA1UEBhMCQ04xETAPBgNV\nBAgMCFNoYW5naGFpMREwDwYDVQQHDAhTaGFuZ2hhaTEMMAoGA1UECgwDS0RXMR4wHAYDVQQLDBVt\nb2JpbGUua2FpZGFud2FuZy5jb20xHjAcBgNVBAMMFW1vYmlsZS5rYWlkYW53YW5nLmNvbTAeFw0x\nNjEyMDgwNzI5MDhaFw0yNjEyMDYwNzI5MDhaMIGBMQswCQYDVQQGEwJDTjERMA8GA1UECAwIU2hh\nbmdoYWkxETAPBgNVBAcMCFNoYW5naGFpMQwwCgYDVQQKDANLRFcxHjAcBgNVBAsMFW1vYmlsZS5r\nYWlkYW53YW5nLmNvbTEeMBwGA1UEAwwVbW9iaWxlLmthaWRhbndhbmcuY29tMIIBIjANBgkqhkiG\n9w0BAQEFAAOCAQ8AMIIBCgKCAQEAlIrNWUDmzzg/hpHV9Q4SfQTvJXcMwo/FtauifAEn99GIAtn0\nzHFsITLRkfJn59ZGseKN94V1IWv6Pu4CeJiXBK/dHnl2jN4fV/Q+dhbGcXe/mOdzFny/2NK6Kn9B\nXfG5ha5wN8fox+Tm1T3iEI98DOAfjDOUgfd+z8bzsFnsbroo9M5dCoGBqC1Ul2JHPhtaEB46fuVe\nLdry9IZ/48CKtQMs1o9xM3Xq59Cut4apN5cpM4EQECpaw99lsVQTnbkxqOzrys4taYwoZOr2AeRF\n/teXOq/EKINLdcQYOu8YzJhtjukkZt0qTxg9fzfBJNvavDmpdvzYI0tWmM72k1o+9QIDAQABMA0G\nCSqGSIb3DQEBBQUAA4IBAQB6yDj/kRMKdFN45/apzV3Ip35bozG7fRWTde/bgRzVO1jfpwDxuheu\nkx8xa/yQ8Zeod6nuHzjBh99s08UNy94lUuvIZqrW2FgH+KN9SRdFy8y2BKB887AuEy8qe4skdHUc\nx57xtSaQ4hRb4tfuz9gKpjPL5Z4lLN496Si8cFH+Atn6azegdwtuifoVrnet9BHKh/y4F3kvijDa\nKrX7kA0PUJD2LVQ7tqCiy/rGC/VuiAToago5RhuYH5gUtWU/bXjaUJsda+zfvrQpGuVUD5va63jv\nInYLR/DyZ5CuoAsw3u/ifKu4zBVbnuf8Nc/SeExDzaPt9Gl4KaVIr2S7LEaX\n-----END CERTIFICATE-----")
                                .inputStream(),
                        new Buffer()
                                .writeUtf8("-----BEGIN CERTIFICATE-----\nMIIDLDCCAhQCCQDxWKSH3xKuHzANBgkqhkiG9w0BAQUFADBYMQswCQYDVQQGEwJDTjERMA8GA1UE\nBwwIU2hhbmdoYWkxHDAaBgNVBAoME0RlZmF1bHQgQ29tcGFueSBMdGQxGDAWBgNVBAMMD3NpdDMu\neGhoYW5nLmNvbTAeFw0xNjEyMDIwOTMzMzZaFw0yNjExMzAwOTMzMzZaMFgxCzAJBgNVBAYTAkNO\nMREwDwYDVQQHDAhTaGFuZ2hhaTEcMBoGA1UECgwTRGVmYXVsdCBDb21wYW55IEx0ZDEYMBYGA1UE\nAwwPc2l0My54aGhhbmcuY29tMIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEApF+dsoyt\nhVNETITIf9YY8AGD2Nu54T6F/vWDNGzozElPH8HtKVLMkmAr3OPiDarBb+e5Byvauo8xTZ3A+JwS\nbh3jib4FO9Ayw9xnWRHPYFnp3BeaiQLfqdDDl0HPyW2SgT7p2StLgIzmMGPoE2jsbHwUBApfG8en\nX934OAAWG3FJUMEWRZm8jODN3ibPm6oBupTfOdwPQj7NlMSnbzwJNhkbiwiCIBi3bQ7knXwhL21/\nwuP5yYTnH7c7uQcZ2Jny64+MsZOeuKeBnlbnxG1xgC4eg5fTvqhaWPk52vXAGCfCIyn9Akda1G5e\n3gbu7G57vA0uyer5ktwZVjHHOxXWlQIDAQABMA0GCSqGSIb3DQEBBQUAA4IBAQAQLDI1s7tXYpe+\n/+KHmoHXtNkK846pqwk6nr8VppKna5dX6/Te8kDa5Y/lndXIQKbKat9Q991gCGR7wn+RvGAC1AGj\nmeEjVgtabBtSGSMPIgiEKh31dCBjZym9jUV2ZUHYBo6hzEEZnGArMDthLFPRBVUhphzPHuzaF+E+\n6wEUn5zP/9WrJffH7KNA8/J46ZkjYwZ4bseuOhPfHS/dZlUMt4u58VDQEQ1lTaFkJVyK8JD86YU1\nR/bP0Z7thmJZgvnSXcitiz0NGn1epXW2b2qTxUDZdb0v+TOXWLEkf+sJudML/0hTqJ/3jDpWV8tW\n89LShXgE0vnwZoz7EtlqeB2r\n-----END CERTIFICATE-----")
                                .inputStream()
                ))
                .build();
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder();

        // The request's own headers are added first, then the extra map; addHeader keeps both
        // entries, so a name present in both maps is sent twice.
        Map<String, String> headersMap = request.getHeaders();
            for (String name : headersMap.keySet()) {
                builder.addHeader(name, headersMap.get(name));
            }
            for (String name : headers.keySet()) {
                builder.addHeader(name, headers.get(name));
            }

            applyRequestMethod(builder, request);

            // The URL is set last, just before build, which fails if no URL has been set.
            okhttp3.Request okHttpRequest = builder.url(request.getUrl()).build();
            // Blocks until the reply headers arrive, on whatever thread Volley calls
            // performRequest from.
            Response okHttpResponse = client.newCall(okHttpRequest).execute();

            BasicStatusLine responseStatus = new BasicStatusLine(toProtocolVersion(okHttpResponse.protocol()),
                    okHttpResponse.code(), okHttpResponse.message());
            BasicHttpResponse response = new BasicHttpResponse(responseStatus);
            // The entity wraps the live body stream, so the OkHttp response must not be closed
            // before Volley reads it.
            response.setEntity(toHttpEntity(okHttpResponse));

            Headers responseHeaders = okHttpResponse.headers();

        // Copied by index so repeated header names each keep their own entry.
        for (int i = 0, len = responseHeaders.size(); i < len; i++) {
            final String name = responseHeaders.name(i), value = responseHeaders.value(i);
            if (name != null) {
                response.addHeader(new BasicHeader(name, value));
            }
        }
        return response;
    }
    /**
     * Parses each stream as an X.509 certificate, stores it under alias "0", "1" and so on in an
     * empty in-memory key store, and closes the stream. A TrustManagerFactory built on that store
     * accepts only servers whose chains lead to these certificates. Any failure is printed and
     * null is returned, which the caller passes straight to the client builder.
     */
    private SSLSocketFactory createSslSocketFactory(InputStream... certificates) {
        SSLSocketFactory ssfFactory = null;
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with null initializes an empty store, which must happen before entries can
            // be set.
            keyStore.load(null);
            int index = 0;
            for ( InputStream certificate : certificates) {
                keyStore.setCertificateEntry(Integer.toString(index++), cf.generateCertificate(certificate));
                if (certificate != null) {
                    try {
                        certificate.close();
                    } catch (IOException e) {
                    }
                }
            }
            SSLContext sslContext = SSLContext.getInstance("TLS");
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);
            // A null key manager array means no client certificate is offered.
            sslContext.init(null, trustManagerFactory.getTrustManagers(), new SecureRandom());
            ssfFactory = sslContext.getSocketFactory();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ssfFactory;
    }
    private SSLSocketFactory createTrustAllSslSocketFactory() {
        SSLSocketFactory ssfFactory = null;
        try {
            TrustManager[] tm = { new X509TrustManager() {
                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) {

                }
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) {
                }
                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            } };
            SSLContext sc = SSLContext.getInstance("SSL");
            sc.init(null, tm, new SecureRandom());
            ssfFactory = sc.getSocketFactory();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ssfFactory;
    }
}
