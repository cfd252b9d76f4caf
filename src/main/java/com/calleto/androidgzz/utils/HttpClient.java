/*
 * Builds one xUtils request per HttpClient from a URL, a parameter map and a callback, then sends
 * it asynchronously. The four send methods only pick three flags: GET or POST, whether the stored
 * token and Constant.TYPE are appended, and whether a token in the reply is saved before the
 * caller sees it. Parameters go into the query string for GET and the body for POST.
 */
package com.calleto.androidgzz.utils;

import android.content.Context;

import com.calleto.androidgzz.R;
import com.calleto.androidgzz.constant.Constant;
import com.calleto.androidgzz.constant.MyApp;
import com.calleto.androidgzz.widget.CustomToast;
import com.google.gson.JsonElement;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.util.Map;

/**
 * xUtils 请求封装：sendGet/sendPost 附带 token 和 type，sendNomarlPost/sendLoginGet 只发给定参数，
 * sendLoginGet 保存响应里的 token。失败提示网络错误，每次请求结束都回调 onFinish。
 */
public class HttpClient {

    /**
     * onSuccess receives the raw response text and is skipped on network errors, which only show a
     * toast.
     */
    public interface HttpCallBack {
        void onSuccess(String result);

        void onFinish();
    }

    private Context context;
    private String url;
    private Map<String, Object> params;
    private HttpCallBack callBack;

    /**
     * Only fills a new instance; nothing is sent until a send method runs, and callBack must not
     * be null since both callbacks call it unchecked.
     */
    public static HttpClient obtain(Context context, String url, Map<String, Object> params, HttpCallBack callBack) {
        HttpClient client = new HttpClient();
        client.context = context;
        client.url = url;
        client.params = params;
        client.callBack = callBack;
        return client;
    }

    public void sendGet() {
        send(false, true, false);
    }

    public void sendPost() {
        send(true, true, false);
    }

    public void sendNomarlPost() {
        send(true, false, false);
    }

    public void sendLoginGet() {
        send(false, false, true);
    }

    private void send(final boolean post, boolean withToken, final boolean keepToken) {
        RequestParams request = new RequestParams(url);
        if (params != null) {
            for (Map.Entry<String, Object> e : params.entrySet()) {
                add(request, post, e.getKey(), e.getValue());
            }
        }
        // Appended after the caller's parameters; with no saved token the stored value is "",
        // which is still sent, while a null TYPE would be skipped by add.
        if (withToken) {
            add(request, post, "token", MyApp.sharePreference.fetchSharedPreferences());
            add(request, post, "type", Constant.TYPE);
        }
        Callback.CommonCallback<String> cb = new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (keepToken) {
                    // The reply must be a JSON object here or parsing throws; the token is saved
                    // only when present as a primitive, and before callBack.onSuccess so requests
                    // made from there can read it.
                    JsonElement token = GsonUtils.structureGson(result).get("token");
                    if (token != null && token.isJsonPrimitive()) {
                        MyApp.sharePreference.saveSharedPreferences(token.getAsString());
                    }
                }
                callBack.onSuccess(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                CustomToast.showToast(context, context.getString(R.string.erro_net));
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                callBack.onFinish();
            }
        };
        if (post) {
            x.http().post(request, cb);
        } else {
            x.http().get(request, cb);
        }
    }

    // null 值不发送
    private static void add(RequestParams request, boolean post, String key, Object value) {
        if (value == null) return;
        if (post) {
            // Values go as String.valueOf text, e.g. Integer 15 becomes "15".
            request.addBodyParameter(key, String.valueOf(value));
        } else {
            request.addQueryStringParameter(key, String.valueOf(value));
        }
    }
}
