/*
 * Shows a list of phone numbers grouped under headings, loaded from a server, and opens an order
 * screen for a chosen number. The view setup connects the list to a MasonryAdapter and then asks
 * the server for every group by sending an empty group key; a successful response fills the
 * adapter through setData. Tapping a heading's change control asks the server for that one group,
 * and changeData merges it into the stored groups before the rows are rebuilt. The radio pair only
 * toggles whether one extra text view is shown.
 */
package com.alvero.tm.activity.indexCu;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alvero.tm.R;
import com.alvero.tm.bean.AaaaBeans;
import com.alvero.tm.bean.NumItem;
import com.alvero.tm.bean.Type;
import com.alvero.tm.control.AppApplication;
import com.alvero.tm.extendAct.MsgActivity;
import com.alvero.tm.request.AaaaRequest;
import com.alvero.tm.response.AaaaResponse;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import xufeng.android.generalframework.okhttp.OkHttpUtils;
import xufeng.android.generalframework.okhttp.callback.JsonResponseCallback;
import xufeng.android.generalframework.okhttp.callback.ResponseCallBack;
import xufeng.android.generalframework.utils.GsonUtils;

/**
 * Des：抢靓号
 *
 */
public class AaaaActivity extends MsgActivity {

    private TextView mTextLeft;
    private TextView mTextCenter;
    private RadioButton mRadioLeft;
    private RadioButton mRadioRifgt;
    private RadioGroup mRadioGroup;
    private RecyclerView mRecycleView;
    /**
     * Extra text that is visible only while the right-hand radio button is checked.
     */
    private TextView mTextShouji;
    /**
     * A single adapter instance is kept, so later server responses can replace or patch its rows.
     */
    private MasonryAdapter masonryAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aaaa);
        initView();
    }

    /**
     * Binds the views and gives the list its layout manager and adapter before the first request.
     * The response callback writes straight into masonryAdapter, so the adapter must exist before
     * queryWatchNum is called.
     */
    private void initView() {
        mTextLeft = (TextView) findViewById(R.id.textLeft);
        mTextCenter = (TextView) findViewById(R.id.textCenter);
        mRadioLeft = (RadioButton) findViewById(R.id.radioLeft);
        mRadioRifgt = (RadioButton) findViewById(R.id.radioRifgt);
        mRadioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        mRecycleView = (RecyclerView) findViewById(R.id.recycleView);
        mTextLeft.setOnClickListener(this);
        mTextCenter.setText("抢靓号");
        masonryAdapter = new MasonryAdapter();
        mRecycleView.setLayoutManager(new LinearLayoutManager(this));
        mRecycleView.setAdapter(masonryAdapter);
        mTextShouji= (TextView) findViewById(R.id.textShouji);

        // A checked-state change only changes the visibility of mTextShouji. The list contents do
        // not depend on which button is checked.
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                if(id==R.id.radioLeft){
                    mTextShouji.setVisibility(View.GONE);
                }else if(id==R.id.radioRifgt){//手机
                    mTextShouji.setVisibility(View.VISIBLE);
                }
            }
        });
        // An empty key means a full load, which the response branch turns into setData rather than
        // changeData.
        queryWatchNum("");
    }

    /**
     * Only the back text is handled here, and it closes the screen.
     */
    @Override
    public void widgeClick(View view) {
        switch (view.getId()) {
            case R.id.textLeft:
                finish();
                break;

        }
    }

    /**
     * Posts the device identifiers and the group key as JSON and shows a wait dialog, which both
     * callbacks dismiss. The value of flm decides the outcome: an empty key replaces all rows, and
     * a non-empty key refreshes one group. flm is final because the anonymous callback reads it
     * after this method has returned.
     */
    private void queryWatchNum(final String flm) {
        this.showWaitDialog();
        AaaaRequest request = new AaaaRequest();
        request.setImei(AppApplication.get().getImie());
        request.setUid(AppApplication.get().getUid());
        request.setFlm(flm);

        OkHttpUtils.postString().url("http://203.0.113.10:8080/watchUnicom/prettyNum")
                .content(GsonUtils.toJsonStr(request)).build()
                .execute(new ResponseCallBack<AaaaResponse>(new JsonResponseCallback()) {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        AaaaActivity.this.dismissWaitDialog();
                        // On a request or parse failure only a generic message is shown, and the
                        // list keeps its current rows.
                        AaaaActivity.this.Toast(AaaaActivity.this.getString(R.string.toast_0));
                    }

                    @Override
                    public void onResponse(final AaaaResponse response, int id) {
                        AaaaActivity.this.dismissWaitDialog();
                        // Only status "0" changes the list. Any other status is dropped without a
                        // message, with the wait dialog already closed.
                        if (response.getStatus().equals("0")) {
                            if (flm.isEmpty()) {
                                masonryAdapter.setData(response.getPara());
                            } else {
                                masonryAdapter.changeData(response.getPara());
                            }
                        }
                    }
                });
    }


    /**
     * Flattens two-level data into one list of rows: a title row for each group, followed by one
     * row for each number in that group. View type 0 marks a title row and 1 a number row.
     */
    public class MasonryAdapter extends RecyclerView.Adapter<MasonryAdapter.MasonryView> {

        /**
         * Holds the last group list passed to setData, so that changeData can merge a single
         * refreshed group back into it.
         */
        private List<Type> flagTypes;
        /**
         * Holds the flattened rows that are actually shown. It is null until the first setData,
         * and getItemCount reports that as zero rows.
         */
        private List<AaaaBeans> beansList;

        public MasonryAdapter(List<Type> flagTypes) {
        }

        public MasonryAdapter() {
        }

        /**
         * Rebuilds beansList from scratch. Example: group A with 2 numbers and group B with 3
         * numbers give 7 rows in this order: title A, its 2 numbers, title B, its 3 numbers, so
         * positions 0 and 3 are titles.
         */
        public void setData(List<Type> types) {
            this.flagTypes = types;
            beansList = new ArrayList<>();
            for (int i = 0; i < types.size(); i++) {
                AaaaBeans ab = new AaaaBeans();
                ab.setTitle(true);
                ab.setFlm(types.get(i).getFlm());
                beansList.add(ab);
                List<NumItem> numItems = types.get(i).getItems();
                for(int j = 0;j<numItems.size();j++){
                    AaaaBeans abb = new AaaaBeans();
                    abb.setNum(numItems.get(j).getNum());
                    abb.setZf(numItems.get(j).getZf());
                    abb.setTcid(numItems.get(j).getTcid());
                    beansList.add(abb);
                }
            }
            // A full refresh is used because every position may have shifted.
            notifyDataSetChanged();
        }


        /**
         * Acts only when the server returned exactly one group and a full list was loaded earlier;
         * otherwise the response is ignored. The first stored group with the same key is replaced
         * in place, and the toast appears only on a match. setData runs either way, so the rows
         * are rebuilt even when no key matched.
         */
        public void changeData(List<Type> types) {
            if (types.size() == 1 && flagTypes != null) {
                for (int i = 0; i < flagTypes.size(); i++) {
                    if (flagTypes.get(i).getFlm().equals(types.get(0).getFlm())) {
                        flagTypes.set(i, types.get(0));
                        Toast("刷新成功");
                        break;
                    }
                }
                setData(flagTypes);
            }
        }

        /**
         * The view type picks the layout: 0 inflates the title layout, and any other value
         * inflates the number layout. Both layouts use the MasonryView holder, whose lookups of
         * the other layout's views return null.
         */
        @Override
        public MasonryView onCreateViewHolder(ViewGroup viewGroup, int i) {
            if (i == 0) {//title
                return new MasonryView(LayoutInflater.from(AaaaActivity.this).inflate(R.layout.item_aaaa_0, null));
            } else {//content
                return new MasonryView(LayoutInflater.from(AaaaActivity.this).inflate(R.layout.item_aaaa_1, null));
            }
        }

        @Override
        public void onBindViewHolder(MasonryView masonryView, int position) {
            final AaaaBeans aaaaBeans = beansList.get(position);
            // A title row shows the group key, and its change control reloads only that group.
            if (beansList.get(position).isTitle()) {
                masonryView.textTitle.setText(aaaaBeans.getFlm());
                masonryView.textChange.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        queryWatchNum(aaaaBeans.getFlm());
                    }
                });
            } else {
                // Only an 11-character number is colored and made clickable. The text is split
                // 3/4/4 into indexes 0–2, 3–6 and 7–10, each span with its own color; for example,
                // abcdefghijk is colored as abc, defg and hijk.
                if (aaaaBeans.getNum().length() == 11) {
                    SpannableString spannableString = new SpannableString(aaaaBeans.getNum());
                    ForegroundColorSpan colorSpan_1 = new ForegroundColorSpan(Color.parseColor("#DA251D"));
                    ForegroundColorSpan colorSpan_2 = new ForegroundColorSpan(Color.parseColor("#138a4e"));
                    ForegroundColorSpan colorSpan_3 = new ForegroundColorSpan(Color.parseColor("#FF8800"));
                    spannableString.setSpan(colorSpan_1, 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(colorSpan_2, 3, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(colorSpan_3, 7, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    masonryView.mTextNo.setText(spannableString);

                    // Passes the number, price and package id as extras, which AaaaOrderActivity
                    // reads back under the same keys.
                    masonryView.mItemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(AaaaActivity.this, AaaaOrderActivity.class);
                            intent.putExtra("extraNum", aaaaBeans.getNum());
                            intent.putExtra("extraZf", aaaaBeans.getZf());
                            intent.putExtra("extraTcid", aaaaBeans.getTcid());
                            startActivity(intent);
                        }
                    });
                } else {
                    // A number of any other length is shown plain. Its click listener is cleared
                    // because a recycled holder may still carry one from an earlier 11-character
                    // row.
                    masonryView.mTextNo.setText(aaaaBeans.getNum());
                    masonryView.mItemView.setOnClickListener(null);
                }
                // The price gets the currency prefix in both branches.
                masonryView.mTextPrice.setText("¥" + aaaaBeans.getZf());
            }
        }

        /**
         * Must agree with the title flags set in setData and with the check for 0 in
         * onCreateViewHolder.
         */
        @Override
        public int getItemViewType(int position) {
            if (beansList.get(position).isTitle()) {
                return 0;
            } else {
                return 1;
            }
        }

        @Override
        public int getItemCount() {
            return beansList != null ? beansList.size() : 0;
        }

        /**
         * Holds the views of both layouts. The fields that belong to the other layout stay null
         * and are touched only in the matching branch of onBindViewHolder.
         */
        public class MasonryView extends RecyclerView.ViewHolder {

            View view;
            TextView mTextNo;
            TextView mTextPrice;
            LinearLayout mItemView;
            TextView textTitle;
            TextView textChange;

            public MasonryView(View itemView) {
                super(itemView);
                view = itemView;
                mTextNo = (TextView) view.findViewById(R.id.textNo);
                mTextPrice = (TextView) view.findViewById(R.id.textPrice);
                mItemView = (LinearLayout) view.findViewById(R.id.itemView);
                textTitle = (TextView) view.findViewById(R.id.textTitle);
                textChange = (TextView) view.findViewById(R.id.textChange);
            }
        }

    }
}
