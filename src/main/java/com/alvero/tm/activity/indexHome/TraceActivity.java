/*
 * Shows one device's movement track for a single day on an AMap map and lets the user step the day
 * backward or forward. onCreate sets up the map, sets the shown day to today and calls
 * getTraceInfo. getTraceInfo posts the device IMEI, the user id and the shown date, then hands any
 * points to traceClient. traceClient turns them into LatLng values, and addLineBaiDu draws a
 * textured line with start and end markers and frames the camera. The strToday field and the
 * textToday label hold the same day and are always updated together, because the request reads the
 * date from the label.
 */
package com.alvero.tm.activity.indexHome;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.alvero.tm.R;
import com.alvero.tm.bean.PonintInfo;
import com.alvero.tm.control.AppApplication;
import com.alvero.tm.extendAct.MsgActivity;
import com.alvero.tm.request.TraceRequest;
import com.alvero.tm.response.TraceResponse;
import com.alvero.tm.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Call;

import xufeng.android.generalframework.dialog.AlertDialog;
import xufeng.android.generalframework.okhttp.OkHttpUtils;
import xufeng.android.generalframework.okhttp.callback.JsonResponseCallback;
import xufeng.android.generalframework.okhttp.callback.ResponseCallBack;
import xufeng.android.generalframework.utils.GsonUtils;

/**
 * 设备轨迹界面
 */
public class TraceActivity extends MsgActivity {
    private MapView mBaiduMap = null;
    private AMap mABMap=null;
    private TextView textLeft, textRight, textCenter, textBefore, textToday, textAfter;
    private String strToday = "";//当前时间

    /**
     * The MapView needs each activity lifecycle call passed on to it, here and in the three
     * overrides below; the super call comes first in each.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mBaiduMap.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mBaiduMap.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mBaiduMap.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mBaiduMap.onSaveInstanceState(outState);
    }

    /**
     * The map is only ready for use after mBaiduMap.onCreate runs, so getMap and the UiSettings
     * calls must come after it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_trace);
        textLeft = (TextView) findViewById(R.id.textLeft);
        textRight = (TextView) findViewById(R.id.textRight);
        textCenter = (TextView) findViewById(R.id.textCenter);
        mBaiduMap = (MapView) findViewById(R.id.map);
        textBefore = (TextView) findViewById(R.id.text_before);
        textToday = (TextView) findViewById(R.id.text_today);
        textAfter = (TextView) findViewById(R.id.text_after);

        textLeft.setOnClickListener(this);
        textCenter.setOnClickListener(this);
        textRight.setOnClickListener(this);
        textCenter.setText(getString(R.string.str_trace));
        textBefore.setOnClickListener(this);
        textToday.setOnClickListener(this);
        textAfter.setOnClickListener(this);

        mBaiduMap.setVisibility(View.VISIBLE);
        mBaiduMap.onCreate(savedInstanceState);
        // Zoom buttons are turned off and the logo is given negative margins; the first track
        // request for today goes out at the end of this method.
        if (mABMap == null) {
            mABMap = mBaiduMap.getMap();
        }

        UiSettings uiSettings = mABMap.getUiSettings();
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setLogoLeftMargin(-200);
        uiSettings.setLogoBottomMargin(-200);
        strToday = TimeUtils.getToday();
        textToday.setText(strToday);
        getTraceInfo();
    }

    @Override
    public void widgeClick(View v) {
        // Both day buttons compute the new day from the current one, then accept it only if
        // checkDateInScope puts it between seven days before today and one day after today. Each
        // bound is recomputed from the real current date on every click, not from strToday. For
        // example, if the shown day is already the earliest one allowed, one more step back falls
        // outside the range, so the day does not change and a dialog explains why.
        switch (v.getId()) {
            case R.id.textLeft:
                finish();
                break;
            case R.id.text_before://前一天
                String strBefore = TimeUtils.getNextDay(strToday, "-1");
                if (TimeUtils.checkDateInScope(TimeUtils.getNextDay(TimeUtils.getToday(), "-7"), TimeUtils.getNextDay(TimeUtils.getToday(), "1"), strBefore)) {
                    // The field, then the label, must change before getTraceInfo runs, since the
                    // request reads its date from textToday.
                    strToday = strBefore;
                    textToday.setText(strToday);
                    getTraceInfo();
                } else showMsg(getString(R.string.str_7day));
                break;
            case R.id.text_after://后一天
                String strAfter = TimeUtils.getNextDay(strToday, "1");
                if (TimeUtils.checkDateInScope(TimeUtils.getNextDay(TimeUtils.getToday(), "-7"), TimeUtils.getNextDay(TimeUtils.getToday(), "1"), strAfter)) {
                    strToday = strAfter;
                    textToday.setText(strToday);
                    getTraceInfo();
                } else showMsg(getString(R.string.trace_text1));
                // Clicks on textCenter and textRight fall through this switch and do nothing.
                break;
        }
    }

    /**
     * 根据日期获取设备轨迹信息
     */
    private void getTraceInfo() {
        // The map is cleared before the request, so the old day's track is gone even when the new
        // day returns no points or the call fails.
        mABMap.clear();
        TraceRequest request = new TraceRequest();
        request.setImei(AppApplication.get().getImie());
        request.setUid(AppApplication.get().getUid());
        request.setDate(textToday.getText().toString());
        showWaitDialog();
        OkHttpUtils.postString().url("http://203.0.113.10:8080/watchApp/posiquerys").content(GsonUtils.toJsonStr(request)).build()
                .execute(new ResponseCallBack<TraceResponse>(new JsonResponseCallback()) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissWaitDialog();
                        TraceActivity.this.Toast(getString(R.string.toast_0));
                    }

                    @Override
                    public void onResponse(TraceResponse response, int id) {
                        dismissWaitDialog();
                        // Status "0" is treated as success. An empty list shows a dialog instead
                        // of drawing, which keeps the empty list away from addLineBaiDu, since
                        // that method reads element 0.
                        if (response.getStatus().equals("0")) {
                            if (response.getPosiquery().size() > 0) {
                                traceClient(response.getPosiquery());
                            } else
                                showMsg(getString(R.string.trace_text2));
                        } else
                            Toast(response.getMsg());
                    }
                });
    }

    /**
     * 轨迹点集合
     */
    private void traceClient(List<PonintInfo> mPonintInfo) {
        // Each point's latitude and longitude go through Double.valueOf, in the order the server
        // sent them; the list is then handed straight to the drawing method.
        List<LatLng> mapList = new ArrayList<>();
        for (PonintInfo info : mPonintInfo) {
            LatLng latLng = new LatLng(Double.valueOf(info.getLat()), Double.valueOf(info.getLon()));
            mapList.add(latLng);//LatLng LatLng(double latitude, double longitude)
        }
        addLineBaiDu(mapList);
    }

    private void addLineBaiDu(List<LatLng> mapList) {
        // This reverses the caller's list in place. After that, index 0 (start marker) is the last
        // point the server sent, and the final index (end marker) is the first one it sent.
        Collections.reverse(mapList);
        mABMap.clear();
        PolylineOptions ploylineOptios = new PolylineOptions();
        ploylineOptios.addAll(mapList);
        // 使用纹理
        ploylineOptios.setUseTexture(true);
        // 是否绘制在楼块上面
        ploylineOptios.aboveMaskLayer(true);
        ploylineOptios.setCustomTexture(BitmapDescriptorFactory.fromAsset("tracelinetexture.png"));
        ploylineOptios.width(30.0f);//线宽
        mABMap.addPolyline(ploylineOptios);
        View viewStart = LayoutInflater.from(this).inflate(R.layout.mark_view_start, null);
        MarkerOptions markerOptionsStartBtn = new MarkerOptions();
        markerOptionsStartBtn.icon(BitmapDescriptorFactory.fromView(viewStart));
        markerOptionsStartBtn.position(mapList.get(0));
        View viewEnd = LayoutInflater.from(this).inflate(R.layout.mark_view_end, null);
        MarkerOptions markerOptionsEndBtn = new MarkerOptions();
        markerOptionsEndBtn.icon(BitmapDescriptorFactory.fromView(viewEnd));
        markerOptionsEndBtn.position(mapList.get(mapList.size() - 1));
        mABMap.addMarker(markerOptionsStartBtn);
        mABMap.addMarker(markerOptionsEndBtn);
        // With two or more points, the camera fits the bounds of every point with 200 pixels of
        // padding. A single point gives bounds with no area, so the camera instead centers on it
        // at zoom level 20.
        if (mapList.size() > 1) {
            LatLngBounds.Builder latLngBounds= new LatLngBounds.Builder();
            for (LatLng latLng : mapList)
                latLngBounds.include(latLng);
            mABMap.moveCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds.build(),200));
        } else
            mABMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mapList.get(0), 20));
    }

    // 弹框提示
    private void showMsg(String msg) {
        // Each call builds a new one-button dialog. The button's listener is empty, so the dialog
        // only shows the message.
        AlertDialog dilaog = new AlertDialog(TraceActivity.this);
        dilaog.builder();
        dilaog.setTitle(getString(R.string.dialog_msg));
        dilaog.setMsg(msg);
        dilaog.setPositiveButton(getString(R.string.dialog_Positive), new View.OnClickListener() {
            public void onClick(View v) {

            }
        });
        dilaog.show();
    }

    /**
     * view转bitmap
     */
    private Bitmap loadBitmapFromView(View v) {
        // Lays the view out at full screen width (EXACTLY) and at most full screen height
        // (AT_MOST). It then lays it out again at its measured size and draws it onto an ARGB_8888
        // bitmap of that size.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        v.layout(0, 0, width, height);
        int measuredWidth = View.MeasureSpec.makeMeasureSpec(width,
                View.MeasureSpec.EXACTLY);
        int measuredHeight = View.MeasureSpec.makeMeasureSpec(height,
                View.MeasureSpec.AT_MOST);
        v.measure(measuredWidth, measuredHeight);
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        int w = v.getWidth();
        int h = v.getHeight();
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        v.layout(0, 0, w, h);
        v.draw(c);
        return bmp;
    }


}
