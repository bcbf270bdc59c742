package com.alvero.tm.activity.indexHome;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.bumptech.glide.Glide;
import com.alvero.tm.R;
import com.alvero.tm.activity.BindWatchActivity;
import com.alvero.tm.activity.UidCheckActivity;
import com.alvero.tm.activity.WatchInfoAcctivity;
import com.alvero.tm.bean.BillQuery;
import com.alvero.tm.bean.Watch;
import com.alvero.tm.bean.Watchposi;
import com.alvero.tm.control.AppApplication;
import com.alvero.tm.request.CommRequest;
import com.alvero.tm.request.ConfigRequest;
import com.alvero.tm.response.FlowResponse;
import com.alvero.tm.response.RefreshResponse;
import com.alvero.tm.response.WeatherResponse;
import com.alvero.tm.sqlite.DatabaseAdapter;
import com.alvero.tm.utils.CommomUtils;
import com.alvero.tm.views.CircleImageView;
import com.alvero.tm.views.PulseView;

import java.util.List;

import okhttp3.Call;

import xufeng.android.generalframework.activity.BaseFragment;
import xufeng.android.generalframework.dialog.AlertDialog;
import xufeng.android.generalframework.dialog.progressindicator.AVLoadingIndicatorView;
import xufeng.android.generalframework.okhttp.OkHttpUtils;
import xufeng.android.generalframework.okhttp.callback.JsonResponseCallback;
import xufeng.android.generalframework.okhttp.callback.ResponseCallBack;
import xufeng.android.generalframework.utils.GsonUtils;
import xufeng.android.generalframework.utils.HLog;

/**
 * 首页。
 */

public class HomeFragment extends BaseFragment implements View.OnClickListener {


    private ImageView imgState, imgLocation, imgChat, imgCall;
    private Context context;
    private TextureMapView mBaiduMap = null;
    private AMap mABMap = null;
    private CircleImageView circleImg;
    private View rootView;
    private TextView textCenter, textNum, textWeather;
    private Marker mLocationMark;
    private LinearLayout linearLeft, linearRight;
    private AVLoadingIndicatorView lodingView;
    private DatabaseAdapter databaseAdapter;
    private TextView textState;
    private RelativeLayout relateMore;
    private TextView textInfo;

    public static HomeFragment getInstance() {
        return new HomeFragment();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mBaiduMap.onDestroy();
        if (mLocationClient != null) mLocationClient.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        mBaiduMap.onResume();
        refreshWatchList();
        queryNoRead();
    }

    @Override
    public void onPause() {
        super.onPause();
        mBaiduMap.onPause();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mBaiduMap.onSaveInstanceState(outState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, null);
        context = getActivity();

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        linearLeft = (LinearLayout) rootView.findViewById(R.id.linearLeft);
        linearRight = (LinearLayout) rootView.findViewById(R.id.linearRight);
        textCenter = (TextView) rootView.findViewById(R.id.textCenter);
        textNum = (TextView) rootView.findViewById(R.id.text_num);
        lodingView = (AVLoadingIndicatorView) rootView.findViewById(R.id.lodingView);
        circleImg = (CircleImageView) rootView.findViewById(R.id.circleImg);
        textState = (TextView) rootView.findViewById(R.id.text_state);
        relateMore = (RelativeLayout) rootView.findViewById(R.id.relate_more);
        textInfo = (TextView) rootView.findViewById(R.id.text_info);

        imgState = (ImageView) rootView.findViewById(R.id.img_state);
        imgLocation = (ImageView) rootView.findViewById(R.id.img_location);
        imgCall = (ImageView) rootView.findViewById(R.id.img_call);
        imgChat = (ImageView) rootView.findViewById(R.id.img_chat);
        mBaiduMap = (TextureMapView) rootView.findViewById(R.id.baidu_map);
        textWeather = (TextView) rootView.findViewById(R.id.textWeather);

        linearLeft.setOnClickListener(this);
        linearRight.setOnClickListener(this);
        circleImg.setOnClickListener(this);
        imgLocation.setOnClickListener(this);
        imgCall.setOnClickListener(this);
        imgChat.setOnClickListener(this);
        relateMore.setOnClickListener(this);
        databaseAdapter = new DatabaseAdapter(context);


        /* 地图创建 */
        mBaiduMap.setVisibility(View.VISIBLE);
        mBaiduMap.onCreate(savedInstanceState);

        HLog.d("TAG", "mBaiduMap + onCreate");
        if (mABMap == null) {
            mABMap = mBaiduMap.getMap();
        }
        UiSettings settings = mABMap.getUiSettings();
        settings.setZoomControlsEnabled(false);
        settings.setLogoLeftMargin(-200);// 设置logo位置
        settings.setLogoBottomMargin(-200);// 设置logo位置
        settings.setGestureScaleByMapCenter(true);
        settings.setAllGesturesEnabled(false);

        mABMap.clear();//clear地图后 自定义的图层会被清除調
        mABMap.setOnMapClickListener(new AMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                imgLocation.performClick();
            }
        });
        AppApplication app = AppApplication.get();
        addMark(app.getWatchPosi(), app.getWatch());
        queryBill();
    }

    /**
     * 刷新当前手表信息。
     */
    public void refreshWatchList() {
        CommRequest request = new CommRequest();
        request.setUid(AppApplication.get().getUid());
        request.setImei(AppApplication.get().getImie());
        lodingView.setVisibility(View.VISIBLE);
        lodingView.applyAnimation();
        OkHttpUtils.postString()
                .url("http://203.0.113.10:8080/watchApp/freshWatchCur_p")
                .content(GsonUtils.toJsonStr(request))
                .build()
                .execute(new ResponseCallBack<RefreshResponse>(new JsonResponseCallback()) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        lodingView.stopAnimation();
                        lodingView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onResponse(RefreshResponse response, int id) {
                        lodingView.stopAnimation();
                        lodingView.setVisibility(View.GONE);
                        if (response != null) {
                            if (response.getStatus().equals("0")) {
                                try {
                                    //手表

                                    Watch watch = response.getWatchInfo();
                                    Watchposi watchposi = response.getWatchposi();
                                    AppApplication app = AppApplication.get();
                                    app.saveWatch(watch);
                                    app.saveWatchPosi(watchposi);

                                    if (watch != null) {
                                        app.saveImei(watch.getImei());
                                        textCenter.setText(watch.getWearName());
                                        Glide.with(HomeFragment.this).load(watch.getIcon()).fitCenter()
                                                .crossFade()
                                                .error(R.mipmap.defalutavatar)
                                                .into(circleImg);
                                        addMark(watchposi, watch);
                                        geocoderSearch(new LatLonPoint(watchposi.getWatchLat(), watchposi.getWatchLon()));
                                    }
                                } catch (Exception e) {
                                    Log.e("TAG", "刷新手表失败//" + e);
                                }
                            } else if (response.getStatus().equals("2")) {
                                //跳转绑定
                                Intent intent = new Intent();
                                intent.setClass(context, BindWatchActivity.class);
                                intent.putExtra("fromType", ManageActivity.class.getName());
                                startActivity(intent);
                            } else {
                                Log.e("TAG", "刷新手表失败//" + response.getMsg());
                            }
                        }
                    }
                });
    }

    /**
     * 高德地理编码
     *
     * @param latLonPoint 经纬度
     */
    private void geocoderSearch(LatLonPoint latLonPoint) {
        GeocodeSearch geocodeSearch = new GeocodeSearch(getActivity());
        geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
                try {
                    String city = regeocodeResult.getRegeocodeAddress().getCity();
                    if (!city.isEmpty()) {
                        getWatchWeather(city);
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

            }
        });

        /*逆地理编码查询条件：逆地理编码查询的地理坐标点、查询范围、坐标类型。*/
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);

        /*异步查询*/
        geocodeSearch.getFromLocationAsyn(query);
    }

    /**
     * 获取天气
     */
    private void getWatchWeather(String cityName) {
        String requestUrl = "http://wthrcdn.etouch.cn/weather_mini?city=" + cityName;
        OkHttpUtils.get().url(requestUrl).build().execute(new ResponseCallBack<WeatherResponse>(new JsonResponseCallback()) {
            @Override
            public void onError(Call call, Exception e, int id) {
            }

            @Override
            public void onResponse(WeatherResponse response, int id) {
                try {
                    String wearhterStr = (response.getData().getForecast().get(0).getType() + " " + response.getData()
                            .getForecast().get(0).getHigh()
                            + "/" + response.getData().getForecast().get(0).getLow()).replace("高温", "").replace("低温", "");
                    textWeather.setText(wearhterStr);
                } catch (Exception e) {
                }
            }
        });
    }


    /**
     * 获取未读消息
     */
    public void queryNoRead() {
        Watch watch = AppApplication.get().getWatch();
        String key = AppApplication.get().getImie();
        int noReadNum = databaseAdapter.findNoRead(key);
        if (noReadNum > 0) {
            textNum.setText("" + noReadNum);
            textNum.setVisibility(View.VISIBLE);
        } else {
            textNum.setVisibility(View.GONE);
        }
    }


    /**
     * 话费消费记录。
     */
    public void queryBill() {
        ConfigRequest request = new ConfigRequest();
        request.setImei(AppApplication.get().getImie());
        request.setUid(AppApplication.get().getUid());
        request.setFl("CZRZ");
        request.setNum("10");
        request.setPg("0");
        OkHttpUtils.postString()
                .url("http://203.0.113.10:8080/watchApp/billQuery")
                .content(GsonUtils.toJsonStr(request))
                .build().execute(new ResponseCallBack<FlowResponse>(new JsonResponseCallback()) {
            @Override
            public void onError(Call call, Exception e, int id) {
            }

            @Override
            public void onResponse(FlowResponse response, int id) {
                if (!isAdded()) return;
                if (response.getStatus().equals("0")) {
                    List<BillQuery> billQueryList = response.getBillQueryList();
                    if (billQueryList != null) {
                        int count = 0;
                        String infoStr = "";
                        for (BillQuery billQuery : billQueryList) {
                            if (count < 3) {
                                count++;
                                infoStr = infoStr + billQuery.getContent() + "\n";
                            } else {
                                break;
                            }
                        }
                        if (infoStr.length() > 1) {
                            infoStr = infoStr.substring(0, infoStr.length() - 1);
                        }
                        if (infoStr.length() > 0) {
                            textInfo.setVisibility(View.VISIBLE);
                        } else {
                            textInfo.setVisibility(View.GONE);
                        }
                        textInfo.setText(infoStr);
                    }
                } else if (response.getStatus().equals("456")) {
                    Toast(getString(R.string.str_auto_clear));
                    AppApplication.get().saveImei("");
                    startActivity(new Intent(context, UidCheckActivity.class));
                } else {
                    Toast(response.getMsg());
                }
            }
        });
    }

    /**
     * 添加地图上的标记
     */
    private void addMark(Watchposi watchposi, Watch watch) {
        if (watchposi != null) {
            if (watchposi.getWatchLat()>0 && watchposi.getWatchLon()>0) {
                RelativeLayout markView = (RelativeLayout) rootView.findViewById(R.id.mark_view);
                PulseView textPulseM = (PulseView) rootView.findViewById(R.id.text_pulse_m);
                CircleImageView circleImgM = (CircleImageView) rootView.findViewById(R.id.circleImg_m);
                TextView textContentM = (TextView) rootView.findViewById(R.id.text_content_m);
                ImageView imgMkbg = (ImageView) rootView.findViewById(R.id.img_mkbg);
                /*******************************************在线状态判断*************************************/
                if (watchposi.getIsOnline().equals("1")) {
                    textState.setText(CommomUtils.getLocationStr(watchposi.getLocType(), imgState));
                    imgState.setImageResource(CommomUtils.getImgPower(watchposi.getPower()));
                    imgMkbg.setBackgroundResource(R.mipmap.move_online_02);
                } else {
                    textState.setText(CommomUtils.getLocationStr("-1", imgState));
                    imgState.setImageResource(CommomUtils.getImgPower(watchposi.getPower()));
                    imgMkbg.setBackgroundResource(R.mipmap.move_offline_02);
                }

                markView.setVisibility(View.VISIBLE);
                textPulseM.startAnim();

                Glide.with(this)
                        .load(watch.getIcon())
                        .asBitmap()
                        .error(R.mipmap.defalutavatar)
                        .into(circleImgM);
                try {
                    String content = watch.getWearName() + "\n" + watchposi.getLocTime();
                    textContentM.setText(content);
                } catch (Exception e) {
                }

                LatLng cenpt = new LatLng(watchposi.getWatchLat(), watchposi.getWatchLon());// 当前位置经纬度--
                CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(cenpt, 16);
                mABMap.animateCamera(cu);// 设置地图的摄像机位置
            } else {
                startLocation();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linearLeft:
                //选择手表
                showLeftPop();
                break;
            case R.id.linearRight:
                //管理
                startActivity(new Intent(context, ManageActivity.class));
                break;
            case R.id.img_location:
                //定位
                startActivity(new Intent(context, LocationActivity.class));
                break;
            case R.id.img_call:
                //通话
                optCallPremis();
                break;
            case R.id.img_chat:
                //聊天
                startActivity(new Intent(context, ChatActivity.class));
                break;
            case R.id.circleImg:
                //手表信息
                Intent intent = new Intent(context, WatchInfoAcctivity.class);
                intent.putExtra("extraWatch", "old");
                startActivity(intent);
                break;
            case R.id.relate_more:
                //动态
                startActivity(new Intent(context, DynamicActivity.class));
                break;
            default:
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 3) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                optCallPremis();
            } else {
                Toast(getString(R.string.homefg_toast1));
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * 拨打电话
     */
    private void optCallPremis() {
        final String phoneNo = AppApplication.get().getWatch().getMobile();
        if (phoneNo.isEmpty()) {
            Toast(getString(R.string.homefg_toast2));
        } else {
            AlertDialog dilaog = new AlertDialog(context);
            dilaog.builder();
            dilaog.setTitle(phoneNo);
            dilaog.setMsg("");
            dilaog.setPositiveButton(getString(R.string.homefg_call), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Build.VERSION.SDK_INT >= 23) {
                        HLog.d("TAG", ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) + "//");
                        int checkCallPhonePermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE);
                        if (checkCallPhonePermission != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(new String[]
                                    {Manifest.permission.CALL_PHONE}, 3);
                            return;
                        }
                    }
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNo));
                    startActivity(intent);
                }
            });
            dilaog.setNegativeButton(getString(R.string.dialog_Negative), new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            dilaog.show();
        }
    }

    /**
     * 左按钮
     */
    private void showLeftPop() {
        View popupView = getActivity().getLayoutInflater().inflate(R.layout.custom_item_popupwindow, null);
        final PopupWindow window = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        View viewInvate = popupView.findViewById(R.id.view_invate);
        TextView textInvate = (TextView) popupView.findViewById(R.id.text_invate);
        textInvate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //邀请
                startActivity(new Intent(context, InvateFmActivity.class));
                window.dismiss();
            }
        });
        if (AppApplication.get().getUserInfo().getIsAdmin() != 1) {//只有管理员，才能邀请
            viewInvate.setVisibility(View.GONE);
            textInvate.setVisibility(View.GONE);//隐藏
        }
        TextView textBind = (TextView) popupView.findViewById(R.id.text_bind);
        textBind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //绑定
                Intent intent = new Intent();
                intent.setClass(context, BindWatchActivity.class);
                intent.putExtra("fromType", HomeFragment.class.getName());
                startActivity(intent);
                window.dismiss();
            }
        });

        TextView textChange = (TextView) popupView.findViewById(R.id.text_change);
        textChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //切换智能手表
                startActivity(new Intent(context, WatchListActivity.class));
                window.dismiss();
            }
        });
        window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        window.setFocusable(true);
        window.setOutsideTouchable(true);
        window.update();
        window.showAsDropDown(linearLeft, 12, -5);
    }

    /*******************************
     * 定位
     ********************************/

    //声明AMapLocationClient类对象
    private AMapLocationClient mLocationClient = null;
    //声明AMapLocationClientOption对象
    private AMapLocationClientOption mLocationOption = null;
    private void startLocation() {
        if (mLocationClient == null)
            mLocationClient = new AMapLocationClient(getActivity());
        //设置定位回调监听
        mLocationClient.setLocationListener(mLocationListener);
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //返回地址信息
        mLocationOption.setNeedAddress(true);
        //单次定位
        mLocationOption.setOnceLocation(true);
        //WIFI扫描
        mLocationOption.setWifiActiveScan(true);
        mLocationOption.setMockEnable(false);//是否允许模拟位置
        //定位间隔毫秒
        mLocationOption.setInterval(2000);
        //设置定位参数
        mLocationClient.setLocationOption(mLocationOption);

        //启动定位
        mLocationClient.startLocation();
    }

    //声明定位回调监听器
    public AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {//定位回调监听

            if (aMapLocation != null) {
                if (aMapLocation.getErrorCode() == 0) {
                    AppApplication app = AppApplication.get();
                    Watchposi watchPosi = app.getWatchPosi();
                    watchPosi.setWatchLat(String.valueOf(aMapLocation.getLatitude()));
                    watchPosi.setWatchLon(String.valueOf(aMapLocation.getLongitude()));
                    addMark(app.getWatchPosi(), app.getWatch());
                } else {
                    Log.e("AmapError", "location Error, ErrCode:"
                            + aMapLocation.getErrorCode() + ", errInfo:"
                            + aMapLocation.getErrorInfo());
                }
            }
        }
    };
}
