/*
 * Shows a map with two markers, one for a watch whose position comes from a server and one for the
 * phone's own position from the AMap location client, plus a bottom panel describing whichever of
 * the two is in focus. onCreate wires the views and the map, starts continuous phone location
 * through setUpBaiDuMap, and posts a handler message that calls refreshWatchList at once and then
 * every 30 seconds. Each phone fix or server response loads an avatar with Glide, draws it into an
 * inflated marker view, and only then places or moves the marker. isBabyMain decides whether the
 * camera and panel follow the watch (0 or 2) or the phone (1). The activity forwards its lifecycle
 * calls to the map view, and onResume and onStop send gpsOn and gpsOff commands for the watch.
 */
package com.alvero.tm.activity.indexHome;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.geocoder.RegeocodeRoad;
import com.amap.api.services.geocoder.StreetNumber;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.alvero.tm.R;
import com.alvero.tm.activity.indexHome.manage.ProtectActivity;
import com.alvero.tm.activity.indexMe.UserInfoActivity;
import com.alvero.tm.adapter.InfoWinAdapter;
import com.alvero.tm.bean.LocationBean;
import com.alvero.tm.bean.UserInfo;
import com.alvero.tm.bean.Watch;
import com.alvero.tm.bean.Watchposi;
import com.alvero.tm.control.AppApplication;
import com.alvero.tm.extendAct.MsgActivity;
import com.alvero.tm.request.CommRequest;
import com.alvero.tm.request.OptRequest;
import com.alvero.tm.response.RefreshResponse;
import com.alvero.tm.utils.CommomUtils;
import com.alvero.tm.utils.GlideLoadUtils;
import com.alvero.tm.views.CircleImageView;

import java.util.List;

import okhttp3.Call;

import xufeng.android.generalframework.dialog.AlertDialog;
import xufeng.android.generalframework.dialog.progressindicator.AVLoadingIndicatorView;
import xufeng.android.generalframework.okhttp.OkHttpUtils;
import xufeng.android.generalframework.okhttp.callback.JsonResponseCallback;
import xufeng.android.generalframework.okhttp.callback.ResponseCallBack;
import xufeng.android.generalframework.utils.GsonUtils;
import xufeng.android.generalframework.utils.HLog;

public class LocationActivity extends MsgActivity implements AMap.OnMarkerClickListener {
    private TextView textLeft;
    private TextView textRight;
    private TextView textCenter;
    /**
     * Holds the AMap MapView; it must receive onCreate, onResume, onPause, onSaveInstanceState and
     * onDestroy from the activity, which the overrides below forward.
     */
    private MapView mBaiduMap = null;
    private ImageView changeMap,toShb,imgFence;
    private CircleImageView circleBay;
    private CircleImageView circleUse;
    private LinearLayout linearBottom;
    private TextView textName,textAddress,textTrace,textListener,textType;
    private AMap mABMap = null;
    /**
     * Zoom used for every camera move onto a single point; fence mode fits a bounds box instead.
     */
    private int zoomLevel = 20;
    private boolean ifSatellite = false;  //是否为卫星地图
    /**
     * addBayMark also sets this to 1 when the watch position is unusable, so the phone marker
     * takes the focus.
     */
    private int isBabyMain = 0;  //0孩子  1使用者  2围栏
    /**
     * Stays null until the first watch position with positive latitude and longitude arrives; the
     * fence button and the watch avatar click both check it.
     */
    private LatLng babyLatlngBd = null;
    /**
     * Set on every successful phone fix; null until the first one.
     */
    private LatLng userLatlngBd = null;
    private Marker babyMarkerBd = null;
    private Marker userMarkerBd = null;
    private String mBabyName = "";
    private String mBabyAdd = "";
    /**
     * Fixed label for the phone marker, shown in the panel and used as the first part of the phone
     * marker's title.
     */
    private String mUserName = "我";
    private String mUserAdd = "";
    private AVLoadingIndicatorView lodingView;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 在activity执行onDestroy时执行mBaiduMap.onDestroy()，实现地图生命周期管理
        mBaiduMap.onDestroy();
        mLocationClient.onDestroy();
        // Drops the pending refresh message; the handler re-posts itself every 30 seconds, so
        // without this the server polling would keep running after the activity is gone.
        handler.removeMessages(1);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Paired with openGPS in onResume: the watch is told to turn GPS off whenever this screen
        // stops being visible.
        closeGPS();
        mLocationClient.stopLocation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sends gpsOn to the watch each time the screen becomes visible again.
        openGPS();
        // Restarts phone location stopped in onStop; on first launch setUpBaiDuMap has already
        // started it in onCreate.
        mLocationClient.startLocation();
        // 在activity执行onResume时执行mBaiduMap.onResume ()，实现地图生命周期管理
        mBaiduMap.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 在activity执行onPause时执行mBaiduMap.onPause ()，实现地图生命周期管理
        mBaiduMap.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the map view store its own state so it can be restored in onCreate.
        mBaiduMap.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);

        textLeft = (TextView) findViewById(R.id.textLeft);
        textRight = (TextView) findViewById(R.id.textRight);
        textCenter= (TextView) findViewById(R.id.textCenter);
        mBaiduMap = (MapView) findViewById(R.id.map);
        changeMap= (ImageView) findViewById(R.id.change_map);
        toShb= (ImageView) findViewById(R.id.to_shb);
        imgFence= (ImageView) findViewById(R.id.img_fence);
        circleBay= (CircleImageView) findViewById(R.id.circleBay);
        circleUse= (CircleImageView) findViewById(R.id.circleUse);
        linearBottom= (LinearLayout) findViewById(R.id.linear_bottom);
        textName= (TextView) findViewById(R.id.text_name);
        textAddress= (TextView) findViewById(R.id.text_address);
        textTrace= (TextView) findViewById(R.id.text_trace);
        textListener= (TextView) findViewById(R.id.text_listener);
        textType= (TextView) findViewById(R.id.text_type);
        lodingView= (AVLoadingIndicatorView) findViewById(R.id.lodingView);


        textRight.setBackgroundResource(R.drawable.btn_top_refresh);
        textCenter.setText(getString(R.string.str_main_kiwi_positioning));

        textLeft.setOnClickListener(this);
        textRight.setOnClickListener(this);
        changeMap.setOnClickListener(this);
        toShb.setOnClickListener(this);
        imgFence.setOnClickListener(this);
        circleBay.setOnClickListener(this);
        circleUse.setOnClickListener(this);
        textTrace.setOnClickListener(this);
        textListener.setOnClickListener(this);


        // The shared application object supplies the current watch, user, uid, IMEI and the saved
        // last watch position.
        AppApplication application = AppApplication.get();

        // Any exception thrown by either avatar load is swallowed so the rest of onCreate still
        // runs.
        try {
            GlideLoadUtils.getInstance().glideLoad(this,application.getWatch().getIcon(),circleBay,R.mipmap.defalutavatar);
            GlideLoadUtils.getInstance().glideLoad(this,application.getUserInfo().getIcon(),circleUse,R.mipmap.defalutavatar);
        }catch (Exception e){}
        textName.setText(application.getWatch().getWearName());

        mBaiduMap.setVisibility(View.VISIBLE);
        // The map view's onCreate must run before getMap() is called and needs the saved state to
        // restore itself.
        mBaiduMap.onCreate(savedInstanceState);


        if(mABMap == null){
            mABMap = mBaiduMap.getMap();
        }
        mABMap.setOnMarkerClickListener(this);
        // The info-window adapter receives markers whose titles are '@'-joined strings of name,
        // icon and location type, and whose snippets are addresses.
        mABMap.setInfoWindowAdapter(new InfoWinAdapter(this));

        // Created here before setUpBaiDuMap configures it; onResume, onStop and onDestroy all
        // assume it is non-null.
        mLocationClient = new AMapLocationClient(getApplicationContext());
        //设置定位回调监听
        mLocationClient.setLocationListener(mLocationListener);

        UiSettings settings = mABMap.getUiSettings();
        settings.setZoomControlsEnabled(false);
        // Negative margins shift the map logo 200 left and down from its default position.
        settings.setLogoLeftMargin(-200);
        settings.setLogoBottomMargin(-200);

        // Centres the camera on the last watch position saved by addBayMarkNext, so the map opens
        // near the watch before the first refresh returns; only sp_lat is checked, and sp_lng is
        // assumed to have been saved with it.
        if(application.SpGet("sp_lat") != null && application.SpGet("sp_lat").length() >0){
            LatLng latLng =new LatLng(Double.parseDouble(application.SpGet("sp_lat")),
                    Double.parseDouble(application.SpGet("sp_lng")));
            mABMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoomLevel));
        }

        // Configures the client created above and starts continuous location, so phone fixes begin
        // arriving through mLocationListener.
        setUpBaiDuMap();
        // Message 1 triggers an immediate refreshWatchList, and the handler then schedules itself
        // again every 30 seconds.
        handler.sendEmptyMessage(1);
    }

    @Override
    public void widgeClick(View view) {

        switch (view.getId()) {
            //当前地图
            case R.id.change_map:

                // The map type is chosen from the current flag, and the button icon shows the
                // other type, the one a tap will switch to.
                if(ifSatellite){
                    mABMap.setMapType(AMap.MAP_TYPE_NORMAL);
                    changeMap.setImageResource(R.mipmap.ic_location_satellite);
                }else{
                    mABMap.setMapType(AMap.MAP_TYPE_SATELLITE);
                    changeMap.setImageResource(R.mipmap.ic_location_all);
                }
                // The flag is inverted only after the type has been applied, so it always matches
                // the map type now shown.
                ifSatellite = ifSatellite ? false:true;

                break;
            //守护
            case R.id.to_shb:
                startActivity(new Intent(this, ProtectActivity.class));
                break;
            //围栏
            case R.id.img_fence:
                // Fence view needs both positions; with either missing the tap does nothing.
                if(babyLatlngBd != null && userLatlngBd != null){
                    // Mode 2 is treated like mode 0 by addBayMarkNext, so the next watch refresh
                    // recentres on the watch at zoomLevel.
                    isBabyMain = 2;
                    // The bounds cover just the two points, and 200 is the padding kept around
                    // them when the camera fits the box.
                    LatLngBounds bounds = new LatLngBounds.Builder().include(babyLatlngBd).include(userLatlngBd).build();
                    mABMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 200));
                }
                break;
            //孩子头像点击
            case R.id.circleBay:
                // Focus moves to the watch even when its position is unknown, so it is taken as
                // soon as a position arrives; the dialog only tells the user that none is known
                // yet.
                isBabyMain = 0;
                if(babyLatlngBd != null) {
                    mABMap.animateCamera(CameraUpdateFactory.newLatLngZoom(babyLatlngBd, zoomLevel));
                    textName.setText(mBabyName);
                    textAddress.setText(mBabyAdd);
                    textType.setVisibility(View.VISIBLE);
                }else{
                    AlertDialog dilaog = new AlertDialog(this);
                    dilaog.builder();
                    dilaog.setTitle(getString(R.string.dialog_msg));
                    dilaog.setMsg(getString(R.string.location_text1));
                    // The positive button has an empty handler, so it only closes the dialog.
                    dilaog.setPositiveButton(getString(R.string.dialog_Positive), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                    dilaog.show();
                }
                break;
            //使用者头像点击
            case R.id.circleUse:
                // Focus moves to the phone; the next fix in addUserMarkNext will keep the camera
                // and panel on it.
                isBabyMain = 1;
                if(userLatlngBd != null) {
                    mABMap.animateCamera(CameraUpdateFactory.newLatLngZoom(userLatlngBd, zoomLevel));
                    textName.setText(mUserName);
                    textAddress.setText(mUserAdd);
                    // The location-type label applies only to watch positions, so it is hidden
                    // while the phone is in focus.
                    textType.setVisibility(View.GONE);
                }else{
                    AlertDialog dilaog = new AlertDialog(this);
                    dilaog.builder();
                    dilaog.setTitle(getString(R.string.dialog_msg));
                    dilaog.setMsg(getString(R.string.location_text2));
                    dilaog.setPositiveButton(getString(R.string.dialog_Positive), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                    dilaog.show();
                }
                break;
            //轨迹
            case R.id.text_trace:
                startActivity(new Intent(this, TraceActivity.class));
                break;
            //伪聊监听
            case R.id.text_listener:
                String phone = AppApplication.get().getUserInfo().getMobile();
                // When the user has no mobile number, a string resource is used in its place, both
                // in the dialog text and as the number sent to optCall.
                final String strPhone = phone != null?phone:getString(R.string.location_text3);

                AlertDialog dilaog = new AlertDialog(this);
                dilaog.builder();
                dilaog.setTitle(getString(R.string.dialog_msg));
                dilaog.setMsg(getString(R.string.location_text4) + strPhone
                + getString(R.string.location_text5));
                dilaog.setPositiveButton(getString(R.string.dialog_Positive), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Asks the server to make the watch call back the shown number.
                        optCall(strPhone);
                    }
                });

                dilaog.setNegativeButton(getString(R.string.location_text6), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The negative button opens the user profile screen instead of placing a
                        // call.
                        startActivity(new Intent(LocationActivity.this, UserInfoActivity.class));
                    }
                });

                dilaog.show();
                break;

            case R.id.textLeft:
                finish();
                break;
            case R.id.textRight:
                // Manual refresh; refreshWatchList hides this button until the request finishes.
                refreshWatchList();
                break;
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false leaves the map's default marker-click handling in place after the info
        // window is shown.
        marker.showInfoWindow();
        return false;
    }

    //  ----------------------------------定位----------------------------------
    private AMapLocationClient mLocationClient = null;
    private AMapLocationClientOption mLocationOption = null;
    /**
     * For each fix with error code 0, latitude, longitude and address are copied into a
     * LocationBean and passed to addUserMark; failed fixes are only logged and null results are
     * ignored.
     */
    public AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            if (amapLocation != null) {
                if (amapLocation.getErrorCode() == 0) {
                    LocationBean locationBean = new LocationBean();

                    locationBean.setLatitude(amapLocation.getLatitude());
                    locationBean.setLongitude(amapLocation.getLongitude());
                    locationBean.setAddress(amapLocation.getAddress());
                    addUserMark(locationBean);
                } else {
                    //定位失败
                    Log.e("AmapError", "location Error, ErrCode:"
                            + amapLocation.getErrorCode() + ", errInfo:"
                            + amapLocation.getErrorInfo());
                }
            }
        }
    };

    /**
     * Configures high-accuracy, continuous location with addresses every 2000 ms, so addUserMark
     * runs about every 2 seconds and loads the user avatar again on each run.
     */
    private void setUpBaiDuMap(){
        mLocationOption = new AMapLocationClientOption();
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//设置定位模式为高精度模式
        mLocationOption.setNeedAddress(true);//设置返回逆地理地址信息
        mLocationOption.setOnceLocation(false);//设置为连续定位
        mLocationOption.setWifiActiveScan(true);//设置开启wifi扫描
        mLocationOption.setMockEnable(false);//设置不使用模拟位置
        mLocationOption.setInterval(2000);//设置定位间隔为2秒
        mLocationClient.setLocationOption(mLocationOption);
        mLocationClient.startLocation();
    }

    private void addBayMark(final Watch watch,Watchposi watchposi){
        // Both coordinates must be strictly positive; a watch reporting 0,0 or any southern or
        // western coordinate gets no marker and focus switches to the phone.
        if(mABMap != null && watchposi.getWatchLat() > 0 && watchposi.getWatchLon() > 0){
            final View markViewPic = LayoutInflater.from(this).inflate(R.layout.mark_view_location,null);
            final CircleImageView circleImageView = (CircleImageView) markViewPic.findViewById(R.id.circleImg_m);
            TextView textContentM = (TextView) markViewPic.findViewById(R.id.text_content_m);
            ImageView imgMkbg= (ImageView) markViewPic.findViewById(R.id.img_mkbg);
            // An isOnline value of "1" selects the online marker background; any other value
            // selects the offline one.
            if(watchposi.getIsOnline().equals("1")){
                imgMkbg.setBackgroundResource(R.mipmap.move_online_02);
            }else{
                imgMkbg.setBackgroundResource(R.mipmap.move_offline_02);
            }
            // Marker label is the wearer's name above the time of the location fix.
            textContentM.setText(watch.getWearName() + "\n" + watchposi.getLocTime());

            // The marker is built in the Glide callback because BitmapDescriptorFactory.fromView
            // captures the view as it is then, so the avatar must be set first; a failed load
            // still places the marker with the default avatar.
            Glide.with(getApplicationContext())
                    .load(watch.getIcon())
                    .asBitmap()
                    .error(R.mipmap.defalutavatar)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            circleImageView.setImageBitmap(resource);
                            addBayMarkNext(markViewPic,watch,watchposi);
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            super.onLoadFailed(e, errorDrawable);
                            circleImageView.setBackgroundResource(R.mipmap.defalutavatar);
                            addBayMarkNext(markViewPic,watch,watchposi);
                        }
                    });

        }else{
            isBabyMain = 1;
        }
    }

    /**
     * Saves the position for the next onCreate, then creates the watch marker or, if it already
     * exists, updates its icon and position, and finally updates the panel when the watch is in
     * focus.
     */
    private void addBayMarkNext(View markViewPic,Watch watch,final Watchposi watchposi){
        // Stored as strings so onCreate can parse them back with Double.parseDouble.
        AppApplication.get().SpSave("sp_lat",""+watchposi.getWatchLat());
        AppApplication.get().SpSave("sp_lng",""+watchposi.getWatchLon());
        babyLatlngBd = new LatLng(watchposi.getWatchLat(), watchposi.getWatchLon());
        if(babyMarkerBd != null){
            babyMarkerBd.setIcon(BitmapDescriptorFactory.fromView(markViewPic));
            babyMarkerBd.setPosition(babyLatlngBd);
        }else {
            // 构建MarkerOption，用于在地图上添加Marker
            MarkerOptions babyMarkerBdOpt = new MarkerOptions();
            // 设置Marker的图标和位置
            babyMarkerBdOpt.icon(BitmapDescriptorFactory.fromView(markViewPic));
            babyMarkerBdOpt.position(babyLatlngBd);
            babyMarkerBd = mABMap.addMarker(babyMarkerBdOpt);
        }
        // Title joins wear name, icon URL and a readable location type with '@', the format also
        // used for the phone marker.
        babyMarkerBd.setTitle(watch.getWearName() + "@" + watch.getIcon() + "@" + CommomUtils.getLocationStr(watchposi.getLocType()));
        babyMarkerBd.setSnippet(watchposi.getLocTxt());
        // Modes 0 and 2 both follow the watch; in mode 1 only the marker moves.
        if(isBabyMain == 0 || isBabyMain == 2){
            mABMap.animateCamera(CameraUpdateFactory.newLatLngZoom(babyLatlngBd, zoomLevel));
            mBabyName = watch.getWearName();
            mBabyAdd = watchposi.getLocTxt();
            textName.setText(mBabyName);
            // textAddress is not set from mBabyAdd here; the reverse geocode callback writes its
            // own address to the panel and the marker snippet when it returns.
            geocoderSearch(new LatLonPoint(watchposi.getWatchLat(), watchposi.getWatchLon()));
            textType.setText(CommomUtils.getLocationStr(watchposi.getLocType()));
            textType.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called for every successful phone fix; builds the same marker view as the watch with the
     * fixed label "我" and hands it to addUserMarkNext once the avatar load succeeds or fails.
     */
    private void addUserMark(final LocationBean bdLocation){
        final UserInfo userInfo = AppApplication.get().getUserInfo();
        final View markViewPic = LayoutInflater.from(this).inflate(R.layout.mark_view_location,null);
        final CircleImageView circleImageView = (CircleImageView) markViewPic.findViewById(R.id.circleImg_m);
        TextView textContentM = (TextView) markViewPic.findViewById(R.id.text_content_m);
        textContentM.setText("我");

        Glide.with(getApplicationContext())
                .load(userInfo.getIcon())
                .asBitmap()
                .error(R.mipmap.defalutavatar)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        circleImageView.setImageBitmap(resource);
                        addUserMarkNext(markViewPic,bdLocation);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        circleImageView.setBackgroundResource(R.mipmap.defalutavatar);
                        addUserMarkNext(markViewPic,bdLocation);
                    }
                });
    }
    /**
     * Unlike the watch marker, an existing phone marker only has its position updated; its icon is
     * the one drawn when it was first created.
     */
    private void addUserMarkNext(View markViewPic,final LocationBean bdLocation){
        userLatlngBd = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
        if(userMarkerBd != null){
            userMarkerBd.setPosition(userLatlngBd);
        }else{
            MarkerOptions mpPic = new MarkerOptions();
            mpPic.icon(BitmapDescriptorFactory.fromView(markViewPic));
            mpPic.position(userLatlngBd);
            userMarkerBd = mABMap.addMarker(mpPic);
        }
        // The phone marker uses the same '@' title format, with a fixed location-type text in the
        // last part.
        userMarkerBd.setTitle(mUserName + "@" + AppApplication.get().getUserInfo().getIcon() + "@手机定位");
        userMarkerBd.setSnippet(bdLocation.getAddress());
        // Camera and panel follow the phone only in mode 1; with the watch in focus the phone
        // marker still moves quietly.
        if(isBabyMain == 1){
            mABMap.animateCamera(CameraUpdateFactory.newLatLngZoom(userLatlngBd, zoomLevel));
            mUserAdd = bdLocation.getAddress();
            textName.setText(mUserName);
            textAddress.setText(mUserAdd);
        }
    }


    // ---------------------接口-------------------------------
    //刷新手表
    public void refreshWatchList() {
        // The refresh button stays hidden and the spinner runs until one of the callbacks restores
        // them, so a second refresh cannot start while one is pending.
        textRight.setVisibility(View.GONE);
        lodingView.setVisibility(View.VISIBLE);
        lodingView.applyAnimation();

        // The request identifies the user by uid and the watch by IMEI, both read from the
        // application.
        CommRequest request = new CommRequest();
        request.setUid(AppApplication.get().getUid());
        request.setImei(AppApplication.get().getImie());
        OkHttpUtils.postString()
                .url("http://203.0.113.1:8080/watchApp/freshWatchCur_p")
                .content(GsonUtils.toJsonStr(request))
                .build()
                .execute(new ResponseCallBack<RefreshResponse>(new JsonResponseCallback()) {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        textRight.setVisibility(View.VISIBLE);
                        lodingView.stopAnimation();
                        lodingView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onResponse(RefreshResponse response, int id) {
                        textRight.setVisibility(View.VISIBLE);
                        lodingView.stopAnimation();
                        lodingView.setVisibility(View.GONE);

                        // Status "0" means the response carries watch data; a NullPointerException
                        // from missing watch info or position is caught and logged, leaving the
                        // marker as it was.
                        if (response.getStatus().equals("0")) {
                            try {
                                addBayMark(response.getWatchInfo(),response.getWatchposi());
                            }catch (NullPointerException e){
                                HLog.e("TAG","刷新手表数据为null");
                            }
                        }
                    }
                });
    }

    //操作手表
    public void optCall(String phone) {
        // Sends a dialback operation with the given number; a wait dialog covers the request and
        // is dismissed in both callbacks.
        OptRequest request = new OptRequest();
        request.setUid(AppApplication.get().getUid());
        request.setImei(AppApplication.get().getImie());
        request.setOperation("dialback");
        request.setMobile(phone);
        showWaitDialog();
        OkHttpUtils.postString()
                .url("http://203.0.113.1:8080/watchApp/opt")
                .content(GsonUtils.toJsonStr(request))
                .build()
                .execute(new ResponseCallBack<RefreshResponse>(new JsonResponseCallback()) {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissWaitDialog();
                        Toast(getString(R.string.toast_0));
                    }

                    @Override
                    public void onResponse(RefreshResponse response, int id) {
                        dismissWaitDialog();
                        // Either status shows the server's message; only a transport error shows
                        // the generic toast.
                        if (response.getStatus().equals("0")) {
                            Toast(response.getMsg());
                        } else {
                            Toast(response.getMsg());
                        }
                    }
                });
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            refreshWatchList();
            handler.sendEmptyMessageDelayed(1, 30 * 1000);
        }
    };


    /**
     * 地址解析
     */
    private void geocoderSearch(LatLonPoint latLonPoint) {

        // A new search object is created per call; its callbacks write into textAddress and the
        // marker snippets.
        GeocodeSearch geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            /**
             * 地址解析
             */
            @Override
            public void onGeocodeSearched(GeocodeResult result, int rcode) {
                // The query below is a reverse lookup, so results arrive in onRegeocodeSearched;
                // any failure here, including an empty result list, is swallowed.
                try {
                    GeocodeAddress bestAdd = result.getGeocodeAddressList()
                            .get(0);
                    String address = bestAdd.getFormatAddress();
                    userMarkerBd.setSnippet(address);
                    textAddress.setText(address);
                }catch (Exception e){}
            }

            @Override
            public void onRegeocodeSearched(RegeocodeResult result, int rcode) {
                // Only result code 1000 is processed; any other code leaves the panel and the
                // snippet unchanged.
                if (rcode == 1000) {
                    try {

                        String preAdd = "";
                        RegeocodeAddress address = result.getRegeocodeAddress();

                        StringBuffer stringBuffer = new StringBuffer();

                        String area = address.getProvince();
                        String loc = address.getCity();
                        String subLoc = address.getDistrict();
                        String ts = address.getTownship();
                        String thf = null;

                        // Only the first road in the result is used for the street part of the
                        // address.
                        List<RegeocodeRoad> regeocodeRoads = address.getRoads();
                        if (regeocodeRoads != null && regeocodeRoads.size() > 0) {
                            RegeocodeRoad regeocodeRoad = regeocodeRoads.get(0);
                            if (regeocodeRoad != null) {
                                thf = regeocodeRoad.getName();
                            }
                        }

                        String subthf = null;

                        StreetNumber streetNumber = address.getStreetNumber();
                        if (streetNumber != null) {
                            subthf = streetNumber.getNumber();
                        }

                        String fn = address.getBuilding();

                        // The address is built coarse to fine: province, city, district, township,
                        // first road, street number.
                        if (area != null) {
                            stringBuffer.append(area);
                            preAdd += area;
                        }
                        // City is skipped when it equals the province, so a province "X" with city
                        // "X" appears once as "X" instead of "XX".
                        if (loc != null && !area.equals(loc)) {
                            stringBuffer.append(loc);
                            preAdd += loc;
                        }

                        if (subLoc != null) {
                            stringBuffer.append(subLoc);
                            preAdd += subLoc;
                        }

                        if (ts != null) {
                            stringBuffer.append(ts);
                        }

                        if (thf != null) {
                            stringBuffer.append(thf);
                        }

                        if (subthf != null) {
                            stringBuffer.append(subthf);
                        }

                        // The building name, followed by "附近", is appended only when neither a
                        // road nor a street number was found, and not when it repeats the district
                        // name.
                        if (thf == null && subthf == null) {
                            if (fn != null && !subLoc.equals(fn)) {
                                stringBuffer.append(fn + "附近");
                            }
                        }

                        String faAdd = stringBuffer.toString();
                        // The composed address goes to the panel and to the watch marker's
                        // snippet, replacing the server's location text.
                        textAddress.setText(faAdd);
                        babyMarkerBd.setSnippet(faAdd);

                    } catch (Exception e) {
                    }
                }
            }
        });
        // Searches within a 200 radius of the watch point, using AMap coordinates.
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
                GeocodeSearch.AMAP);
        geocoderSearch.getFromLocationAsyn(query);
    }

    //open GPS
    private void openGPS() {
        // Sends gpsOn for the current watch without waiting for a result; both callbacks are
        // empty, so any failure is ignored.
        OptRequest request = new OptRequest();
        request.setUid(AppApplication.get().getUid());
        request.setImei(AppApplication.get().getImie());
        request.setOperation("gpsOn");
        OkHttpUtils.postString()
                .url("http://203.0.113.1:8080/watchApp/opt")
                .content(GsonUtils.toJsonStr(request))
                .build()
                .execute(new ResponseCallBack<RefreshResponse>(new JsonResponseCallback()) {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }

                    @Override
                    public void onResponse(RefreshResponse response, int id) {
                    }
                });
    }

    //close GPS
    private void closeGPS() {
        // Sends gpsOff for the current watch in the same one-way manner; the response and any
        // error are ignored.
        OptRequest request = new OptRequest();
        request.setUid(AppApplication.get().getUid());
        request.setImei(AppApplication.get().getImie());
        request.setOperation("gpsOff");
        OkHttpUtils.postString()
                .url("http://203.0.113.1:8080/watchApp/opt")
                .content(GsonUtils.toJsonStr(request))
                .build()
                .execute(new ResponseCallBack<RefreshResponse>(new JsonResponseCallback()) {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }

                    @Override
                    public void onResponse(RefreshResponse response, int id) {
                    }
                });
    }
}
