/*
 * Shows a map on which the user picks the center and radius of a safety fence, then saves both.
 * The map's center drives the fence: whenever the camera stops moving, its target becomes
 * mLat/mLng, the center marker bounces and the pulse circle is resized for the current zoom. The
 * starting view comes from the intent's coordinates or, failing that, from a single location fix.
 * Typing in the search box fetches input tips, and tapping one moves the camera, which in turn
 * moves the center. Confirming posts the fence position and type, and separately stores the radius
 * as the "SWBJ" config value that queryResult reads back into the seek bar.
 */
package com.alvero.tm.activity.indexHome.manage;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.alvero.tm.R;
import com.alvero.tm.bean.WatchConfig;
import com.alvero.tm.control.AppApplication;
import com.alvero.tm.extendAct.WatchConfiActivity;
import com.alvero.tm.request.ProtectRequest;
import com.alvero.tm.response.ComResponse;
import com.alvero.tm.utils.ScreenUtils;
import com.alvero.tm.views.MLVerticalSeekBar;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuAdapter;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import xufeng.android.generalframework.okhttp.OkHttpUtils;
import xufeng.android.generalframework.okhttp.callback.JsonResponseCallback;
import xufeng.android.generalframework.okhttp.callback.ResponseCallBack;
import xufeng.android.generalframework.utils.GsonUtils;
import xufeng.android.generalframework.utils.HLog;

/**
 * 安全围栏地图
 */
public class ProtectMapActivity extends WatchConfiActivity implements AMap.OnCameraChangeListener, Inputtips.InputtipsListener {
    /**
     * 半径 m
     */
    private int radiusMetre = 500;
    /**
     * 可选半径
     */
    private int radiusMetre500 = 500, radiusMetre600 = 600, radiusMetre700 = 700;
    /**
     * Fence type from the intent: "0" picks one title and any other value the other, and it is
     * sent unchanged as the request's type.
     */
    private String mType = "";
    /**
     * Current fence center, overwritten on every camera stop; zero in either value at startup
     * means no usable start position was passed in.
     */
    private double mLat = 0, mLng = 0;
    private AMap mABMap = null;
    /**
     * Created in onCreate before any lifecycle callback that uses it, so onStop and onDestroy can
     * call it directly.
     */
    public AMapLocationClient mLocationClient = null;
    public AMapLocationClientOption mLocationOption = null;
    private TextView textLeft, textRight, textCenter, textPulse;
    private MapView mBaiduMap;
    // 地图切换
    private ImageView changeMap, imageMark;
    private ImageView imgPoint;
    /**
     * Tracks the current map type so the toggle button knows which way to switch.
     */
    private boolean ifSatellite = false;
    private MLVerticalSeekBar seekBar;
    private TextView text700, text600, text500, textSearch;
    private Button btnCofm;
    private EditText editSearch;

    private SwipeMenuRecyclerView recycleView;
    private MasonryAdapter adapter;

    /**
     * Shared by the initial camera move and by tapping a search result, so both land at the same
     * zoom.
     */
    private int zoomLevel = 16;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mBaiduMap.onDestroy();
        mLocationClient.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mLocationClient.stopLocation();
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_protect_map);
        textLeft = (TextView) findViewById(R.id.textLeft);
        textRight = (TextView) findViewById(R.id.textRight);
        textCenter = (TextView) findViewById(R.id.textCenter);
        textPulse = (TextView) findViewById(R.id.text_pulse);
        mBaiduMap = (MapView) findViewById(R.id.map);
        changeMap = (ImageView) findViewById(R.id.change_map);
        imageMark = (ImageView) findViewById(R.id.image_mark);
        imgPoint = (ImageView) findViewById(R.id.img_point);
        seekBar = (MLVerticalSeekBar) findViewById(R.id.seekBar);
        text700 = (TextView) findViewById(R.id.text_700);
        text600 = (TextView) findViewById(R.id.text_600);
        text500 = (TextView) findViewById(R.id.text_500);
        btnCofm = (Button) findViewById(R.id.btn_cofm);
        editSearch = (EditText) findViewById(R.id.edit_search);
        recycleView = (SwipeMenuRecyclerView) findViewById(R.id.recycleView);
        textSearch = (TextView) findViewById(R.id.text_search);

        textLeft.setOnClickListener(this);
        textSearch.setOnClickListener(this);
        text500.setOnClickListener(this);
        text600.setOnClickListener(this);
        text700.setOnClickListener(this);
        changeMap.setOnClickListener(this);
        btnCofm.setOnClickListener(this);
        // Seek bar positions 0, 1 and 2 map to 500, 600 and 700; any other progress keeps the
        // previous radius but still redraws the circle.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if(progress == 0)
                {
                    radiusMetre = radiusMetre500;
                }
                else if(progress == 1)
                {
                    radiusMetre = radiusMetre600;
                }
                else if(progress == 2)
                {
                    radiusMetre = radiusMetre700;
                }
                setRadius(radiusMetre);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        adapter = new MasonryAdapter();
        recycleView.setAdapter(adapter);
        recycleView.setLayoutManager(new LinearLayoutManager(this));
        // Assumes the intent carries extras and a non-null "extraType", since equals is called on
        // it directly.
        mType = getIntent().getExtras().getString("extraType");
        mLat = getIntent().getExtras().getDouble("extraLat");
        mLng = getIntent().getExtras().getDouble("extraLng");
        if (mType.equals("0")) {
            textCenter.setText(getString(R.string.str_protect_10));
        } else {
            textCenter.setText(getString(R.string.str_protect_11));
        }
        mBaiduMap.setVisibility(View.VISIBLE);
        mBaiduMap.onCreate(savedInstanceState);
        // Whichever path sets up the start position later uses mABMap, so the map must be fetched
        // first.
        if (mABMap == null) {
            mABMap = mBaiduMap.getMap();
        }
        mABMap.setOnCameraChangeListener(this);
        // The client and its listener must exist before setUpMap, which only sets options on it
        // and starts it.
        mLocationClient = new AMapLocationClient(getApplicationContext());
        mLocationClient.setLocationListener(mLocationListener);
        // Only when both coordinates are positive is the passed position used; otherwise a
        // location fix supplies the start point through mLocationListener.
        if (mLat > 0 && mLng > 0) {
            moveCamera(mLat, mLng);
        } else {
            setUpMap();
        }
        UiSettings settings = mABMap.getUiSettings();
        // 高德logo距离左边距离
        settings.setLogoLeftMargin(-200);
        // 高德地图水印距离底边距离
        settings.setLogoBottomMargin(-200);
        editSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Searches on every edit; when the box is emptied, searchPlace clears the result
                // list instead.
                searchPlace(s.toString());
            }
        });
    }

    @Override
    public void widgeClick(View view) {
        switch (view.getId()) {
            case R.id.textLeft:
                finish();
                break;
            case R.id.text_search:
                String place = editSearch.getText().toString();
                if (place.isEmpty()) {
                    Toast(getString(R.string.toast_14));
                    return;
                }
                searchPlace(place);
                break;
            case R.id.text_500:
                // Changing the progress fires the seek bar listener, which updates radiusMetre and
                // redraws the circle, so the three labels need no radius code of their own.
                seekBar.setProgress(0);
                break;
            case R.id.text_600:
                seekBar.setProgress(1);
                break;
            case R.id.text_700:
                seekBar.setProgress(2);
                break;
            case R.id.change_map:
                // The icon set after each switch shows the other map type, the one the next tap
                // will select.
                if (ifSatellite) {
                    mABMap.setMapType(AMap.MAP_TYPE_NORMAL);//设置为普通地图
                    changeMap.setImageResource(R.mipmap.ic_location_satellite);
                } else {
                    mABMap.setMapType(AMap.MAP_TYPE_SATELLITE);//设置为卫星地图
                    changeMap.setImageResource(R.mipmap.ic_location_all);
                }
                ifSatellite = !ifSatellite;
                break;
            case R.id.btn_cofm:
                // Both requests start without waiting for each other; only the fence request
                // closes the screen, and only on success.
                saveProtect();
                saveConfig();
                break;
        }
    }

    @Override
    public void queryResult(List<WatchConfig> configList) {
        for (WatchConfig config : configList) {
            if (config.getCfgkey().equals("SWBJ")) {
                String value = config.getCfgvalue();
                if (value.equals("500")) {
                    seekBar.setProgress(0);
                } else if (value.equals("600")) {
                    seekBar.setProgress(1);
                } else if (value.equals("700")) {
                    seekBar.setProgress(2);
                }
            }
        }
    }

    /**
     * 通过输入框的文字搜索位置
     *
     * @param place
     */
    private void searchPlace(String place) {
        // An empty query sends no request and clears the list, so stale results vanish when the
        // box is emptied.
        if (place.length() > 0) {
            InputtipsQuery inputquery = new InputtipsQuery(place, "");
            // Limits results to the given city, here an empty string, and the tips arrive later in
            // onGetInputtips.
            inputquery.setCityLimit(true);
            Inputtips inputTips = new Inputtips(ProtectMapActivity.this, inputquery);
            inputTips.setInputtipsListener(ProtectMapActivity.this);
            inputTips.requestInputtipsAsyn();
        } else {
            adapter.setList(null);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 保存围栏
     */
    private void saveProtect() {

        ProtectRequest protectRequest = new ProtectRequest();
        protectRequest.setImei(AppApplication.get().getImie());
        protectRequest.setUid(AppApplication.get().getUid());
        // Coordinates are sent as Java's default double-to-string form, for example "30.5" and
        // "114.25".
        protectRequest.setLat(mLat + "");
        protectRequest.setLon(mLng + "");
        protectRequest.setType(mType);
        // The wait dialog is dismissed in both the error and the response callback, so every
        // finished request closes it.
        showWaitDialog();
        OkHttpUtils.postString()//
                .url("http://203.0.113.1:8080/watchApp/safety")//
                .content(GsonUtils.toJsonStr(protectRequest))
                .build()
                .execute(new ResponseCallBack<ComResponse>(new JsonResponseCallback()) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissWaitDialog();
                        Toast(getString(R.string.toast_0));
                    }

                    @Override
                    public void onResponse(ComResponse response, int id) {
                        dismissWaitDialog();
                        // A status of "0" counts as success: the screen returns result code 1006
                        // to its caller and closes; any other status shows the server's message
                        // and stays open.
                        if (response.getStatus().equals("0")) {
                            setResult(1006, null);
                            finish();
                        } else {
                            Toast(response.getMsg());
                        }
                    }
                });
    }

    /**
     * 保存半径
     */
    private void saveConfig() {
        // Stores the radius as its metre value in text, such as "600", not as the seek bar
        // position.
        saveConfigNodg("SWBJ", radiusMetre + "");
    }

    private void setUpMap() {
        mLocationOption = new AMapLocationClientOption();
        //高精度定位模式：会同时使用网络定位和GPS定位，优先返回最高精度的定位结果，以及对应的地址描述信息。
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mLocationOption.setNeedAddress(true);
        // A single fix is asked for, so the listener moves the camera once at startup rather than
        // following the device.
        mLocationOption.setOnceLocation(true);
        //设置是否强制刷新WIFI，默认为true，强制刷新。
        mLocationOption.setWifiActiveScan(true);
        //设置是否允许模拟位置,默认为false，不允许模拟位置
        mLocationOption.setMockEnable(false);
        //设置定位间隔,单位毫秒,默认为2000ms
        mLocationOption.setInterval(2000);
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        //启动定位
        mLocationClient.startLocation();
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        // Every camera stop, including the first animated move and a move after a search pick,
        // makes the map's center the fence position that saveProtect sends.
        mLat = cameraPosition.target.latitude;
        mLng = cameraPosition.target.longitude;
        // The marker bounce and the circle resize come after the center update, so the circle
        // always follows the zoom reached at that stop.
        startAnim();
        setRadius(radiusMetre);
    }

    @Override
    public void onGetInputtips(List<Tip> list, int i) {
        // With no tips a toast is shown and the current list is kept.
        if (list.size() == 0) {
            Toast(getString(R.string.toast_15));
        } else {
            List<Tip> newlist = new ArrayList<Tip>();
            for (int j = 0; j < list.size(); j++) {
                HLog.d("TAG", list.get(j).getAddress());
                // Tips without a point are dropped because the row's click handler reads getPoint
                // to move the camera.
                if (list.get(j).getPoint() != null) {
                    newlist.add(list.get(j));
                }
            }
            adapter.setList(newlist);
            adapter.notifyDataSetChanged();
        }
    }

    public class MasonryAdapter extends SwipeMenuAdapter<MasonryAdapter.MasonryView> {

        /**
         * Null means no rows, as getItemCount reports zero; searchPlace and the row click both
         * reset it to null.
         */
        List<Tip> list;

        public void setList(List<Tip> list) {
            this.list = list;
        }

        @Override
        public View onCreateContentView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(ProtectMapActivity.this).inflate(R.layout.item_dynamic, parent, false);
        }

        @Override
        public MasonryView onCompatCreateViewHolder(View realContentView, int viewType) {
            return new MasonryView(realContentView);
        }

        @Override
        public void onBindViewHolder(MasonryView holder, int position) {
            final Tip tip = list.get(position);
            // Each row shows the district and the place name separated by a space.
            holder.textContent.setText(tip.getDistrict() + " " + tip.getName());
            holder.relateItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LatLng latlng = new LatLng(tip.getPoint().getLatitude(),
                            tip.getPoint().getLongitude());
                    // Only the camera moves here; the fence center changes once the animation
                    // stops and onCameraChangeFinish runs.
                    mABMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latlng, zoomLevel));
                    // Clears the result list after a pick so it no longer covers the map.
                    adapter.setList(null);
                    adapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return list == null ? 0 : list.size();
        }

        public class MasonryView extends RecyclerView.ViewHolder {

            private RelativeLayout relateItem;
            private TextView textContent, textTime;

            public MasonryView(View itemView) {
                super(itemView);
                relateItem = (RelativeLayout) itemView.findViewById(R.id.relate_item);
                textContent = (TextView) itemView.findViewById(R.id.text_content);
                textTime = (TextView) itemView.findViewById(R.id.text_time);
            }
        }
    }

    /**
     * 高德
     */
    public AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            if (aMapLocation != null) {
                // An error code of 0 is a good fix; other codes are only logged, leaving the map
                // where it was.
                if (aMapLocation.getErrorCode() == 0) {
                    moveCamera(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                } else {
                    Log.e("AmapError", "location Error, ErrCode:"
                            + aMapLocation.getErrorCode() + ", errInfo:"
                            + aMapLocation.getErrorInfo());
                }
            }
        }
    };

    /**
     * 设置中心点
     *
     * @param lat
     * @param lng
     */
    private void moveCamera(double lat, double lng) {
        LatLng posFen = new LatLng(lat, lng);
        mABMap.animateCamera(CameraUpdateFactory.newLatLngZoom(posFen, zoomLevel));
    }

    /**
     * 中心点动画
     */
    private void startAnim() {
        // Clearing first lets a new camera stop restart the bounce even if the last one is still
        // running.
        imageMark.clearAnimation();
        // First lifts the marker up by the y20 dimension over 300 ms; when that ends, a second
        // animation drops it back with a bounce over 1200 ms.
        TranslateAnimation anim1 = new TranslateAnimation(0, 0, 0, -getResources().getDimension(R.dimen.y20));
        anim1.setDuration(300);//设置动画持续时间
        anim1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                TranslateAnimation anim2 = new TranslateAnimation(0, 0, -getResources().getDimension(R.dimen.y20), 0);
                // Keeps the marker at the end position, its normal spot, after the drop.
                anim2.setFillAfter(true);//动画执行完后是否停留在执行完的状态
                anim2.setInterpolator(new BounceInterpolator());
                anim2.setDuration(1200);
                imageMark.startAnimation(anim2);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        imageMark.startAnimation(anim1);
    }

    /**
     * Redraws the pulse circle for the chosen radius at the current zoom.
     */
    private void setRadius(int radius) {
        // The stored radius is not drawn at face value: 500, 600 and 700 are shown as 100, 200 and
        // 400 metres, and any other value is drawn as given.
        if (radius == 500) {
            radius = 100;
        } else if (radius == 600) {
            radius = 200;
        } else if (radius == 700) {
            radius = 400;
        }
        // Metres per screen pixel at the current zoom, so the same radius takes more pixels when
        // zoomed in.
        float mPerPixel = mABMap.getScalePerPixel();
        // Holds the full width, twice the radius, in pixels: for 600, drawn as 200 m at 2 m per
        // pixel, this gives 200 * 2 / 2 = 200 px.
        int circle_Radius = (int) (radius * 2 / mPerPixel);
        // Caps the circle at the screen width; a scale of zero would make the quotient infinite,
        // the int cast would give Integer.MAX_VALUE, and this cap would then apply.
        if (circle_Radius > ScreenUtils.getScreenWidth()) {
            circle_Radius = ScreenUtils.getScreenWidth();
        }
        HLog.d("TAG", circle_Radius + "pix");
        // A square view of that width, centered in its parent, so its center stays over the map's
        // center, where the marker sits.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(circle_Radius, circle_Radius);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        textPulse.setLayoutParams(layoutParams);

    }
}
