/*
 * Shows and edits a device wearer's profile: avatar, nickname, phone, sex, birthday and relation
 * name. onCreate binds the views, reads the "extraWatch" extra into formType and builds a date
 * picker. It then posts two requests: one loads the current profile into the form, and one sets
 * ifIsUn from its status. Clicks are routed to widgeClick, where the confirm button validates the
 * form before setBabyinfo posts it. formType decides the outcome of both saving and going back:
 * "old" finishes this screen, while "new" opens another activity.
 */
package com.alvero.tm.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bruce.pickerview.popwindow.DatePickerPopWin;
import com.jph.takephoto.model.TResult;
import com.alvero.tm.R;
import com.alvero.tm.control.AppApplication;
import com.alvero.tm.extendAct.ChooseImgActivity;
import com.alvero.tm.request.CommRequest;
import com.alvero.tm.request.SetBabyInfoRequest;
import com.alvero.tm.response.ComResponse;
import com.alvero.tm.response.WeraInfoResponse;
import com.alvero.tm.utils.CommomUtils;
import com.alvero.tm.utils.GlideLoadUtils;
import com.alvero.tm.utils.MatchUtis;
import com.alvero.tm.utils.TimeUtils;
import com.alvero.tm.views.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.Call;

import xufeng.android.generalframework.okhttp.OkHttpUtils;
import xufeng.android.generalframework.okhttp.callback.JsonResponseCallback;
import xufeng.android.generalframework.okhttp.callback.ResponseCallBack;
import xufeng.android.generalframework.utils.GsonUtils;

/*宝贝信息*/
public class WatchInfoAcctivity extends ChooseImgActivity{
    private TextView textCenter,textLeft;
    private CircleImageView circleImg;
    private RelativeLayout relateBoy,relateGirl;
    private TextView textBoy,textGirl,textBirthday,textRelat;
    private ImageView babyInfoIvBoy,babyInfoIvGirl;
    private EditText editNickname,editPhone;
    private Button btnCofm;
    /**
     * Kept as the string "0" or "1" because it is sent as is. It is changed only by the two gender
     * cases in widgeClick, which the loaded profile also triggers through performClick.
     */
    private String sex="0";//0 男  1 女
    /**
     * Replaced by the loaded profile or by GxnameActivity's result, then combined with the
     * relation name through CommomUtils.getPicid when saving.
     */
    private String picid="pic_qt";
    /**
     * Sent as the icon when saving. It is filled either by the server's icon (when formType is
     * "old") or by UpImgResult, and stays empty if neither has run.
     */
    private String imgPath = "";
    /**
     * The caller must put "extraWatch" in the intent extras; if the key is missing, getString
     * returns null and every later formType.equals call would throw.
     */
    private String formType = ""; //old 或 new
    private DatePickerPopWin pickerPopWin;
    /**
     * Written only by unQuery's response callback: true for status "0", false for any other
     * status, and left unchanged on a network error.
     */
    private boolean ifIsUn = false;
    /**
     * Its initial value seeds the picker when it is built, before the profile arrives. After
     * loading, it holds the date shown in textBirthday.
     */
    String mDate = "2010-01-01";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watchinfo);
        textBoy=(TextView)findViewById(R.id.text_boy) ;
        textGirl=(TextView)findViewById(R.id.text_girl);
        textLeft=(TextView)findViewById(R.id.textLeft);
        circleImg=(CircleImageView)findViewById(R.id.circleImg);
        relateBoy=(RelativeLayout)findViewById(R.id.relate_boy);
        relateGirl=(RelativeLayout)findViewById(R.id.relate_girl);
        babyInfoIvBoy = (ImageView)findViewById(R.id.baby_info_iv_boy);
        babyInfoIvGirl = (ImageView)findViewById(R.id.baby_info_iv_girl);
        editNickname=(EditText)findViewById(R.id.edit_nickname) ;
        textBirthday=(TextView)findViewById(R.id.text_birthday);
        editPhone=(EditText)findViewById(R.id.edit_phone);
        textRelat=(TextView)findViewById(R.id.text_relat);
        btnCofm=(Button)findViewById(R.id.btn_cofm);
        textCenter = (TextView)findViewById(R.id.textCenter);
        textCenter.setText(getString(R.string.str_baby_info));
        textLeft.setOnClickListener(this);
        circleImg.setOnClickListener(this);
        relateGirl.setOnClickListener(this);
        relateBoy.setOnClickListener(this);
        textBirthday.setOnClickListener(this);
        textRelat.setOnClickListener(this);
        btnCofm.setOnClickListener(this);

        // getExtras() is null for an intent with no extras at all, so this screen must always be
        // started with the "extraWatch" extra.
        formType = getIntent().getExtras().getString("extraWatch");
        pickerPopWin = new DatePickerPopWin.Builder(this, new DatePickerPopWin.OnDatePickedListener() {
            @Override
            public void onDatePickCompleted(int year, int month, int day, String dateDesc) {
                // A picked date is accepted unless compareDate against today returns 1; in that
                // case only a toast is shown and the old birthday text stays.
                if (TimeUtils.compareDate(dateDesc, TimeUtils.getToday()) != 1){
                    textBirthday.setText(dateDesc);
                }else {
                    Toast(getString(R.string.watchinfo_toast1));
                }
            }
        }).textConfirm(getString(R.string.dialog_Positive)).textCancel(getString(R.string.dialog_Negative))
                .btnTextSize((int) getResources().getDimension(R.dimen.x14))// button text size
                .viewTextSize((int) getResources().getDimension(R.dimen.x14))// pick view text size
                .colorCancel(Color.parseColor("#999999"))//color of cancel button
                .colorConfirm(Color.parseColor("#009900"))//color of confirm button
                .minYear(1990) //min year in loop
                .maxYear(2550) // max year in loop
                .showDayMonthYear(false) // not in dd mm yyyy order
                .dateChose(mDate) // date chose when init popwindow
                .build();

        //获取信息
        getWatchPhone();
        //查询是否为联通手表
        unQuery();
    }

    @Override
    public void widgeClick(View view) {
        switch (view.getId()){
            // Checks run in order, and the first failure shows its toast and leaves through break
            // without saving. For example, a nickname of "  " trims to empty and stops at
            // watchinfo_toast2 before the phone is looked at.
            case R.id.btn_cofm:
                String nickName = editNickname.getText().toString().trim();
                if (nickName.isEmpty()) {Toast(getString(R.string.watchinfo_toast2)); break;}
                if (!MatchUtis.isUserNick(nickName)) {Toast(getString(R.string.watchinfo_toast3));break;}
                // Unlike the nickname and relation name, the phone is not trimmed, so surrounding
                // spaces reach isPhoneNum.
                String phone = editPhone.getText().toString();
                if (phone.isEmpty()) {Toast(getString(R.string.watchinfo_toast4));break;}
                if (!MatchUtis.isPhoneNum(phone)) {Toast(getString(R.string.watchinfo_toast5));break;}
                String gxName = textRelat.getText().toString().trim();
                if (gxName.isEmpty()) {Toast(getString(R.string.toast_8));break;}
                setBabyinfo();
                break;
            case R.id.circleImg:
                // sheetDialog comes from ChooseImgActivity. The chosen image comes back through
                // takeSuccess for the preview and through UpImgResult for the path.
                sheetDialog.showMenu();
                break;
            case R.id.text_relat:
                Intent intent=new Intent(WatchInfoAcctivity.this,GxnameActivity.class);
                // Request code 1 is not checked on return; onActivityResult reacts to result code
                // 1001 alone.
                startActivityForResult(intent,1);
                break;
            // The two gender cases mirror each other, so each click restyles both buttons and
            // leaves exactly one looking selected.
            case R.id.relate_boy:
                sex = "0";
                textBoy.setTextColor(Color.WHITE);
                babyInfoIvBoy.setBackgroundResource(R.mipmap.bg_baby_boy_selected);
                relateBoy.setBackgroundResource(R.mipmap.bg_btn_baby_gender_selected);
                textGirl.setTextColor(Color.parseColor("#909090"));
                babyInfoIvGirl.setBackgroundResource(R.mipmap.bg_baby_girl_default);
                relateGirl.setBackgroundResource(R.mipmap.bg_btn_baby_gender_default);
                break;
            case R.id.relate_girl:
                sex = "1";
                textGirl.setTextColor(Color.WHITE);
                babyInfoIvGirl.setBackgroundResource(R.mipmap.bg_baby_girl_selected);
                relateGirl.setBackgroundResource(R.mipmap.bg_btn_baby_gender_selected);
                textBoy.setTextColor(Color.parseColor("#909090"));
                babyInfoIvBoy.setBackgroundResource(R.mipmap.bg_baby_boy_default);
                relateBoy.setBackgroundResource(R.mipmap.bg_btn_baby_gender_default);
                break;
            case R.id.text_birthday:
                pickerPopWin.showPopWin(WatchInfoAcctivity.this);
                break;
            case R.id.textLeft://返回键
                toNextAct();
                break;
        }
    }

    //获取手表信息
    private void getWatchPhone(){
        // The uid and imei both come from the application object, so a device must already be
        // chosen before this screen opens.
        CommRequest request = new CommRequest();
        request.setUid(AppApplication.get().getUid());
        request.setImei(AppApplication.get().getImie());
        showWaitDialog();
        OkHttpUtils.postString().url("http://203.0.113.1:8080/watchApp/wearInfo")
                .content(GsonUtils.toJsonStr(request))
                .build()
                .execute(new ResponseCallBack<WeraInfoResponse>(new JsonResponseCallback()) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissWaitDialog();
                        Toast(getString(R.string.toast_0));
                    }

                    @Override
                    public void onResponse(WeraInfoResponse response, int id) {
                        dismissWaitDialog();
                        // Status "0" counts as success; any other status shows the server's msg
                        // text instead.
                        if (response.getStatus().equals("0")){
                            // An empty or null mobile leaves the whole form, including the
                            // birthday text, untouched. For "new", only the phone and birthday are
                            // filled.
                            if (response.getMobile() != null && response.getMobile().length()>0){
                                editPhone.setText(response.getMobile());
                                if (formType.equals("old")){
                                    imgPath = response.getIcon();
                                    GlideLoadUtils.getInstance().glideLoad(WatchInfoAcctivity.this,imgPath,circleImg,R.mipmap.defalutavatar);
                                    editNickname.setText(response.getNickname());
                                    editPhone.setText(response.getMobile());
                                    textRelat.setText(response.getGxName());
                                    picid = response.getPicid();
                                    // performClick reuses the widgeClick gender cases, so sex and
                                    // the styling stay in step. Any value other than "1" counts as
                                    // boy.
                                    if (response.getSex().equals("1")) {
                                        relateGirl.performClick();
                                    }else {
                                        relateBoy.performClick();
                                    }
                                    if (response.getBirthday() != null && response.getBirthday().length()>0){
                                        // Drops a trailing time, so "2015-06-01 00:00" becomes
                                        // "2015-06-01". A missing birthday falls back to today
                                        // formatted as yyyy-MM-dd.
                                        mDate = response.getBirthday().replace(" 00:00","");
                                    }else {
                                        SimpleDateFormat sDateFormat    =   new SimpleDateFormat("yyyy-MM-dd");
                                        mDate = sDateFormat.format(new Date());
                                    }
                                }
                                // For formType "new", mDate is still "2010-01-01" here. The picker
                                // is moved too, so it opens on the date that is shown.
                                textBirthday.setText(mDate);
                                pickerPopWin.setSelectedDate(mDate);
                            }
                        }else {
                            Toast(response.getMsg());
                        }
                    }
                });
    }

    //查询是否为联通手表
    private void unQuery(){
        CommRequest commRequest = new CommRequest();
        commRequest.setImei(AppApplication.get().getImie());
        showWaitDialog();
        OkHttpUtils.postString().url("http://203.0.113.2:8080/watchUnicom/isitLtWatchNew")
                .content(GsonUtils.toJsonStr(commRequest))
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
                        // The status alone decides the flag; nothing else in the response is read.
                        if (response.getStatus().equals("0")){
                            ifIsUn = true;
                        }else {
                            ifIsUn = false;
                        }
                    }
                });
    }

    private void setBabyinfo(){
        // These values are sent untrimmed, even though the nickname and relation name were trimmed
        // when they were checked.
        String nickName = editNickname.getText().toString();
        String phone = editPhone.getText().toString();
        String gxName = textRelat.getText().toString();
        SetBabyInfoRequest request=new SetBabyInfoRequest();
        request.setUid(AppApplication.get().getUid());
        request.setImei(AppApplication.get().getImie());
        request.setSex(sex);
        request.setIcon(imgPath);
        request.setNickname(nickName);
        request.setGxname(gxName);
        request.setMobile(phone);
        request.setPicid(CommomUtils.getPicid(picid, gxName));
        // The birthday is whatever textBirthday shows: either mDate from loading or the dateDesc
        // of the last accepted pick.
        request.setBirthday(textBirthday.getText().toString());
        showWaitDialog();
        OkHttpUtils.postString().url("http://203.0.113.1:8080/watchApp/wearInfoSet")
                .content(GsonUtils.toJsonStr(request))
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
                        if (response.getStatus().equals("0")){
                            // On success, "old" closes this screen. "new" opens MainActivity
                            // without finishing this one, and any other formType does nothing.
                            if (formType.equals("old")){
                                finish();
                            }else if (formType.equals("new")){
                                startActivity(new Intent(WatchInfoAcctivity.this,MainActivity.class));
                            }
                        }else {
                            Toast(response.getMsg());
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is ignored, so any child that returns 1001 must put "picid" and "picName" in
        // its extras, or these reads fail.
        if(resultCode==1001){
            picid = data.getExtras().getString("picid");
            String gxName = data.getExtras().getString("picName");
            textRelat.setText(gxName);
        }
    }

    @Override
    protected void UpImgResult(String path) {
        // Only the path is stored here; setBabyinfo sends it as the icon the next time the form is
        // saved.
        imgPath = path;
    }


    @Override
    public void takeSuccess(TResult result) {
        super.takeSuccess(result);
        // The preview loads the compressed local file, with defalutavatar as the placeholder,
        // separately from the path stored by UpImgResult.
        GlideLoadUtils.getInstance().glideLoad(this,result.getImage().getCompressPath(),circleImg,R.mipmap.defalutavatar);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the default finish does not run and back
        // behaves like the textLeft button.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            toNextAct();
            return true;
        }else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void toNextAct(){
        if (formType.equals("old")){
            finish();
        }else if (formType.equals("new")){
            // For "new", the saved imei is cleared to an empty string and UidCheckActivity is
            // opened without finishing this screen. A formType other than "old" or "new" makes
            // back do nothing.
            AppApplication.get().saveImei("");
            startActivity(new Intent(this, UidCheckActivity.class));
        }
    }

    /**
     * 选择日期回调
     */
    private DatePickerDialog.OnDateSetListener Datelistener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int myyear, int monthOfYear, int dayOfMonth) {
            // DatePicker months start at 0, hence the +1, and no zero padding is added: year 2015,
            // month 5, day 1 gives "2015-6-1" after the watchinfo_date prefix.
            textBirthday.setText(getString(R.string.watchinfo_date)+myyear+"-"+(monthOfYear+1)+"-"+dayOfMonth);
        }
    };

}
