/*
 * Lists the members bound to the current watch and, for an admin, lets them be removed by swiping
 * a row. onCreate wires a SwipeMenuRecyclerView to MasonryAdapter, which reads straight from the
 * shared list lists; getFamilyInfo fills that list from the server once, and deleteFamily removes
 * one entry after the server answers with status "0". The swipe menu is attached only when the
 * stored user info has isAdmin equal to 1, so for other users the delete path is unreachable. The
 * adapter position from the swipe click serves as the list index both when the request is built
 * and when the row is removed.
 */
package com.alvero.tm.activity.indexMe;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvero.tm.R;
import com.alvero.tm.bean.UserInfo;
import com.alvero.tm.control.AppApplication;
import com.alvero.tm.extendAct.MsgActivity;
import com.alvero.tm.request.CommRequest;
import com.alvero.tm.request.DeleteFamilyRequest;
import com.alvero.tm.response.GetFamilyResponse;
import com.alvero.tm.utils.GlideLoadUtils;
import com.alvero.tm.views.CircleImageView;
import com.yanzhenjie.recyclerview.swipe.Closeable;
import com.yanzhenjie.recyclerview.swipe.OnSwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuAdapter;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import xufeng.android.generalframework.okhttp.OkHttpUtils;
import xufeng.android.generalframework.okhttp.callback.JsonResponseCallback;
import xufeng.android.generalframework.okhttp.callback.ResponseCallBack;
import xufeng.android.generalframework.utils.GsonUtils;

/**
 * 手表成员
 */

public class FamilyActivity extends MsgActivity {

    private TextView textLeft, textCenter;
    private SwipeMenuRecyclerView recycleView;

    private MasonryAdapter adapter;

    /**
     * Single source of rows: getItemCount and onBindViewHolder read it directly, so every change
     * must be followed by a matching notify call on the adapter.
     */
    private List<GetFamilyResponse.Para> lists = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family);
        textLeft = (TextView) findViewById(R.id.textLeft);
        textCenter = (TextView) findViewById(R.id.textCenter);
        recycleView = (SwipeMenuRecyclerView) findViewById(R.id.recycleView);

        textCenter.setText(getString(R.string.str_family_member));
        textLeft.setOnClickListener(this);

        adapter = new MasonryAdapter();
        recycleView.setAdapter(adapter);
        recycleView.setLayoutManager(new LinearLayoutManager(this));

        // Each row gets one right-side delete item, as wide as the x70 dimension and as tall as
        // the row.
        SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
            @Override
            public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int viewType) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(FamilyActivity.this)
                        .setBackgroundDrawable(R.drawable.warn_red)
                        .setText(getString(R.string.friends_delete))
                        .setTextColor(Color.WHITE)
                        .setWidth((int) getResources().getDimension(R.dimen.x70))
                        .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                swipeRightMenu.addMenuItem(deleteItem);
            }
        };

        final AppApplication app = AppApplication.get();
        UserInfo info = app.getUserInfo();
        if(info.getIsAdmin() == 1){//管理员才有删除成员功能
            recycleView.setSwipeMenuCreator(swipeMenuCreator);
        }
        // The listener is registered for every user but only fires when a swipe menu exists, which
        // the admin check above controls.
        recycleView.setSwipeMenuItemClickListener(new OnSwipeMenuItemClickListener() {
            @Override
            public void onItemClick(Closeable closeable, int adapterPosition, int menuPosition, int direction) {
                // adapterPosition indexes lists directly because the adapter shows one row per
                // list entry in the same order.
                GetFamilyResponse.Para para = lists.get(adapterPosition);
                // The user's own entry cannot be removed: a row whose userid equals the logged-in
                // uid gets a toast and no request is sent.
                if(para.getUserid().equals(app.getUid())){
                    Toast(getString(R.string.faimly_delete_text));
                }else {
                    deleteFamily(para.getUserid(), para.getUsername(), adapterPosition);
                }
            }
        });

        getFamilyInfo();
    }

    @Override
    public void widgeClick(View v) {
        switch (v.getId()) {
            case R.id.textLeft:
                finish();
                break;
        }
    }

    /**
     * onCreateContentView only inflates the row layout; onCompatCreateViewHolder then receives
     * that content view and builds the holder from it.
     */
    public class MasonryAdapter extends SwipeMenuAdapter<MasonryAdapter.MasonryView> {
        @Override
        public View onCreateContentView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(FamilyActivity.this).inflate(R.layout.item_family, parent, false);
        }

        @Override
        public MasonryView onCompatCreateViewHolder(View realContentView, int viewType) {
            return new MasonryView(realContentView);
        }

        @Override
        public void onBindViewHolder(MasonryView holder, int position) {
            GetFamilyResponse.Para para = lists.get(position);
            holder.textName.setText(para.getUsername());
            // The second text line shows the member's gxname, although the holder field is called
            // textPhone.
            holder.textPhone.setText(para.getGxname());
            // The icon URL is loaded asynchronously into the round image, with
            // R.mipmap.defalutavatar passed as the default image resource.
            GlideLoadUtils.getInstance().glideLoad(FamilyActivity.this, para.getIcon(), holder.circleImg, R.mipmap.defalutavatar);
        }

        @Override
        public int getItemCount() {
            return lists.size();
        }

        public class MasonryView extends RecyclerView.ViewHolder {
            private CircleImageView circleImg;
            private TextView textName, textPhone;

            public MasonryView(View itemView) {
                super(itemView);
                circleImg = (CircleImageView) itemView.findViewById(R.id.circleImg);
                textName = (TextView) itemView.findViewById(R.id.text_name);
                textPhone = (TextView) itemView.findViewById(R.id.text_phone);
            }
        }
    }

    /**
     * Sends uid and imei and, on status "0", appends the returned members; any other status shows
     * the server message and leaves the list empty.
     */
    private void getFamilyInfo(){
        CommRequest request = new CommRequest();
        request.setUid(AppApplication.get().getUid());
        request.setImei(AppApplication.get().getImie());
        showWaitDialog();
        OkHttpUtils
                .postString()
                .url("http://203.0.113.10:8080/watchApp/userlistByimei")
                .content(GsonUtils.toJsonStr(request))
                .build()
                .execute(new ResponseCallBack<GetFamilyResponse>(new JsonResponseCallback()) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissWaitDialog();
                        Toast(getString(R.string.toast_0));
                    }

                    @Override
                    public void onResponse(GetFamilyResponse response, int id) {
                        dismissWaitDialog();
                        if(response.getStatus().equals("0")){
                            // addAll appends instead of replacing; this method runs once from
                            // onCreate, so the list is still empty at this point.
                            lists.addAll(response.getPara());
                            adapter.notifyDataSetChanged();
                        }else{
                            Toast(response.getMsg());
                        }
                    }
                });
    }

    /**
     * Sends the chosen member's id as fuid and their name; index is final so the callback can
     * remove the same row the user swiped.
     */
    private void deleteFamily(String fuid, String userName, final int index){
        DeleteFamilyRequest request = new DeleteFamilyRequest();
        request.setUid(AppApplication.get().getUid());
        request.setImei(AppApplication.get().getImie());
        request.setFuid(fuid);
        request.setUsername(userName);
        showWaitDialog();
        OkHttpUtils
                .postString()
                .url("http://203.0.113.10:8080/watchApp/kickBinding")
                .content(GsonUtils.toJsonStr(request))
                .build()
                .execute(new ResponseCallBack<GetFamilyResponse>(new JsonResponseCallback()) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissWaitDialog();
                        Toast(getString(R.string.toast_0));
                    }

                    @Override
                    public void onResponse(GetFamilyResponse response, int id) {
                        dismissWaitDialog();
                        if(response.getStatus().equals("0")){
                            // Removal relies on the list being unchanged between the swipe and the
                            // reply: with rows A, B, C and index 1, B leaves the list and
                            // notifyItemRemoved(1) animates only that row away.
                            lists.remove(index);
                            adapter.notifyItemRemoved(index);
                        }else{
                            Toast(response.getMsg());
                        }
                    }
                });
    }
}
