/*
 * Builds, signs and sends one backend call and turns the reply into a typed result or an ApiError.
 * The constructor signs the parameter map in place; send or post then stores the callbacks, builds
 * a GET or form POST, and hands it to execute, which queues it on OkHttp. The reply is checked
 * first by HTTP status and then by the JSON code field. Every outcome is posted to the main thread
 * for each non-null callback, and business errors also go to ErrorHandler.
 */
package com.sydalio.daijia.alliance.net;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sydalio.daijia.alliance.util.DigestUtils;
import com.sydalio.daijia.alliance.util.Logger;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class HttpRequest<T> {

    // the backend address; the system property backend.url points it at another server
    public static final String BASE_URL = System.getProperty("backend.url", "http://203.0.113.10");

    /**
     * Bound to the main looper, so callbacks run on the UI thread whichever OkHttp thread finished
     * the call.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Assigned only in execute, and cancel dereferences it, so cancel belongs after send or post.
     */
    private Call call;
    /**
     * Raw text of the last reply body, assigned on the OkHttp thread.
     */
    private String responseBody;
    /**
     * Set by cancel so that the following onFailure reports ERROR_CODE_CANCEL instead of status 0.
     */
    private boolean canceled;
    /**
     * Replaced by each send or post; while it is null, results are dropped.
     */
    private Callback<T>[] callbacks;

    private String method;// 接口名
    private Map<String, String> params;// 请求参数

    /**
     * The caller's map is modified, because sign adds a "sig" entry that then travels with the
     * parameters in both GET and POST.
     */
    public HttpRequest(String method, Map<String, String> params) {
        this.method = method;
        this.params = params;
        sign(this.params);
    }

    /**
     * Example: method "order/list" with {a=1} and withParams gives BASE_URL + "/order/list?a=1";
     * without withParams only BASE_URL and the method are joined.
     */
    public static String buildUrl(String method, Map<String, String> params, boolean withParams) {
        String url;
        if (withParams) {// get请求地址带参数
            String baseUrl = String.format("%s/%s?", BASE_URL, method);
            url = baseUrl + encodeParams(params);
        } else {
            url = String.format("%s/%s", BASE_URL, method);
        }
        return url;
    }

    /**
     * Encodes key and value as UTF-8 in the map's iteration order and joins them as key=value&,
     * then drops the trailing "&". For example, {a="1 2", b="x"} yields "a=1+2&b=x", and a null or
     * empty map yields "".
     */
    private static String encodeParams(Map<String, String> params) {
        StringBuilder stringBuilder = new StringBuilder();
        if (params != null && params.size() > 0) {
            for (String key : params.keySet()) {
                String value = params.get(key);
                try {
                    key = URLEncoder.encode(key, "UTF-8");
                    value = URLEncoder.encode(value, "UTF-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                stringBuilder.append(String.format("%s=%s&", key, value));
            }
            stringBuilder.delete(stringBuilder.length() - 1, stringBuilder.length());
        }
        return stringBuilder.toString();
    }

    private void notifyError(final ApiError error) {
        if (callbacks == null) {
            return;
        }

        // Posting moves delivery onto the main thread, and the same error object reaches every
        // callback.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Callback<T> callback : callbacks) {
                    if (callback != null) {
                        callback.onError(HttpRequest.this, error);
                    }
                }
            }
        });
    }

    private void notifySuccess(final T result) {
        if (callbacks == null) {
            return;
        }

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Callback<T> callback : callbacks) {
                    if (callback != null) {
                        callback.onSuccess(HttpRequest.this, result);
                    }
                }
            }
        });
    }

    /**
     * A null or empty path falls back to "data", so by default the result is read from the reply's
     * data field.
     */
    private void execute(String path, final Type clazz, Request request) {
        if (TextUtils.isEmpty(path)) {
            path = "data";// json数据中data路径
        }

        // A new client is built for every request.
        call = new OkHttpClient().newCall(request);
        final String dataPath = path;
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A body can be read only once, so its text is kept and reused for both logging
                // and parsing.
                responseBody = response.body().string();

                Logger.log("NETWORK", "\n"
                        + "method:" + method + "\n"
                        + "url:" + buildUrl(method, params, true) + "\n"
                        + "http status:" + response.code() + "\n"
                        + "data:" + responseBody);

                // Only 2xx replies are parsed; any other status becomes ERROR_CODE_HTTP carrying
                // the HTTP code and reason phrase.
                if (response.code() >= 200 && response.code() < 300) {// http status 2xx
                    JsonPathReader jsonPathReader;
                    try {
                        jsonPathReader = new JsonPathReader(responseBody);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ApiError error = new ApiError();
                        error.status = ApiError.ERROR_CODE_PARSE;
                        notifyError(error);
                        return;
                    }
                    // Success is a top-level code of 0; any other value is reported as a business
                    // error carrying msg.
                    int code = jsonPathReader.read("code", int.class);
                    String msg = jsonPathReader.read("msg", String.class);
                    if (code == 0) {
                        // Void.class means the caller wants no payload, so success is reported
                        // with a null result.
                        if (clazz != Void.class) {
                            T t;
                            try {
                                // dataPath uses JsonPathReader syntax; for example,
                                // "data.list.[0]" reads the first element of data.list.
                                t = jsonPathReader.read(dataPath, clazz);
                            }catch (Exception e) {
                                e.printStackTrace();
                                t = null;
                            }
                            // A missing payload and a failed conversion both end as
                            // ERROR_CODE_PARSE, so onSuccess gets null only for Void.
                            if (t == null) {
                                ApiError error = new ApiError();
                                error.status = ApiError.ERROR_CODE_PARSE;
                                notifyError(error);
                            } else {
                                notifySuccess(t);
                            }
                        } else {
                            notifySuccess(null);
                        }
                    } else {
                        ApiError error = new ApiError();
                        error.status = ApiError.ERROR_CODE_BUSINESS;
                        error.code = code;
                        error.message = msg;
                        // The callbacks are posted first, and ErrorHandler then runs directly on
                        // this OkHttp thread.
                        notifyError(error);
                        ErrorHandler.handle(error);
                    }
                } else {
                    ApiError error = new ApiError();
                    error.status = ApiError.ERROR_CODE_HTTP;
                    error.code = response.code();
                    error.message = response.message();
                    notifyError(error);
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                ApiError error = new ApiError();
                // Any failure other than a cancel, such as no connection or a timeout, gets status
                // 0.
                error.status = canceled ? ApiError.ERROR_CODE_CANCEL : 0;// 手动取消当作没有网络异常
                notifyError(error);
            }
        });
    }

    /*
    sig=摘要(密钥 + 按参数名排序的非空 参数名+参数值) 转大写
     */
    private void sign(Map<String, String> params) {
        // 排序
        TreeSet<String> keys = new TreeSet<>(params.keySet());
        // Example: {b="2", a="1", c=""} appends "a1b2" after the fixed leading string, with keys
        // in natural String order and c skipped for its empty value.
        StringBuilder stringBuilder = new StringBuilder(100);
        stringBuilder.append("YOUR_SIGN_KEY");
        for (String key : keys) {
            String value = params.get(key);
            if (!TextUtils.isEmpty(value)) {
                stringBuilder.append(String.format("%s%s", key, value));
            }
        }
        // The upper-cased digest goes under "sig", replacing any earlier entry with that key.
        params.put("sig", DigestUtils.digest(stringBuilder.toString()).toUpperCase());
    }

    /**
     * The flag is set before the call is canceled so that the failure callback which follows sees
     * it.
     */
    public void cancel() {
        canceled = true;
        call.cancel();
    }

    // get请求
    public void send(String path, Type cls, Callback<T>... callbacks) {
        // GET: every parameter, sig included, goes into the query string.
        this.callbacks = callbacks;

        Request request = new Request.Builder()
                .url(buildUrl(method, params, true))
                .build();

        execute(path, cls, request);
    }

    /**
     * Reads the result from the default "data" path.
     */
    public void send(Type cls, Callback<T>... callbacks) {
        send(null, cls, callbacks);
    }

    // post请求
    public void post(String path, Type cls, Callback<T>... callbacks) {
        // POST: parameters, sig included, go into a form body in the map's key order, and the URL
        // carries no query.
        this.callbacks = callbacks;

        FormBody.Builder formBuilder = new FormBody.Builder();
        Set<String> sets = params.keySet();
        for (String key : sets) {
            formBuilder.add(key, params.get(key));
        }
        FormBody formBody = formBuilder.build();

        Request request =new Request.Builder()
                .url(buildUrl(method, params, false))
                .post(formBody)
                .build();

        Logger.log("NETWORK", "post url:" + buildUrl(method, params, false));
        execute(path, cls, request);
    }

    /**
     * Reads the result from the default "data" path.
     */
    public void post(Type cls, Callback<T>... callbacks) {
        post(null, cls, callbacks);
    }

}
