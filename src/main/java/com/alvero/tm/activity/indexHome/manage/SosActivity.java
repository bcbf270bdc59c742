/*
 * Shows the watch's SOS contacts in a list the user can reorder by long-press dragging, then sends
 * the new order back. onCreate sets up the adapter and the drag listeners and fetches the contacts
 * into sosQueryList. The adapter reads that list, the move listener reorders it, and saveSosList
 * turns it into ranked entries. Saving happens on the left title button, which also finishes, or
 * on the back key.
 */
package com.alvero.tm.activity.indexHome.manage;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvero.tm.R;
import com.alvero.tm.bean.SosQuery;
import com.alvero.tm.control.AppApplication;
import com.alvero.tm.extendAct.MsgActivity;
import com.alvero.tm.request.CommRequest;
import com.alvero.tm.request.SosSaveRequest;
import com.alvero.tm.response.SosListResponse;
import com.alvero.tm.utils.CommomUtils;
import com.alvero.tm.views.CircleImageView;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuAdapter;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.yanzhenjie.recyclerview.swipe.touch.OnItemMoveListener;
import com.yanzhenjie.recyclerview.swipe.touch.OnItemStateChangedListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Call;

import xufeng.android.generalframework.okhttp.OkHttpUtils;
import xufeng.android.generalframework.okhttp.callback.JsonResponseCallback;
import xufeng.android.generalframework.okhttp.callback.ResponseCallBack;
import xufeng.android.generalframework.utils.GsonUtils;

public class SosActivity extends MsgActivity {
    private TextView textLeft,textRight,textCenter;
    private SwipeMenuRecyclerView recycleView;
    private MasonryAdapter adapter;
    private TextView textMail;
    /**
     * The single shared list: the adapter renders it, drags reorder it, and its order becomes the
     * saved ranking.
     */
    private List<SosQuery> sosQueryList =new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_soslist);
        textLeft= (TextView) findViewById(R.id.textLeft);
        textRight= (TextView) findViewById(R.id.textRight);
        textCenter= (TextView) findViewById(R.id.textCenter);
        recycleView= (SwipeMenuRecyclerView) findViewById(R.id.recycleView);
        textMail= (TextView) findViewById(R.id.text_mail);
        textLeft.setOnClickListener(this);
        textCenter.setText("SOS");
        adapter=new MasonryAdapter();
        recycleView.setAdapter(adapter);
        recycleView.setLayoutManager(new LinearLayoutManager(this));
        recycleView.setOnItemMoveListener(onItemMoveListener);
        recycleView.setOnItemStateChangedListener(stateChangedListener);
        // Long-press dragging is what triggers onItemMoveListener; without it the order cannot
        // change.
        recycleView.setLongPressDragEnabled(true);
        getSosList();
    }

    @Override
    public void widgeClick(View view) {
        switch (view.getId()) {
            case R.id.textLeft:
                // The save is asynchronous, so finish does not wait for the server reply.
                saveSosList();
                finish();
                break;
        }
    }

    private void getSosList(){
        CommRequest request =new CommRequest();
        request.setImei(AppApplication.get().getImie());
        request.setUid(AppApplication.get().getUid());
        showWaitDialog();
        OkHttpUtils.postString()
                .url("http://203.0.113.10:8080/watchApp/sosQuery")
                .content(GsonUtils.toJsonStr(request))
                .build()
                .execute(new ResponseCallBack<SosListResponse>(new JsonResponseCallback()) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissWaitDialog();
                        Toast(getString(R.string.toast_0));
                    }

                    @Override
                    public void onResponse(SosListResponse response, int id) {
                        dismissWaitDialog();
                        if(response.getStatus().equals("0")){
                           // Appends to the existing list. getSosList is only called from
                           // onCreate, so the list is empty at that point.
                           sosQueryList.addAll(response.getSosList());
                            adapter.notifyDataSetChanged();
                        }else{
                            Toast(response.getMsg());
                        }
                    }
                });
    }

    /**
     * 仅保存联系人列表的顺序
     */
    private void saveSosList(){
        SosSaveRequest request=new SosSaveRequest();
        request.setImei(AppApplication.get().getImie());
        request.setUid(AppApplication.get().getUid());
        // Each entry is "mobile,rank" with a 1-based rank taken from the list position. For
        // example, contacts with mobiles m1 and m2 produce "m1,1" and "m2,2". An empty list sends
        // an empty array.
        String[] str=new String[sosQueryList.size()];
        for(int i=0;i<sosQueryList.size();i++){

            str[i]=sosQueryList.get(i).getMobile()+","+(i+1);
        }
        request.setSoslist(str);
        OkHttpUtils.postString()
                .url("http://203.0.113.10:8080/watchApp/sosAdd")
                .content(GsonUtils.toJsonStr(request))
                .build()
                .execute(new ResponseCallBack<SosListResponse>(new JsonResponseCallback()) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast(getString(R.string.toast_0));
                    }

                    @Override
                    public void onResponse(SosListResponse response, int id) {
                        if (!response.getStatus().equals("0")) {
                            Toast(response.getMsg());
                        }
                    }
                });
    }

    OnItemMoveListener onItemMoveListener = new OnItemMoveListener() {
        @Override
        public boolean onItemMove(int fromPosition, int toPosition) {
            // Swaps the backing list in step with each move the drag reports, so data order and
            // row order stay the same. Returning true accepts the move.
            Collections.swap(sosQueryList, fromPosition, toPosition);
            adapter.notifyItemMoved(fromPosition, toPosition);
            return true;
        }

        @Override
        public void onItemDismiss(int position) {
        }
    };

    /**
     * 拖拽松手后刷新列表。
     */
    private OnItemStateChangedListener stateChangedListener = new OnItemStateChangedListener() {
        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
                // A full rebind is needed because notifyItemMoved does not rebind rows. Without
                // it, the first-three marker in onBindViewHolder would stay on the rows' old
                // positions.
                adapter.notifyDataSetChanged();
            }
        }
    };
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key saves the current order, then the default handling closes the screen.
        if(keyCode==KeyEvent.KEYCODE_BACK){
            saveSosList();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Binds rows directly from sosQueryList; getItemCount tracks that list's size.
     */
    public class MasonryAdapter extends SwipeMenuAdapter<MasonryAdapter.MasonryView> {

        @Override
        public View onCreateContentView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(SosActivity.this).inflate(R.layout.item_sos, parent, false);
        }

        @Override
        public MasonryView onCompatCreateViewHolder(View realContentView, int viewType) {
            return new MasonryView(realContentView);
        }

        @Override
        public void onBindViewHolder(MasonryView viewHolder, int position) {
            SosQuery sosQuery=sosQueryList.get(position);
            // Only the first three positions show the number badge. Other rows use INVISIBLE
            // rather than GONE, so their layout keeps the same space.
            if(position==0||position==1||position==2){
                viewHolder.textNo.setVisibility(View.VISIBLE);
            }else{
                viewHolder.textNo.setVisibility(View.INVISIBLE);
            }
            viewHolder.textName.setText(sosQuery.getGxname());
            // The contact's picid is turned into a drawable resource by CommomUtils.getImgTx.
            viewHolder.circleImg.setImageResource(CommomUtils.getImgTx(sosQuery.getPicid()));
        }
        @Override
        public int getItemCount() {
            return sosQueryList.size();
        }
        /**
         * Caches the row's child views once at creation so binding does not repeat findViewById.
         */
        public class MasonryView extends RecyclerView.ViewHolder  {
            private RelativeLayout relateItem;
            private TextView textNo;
            private CircleImageView circleImg;
            private TextView textName;
            public MasonryView(View itemView) {
                super(itemView);
                this.relateItem= (RelativeLayout) itemView.findViewById(R.id.relate_item);
                this.textNo= (TextView) itemView.findViewById(R.id.text_no);
                this.circleImg= (CircleImageView) itemView.findViewById(R.id.circleImg);
                this.textName= (TextView) itemView.findViewById(R.id.text_name);
            }

        }
    }

}
