/*
 * Collects a receiver's name, phone and address for one item picked on the list screen, shows that
 * item's package price, and places a paid order. onCreate runs initView, which reads spid and tcid
 * from the intent extras, then starts two independent requests. getTxtTitle fills the explanatory
 * text, and getPrice loads the price and package name into mPrice and mTcmc. When the submit
 * checks pass, a BottomStyleDialog shows that price and name. Choosing a payment type builds a
 * CreateOrderRequest and hands it to PayPresenter, which reports back through the
 * OnPayStatsListener methods at the end of the class.
 */
package com.alvero.tm.activity.indexCu;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvero.tm.R;
import com.alvero.tm.control.AppApplication;
import com.alvero.tm.dialog.BottomStyleDialog;
import com.alvero.tm.extendAct.MsgActivity;
import com.alvero.tm.interfaces.OnPayStatsListener;
import com.alvero.tm.presenter.PayPresenter;
import com.alvero.tm.request.CreateOrderRequest;
import com.alvero.tm.request.TxtRequest;
import com.alvero.tm.response.TcInfoResponse;
import com.alvero.tm.response.TxtResponse;

import okhttp3.Call;

import xufeng.android.generalframework.dialog.AlertDialog;
import xufeng.android.generalframework.okhttp.OkHttpUtils;
import xufeng.android.generalframework.okhttp.callback.JsonResponseCallback;
import xufeng.android.generalframework.okhttp.callback.ResponseCallBack;
import xufeng.android.generalframework.utils.GsonUtils;

/**
 * *
 * 以旧换新订单界面
 */

public class Old2NewOrderActivity extends MsgActivity implements OnPayStatsListener {
    private TextView mTextLeft;
    private TextView mTextCenter;
    private TextView mTextContent;
    private ImageView mImgNum;
    private EditText mEditName;
    private EditText mEditPhone;
    private EditText mEditDetail;
    private TextView mTextPrice;
    private TextView mTextSubmit;

    /**
     * These start as "" so they are never null. mPrice and mTcmc keep "" until getPrice's success
     * callback replaces them.
     */
    private String mSpid = "";
    /**
     * Holds the value passed as "extraTcid", which is sent both in the price query and in the
     * order.
     */
    private String mTicd = "";
    private String mPrice = "";
    private String mTcmc = "";
    private PayPresenter mPaypresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_old2new_order);
        // initView must come before getPrice, because getPrice sends mTicd, which initView reads
        // from the intent.
        initView();
        getTxtTitle();
        getPrice();
    }

    private void initView() {
        mTextLeft = (TextView) findViewById(R.id.textLeft);
        mTextCenter = (TextView) findViewById(R.id.textCenter);
        mTextContent = (TextView) findViewById(R.id.textContent);
        mImgNum = (ImageView) findViewById(R.id.imgNum);
        mEditName = (EditText) findViewById(R.id.editName);
        mEditPhone = (EditText) findViewById(R.id.editPhone);
        mEditDetail = (EditText) findViewById(R.id.editDetail);
        mTextPrice = (TextView) findViewById(R.id.textPrice);
        mTextSubmit = (TextView) findViewById(R.id.textSubmit);

        mTextCenter.setText("以旧换新");
        mTextLeft.setOnClickListener(this);
        mTextSubmit.setOnClickListener(this);

        // getExtras() is used without a check, so this screen must be started with extras, as
        // Old2NewActivity does.
        mSpid = getIntent().getExtras().getString("extraSpid");
        mTicd = getIntent().getExtras().getString("extraTcid");

        // The presenter gets this activity as its listener, so it can report progress and results
        // through the OnPayStatsListener methods below.
        mPaypresenter = new PayPresenter(this);
        mPaypresenter.setOnPayStatsListener(this);
    }

    @Override
    public void widgeClick(View view) {
        switch (view.getId()) {
            case R.id.textSubmit:
                // The trimmed values are captured as final locals. The later onPay callback
                // therefore sends the text as it was at submit time, even if the fields change
                // while the dialog is open.
                final String userName = mEditName.getText().toString().trim();
                final String phone = mEditPhone.getText().toString().trim();
                final String address = mEditDetail.getText().toString().trim();

                // The checks run in order, and each break leaves the switch at the first failure,
                // so only one toast appears. For example, an empty name stops before the phone is
                // checked.
                if (userName.isEmpty()) {
                    Toast("请输入收货人姓名");
                    break;
                }
                // The trimmed phone must be exactly 11 characters. A 10-character entry like
                // "1380013800" is rejected, but the characters themselves are not checked to be
                // digits.
                if (phone.isEmpty() || phone.length() != 11) {
                    Toast("请输入正确的手机号");
                    break;
                }

                if (address.isEmpty()) {
                    Toast("请输入详细的收货地址");
                    break;
                }

                // The dialog displays mPrice and mTcmc as getPrice last stored them.
                BottomStyleDialog bottomStyleDialog = new BottomStyleDialog(this, mPrice, mTcmc);
                bottomStyleDialog.show();
                bottomStyleDialog.setOnPayListener(new BottomStyleDialog.OnPayListener() {
                    @Override
                    public void onPay(BottomStyleDialog.PayType type) {
                        CreateOrderRequest request = new CreateOrderRequest();
                        request.setImei(AppApplication.get().getImie());
                        request.setUid(AppApplication.get().getUid());
                        request.setUsername(userName);
                        request.setMobile(phone);
                        request.setAddress(address);
                        request.setSpid(mSpid);
                        request.setTcid(mTicd);
                        // Fl is fixed to "1" for orders from this screen. The recharge screen's
                        // order request never sets it.
                        request.setFl("1");

                        // The presenter receives the chosen payment type along with the order
                        // endpoint, which differs from the path the recharge screen uses.
                        mPaypresenter.createOrder(request, type, "http://203.0.113.10:8080/watchUnicom/payGoodsOrder");
                    }
                });

                break;
            case R.id.textLeft:
                finish();
                break;
        }
    }

    /***
     * 文本
     */
    private void getTxtTitle() {
        TxtRequest request = new TxtRequest();
        // "hgexplain" selects which text the server returns. On status "0" the text goes into
        // mTextContent; otherwise the view keeps its layout text. A network error shows the
        // generic toast_0 message.
        request.setTxtid("hgexplain");

        OkHttpUtils
                .postString()
                .url("http://203.0.113.20:8080/watchApp/txtGet")
                .content(GsonUtils.toJsonStr(request))
                .build()
                .execute(new ResponseCallBack<TxtResponse>(new JsonResponseCallback()) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast(getString(R.string.toast_0));
                    }

                    @Override
                    public void onResponse(TxtResponse response, int id) {
                        if (response.getStatus().equals("0")) {
                            mTextContent.setText(response.getPara().getTxt());
                        }
                    }
                });
    }

    /***
     * 获取套餐
     */
    private void getPrice() {
        // showDialog delegates to showWaitDialog, and both callbacks close it through
        // dismissDialog.
        showDialog();
        // CreateOrderRequest is reused as the query body, with only the IMEI and tcid set.
        CreateOrderRequest request = new CreateOrderRequest();
        request.setImei(AppApplication.get().getImie());
        request.setTcid(mTicd);

        OkHttpUtils
                .postString()
                .url("http://203.0.113.10:8080/watchUnicom/tcInfoQuery")
                .content(GsonUtils.toJsonStr(request))
                .build()
                .execute(new ResponseCallBack<TcInfoResponse>(new JsonResponseCallback()) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissDialog();
                        Toast(getString(R.string.toast_0));
                    }

                    @Override
                    public void onResponse(TcInfoResponse response, int id) {
                        dismissDialog();

                        // On any status other than "0" nothing is shown, and mPrice and mTcmc keep
                        // their "" defaults.
                        if (response.getStatus().equals("0")) {
                            mPrice = response.getPara().getTczf();
                            mTcmc = response.getPara().getTcmc();
                            mTextPrice.setText(mPrice);
                        }
                    }
                });
    }

    /**
     * These OnPayStatsListener methods map the presenter's events onto the base activity's wait
     * dialog and toast.
     */
    @Override
    public void showDialog() {
        showWaitDialog();
    }

    @Override
    public void dismissDialog() {
        dismissWaitDialog();
    }

    @Override
    public void payToast(String msg) {
        Toast(msg);
    }

    @Override
    public void payFail() {
        Toast("支付失败");
    }

    /**
     * Success opens a modal message whose confirm button finishes this screen, returning to
     * whatever started it.
     */
    @Override
    public void paySuccess() {
        AlertDialog dilaog = new AlertDialog(this);
        dilaog.builder();
        dilaog.setTitle(getString(R.string.dialog_msg));
        dilaog.setMsg("支付成功");
        dilaog.setPositiveButton(getString(R.string.dialog_Positive), new View.OnClickListener() {
            @Override
            public void onClick(View vi) {
                finish();
            }
        });
        dilaog.show();
    }
}
