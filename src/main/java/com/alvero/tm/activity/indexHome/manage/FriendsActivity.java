/*
 * Shows the watch's friends in a swipeable list, loads them from the server and lets the user
 * delete an entry by swiping it or open the add screen. queryFriends posts the current imei and
 * uid, replaces the contents of the shared paras list and refreshes the adapter. MasonryAdapter
 * reads paras directly, so every change to the list is followed by a notify call. The list is
 * reloaded on create, on every resume, and whenever the inherited message broadcast reports a
 * friend change. deleteFriend captures the swiped friend's imei, sends it, and on success removes
 * the matching row by searching for that imei.
 */
package com.alvero.tm.activity.indexHome.manage;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvero.tm.R;
import com.alvero.tm.control.AppApplication;
import com.alvero.tm.extendAct.MsgActivity;
import com.alvero.tm.interfaces.setFriendListener;
import com.alvero.tm.request.ConfigRequest;
import com.alvero.tm.response.FriendsResponse;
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

public class FriendsActivity extends MsgActivity {

    /**
     * Backing list shared by the adapter and both network callbacks; it is changed in place with
     * clear, addAll and remove, so the adapter always sees the same list object.
     */
    List<FriendsResponse.FriendPara> paras = new ArrayList<>();
    private TextView textLeft, textRight, textCenter;
    private RelativeLayout relateAudio;
    private SwipeMenuRecyclerView recycleView;
    private TextView textImg;
    private Button btnCofm, btnCofm1;
    private MasonryAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friends);
        textLeft = (TextView) findViewById(R.id.textLeft);
        textRight = (TextView) findViewById(R.id.textRight);
        textCenter = (TextView) findViewById(R.id.textCenter);
        relateAudio = (RelativeLayout) findViewById(R.id.relate_audio);
        recycleView = (SwipeMenuRecyclerView) findViewById(R.id.recycleView);
        textImg = (TextView) findViewById(R.id.text_img);
        btnCofm = (Button) findViewById(R.id.btn_cofm);
        btnCofm1 = (Button) findViewById(R.id.btn_cofm1);
        textLeft.setOnClickListener(this);
        btnCofm.setOnClickListener(this);
        btnCofm1.setOnClickListener(this);
        textCenter.setText(getString(R.string.friends_title));
        adapter = new MasonryAdapter();
        recycleView.setAdapter(adapter);
        recycleView.setLayoutManager(new LinearLayoutManager(this));
        // Every row gets the same single right-side menu item, a red delete button with width from
        // dimension x70 and full row height; viewType is ignored.
        SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
            @Override
            public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(FriendsActivity.this)
                        .setBackgroundDrawable(R.drawable.warn_red)
                        .setText(getString(R.string.friends_delete))
                        .setTextColor(Color.WHITE)
                        .setWidth((int) getResources().getDimension(R.dimen.x70))
                        .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                rightMenu.addMenuItem(deleteItem);
            }
        };
        recycleView.setSwipeMenuCreator(swipeMenuCreator);
        // The menu has only one item, so menuPosition and direction are not checked and any tap on
        // it deletes the row at adapterPosition.
        recycleView.setSwipeMenuItemClickListener(new OnSwipeMenuItemClickListener() {
            @Override
            public void onItemClick(Closeable closeable, int adapterPosition, int menuPosition, int direction) {
                deleteFriend(adapterPosition);
            }
        });
        // Refetches when the inherited appMsgBroadcast reports a friend change, so the list stays
        // current while this screen is open.
        appMsgBroadcast.setFriendListener(new setFriendListener() {
            @Override
            public void OnFriendLietener() {
                queryFriends();
            }
        });
        // onResume runs right after onCreate and also calls queryFriends, so the first display
        // sends this request and then a second one.
        queryFriends();
    }

    @Override
    public void widgeClick(View view) {
        // Both buttons open the add screen with request code 1; queryFriends shows only one of
        // them at a time, depending on the last result status.
        switch (view.getId()) {
            case R.id.btn_cofm:
            case R.id.btn_cofm1:
                Intent intent = new Intent(this, FriendAddActivity.class);
                startActivityForResult(intent, 1);
                break;
            case R.id.textLeft:
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, including coming back from FriendAddActivity, which
        // is how an added friend appears in the list.
        queryFriends();
    }

    private void queryFriends() {
        ConfigRequest request = new ConfigRequest();
        request.setImei(AppApplication.get().getImie());
        request.setUid(AppApplication.get().getUid());
        request.setFl("0");
        // The wait dialog is dismissed in both callbacks, so every request path closes it.
        showWaitDialog();
        OkHttpUtils
                .postString()
                .url("http://203.0.113.10:8080/watchApp/friendquery")
                .content(GsonUtils.toJsonStr(request))
                .build()
                .execute(new ResponseCallBack<FriendsResponse>(new JsonResponseCallback()) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissWaitDialog();
                        Toast(getString(R.string.toast_0));
                    }

                    @Override
                    public void onResponse(FriendsResponse response, int id) {
                        dismissWaitDialog();
                        // Status "0" hides textImg and btnCofm, shows btnCofm1 and replaces all
                        // rows; any other status, such as "1", shows textImg and btnCofm and
                        // leaves zero rows.
                        if (response.getStatus().equals("0")) {
                            textImg.setVisibility(View.GONE);
                            btnCofm.setVisibility(View.GONE);
                            btnCofm1.setVisibility(View.VISIBLE);
                            paras.clear();
                            // getPara must not be null here, because addAll rejects a null
                            // collection.
                            paras.addAll(response.getPara());
                            adapter.notifyDataSetChanged();
                        } else {
                            textImg.setVisibility(View.VISIBLE);
                            btnCofm.setVisibility(View.VISIBLE);
                            btnCofm1.setVisibility(View.GONE);
                            paras.clear();
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    /**
     * postion is the adapter position at swipe time and must still be a valid index into paras
     * when this runs.
     */
    private void deleteFriend(final int postion) {
        String uid = AppApplication.get().getUid();
        String imei = AppApplication.get().getImie();
        // The imei is captured now because queryFriends can reload paras before the response
        // arrives and shift positions, so the response handler matches by imei instead of reusing
        // postion.
        final String himei = paras.get(postion).getImeifri();
        // With imei A, uid B and himei C the body is {"imei": "A","uid": "B", "himei": "C"}; the
        // values are inserted as they are, without escaping.
        String json = "{" +
                "\"imei\": " + "\"" + imei + "\"," +
                "\"uid\": " + "\"" + uid + "\"," +
                " \"himei\": " + "\"" + himei + "\"" +
                "}";
        showWaitDialog();
        OkHttpUtils
                .postString()
                .url("http://203.0.113.10:8080/watchApp/friendsdelete")
                .content(json)
                .build()
                .execute(new ResponseCallBack<FriendsResponse>(new JsonResponseCallback()) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissWaitDialog();
                        Toast(getString(R.string.toast_0));
                    }

                    @Override
                    public void onResponse(FriendsResponse response, int id) {
                        dismissWaitDialog();
                        if (response.getStatus().equals("0")) {
                            // Only the first row with that imei is removed, and notifyItemRemoved
                            // animates just that row; if the list was reloaded and the friend is
                            // gone, nothing changes.
                            for (int i = 0; i < paras.size(); i++) {
                                if (paras.get(i).getImeifri().equals(himei)) {
                                    paras.remove(i);
                                    adapter.notifyItemRemoved(i);
                                    break;
                                }
                            }
                        } else {
                            // On failure the server message is shown and the list is left
                            // unchanged.
                            Toast(response.getMsg());
                        }
                    }
                });
    }

    /**
     * The row view is inflated in onCreateContentView; the swipe library wraps it with the menu
     * and then passes the inner content view to onCompatCreateViewHolder.
     */
    public class MasonryAdapter extends SwipeMenuAdapter<MasonryAdapter.MasonryView> {
        @Override
        public View onCreateContentView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(FriendsActivity.this).inflate(R.layout.item_friend, parent, false);
        }

        @Override
        public MasonryView onCompatCreateViewHolder(View realContentView, int viewType) {
            return new MasonryView(realContentView);
        }

        @Override
        public void onBindViewHolder(MasonryView masonryView, int position) {
            FriendsResponse.FriendPara friendPara = paras.get(position);
            // The avatar is loaded from picid, with the defalutavatar mipmap used as the
            // placeholder.
            GlideLoadUtils.getInstance().glideLoad(FriendsActivity.this, friendPara.getPicid(), masonryView.circleImg, R.mipmap.defalutavatar);
            masonryView.textName.setText(friendPara.getWatchname());
            masonryView.textPhone.setText(friendPara.getMobile());
        }

        @Override
        public int getItemCount() {
            // Returns 0 when paras is null, so the list shows no rows instead of failing.
            return paras != null ? paras.size() : 0;
        }

        /**
         * Caches the row's views once so onBindViewHolder does not repeat the findViewById
         * lookups.
         */
        public class MasonryView extends RecyclerView.ViewHolder {
            private RelativeLayout relateItem;
            private CircleImageView circleImg;
            private TextView textName, textPhone;


            public MasonryView(View itemView) {
                super(itemView);
                relateItem = (RelativeLayout) itemView.findViewById(R.id.relate_item);
                circleImg = (CircleImageView) itemView.findViewById(R.id.circleImg);
                textName = (TextView) itemView.findViewById(R.id.text_name);
                textPhone = (TextView) itemView.findViewById(R.id.text_phone);
            }
        }
    }
}
