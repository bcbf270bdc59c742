// Stand-in for AMap's com.amap.api.services.help.Inputtips (AMap search SDK): input tips through AMap's web service
// GET /v3/assistant/inputtips (answered here by the stand-in server), off the main thread; the listener is called
// on the main thread with the tips and 1000, or with an empty list and an error code.
package com.amap.api.services.help;

import android.content.Context;

import com.amap.api.services.core.RestApi;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Inputtips {

    public interface InputtipsListener {
        void onGetInputtips(List<Tip> tips, int rCode);
    }

    private final InputtipsQuery query;
    private InputtipsListener listener;

    public Inputtips(Context context, InputtipsQuery query) {
        this.query = query;
    }

    public void setInputtipsListener(InputtipsListener listener) {
        this.listener = listener;
    }

    public void requestInputtipsAsyn() {
        RestApi.inBackground(new Runnable() {
            @Override
            public void run() {
                final List<Tip> tips = new ArrayList<Tip>();
                int code;
                try {
                    // Only keyword, city and city limit are sent, while the SDK's request also
                    // carries the app's API key.
                    JSONObject answer = RestApi.get("/v3/assistant/inputtips?keywords=" + RestApi.encode(query.getKeyword())
                            + "&city=" + RestApi.encode(query.getCity())
                            + "&citylimit=" + query.getCityLimit());
                    JSONArray list = answer.optJSONArray("tips");
                    if ("1".equals(answer.optString("status"))) {
                        for (int i = 0; list != null && i < list.length(); i++) {
                            tips.add(new Tip(list.getJSONObject(i)));
                        }
                        code = RestApi.CODE_SUCCESS;
                    } else {
                        // Any failed status gives 1900 here, while the SDK turns the service's
                        // error into a specific error code.
                        code = RestApi.CODE_UNKNOWN;
                    }
                } catch (IOException e) {
                    code = RestApi.CODE_NETWORK;
                } catch (Exception e) {
                    tips.clear();
                    code = RestApi.CODE_UNKNOWN;
                }
                final int c = code;
                RestApi.onMain(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onGetInputtips(tips, c);
                        }
                    }
                });
            }
        });
    }
}
