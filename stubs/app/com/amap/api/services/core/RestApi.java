// Part of the AMap stand-ins (AMap search SDK / location SDK): plain HTTP to AMap's web service host
// restapi.amap.com (HttpURLConnection, so the JVM proxy settings send it to the stand-in server), and the
// result codes the SDK hands to its listeners.
package com.amap.api.services.core;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public final class RestApi {

    /** AMapException.CODE_AMAP_SUCCESS */
    public static final int CODE_SUCCESS = 1000;
    /** AMapException.CODE_AMAP_CLIENT_NETWORK_EXCEPTION */
    public static final int CODE_NETWORK = 1806;
    /** AMapException.CODE_AMAP_CLIENT_UNKNOWN_ERROR */
    public static final int CODE_UNKNOWN = 1900;

    private static final String HOST = "http://restapi.amap.com";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private RestApi() {
    }

    /** GET HOST + pathAndQuery; the answer's JSON. Throws on a network failure or a non-200 answer. */
    public static JSONObject get(String pathAndQuery) throws IOException, JSONException {
        HttpURLConnection conn = (HttpURLConnection) new URL(HOST + pathAndQuery).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            return new JSONObject(new String(out.toByteArray(), "UTF-8"));
        } finally {
            conn.disconnect();
        }
    }

    /** A string member of o, or "" when it is absent, null or an (empty) array, as the SDK gives it. */
    public static String text(JSONObject o, String key) {
        Object v = o.opt(key);
        return v == null || v == JSONObject.NULL || v instanceof JSONArray ? "" : v.toString();
    }

    public static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs r on a background thread (the SDK's *Asyn calls). */
    public static void inBackground(Runnable r) {
        Thread t = new Thread(r, "amap-service");
        t.setDaemon(true);
        t.start();
    }

    /** Runs r on the main thread (where the SDK calls its listeners). */
    public static void onMain(Runnable r) {
        MAIN.post(r);
    }
}
