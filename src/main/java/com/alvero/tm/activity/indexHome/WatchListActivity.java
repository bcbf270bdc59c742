/*
 * Lists the devices linked to the current user id, lets the user mark one of them, and on save
 * asks the server to make it the main device. onCreate starts queryList, which fills watchList
 * from the response and refreshes the adapter. A tap on a row goes to changeCheck, which keeps
 * exactly one item flagged and records its IMEI in mImei. The save button calls changeWatch only
 * when mImei is non-empty, and on success the IMEI is stored in the application object and the
 * screen closes. watchList and mImei are shared by the adapter, the click handlers and the network
 * callbacks.
 */
package com.alvero.tm.activity.indexHome;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvero.tm.R;
import com.alvero.tm.control.AppApplication;
import com.alvero.tm.extendAct.MsgActivity;
import com.alvero.tm.request.CommRequest;
import com.alvero.tm.response.ParaListResponse;
import com.alvero.tm.utils.GlideLoadUtils;
import com.alvero.tm.views.CircleImageView;

import java.util.List;

import okhttp3.Call;

import xufeng.android.generalframework.okhttp.OkHttpUtils;
import xufeng.android.generalframework.okhttp.callback.JsonResponseCallback;
import xufeng.android.generalframework.okhttp.callback.ResponseCallBack;
import xufeng.android.generalframework.utils.GsonUtils;

/**
 * 关联设备列表界面
 */
public class WatchListActivity extends MsgActivity {
    private TextView textLeft, textRight, textCenter;
    private RecyclerView recycleView;
    private MasonryAdapter adapter;
    private List<ParaListResponse.WatchListItem> watchList;
    private String mImei = "";//选中的设备编号
    /**
     * Set when an item is selected, but nothing shown here reads it back.
     */
    private int mPostion = -1;//选中的列表位置

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_gxname);
        textLeft = (TextView) findViewById(R.id.textLeft);
        textRight = (TextView) findViewById(R.id.textRight);
        textCenter = (TextView) findViewById(R.id.textCenter);
        recycleView = (RecyclerView) findViewById(R.id.recycleView);

        textLeft.setOnClickListener(this);
        textRight.setOnClickListener(this);
        textCenter.setText(getString(R.string.str_mian_popup_invite));
        textRight.setText(getString(R.string.str_class_save));

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recycleView.setLayoutManager(layoutManager);
        queryList();

        adapter = new MasonryAdapter();
        recycleView.setAdapter(adapter);
    }

    @Override
    public void widgeClick(View v) {
        switch (v.getId()) {
            case R.id.textLeft:
                finish();
                break;
            case R.id.textRight:
                // mImei starts as an empty string and only changeCheck fills it, so saving needs
                // the user to have tapped a row first.
                if (mImei.length() > 0) changeWatch();
                else Toast(getString(R.string.watlist_text1));
                break;
        }
    }

    public class MasonryAdapter extends RecyclerView.Adapter<MasonryAdapter.MasonryView> {

        @Override
        public MasonryView onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new MasonryView(LayoutInflater.from(WatchListActivity.this).inflate(R.layout.item_watch_list, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(MasonryView holder, final int position) {
            // Rows are rebound from watchList on each notifyDataSetChanged. The captured position
            // is what changeCheck receives, so it must still match the list index when the row is
            // tapped.
            ParaListResponse.WatchListItem item = watchList.get(position);
            GlideLoadUtils.getInstance().glideLoad(WatchListActivity.this, item.getIcon(), holder.circleImg, R.mipmap.defalutavatar);
            holder.textGx.setText(item.getGxname());
            holder.textName.setText(item.getWatchname());
            // A flag of 1 marks the selected device: it shows the check image, and its listener is
            // set to null so a recycled holder does not keep a click handler from an earlier row.
            if (item.getIsCheck() == 1) {
                holder.imgCheck.setVisibility(View.VISIBLE);
                holder.relateItem.setOnClickListener(null);
            } else {
                holder.imgCheck.setVisibility(View.GONE);
                holder.relateItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        changeCheck(position);
                    }
                });

            }
        }

        @Override
        public int getItemCount() {
            // Returns 0 until the list response arrives, because watchList is null until then.
            return watchList != null ? watchList.size() : 0;
        }

        public class MasonryView extends RecyclerView.ViewHolder {
            public MasonryView(View itemView) {
                super(itemView);
                relateItem = (RelativeLayout) itemView.findViewById(R.id.relate_item);
                circleImg = (CircleImageView) itemView.findViewById(R.id.circleImg);
                textName = (TextView) itemView.findViewById(R.id.text_name);
                textGx = (TextView) itemView.findViewById(R.id.text_gx);
                imgCheck = (ImageView) itemView.findViewById(R.id.img_check);
            }

            private RelativeLayout relateItem;
            private CircleImageView circleImg;
            private TextView textName, textGx;
            private ImageView imgCheck;
        }
    }

    /**
     * 查询关联设备列表信息
     */
    private void queryList() {
        CommRequest request = new CommRequest();
        request.setUid(AppApplication.get().getUid());
        showWaitDialog();
        OkHttpUtils.postString().url("http://203.0.113.10:8080/watchApp/wearList").content(GsonUtils.toJsonStr(request)).build()
                .execute(new ResponseCallBack<ParaListResponse>(new JsonResponseCallback()) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissWaitDialog();
                        WatchListActivity.this.Toast(getString(R.string.toast_0));
                    }

                    @Override
                    public void onResponse(ParaListResponse response, int id) {
                        dismissWaitDialog();
                        // Status "0" means success. The server's list replaces watchList outright,
                        // including its isCheck flags, so the row it marks shows as checked while
                        // mImei stays empty.
                        if (response.getStatus().equals("0")) {
                            watchList = response.getPara();
                            adapter.notifyDataSetChanged();
                        } else
                            Toast(response.getMsg());
                    }
                });
    }

    /**
     * 选中某个设备
     */
    private void changeCheck(int postion) {
        // Every flag is cleared before one is set, so at most one row is checked. For example, if
        // row 0 was checked and row 2 is tapped, row 0 goes to 0, row 2 goes to 1, and mImei takes
        // row 2's IMEI. Nothing happens while the list has not loaded yet.
        if (watchList != null) {
            for (ParaListResponse.WatchListItem item : watchList) {
                item.setIsCheck(0);
            }
            mPostion = postion;
            mImei = watchList.get(postion).getImei();
            watchList.get(postion).setIsCheck(1);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 更改主设备编号
     */
    private void changeWatch() {
        // Sends the user id with the selected IMEI. The IMEI is saved locally only after the
        // server reports status "0"; on any other status the screen stays open and shows the
        // server's message.
        CommRequest request = new CommRequest();
        request.setUid(AppApplication.get().getUid());
        request.setImei(mImei);
        showWaitDialog();
        OkHttpUtils.postString().url("http://203.0.113.10:8080/watchApp/wearChange").content(GsonUtils.toJsonStr(request)).build()
                .execute(new ResponseCallBack<ParaListResponse>(new JsonResponseCallback()) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissWaitDialog();
                        WatchListActivity.this.Toast(getString(R.string.toast_0));
                    }

                    @Override
                    public void onResponse(ParaListResponse response, int id) {
                        dismissWaitDialog();
                        if (response.getStatus().equals("0")) {
                            AppApplication.get().saveImei(mImei);
                            finish();
                        } else
                            Toast(response.getMsg());
                    }
                });
    }

}
