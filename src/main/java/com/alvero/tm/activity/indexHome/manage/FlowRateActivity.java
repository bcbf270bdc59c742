/*
 * Chat-style screen for phone-credit ("HF") and data ("LL") queries, kept as a list of FlowBean
 * messages in flowList and drawn by MasonryAdapter. On create, queryBillCreate loads up to five
 * past records and the online flag, and appends each record as a received message. Tapping a query
 * button sends a request through queryBill. Once the server accepts it, a sent message with the
 * user's name and icon is added. Messages pushed through the appMsgBroadcast query listener are
 * appended as received messages. Every append goes through itemAddOne, so flowList and the adapter
 * stay in step.
 */
package com.alvero.tm.activity.indexHome.manage;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvero.tm.R;
import com.alvero.tm.bean.BillQuery;
import com.alvero.tm.bean.FlowBean;
import com.alvero.tm.control.AppApplication;
import com.alvero.tm.extendAct.MsgActivity;
import com.alvero.tm.interfaces.setQueryHfListener;
import com.alvero.tm.request.ConfigRequest;
import com.alvero.tm.response.FlowResponse;
import com.alvero.tm.response.Response;
import com.alvero.tm.utils.GlideLoadUtils;
import com.alvero.tm.views.CircleImageView;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuAdapter;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import xufeng.android.generalframework.okhttp.OkHttpUtils;
import xufeng.android.generalframework.okhttp.callback.JsonResponseCallback;
import xufeng.android.generalframework.okhttp.callback.ResponseCallBack;
import xufeng.android.generalframework.utils.GsonUtils;

/**
 * description：资费查询
 */
public class FlowRateActivity extends MsgActivity {

    private TextView textLeft, textCenter;
    private TextView textHf, textLl, textTip;
    private LinearLayout linearTip;
    private SwipeMenuRecyclerView recycleView;
    /**
     * Reads flowList directly; that list is its only data source.
     */
    private MasonryAdapter adapter;

    /**
     * Type codes sent as the request's fl field; queryBill also compares against them to pick the
     * sent text.
     */
    private String typeHf = "HF"; //话费查询
    private String typeLl = "LL"; //流量查询

    /**
     * An item of type "0" is a message sent by the user (sent layout, user avatar); any other type
     * is a received one. Items are only ever appended, never removed.
     */
    private List<FlowBean> flowList = new ArrayList<>();

    /**
     * Online flag from queryBillCreate. It stays empty until that response arrives, so taps before
     * then show no tip.
     */
    private String isOnline = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flow_rate);

        textLeft = (TextView) findViewById(R.id.textLeft);
        textCenter = (TextView) findViewById(R.id.textCenter);
        recycleView = (SwipeMenuRecyclerView) findViewById(R.id.recycleView);
        linearTip = (LinearLayout) findViewById(R.id.linear_tip);
        textHf = (TextView) findViewById(R.id.text_hf);
        textLl = (TextView) findViewById(R.id.text_ll);
        textTip = (TextView) findViewById(R.id.text_tip);

        textLeft.setOnClickListener(this);
        textHf.setOnClickListener(this);
        textLl.setOnClickListener(this);

        textCenter.setText(getString(R.string.rate_title));

        adapter = new MasonryAdapter();
        recycleView.setAdapter(adapter);
        recycleView.setLayoutManager(new LinearLayoutManager(this));

        queryBillCreate();

        // appMsgBroadcast belongs to the base activity. Each pushed message becomes a received
        // item with the shared title as sender.
        appMsgBroadcast.setQueryHfListener(new setQueryHfListener() {
            @Override
            public void OnQueryHfListener(String msg) {
                FlowBean flowBean = new FlowBean();
                flowBean.setType("1");
                flowBean.setName(getString(R.string.share_title));
                flowBean.setMsg(msg);
                itemAddOne(flowBean);
            }
        });
    }

    @Override
    public void widgeClick(View view) {
        switch (view.getId()) {
            case R.id.textLeft:
                finish();
                break;
            case R.id.text_hf: //话费查询
                queryBill(typeHf);
                // The tip is shown as soon as the request is sent, without waiting for its result,
                // and only when the online flag is "1".
                if (isOnline.equals("1")) {
                    linearTip.setVisibility(View.VISIBLE);
                    textTip.setText(getString(R.string.tate_text1));
                }
                break;
            case R.id.text_ll: //流量查询
                queryBill(typeLl);
                if (isOnline.equals("1")) {
                    linearTip.setVisibility(View.VISIBLE);
                    textTip.setText(getString(R.string.tate_text2));
                }
                break;
        }
    }


    /**
     * Appends, then notifies and scrolls only the new last position. For example, adding to a list
     * of three inserts and scrolls to position 3.
     */
    private void itemAddOne(FlowBean flowBean) {
        flowList.add(flowBean);
        adapter.notifyItemInserted(flowList.size() - 1);
        recycleView.smoothScrollToPosition(flowList.size() - 1);
    }

    // 查询流量 话费
    private void queryBill(final String type) {
        ConfigRequest request = new ConfigRequest();
        request.setImei(AppApplication.get().getImie());
        request.setUid(AppApplication.get().getUid());
        request.setFl(type);
        // Asks for one record, page 0.
        request.setNum("1");
        request.setPg("0");

        showWaitDialog();
        OkHttpUtils.postString().url("http://203.0.113.10:8080/watchApp/billQuery").content(GsonUtils.toJsonStr(request)).build().execute(new ResponseCallBack<Response>(new JsonResponseCallback()) {
            @Override
            public void onError(Call call, Exception e, int id) {
                dismissWaitDialog();
                Toast(getString(R.string.toast_0));

            }

            @Override
            public void onResponse(Response response, int id) {
                dismissWaitDialog();
                // On success only a copy of the user's request is appended as a sent message; its
                // text depends on which type was queried.
                if (response.getStatus().equals("0")) {
                    FlowBean flowBean = new FlowBean();
                    flowBean.setType("0");
                    // The sender name and icon come from the app-wide user info.
                    flowBean.setName(AppApplication.get().getUserInfo().getNickName());
                    flowBean.setIcon(AppApplication.get().getUserInfo().getIcon());

                    if (type.equals(typeHf)) { //话费
                        flowBean.setMsg(getString(R.string.tate_text3));
                    } else if (type.equals(typeLl)) { //流量
                        flowBean.setMsg(getString(R.string.tate_text4));
                    }

                    itemAddOne(flowBean);
                } else {
                    Toast(response.getMsg());
                }
            }
        });
    }

    // 页面打开时查询话费记录
    private void queryBillCreate() {
        ConfigRequest request = new ConfigRequest();
        request.setImei(AppApplication.get().getImie());
        request.setUid(AppApplication.get().getUid());
        request.setFl(typeHf);
        // Up to five records from page 0, always of the HF type.
        request.setNum("5");
        request.setPg("0");

        showWaitDialog();
        OkHttpUtils.postString().url("http://203.0.113.10:8080/watchApp/hfQuery").content(GsonUtils.toJsonStr(request)).build().execute(new ResponseCallBack<FlowResponse>(new JsonResponseCallback()) {
            @Override
            public void onError(Call call, Exception e, int id) {
                dismissWaitDialog();
                Toast(getString(R.string.toast_0));
            }

            @Override
            public void onResponse(FlowResponse response, int id) {
                dismissWaitDialog();
                if (response.getStatus().equals("0")) {
                    // A missing flag leaves isOnline empty; a value of "0" shows the tip bar at
                    // once.
                    if (null != response.getIsonline()) {
                        isOnline = response.getIsonline();
                        if (response.getIsonline().equals("0")) {
                            linearTip.setVisibility(View.VISIBLE);
                        }
                    }

                    List<BillQuery> billQueries = response.getBillQueryList();
                    if (null != billQueries && billQueries.size() > 0) {
                        // Each record becomes a received item, in the order the server returned
                        // them.
                        for (BillQuery billQuery : billQueries) {
                            FlowBean flowBean = new FlowBean();
                            flowBean.setType("1");
                            flowBean.setName(getString(R.string.share_title));
                            flowBean.setMsg(billQuery.getContent());
                            itemAddOne(flowBean);
                        }
                    }
                } else {
                    Toast(response.getMsg());
                }
            }
        });
    }


    /**
     * Builds rows from flowList with two view types, sent and received, which are chosen in
     * getItemViewType.
     */
    public class MasonryAdapter extends SwipeMenuAdapter<MasonryAdapter.MasonryView> {

        @Override
        public View onCreateContentView(ViewGroup parent, int viewType) {
            // Both layouts are inflated on every call, but only the one matching viewType is
            // returned.
            View viewSend = LayoutInflater.from(FlowRateActivity.this).inflate(R.layout.item_flow_sent, parent, false);
            View viewReceive = LayoutInflater.from(FlowRateActivity.this).inflate(R.layout.item_flow_received, parent, false);
            return viewType == 0 ? viewSend : viewReceive;
        }

        @Override
        public MasonryView onCompatCreateViewHolder(View realContentView, int viewType) {
            return new MasonryView(realContentView);
        }

        @Override
        public void onBindViewHolder(MasonryView masonryView, final int position) {
            FlowBean flowBean = flowList.get(position);
            masonryView.textName.setText(flowBean.getName());
            masonryView.textMsg.setText(flowBean.getMsg());
            // Sent items load the user icon through Glide, with a default avatar. Received items
            // get a fixed image as background. Holders are recycled per view type, so each holder
            // only ever gets its own type's treatment.
            if (flowBean.getType().equals("0")) {
                GlideLoadUtils.getInstance().glideLoad(FlowRateActivity.this, flowBean.getIcon(), masonryView.circleImg, R.mipmap.defalutavatar);
            } else {
                masonryView.circleImg.setBackgroundResource(R.mipmap.xiaoqi);
            }
        }

        @Override
        public int getItemCount() {
            return flowList.size();
        }

        @Override
        public int getItemViewType(int position) {
            FlowBean flowBean = flowList.get(position);
            // Type "0" maps to view type 0 (sent layout) and every other type maps to 1 (received
            // layout), matching onCreateContentView.
            return flowBean.getType().equals("0") ? 0 : 1;
        }

        public class MasonryView extends RecyclerView.ViewHolder {

            private RelativeLayout relateItem;
            private CircleImageView circleImg;
            private TextView textName, textMsg;

            public MasonryView(View itemView) {
                super(itemView);
                relateItem = (RelativeLayout) itemView.findViewById(R.id.relate_item);
                circleImg = (CircleImageView) itemView.findViewById(R.id.circleImg);
                textName = (TextView) itemView.findViewById(R.id.text_name);
                textMsg = (TextView) itemView.findViewById(R.id.text_msg);
            }
        }
    }
}
