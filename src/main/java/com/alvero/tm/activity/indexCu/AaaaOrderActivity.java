/*
 * Collects the buyer's name, contact phone and address for the number chosen on the list screen,
 * then passes an order request to PayPresenter once a payment type is picked. The number, price
 * and package id arrive as intent extras, which the view setup reads; the presenter is also
 * created there. The presenter reports back through the OnPayStatsListener methods at the end,
 * which show or hide the wait dialog, show messages, and close the screen after the success dialog
 * is confirmed.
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

import xufeng.android.generalframework.dialog.AlertDialog;

public class AaaaOrderActivity extends MsgActivity implements OnPayStatsListener {

    private TextView mTextLeft;
    private TextView mTextCenter;
    private EditText mEditName;
    private EditText mEditPhone;
    private EditText mEditDetail;
    private ImageView mImgWatch;

    private TextView mTextShoubiao;
    private ImageView mImgNum;
    private TextView mTextHaoma;
    private TextView mTextPrice;
    private TextView mTextSubmit;

    /**
     * These hold the extras extraZf, extraNum and extraTcid. mPrice is displayed and passed to the
     * pay dialog, while the other two go into the order request.
     */
    private String mPrice;
    private String mPhoneNo;
    private String mTcid;
    /**
     * pay
     **/
    private PayPresenter mPaypresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aaaa_order);
        initView();
    }

    /**
     * Submit runs its checks in order and stops at the first failure with a message: the name must
     * not be empty, the phone must be exactly 11 characters, and the address must be at least 6
     * characters. Example: a 10-character phone fails the second check even when the address is
     * valid.
     */
    @Override
    public void widgeClick(View v) {
        String name;
        String phone;
        String detail;
        switch (v.getId()) {
            case R.id.textSubmit://订购

                name = mEditName.getText().toString();
                phone = mEditPhone.getText().toString();
                detail = mEditDetail.getText().toString();
                if (name.isEmpty()) {
                    Toast("请输入姓名");
                } else if (phone.isEmpty() || phone.length() != 11) {
                    Toast("请输入正确的联系电话");
                } else if (detail.isEmpty() || detail.length() < 6) {
                    Toast("请输入正确的联系地址");
                } else {
                    // The order is built only inside the pay callback, so nothing is sent until
                    // the user picks a payment type. It uses the name, phone and address captured
                    // at this click.
                    BottomStyleDialog bottomStyleDialog = new BottomStyleDialog(this, mPrice, "靓号抢购");
                    bottomStyleDialog.show();
                    bottomStyleDialog.setOnPayListener(new BottomStyleDialog.OnPayListener() {
                        @Override
                        public void onPay(BottomStyleDialog.PayType type) {
                            CreateOrderRequest request = new CreateOrderRequest();
                            request.setImei(AppApplication.get().getImie());
                            request.setUid(AppApplication.get().getUid());
                            request.setUsername(name);
                            request.setMobile(phone);
                            request.setAddress(detail);
                            request.setSpid(mPhoneNo);
                            request.setTcid(mTcid);
                            request.setFl("0");
                            mPaypresenter.createOrder(request, type, "http://203.0.113.10:8080/watchUnicom/payGoodsOrder");
                        }
                    });
                }
                break;
            case R.id.textLeft:
                finish();
                break;

        }
    }

    private void initView() {
        mTextLeft = (TextView) findViewById(R.id.textLeft);
        mTextLeft.setOnClickListener(this);
        mTextCenter = (TextView) findViewById(R.id.textCenter);
        mEditName = (EditText) findViewById(R.id.editName);
        mEditPhone = (EditText) findViewById(R.id.editPhone);
        mEditDetail = (EditText) findViewById(R.id.editDetail);
        mImgWatch = (ImageView) findViewById(R.id.imgWatch);

        mTextShoubiao = (TextView) findViewById(R.id.textShoubiao);
        mImgNum = (ImageView) findViewById(R.id.imgNum);
        mTextHaoma = (TextView) findViewById(R.id.textHaoma);
        mTextPrice = (TextView) findViewById(R.id.textPrice);
        mTextSubmit = (TextView) findViewById(R.id.textSubmit);
        mTextSubmit.setOnClickListener(this);
        mTextCenter.setText("手表靓号");

        // getExtras() is read without a null check, so this screen relies on being started with
        // the three extras set by the list screen's row click.
        mPrice = this.getIntent().getExtras().getString("extraZf");
        mPhoneNo = this.getIntent().getExtras().getString("extraNum");
        mTcid = this.getIntent().getExtras().getString("extraTcid");

        mTextPrice.setText("¥" + mPrice);
        mTextHaoma.setText("内置联通号码：" + mPhoneNo);
        // The presenter is created and given this activity as its listener here, before any submit
        // can reach createOrder.
        mPaypresenter = new PayPresenter(this);
        mPaypresenter.setOnPayStatsListener(this);
    }

    private void submitInfo(String name, String phone, String detail) {
    }

    /**
     * The presenter drives the wait dialog and the messages through these callbacks.
     */
    @Override
    public void showDialog() {
        this.showWaitDialog();
    }

    @Override
    public void dismissDialog() {
        this.dismissWaitDialog();
    }

    @Override
    public void payToast(String msg) {
        this.Toast(msg);
    }

    @Override
    public void payFail() {
        this.Toast("支付失败");
    }

    /**
     * On success a confirm dialog is shown, and the screen closes only when its positive button is
     * pressed.
     */
    @Override
    public void paySuccess() {
        AlertDialog dilaog = new AlertDialog(this);
        dilaog.builder();
        dilaog.setTitle(getString(R.string.dialog_msg));
        dilaog.setMsg("支付成功");
        dilaog.setPositiveButton(getString(R.string.dialog_Positive), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AaaaOrderActivity.this.finish();
            }
        });
        dilaog.show();
    }
}
