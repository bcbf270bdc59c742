/*
 * Lists the recharge packages for the watch held in AppApplication and lets the user pay for one.
 * initView looks up the views, shows the watch's mobile number and wear name, and stores that
 * number and the app IMEI in fields. It then creates the PayPresenter and, last of all, calls
 * queryChargeList, whose successful response becomes the RecyclerView's adapter. Tapping a row
 * opens a BottomStyleDialog with that package's price and name. Picking a payment type sends a
 * CreateOrderRequest built from the stored IMEI and number through the presenter, which reports
 * back via the OnPayStatsListener methods.
 */
package com.alvero.tm.activity.indexCu;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvero.tm.R;
import com.alvero.tm.bean.Watch;
import com.alvero.tm.control.AppApplication;
import com.alvero.tm.dialog.BottomStyleDialog;
import com.alvero.tm.extendAct.MsgActivity;
import com.alvero.tm.interfaces.OnPayStatsListener;
import com.alvero.tm.presenter.PayPresenter;
import com.alvero.tm.request.CreateOrderRequest;
import com.alvero.tm.request.PackageListRequest;
import com.alvero.tm.response.PackageListResponse;

import java.util.List;

import okhttp3.Call;

import xufeng.android.generalframework.dialog.AlertDialog;
import xufeng.android.generalframework.okhttp.OkHttpUtils;
import xufeng.android.generalframework.okhttp.callback.JsonResponseCallback;
import xufeng.android.generalframework.okhttp.callback.ResponseCallBack;
import xufeng.android.generalframework.utils.GsonUtils;

/***
 * 充值界面
 */

public class ReChargeActivity extends MsgActivity implements OnPayStatsListener {
    private TextView mTextLeft;
    private TextView mTextRight;
    private TextView mTextCenter;
    private RecyclerView mRecycleView;
    private RelativeLayout mRelateAudio;
    private TextView mTextPhone;
    private TextView mTextNick;
    private RelativeLayout mRelativePhone;


    private PayPresenter payPresenter;

    /**
     * Both are filled once in initView and reused for every order placed from this screen, rather
     * than being re-read on each tap.
     */
    private String mPhoneNum = "";
    private String mImei = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        initView();
    }

    private void initView() {
        mRecycleView = (RecyclerView) findViewById(R.id.recycleView);
        mRecycleView.setLayoutManager(new LinearLayoutManager(this));
        mTextLeft = (TextView) findViewById(R.id.textLeft);
        mTextRight = (TextView) findViewById(R.id.textRight);
        mTextLeft.setOnClickListener(this);

        mTextCenter = (TextView) findViewById(R.id.textCenter);
        mRelateAudio = (RelativeLayout) findViewById(R.id.relate_audio);
        mTextPhone = (TextView) findViewById(R.id.textPhone);
        mTextNick = (TextView) findViewById(R.id.textNick);

        mRelativePhone = (RelativeLayout) findViewById(R.id.relativePhone);
        mRelativePhone.setOnClickListener(this);

        mTextCenter.setText("充值");

        // The watch's fields are read without a null check, so AppApplication must already hold a
        // watch when this screen opens.
        Watch watch = AppApplication.get().getWatch();
        mTextPhone.setText(watch.getMobile());
        mTextNick.setText(watch.getWearName());
        mPhoneNum = watch.getMobile();
        mImei = AppApplication.get().getImie();

        // The presenter and the phone and IMEI fields are ready before queryChargeList runs, so
        // they exist by the time any row can be tapped.
        payPresenter = new PayPresenter(this);
        payPresenter.setOnPayStatsListener(this);

        queryChargeList();
    }

    @Override
    public void widgeClick(View view) {
        switch (view.getId()) {
            case R.id.textLeft:
                finish();
                break;
        }
    }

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

    /**
     * The confirm handler is empty and does not call finish, so after a successful payment the
     * package list stays on screen.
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

            }
        });
        dilaog.show();
    }

    @Override
    public void payFail() {
        Toast("支付失败");
    }

    /***
     * 请求套餐
     */
    private void queryChargeList() {
        // The wait dialog is dismissed in both callbacks, so it closes on failure as well as
        // success.
        showWaitDialog();

        PackageListRequest request = new PackageListRequest();
        request.setImei(AppApplication.get().getImie());
        request.setUid(AppApplication.get().getUid());

        OkHttpUtils
                .postString()
                .url("http://203.0.113.10:8080/watchUnicom/taocan")
                .content(GsonUtils.toJsonStr(request))
                .build()
                .execute(new ResponseCallBack<PackageListResponse>(new JsonResponseCallback()) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissWaitDialog();
                        Toast(getString(R.string.toast_0));
                    }

                    @Override
                    public void onResponse(PackageListResponse response, int id) {
                        dismissWaitDialog();
                        // On any status other than "0" no adapter is set and no message is shown,
                        // leaving the list empty.
                        if (response.getStatus().equals("0")) {
                            mRecycleView.setAdapter(new MyAdapter(response.getPara()));
                        }
                    }
                });
    }

    class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
        /**
         * May be null if the response carried no list, which getItemCount treats as zero rows.
         */
        List<com.alvero.tm.bean.Package> lsit;

        public MyAdapter(List<com.alvero.tm.bean.Package> lsit) {
            this.lsit = lsit;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recharge, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // pk is final so the click listener can capture it. Rebinding replaces the listener,
            // so a recycled row always pays for the package it shows.
            final com.alvero.tm.bean.Package pk = lsit.get(position);

            holder.mTextTop.setText(pk.getTcmc());
            holder.mTextBottom.setText(pk.getBz());
            // The stored price is shown with a yuan sign in front, so a tczf of "30" displays as
            // "¥30". The pay dialog below receives tczf without the sign.
            holder.mTextPrice.setText("¥" + pk.getTczf());

            holder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BottomStyleDialog bottomStyleDialog = new BottomStyleDialog(ReChargeActivity.this, pk.getTczf(), pk.getTcmc());
                    bottomStyleDialog.show();
                    bottomStyleDialog.setOnPayListener(new BottomStyleDialog.OnPayListener() {
                        @Override
                        public void onPay(BottomStyleDialog.PayType type) {
                            CreateOrderRequest request = new CreateOrderRequest();
                            // Only the IMEI, uid, tcid and mobile are set here. Unlike the
                            // trade-in order, no receiver name or address is sent.
                            request.setImei(mImei);
                            request.setUid(AppApplication.get().getUid());
                            request.setTcid(pk.getTcid());
                            request.setMobile(mPhoneNum);


                            // Orders go to a different endpoint path from the trade-in screen, and
                            // the presenter uses the chosen payment type.
                            payPresenter.createOrder(request,type, "http://203.0.113.10:8080/watchUnicom/payOrder");
                        }
                    });
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows, so the RecyclerView shows nothing instead of
            // failing on size().
            return lsit != null ? lsit.size() : 0;
        }

        /**
         * Keeps the whole item view in view so onBindViewHolder can attach a click listener to the
         * entire row.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            View view;

            TextView mTextTop;
            TextView mTextBottom;
            TextView mTextPrice;

            public ViewHolder(View itemView) {
                super(itemView);
                this.view = itemView;
                mTextTop = (TextView) view.findViewById(R.id.textTop);
                mTextBottom = (TextView) view.findViewById(R.id.textBottom);
                mTextPrice = (TextView) view.findViewById(R.id.textPrice);
            }
        }
    }
}
