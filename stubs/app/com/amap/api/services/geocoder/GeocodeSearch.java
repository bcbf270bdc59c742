// Stand-in for AMap's com.amap.api.services.geocoder.GeocodeSearch (AMap search SDK): reverse geocoding through
// AMap's web service GET /v3/geocode/regeo (answered here by the stand-in server), off the main thread; the listener
// is called on the main thread with 1000 on success or an error code.
package com.amap.api.services.geocoder;

import android.content.Context;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.RestApi;

import org.json.JSONObject;

import java.io.IOException;
import java.util.Locale;

/**
 * Reverse geocoding here is a plain GET to the web service on a background thread, with the
 * listener called on the main thread; only the query's point is sent.
 */
public class GeocodeSearch {

    /** Coordinates are AMap's own (GCJ-02). */
    public static final String AMAP = "autonavi";

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private OnGeocodeSearchListener listener;

    /**
     * This stub ignores the context.
     */
    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        RestApi.inBackground(new Runnable() {
            @Override
            public void run() {
                RegeocodeResult result = null;
                int code;
                try {
                    LatLonPoint p = query.getPoint();
                    JSONObject answer = RestApi.get("/v3/geocode/regeo?location="
                            + String.format(Locale.US, "%.6f,%.6f", p.getLongitude(), p.getLatitude()));
                    JSONObject regeocode = answer.optJSONObject("regeocode");
                    if ("1".equals(answer.optString("status")) && regeocode != null) {
                        result = new RegeocodeResult(new RegeocodeAddress(regeocode));
                        code = RestApi.CODE_SUCCESS;
                    } else {
                        code = RestApi.CODE_UNKNOWN;
                    }
                } catch (IOException e) {
                    code = RestApi.CODE_NETWORK;
                } catch (Exception e) {
                    code = RestApi.CODE_UNKNOWN;
                }
                final RegeocodeResult r = result;
                final int c = code;
                RestApi.onMain(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onRegeocodeSearched(r, c);
                        }
                    }
                });
            }
        });
    }
}
