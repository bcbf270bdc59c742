/*
 * Fetches a list of goods from the server and lets the user open an order screen for one of them.
 * onCreate inflates the layout and wires the title bar in initView. getData then posts the app's
 * uid and IMEI as JSON. On status "0" the returned list is wrapped in MyAdapter and attached to
 * the RecyclerView; any other status shows the server message. Each row's change button starts
 * Old2NewOrderActivity with that row's spid and tcid as intent extras, which that screen reads
 * back under the same keys.
 */
package com.alvero.tm.activity.indexCu;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvero.tm.R;
import com.alvero.tm.bean.Commodity;
import com.alvero.tm.control.AppApplication;
import com.alvero.tm.extendAct.MsgActivity;
import com.alvero.tm.request.CommRequest;
import com.alvero.tm.response.CommodityResponse;
import com.alvero.tm.utils.GlideLoadUtils;

import java.util.List;

import okhttp3.Call;

import xufeng.android.generalframework.okhttp.OkHttpUtils;
import xufeng.android.generalframework.okhttp.callback.JsonResponseCallback;
import xufeng.android.generalframework.okhttp.callback.ResponseCallBack;
import xufeng.android.generalframework.utils.GsonUtils;

/**
 * *
 * 以旧换新界面
 */

public class Old2NewActivity extends MsgActivity {
    private TextView mTextLeft;
    private TextView mTextCenter;
    private RecyclerView mRecycleView;

    /**
     * initView must run before getData, because the response callback sets the adapter on
     * mRecycleView, which initView looks up and gives a layout manager.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_old2new);
        initView();
        getData();
    }

    /**
     * Views registered with setOnClickListener(this) arrive here, and only the back text is
     * handled, by closing the screen.
     */
    @Override
    public void widgeClick(View v) {
        switch (v.getId()) {
            case R.id.textLeft:
                finish();
                break;
        }
    }

    private void initView() {
        mTextLeft = (TextView) findViewById(R.id.textLeft);
        mTextLeft.setOnClickListener(this);
        mTextCenter = (TextView) findViewById(R.id.textCenter);
        mTextCenter.setText("以旧换新");
        mRecycleView = (RecyclerView) findViewById(R.id.recycleView);
        // A RecyclerView shows no rows without a layout manager, and this one stacks the rows
        // vertically.
        mRecycleView.setLayoutManager(new LinearLayoutManager(this));
    }

    /**
     * The wait dialog shown here is dismissed in both onError and onResponse, so it closes whether
     * the request fails or succeeds.
     */
    private void getData() {
        showWaitDialog();
        CommRequest request = new CommRequest();
        request.setUid(AppApplication.get().getUid());
        request.setImei(AppApplication.get().getImie());

        OkHttpUtils
                .postString()
                .url("http://203.0.113.10:8080/watchUnicom/goodsInfo")
                .content(GsonUtils.toJsonStr(request))
                .build()
                .execute(new ResponseCallBack<CommodityResponse>(new JsonResponseCallback()) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissWaitDialog();
                    }

                    @Override
                    public void onResponse(CommodityResponse response, int id) {
                        dismissWaitDialog();

                        // Status "0" means success and installs the list. Any other value shows
                        // the server's msg as a toast and leaves the RecyclerView without an
                        // adapter, so nothing is listed.
                        if (response.getStatus().equals("0")) {
                            mRecycleView.setAdapter(new MyAdapter(response.getPara()));
                        } else {
                            Toast(response.getMsg());
                        }
                    }
                });
    }

    /***
     * 商品列表
     */
    class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
        /**
         * The list is the one from the response, stored by reference. getItemCount calls size() on
         * it directly, so it must be non-null.
         */
        List<Commodity> para;

        public MyAdapter(List<Commodity> para) {
            this.para = para;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_supermarket, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // commodity is final so the anonymous click listener below can capture it. Each bind
            // sets a new listener, so a recycled holder always opens the item it currently shows.
            final Commodity commodity = para.get(position);

            GlideLoadUtils.getInstance().glideLoad(Old2NewActivity.this, commodity.getImgurl(), holder.mImgView, R.mipmap.ic_sp_fs);
            // Description and price arrive as HTML markup and pass through Html.fromHtml, so tags
            // in them format the text instead of appearing literally.
            holder.mTextContent.setText(Html.fromHtml(commodity.getTxt()));
            holder.mTextPrice.setText(Html.fromHtml(commodity.getPricetxt()));
            holder.mTextChange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The keys "extraSpid" and "extraTcid" must match the ones
                    // Old2NewOrderActivity reads in its initView, or that screen gets null ids.
                    Intent intent = new Intent(Old2NewActivity.this, Old2NewOrderActivity.class);
                    intent.putExtra("extraSpid", commodity.getSpid());
                    intent.putExtra("extraTcid", commodity.getTcid());
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return para.size();
        }

        /**
         * Looks up the row's child views once per inflated item, so binding a recycled row only
         * sets values and needs no further findViewById calls.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            ImageView mImgView;
            TextView mTextContent;
            TextView mTextPrice;
            TextView mTextChange;
            LinearLayout mRelateItem;
            View view;

            ViewHolder(View view) {
                super(view);
                this.view = view;
                mImgView = (ImageView) view.findViewById(R.id.imgView);
                mTextContent = (TextView) view.findViewById(R.id.textContent);
                mTextPrice = (TextView) view.findViewById(R.id.textPrice);
                mTextChange = (TextView) view.findViewById(R.id.textChange);
                mRelateItem = (LinearLayout) view.findViewById(R.id.relate_item);
            }
        }
    }
}
