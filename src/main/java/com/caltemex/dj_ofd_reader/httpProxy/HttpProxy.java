/*
 * Static helpers that send requests with OkHttp to a server whose base URL comes from a system
 * property, with the request path built from the values of name/value pairs. Endpoint methods such
 * as login, register and getData fill in fixed path segments and hand off to getJsonString (GET)
 * or postJsonStr (POST of a JSON body), while downloadFile streams a response into a file. Every
 * call only enqueues on one shared client and returns at once. Results arrive through the callback
 * interfaces on OkHttp's worker threads, so callers must switch to the UI thread before touching
 * views.
 */
package com.caltemex.dj_ofd_reader.httpProxy;

import android.text.TextUtils;
import android.util.Log;

import com.caltemex.dj_ofd_reader.httpProxy.callback.DownloadCallback;
import com.caltemex.dj_ofd_reader.httpProxy.callback.JsonStringCallback;
import com.caltemex.dj_ofd_reader.httpProxy.callback.LoginCallback;
import com.caltemex.dj_ofd_reader.httpProxy.callback.PostJsonCallback;
import com.caltemex.dj_ofd_reader.httpProxy.callback.RegisterCallback;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class HttpProxy {

    public static String TAG = "HttpProxy";
    private static String url = "http://";
    private static OkHttpClient client;
    /**
     * Number of extra attempts downloadFile makes after a timeout, so one download is tried at
     * most six times in all.
     */
    private static final int MAX_LOAD_TIMES = 5;

    /**
     * Builds the single client on first use with 15-second connect, write and read timeouts; every
     * request reuses it, so its connection pool and threads are shared.
     */
    private static OkHttpClient getClient() {
        if (client == null) {
            synchronized (HttpProxy.class) {
                if (client == null) {
                    client = new OkHttpClient.Builder().connectTimeout(15000, TimeUnit.MILLISECONDS)
                            .writeTimeout(15000, TimeUnit.MILLISECONDS).readTimeout(15000, TimeUnit.MILLISECONDS).build();
                }
            }
        }
        return client;
    }

    /**
     * Sends a GET to the URL built by parseUrl and hands the raw body text to the callback
     * whatever the status code; on a network failure it only logs, so the callback is not called
     * at all.
     */
    public static void getJsonString(List<NameValue> nameValues, final JsonStringCallback jsonStringCallback) {
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.addHeader("content-type", "application/json;charset=UTF-8");
        requestBuilder.addHeader("date", new Date().toString());
        requestBuilder.addHeader("server", "Apache-Coyote/1.1");
        requestBuilder.addHeader("transfer-encoding", "chunked");
        requestBuilder.get();
        requestBuilder.url(parseUrl(nameValues));
        getClient().newCall(requestBuilder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                Log.i(TAG, "onFailure: " + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody body = response.body();
                String s = body.string();
                Log.i(TAG, "onResponse: " + s);
                jsonStringCallback.callback(s);
                body.close();
            }
        });
    }

    /**
     * Posts a JSON body: a non-empty str is sent as-is and jsonParam is ignored, otherwise the
     * body is built from jsonParam by parseJson. Network failures and every HTTP response,
     * successful or not, are reported through postJsonCallback.
     */
    public static void postJsonStr(List<NameValue> nameValues, String str, List<NameValue> jsonParam, final PostJsonCallback postJsonCallback) {
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.addHeader("content-type", "application/json;charset=UTF-8");
        requestBuilder.addHeader("date", new Date().toString());
        requestBuilder.addHeader("server", "Apache-Coyote/1.1");
        requestBuilder.addHeader("transfer-encoding", "chunked");
        requestBuilder.url(parseUrl(nameValues));

        if (!TextUtils.isEmpty(str)) {
            requestBuilder.post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), str));
        } else {
            requestBuilder.post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), parseJson(jsonParam)));
        }

        getClient().newCall(requestBuilder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                postJsonCallback.onError(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody body = response.body();
                // string() consumes and closes the body, so no separate close is needed here.
                String string = body.string();
                postJsonCallback.onSuccess(string);
            }
        });
    }

    /**
     * Downloads the URL built from nameValues into the file at pathName, overwriting it, and
     * reports a percentage to onLoading after each chunk.
     */
    public static void downloadFile(List<NameValue> nameValues, final String pathName, final DownloadCallback downloadCallback) {
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.addHeader("content-type", "application/json;charset=UTF-8");
        requestBuilder.addHeader("date", new Date().toString());
        requestBuilder.addHeader("server", "Apache-Coyote/1.1");
        requestBuilder.addHeader("transfer-encoding", "chunked");
        requestBuilder.url(parseUrl(nameValues));
        getClient().newCall(requestBuilder.build()).enqueue(new Callback() {
            // The counter lives in this callback object, and a retry enqueues the same object, so
            // the count carries across all attempts of one download.
            int loadTimes = 0;

            @Override
            public void onFailure(Call call, IOException e) {
                // retry the request a few times when it timed out
                if (e instanceof SocketTimeoutException || e.getCause() instanceof SocketTimeoutException){
                    // Only timeouts are retried; after MAX_LOAD_TIMES retries, or for any other
                    // IOException, the error goes to the caller.
                    if (loadTimes < MAX_LOAD_TIMES) {
                        loadTimes++;
                        // A new Call is made from the same request because an OkHttp Call can be
                        // executed only once.
                        getClient().newCall(call.request()).enqueue(this);
                        return;
                    }
                }
                downloadCallback.onError(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody body = response.body();
                // Non-2xx responses are reported as errors before any file is opened, so no file
                // is written for them.
                if (!response.isSuccessful()) {
                    body.close();
                    downloadCallback.onError(new IOException("HTTP " + response.code()));
                    return;
                }
                InputStream is = body.byteStream();
                long contentLength = body.contentLength();
                FileOutputStream fileOutputStream = null;
                try {
                    File file = new File(pathName);
                    fileOutputStream = new FileOutputStream(file);
                    byte[] buff = new byte[2048];
                    int len;
                    int sum = 0;
                    while ((len = is.read(buff)) != -1) {
                        fileOutputStream.write(buff, 0, len);
                        sum += len;
                        // Progress is the share of bytes written so far; for example, 2048 of 8192
                        // bytes gives 0.25 * 100 = 25.
                        downloadCallback.onLoading((int) (sum * 1.0f / contentLength * 100));
                    }
                    fileOutputStream.flush();
                    downloadCallback.onSuccess("success");
                } catch (IOException e) {
                    downloadCallback.onError(e);
                } finally {
                    // Both streams are closed whether the copy succeeded or not, and a failure
                    // while closing is also sent to onError.
                    try {
                        if (is != null) {
                            is.close();
                        }
                        if (fileOutputStream != null) {
                            fileOutputStream.close();
                        }
                    } catch (Exception e) {
                        downloadCallback.onError(e);
                    }
                }
            }
        });
    }

    /**
     * Posts params as a JSON object to a path of two fixed segments; passing an empty str makes
     * postJsonStr build the body with parseJson.
     */
    public static void login(List<NameValue> params, LoginCallback postJsonCallback) {
        List<NameValue> nameValues = new ArrayList<>();
        nameValues.add(new NameValue("login", "login"));
        nameValues.add(new NameValue("login", "login"));
        postJsonStr(nameValues, "", params, postJsonCallback);
    }

    /**
     * Same flow as login, with the path base/register/registerUser.
     */
    public static void register(List<NameValue> params, RegisterCallback postJsonCallback) {
        List<NameValue> nameValues = new ArrayList<>();
        nameValues.add(new NameValue("register", "register"));
        nameValues.add(new NameValue("registerUser", "registerUser"));
        postJsonStr(nameValues, "", params, postJsonCallback);
    }

    /**
     * Like register, but the second path segment is getVerifyCode.
     */
    public static void getVerifyCode(List<NameValue> params, RegisterCallback postJsonCallback) {
        List<NameValue> nameValues = new ArrayList<>();
        nameValues.add(new NameValue("register", "register"));
        nameValues.add(new NameValue("getVerifyCode", "getVerifyCode"));
        postJsonStr(nameValues, "", params, postJsonCallback);
    }

    /**
     * GETs base/user/getData/userId with userId URL-encoded as the last segment; a null userId is
     * skipped, which leaves base/user/getData.
     */
    public static void getData(String userId, JsonStringCallback jsonStringCallback) {
        List<NameValue> nameValues = new ArrayList<>();
        nameValues.add(new NameValue("user", "user"));
        nameValues.add(new NameValue("getData", "getData"));
        nameValues.add(new NameValue("userId", userId));
        getJsonString(nameValues, jsonStringCallback);
    }

    /**
     * Posts operationType verbatim as the request body to base/user/operationalData.
     */
    public static void operationalData(String operationType, PostJsonCallback postJsonCallback) {
        List<NameValue> nameValues = new ArrayList<>();
        nameValues.add(new NameValue("user", "user"));
        nameValues.add(new NameValue("operationalData", "operationalData"));
        postJsonStr(nameValues, operationType, null, postJsonCallback);
    }

    public static void main(String[] args) {
    }

    /**
     * Appends each non-null value, URL-encoded as UTF-8, as a path segment after the base URL from
     * the reader.server.url system property; names are ignored. For example,
     * [("user","user"),("getData","getData"),("userId","a b")] gives base/user/getData/a+b. Any
     * encoding exception makes it return null.
     */
    private static String parseUrl(List<NameValue> nameValues) {
        String url = System.getProperty("reader.server.url", "http://reader-server.example/sso");

        if (nameValues != null && nameValues.size() > 0) {
            try {
                for (NameValue nameValue : nameValues) {
                    if (nameValue.value == null) {
                        continue;
                    }
                    url += "/" + URLEncoder.encode(nameValue.value.toString(), "UTF-8");
                }
            } catch (Exception e) {
                return null;
            }

        }

        getSignatureUrl(url);
        Log.i(TAG, "url = " + url);
        return url;
    }

    /**
     * Builds a flat JSON object from the pairs and skips null values. Only values pass through
     * JSONObject.quote, so names must already be valid inside JSON quotes. For example,
     * [("phone","123"),("code",null)] builds {"phone":"123", and then becomes {"phone":"123"}.
     */
    public static String parseJson(List<NameValue> params) {
        String json = "{";

        if (params != null && params.size() > 0) {
            try {
                for (NameValue nameValue : params) {
                    if (nameValue.value == null) {
                        continue;
                    }
                    json += "\"" + nameValue.name + "\":" + JSONObject.quote(nameValue.value.toString()) + ",";
                }
            } catch (Exception e) {
                return null;
            }

        }

        // Drops the trailing comma left by the loop before the closing brace is added.
        json = json.substring(0, json.length() - 1);
        json += "}";

        return json;
    }

    private static String getSignatureUrl(String url) {
        return null;
    }

    public static void localLogin(String username, String password) {
    }
}
