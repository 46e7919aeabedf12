package com.lormevio.nets;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lormevio.data.RequestMsg;
import com.lormevio.funds.LormevioFund;
import com.lormevio.funds.R;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

public final class OkhttpUtils {

    /**
     * Posts the form (an empty one when null) and hands the reply to the callback on the main
     * thread. A failed request or a reply that is not JSON comes back with code -1, the generic
     * error text and a null result.
     */
    public static void postRequest(Context context, String url, FormEncodingBuilder builder,
                                   final CyHttpInterface callBack) {
        final Handler handler = new Handler(Looper.getMainLooper());
        final String error = context.getString(R.string.gjj_friendly_error_toast);
        Request request = new Request.Builder().url(url)
                .post((builder == null ? new FormEncodingBuilder() : builder).build()).build();
        LormevioFund.getsOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                deliver(new RequestMsg(-1, error, null));
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    JSONObject json = new JSONObject(response.body().string());
                    deliver(new RequestMsg(json.optInt("code", -1), json.optString("desc"), json));
                } catch (JSONException e) {
                    deliver(new RequestMsg(-1, error, null));
                }
            }

            private void deliver(final RequestMsg msg) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.postResult(msg);
                    }
                });
            }
        });
    }
}
