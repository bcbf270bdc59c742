// Stand-in for AMap's com.amap.api.location.AMapLocationClient (AMap location SDK). The phone's position is what the
// run sets with the static setDeviceLocation(lat, lon) (NaN = no fix); until then every request answers with an
// error code. With needAddress the address comes from AMap's reverse geocoding web service (the stand-in server).
// The listener is called on the main thread: once, or every interval ms until stopLocation().
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.RestApi;

import org.json.JSONObject;

import java.util.Locale;

public class AMapLocationClient {

    /**
     * Positions come only from setDeviceLocation, unlike the real AMap SDK, which locates the
     * phone itself from GPS, Wi-Fi and cell data.
     */
    private static volatile double[] deviceFix;

    /** The device's position; NaN for either value means the device has no fix. */
    public static void setDeviceLocation(double lat, double lon) {
        deviceFix = Double.isNaN(lat) || Double.isNaN(lon) ? null : new double[]{lat, lon};
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private int session;
    private boolean started;

    /**
     * The context is ignored in this stub, while the real AMap client uses it to reach the
     * device's location services.
     */
    public AMapLocationClient(Context context) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        stopLocation();
        started = true;
        locate(session);
    }

    public void stopLocation() {
        started = false;
        session++;
        mainHandler.removeCallbacksAndMessages(null);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private void locate(final int forSession) {
        final double[] fix = deviceFix;
        final boolean needAddress = option.needAddress;
        RestApi.inBackground(new Runnable() {
            @Override
            public void run() {
                final AMapLocation location = new AMapLocation("lbs");
                if (fix == null) {
                    location.setErrorCode(AMapLocation.ERROR_CODE_FAILURE_NOWIFIANDAP);
                    location.setErrorInfo("no location: no GPS, Wi-Fi or cell information");
                } else {
                    location.setLatitude(fix[0]);
                    location.setLongitude(fix[1]);
                    location.setTime(System.currentTimeMillis());
                    if (needAddress) {
                        location.setAddress(address(fix));
                    }
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!started || forSession != session) {
                            return;
                        }
                        if (listener != null) {
                            listener.onLocationChanged(location);
                        }
                        if (started && forSession == session && !option.onceLocation) {
                            mainHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (started && forSession == session) {
                                        locate(forSession);
                                    }
                                }
                            }, option.interval);
                        } else if (option.onceLocation) {
                            started = false;
                        }
                    }
                });
            }
        });
    }

    private static String address(double[] fix) {
        try {
            JSONObject answer = RestApi.get("/v3/geocode/regeo?location="
                    + String.format(Locale.US, "%.6f,%.6f", fix[1], fix[0]));
            JSONObject regeocode = answer.optJSONObject("regeocode");
            return "1".equals(answer.optString("status")) && regeocode != null
                    ? RestApi.text(regeocode, "formatted_address") : "";
        } catch (Exception e) {
            return "";
        }
    }
}
