/*
 * Shows two saved places, home and school, each on its own small map that cannot be panned or
 * zoomed by touch, and a switch for the server setting saved under key "JXSW". getSeetingInfo
 * loads the settings into protectResponse, and addMarks then sets the switch, the button
 * backgrounds, the markers and the status texts from it. Toggling the switch saves the new value
 * through setConfig and turns the switch back if the save fails. The edit buttons open
 * ProtectMapActivity with the current coordinates, and returning with result code 1006 reloads
 * everything. Both MapViews are forwarded the activity's lifecycle calls.
 */
package com.alvero.tm.activity.indexHome.manage;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.alvero.tm.R;
import com.alvero.tm.control.AppApplication;
import com.alvero.tm.extendAct.MsgActivity;
import com.alvero.tm.request.CommRequest;
import com.alvero.tm.request.SaveConfigRequest;
import com.alvero.tm.response.ComResponse;
import com.alvero.tm.response.ProtectResponse;
import com.alvero.tm.views.switchbtn.SwitchButton;

import okhttp3.Call;

import xufeng.android.generalframework.okhttp.OkHttpUtils;
import xufeng.android.generalframework.okhttp.callback.JsonResponseCallback;
import xufeng.android.generalframework.okhttp.callback.ResponseCallBack;
import xufeng.android.generalframework.utils.GsonUtils;

public class ProtectActivity extends MsgActivity {
    private TextView textLeft, textRight, textCenter, textHome, textHomeT, textEditHome, textSchool, textSchoolT, textEditSchool;
    private SwitchButton switchButton;
    private FrameLayout frameMap;
    private MapView mapHome, mapSchool;
    private AMap aHomeMap, aSchoolMap;

    /**
     * Last successful settings response; it is null until the first load succeeds, and the edit
     * buttons do nothing while it is null.
     */
    private ProtectResponse protectResponse;
    /**
     * Coordinates parsed by addMarks and passed to the edit screen as its starting point. They
     * stay 0.0, or keep earlier values, when the stored string is not a two-part pair.
     */
    private double homeLat = 0.0;
    private double homeLng = 0.0;
    private double schoolLat = 0.0;
    private double schoolLng = 0.0;


    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapHome.onDestroy();
        mapSchool.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapHome.onResume();
        mapSchool.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapHome.onPause();
        mapSchool.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both maps save into the same Bundle, and onCreate hands that same Bundle to both
        // MapView.onCreate calls.
        mapHome.onSaveInstanceState(outState);
        mapSchool.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_protect);
        textLeft = (TextView) findViewById(R.id.textLeft);
        textRight = (TextView) findViewById(R.id.textRight);
        textCenter = (TextView) findViewById(R.id.textCenter);

        switchButton = (SwitchButton) findViewById(R.id.switch_button);
        textHome = (TextView) findViewById(R.id.text_home);
        textHomeT = (TextView) findViewById(R.id.text_home_t);
        frameMap = (FrameLayout) findViewById(R.id.frame_map);
        mapHome = (MapView) findViewById(R.id.map_home);
        textEditHome = (TextView) findViewById(R.id.text_edit_home);
        textSchool = (TextView) findViewById(R.id.text_school);
        textSchoolT = (TextView) findViewById(R.id.text_school_t);
        mapSchool = (MapView) findViewById(R.id.map_school);
        textEditSchool = (TextView) findViewById(R.id.text_edit_school);

        textLeft.setOnClickListener(this);
        textCenter.setText(getString(R.string.str_protect_9));
        textEditHome.setOnClickListener(this);
        textEditSchool.setOnClickListener(this);

        // Each check change reported here posts the new value to the server through setConfig.
        switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setConfig(isChecked);
            }
        });

        // MapView.onCreate runs before getMap() and the settings below; on a new activity aHomeMap
        // is still null here, so getMap() always runs.
        mapHome.onCreate(savedInstanceState);
        if (aHomeMap == null) {
            aHomeMap = mapHome.getMap();
        }
        UiSettings uiSettings = aHomeMap.getUiSettings();
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setLogoLeftMargin(-200);
        uiSettings.setLogoBottomMargin(-200);
        // With zoom controls and all gestures off, the camera only moves when addMarks moves it.
        uiSettings.setAllGesturesEnabled(false);

        mapSchool.onCreate(savedInstanceState);
        if (aSchoolMap == null){
            aSchoolMap = mapSchool.getMap();
        }
        UiSettings uiSettings1 = aSchoolMap.getUiSettings();
        uiSettings1.setZoomControlsEnabled(false);
        uiSettings1.setLogoLeftMargin(-200);
        uiSettings1.setLogoBottomMargin(-200);
        uiSettings1.setAllGesturesEnabled(false);

        getSeetingInfo();
    }

    @Override
    public void widgeClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.text_edit_home:
                // Editing opens only when the switch is on and settings have loaded. "extraType"
                // is "0" for home and "1" for school, and the coordinates are 0.0 if none were
                // ever parsed.
                if (switchButton.isChecked() && protectResponse != null){
                    intent = new Intent();
                    intent.setClass(ProtectActivity.this, ProtectMapActivity.class);
                    intent.putExtra("extraType", "0");
                    intent.putExtra("extraLat", homeLat);
                    intent.putExtra("extraLng", homeLng);
                    startActivityForResult(intent, 1);
                }
                break;
            case R.id.text_edit_school:
                if (switchButton.isChecked() && protectResponse != null) {
                    intent = new Intent();
                    intent.setClass(ProtectActivity.this, ProtectMapActivity.class);
                    intent.putExtra("extraType", "1");
                    intent.putExtra("extraLat", schoolLat);
                    intent.putExtra("extraLng", schoolLng);
                    startActivityForResult(intent, 1);
                }
                break;
            case R.id.textLeft:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1006 reloads; request code 1 is not checked.
        if (resultCode == 1006){
            getSeetingInfo();
        }
    }

    private void getSeetingInfo(){
        CommRequest request = new CommRequest();
        request.setImei(AppApplication.get().getImie());
        request.setUid(AppApplication.get().getUid());
        showWaitDialog();
        OkHttpUtils.postString().url("http://203.0.113.10:8080/watchApp/safetyGet").content(GsonUtils.toJsonStr(request)).build().execute(new ResponseCallBack<ProtectResponse>(new JsonResponseCallback()) {
            @Override
            public void onError(Call call, Exception e, int id) {
                dismissWaitDialog();
                Toast(getString(R.string.toast_0));
            }

            @Override
            public void onResponse(ProtectResponse response, int id) {
                dismissWaitDialog();
                // protectResponse is replaced before addMarks reads it. On a failed status or an
                // error it keeps its earlier value, so the screen keeps the last loaded state.
                if (response.getStatus().equals("0")){
                    protectResponse = response;
                    addMarks();
                }else{
                    Toast(response.getMsg());
                }
            }
        });
    }

    private void addMarks(){
        // A jxsw of "1" counts as on and any other value as off. The button backgrounds follow the
        // switch: green and blue when on, grey for both when off. This is the same pairing
        // setConfig applies after a successful save.
        if (protectResponse.getJxsw().equals("1")){
            switchButton.setChecked(true, false);
            textEditHome.setBackgroundResource(R.drawable.bg_but_green);
            textEditSchool.setBackgroundResource(R.drawable.bg_but_blue);
        }else{
            switchButton.setChecked(false, false);
            textEditHome.setBackgroundResource(R.drawable.bg_but_grey);
            textEditSchool.setBackgroundResource(R.drawable.bg_but_grey);
        }

        // Both maps are cleared first, so a reload replaces the old markers instead of adding to
        // them.
        aHomeMap.clear();
        aSchoolMap.clear();
        // The stored place is a "lat,lng" string, and only exactly two parts count as set. For
        // example, "10.5,20.25" gives lat 10.5 and lng 20.25, a marker, a camera centred there at
        // zoom 16, and the set status text in green. A value with no comma gives one part and
        // shows the not-set text in grey.
        String[] homeScd = protectResponse.getFam().getFamCood().split(",");
        if (homeScd.length == 2){
            homeLat = Double.valueOf(homeScd[0]);
            homeLng = Double.valueOf(homeScd[1]);
            LatLng latLngH = new LatLng(homeLat, homeLng);
            MarkerOptions markerOptionsH = new MarkerOptions();
            markerOptionsH.icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_pos_home));
            markerOptionsH.position(latLngH);
            aHomeMap.addMarker(markerOptionsH);
            aHomeMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLngH, 16));
            textHomeT.setText(getString(R.string.str_protect_4));
            textHomeT.setTextColor(Color.parseColor("#259b24"));
        }else{
            textHomeT.setText(getString(R.string.str_protect_5));
            textHomeT.setTextColor(Color.parseColor("#aaaaaa"));
        }

        String[] schoolScd = protectResponse.getSch().getSchCood().split(",");
        if (schoolScd.length == 2){
            schoolLat = Double.valueOf(schoolScd[0]);
            schoolLng = Double.valueOf(schoolScd[1]);
            // The LatLng is built from the string parts again, giving the same values just stored
            // in schoolLat and schoolLng.
            LatLng latLngS = new LatLng(Double.valueOf(schoolScd[0]), Double.valueOf(schoolScd[1]));
            MarkerOptions markerOptionsS = new MarkerOptions();
            markerOptionsS.icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_pos_school));
            markerOptionsS.position(latLngS);
            aSchoolMap.addMarker(markerOptionsS);
            aSchoolMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLngS, 16));
            textSchoolT.setText(getString(R.string.str_protect_4));
            textSchoolT.setTextColor(Color.parseColor("#259b24"));
        }else{
            textSchoolT.setText(getString(R.string.str_protect_5));
            textSchoolT.setTextColor(Color.parseColor("#aaaaaa"));
        }
    }

    /**
     * Maps the switch state to "1" or "0" and saves it under key "JXSW". On success only the
     * edit-button backgrounds change, while protectResponse keeps the jxsw it was loaded with. On
     * a non-zero status or a transport error the switch is set back to !is, its state before the
     * toggle, and a toast is shown.
     */
    private void setConfig(final boolean is){
        String value = "0";
        if (is){
            value = "1";
        }
        SaveConfigRequest request = new SaveConfigRequest();
        request.setImei(AppApplication.get().getImie());
        request.setUid(AppApplication.get().getUid());
        request.setKey("JXSW");
        request.setValue(value);
        showWaitDialog();
        OkHttpUtils.postString().url("http://203.0.113.10:8080/watchApp/cfgoneSet").content(GsonUtils.toJsonStr(request)).build().execute(new ResponseCallBack<ComResponse>(new JsonResponseCallback()) {
            @Override
            public void onError(Call call, Exception e, int id) {
                dismissWaitDialog();
                switchButton.setChecked(!is, false);
                Toast(getString(R.string.toast_0));
            }

            @Override
            public void onResponse(ComResponse response, int id) {
                dismissWaitDialog();
                if (response.getStatus().equals("0")){
                    if (is){
                        textEditHome.setBackgroundResource(R.drawable.bg_but_green);
                        textEditSchool.setBackgroundResource(R.drawable.bg_but_blue);
                    }else{
                        textEditHome.setBackgroundResource(R.drawable.bg_but_grey);
                        textEditSchool.setBackgroundResource(R.drawable.bg_but_grey);
                    }
                }else{
                    switchButton.setChecked(!is, false);
                    Toast(response.getMsg());
                }
            }
        });
    }
}
