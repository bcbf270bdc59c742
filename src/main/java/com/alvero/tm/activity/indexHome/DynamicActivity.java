/*
 * Lists records for the current uid and identifier in a swipe-capable RecyclerView. onCreate binds
 * the views, installs MasonryAdapter with a vertical LinearLayoutManager, and calls queryBill
 * once. queryBill posts a query and, on success, replaces billQueryList and tells the adapter to
 * redraw. The adapter reads billQueryList directly from the enclosing activity, so that field is
 * the state shared between the network callback and the list. Until a response arrives the field
 * is null and the list shows no rows.
 */
package com.alvero.tm.activity.indexHome;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvero.tm.R;
import com.alvero.tm.bean.BillQuery;
import com.alvero.tm.control.AppApplication;
import com.alvero.tm.extendAct.MsgActivity;
import com.alvero.tm.request.ConfigRequest;
import com.alvero.tm.response.FlowResponse;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuAdapter;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.List;

import okhttp3.Call;

import xufeng.android.generalframework.okhttp.OkHttpUtils;
import xufeng.android.generalframework.okhttp.callback.JsonResponseCallback;
import xufeng.android.generalframework.okhttp.callback.ResponseCallBack;
import xufeng.android.generalframework.utils.GsonUtils;

public class DynamicActivity extends MsgActivity {

    /**
     * Null until the first successful query with a non-null list. It is then replaced wholesale
     * rather than appended to, and the adapter reads it on every count and bind.
     */
    private List<BillQuery> billQueryList ;
    //控件
    private TextView textLeft;
    private TextView textRight;
    private TextView textCenter;

    private RelativeLayout relateAudio;
    private SwipeMenuRecyclerView recycleView;

    private MasonryAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic);
        textLeft = (TextView) findViewById(R.id.textLeft);
        textRight = (TextView) findViewById(R.id.textRight);
        textCenter = (TextView) findViewById(R.id.textCenter);

        relateAudio = (RelativeLayout) findViewById(R.id.relate_audio);
        recycleView = (SwipeMenuRecyclerView) findViewById(R.id.recycleView);

        textLeft.setOnClickListener(this);
        textCenter.setText(getString(R.string.str_dynamic_title));
        // The adapter is attached before the query starts, so notifyDataSetChanged in the callback
        // always has an adapter to refresh.
        adapter = new MasonryAdapter();
        recycleView.setAdapter(adapter);
        recycleView.setLayoutManager(new LinearLayoutManager(this));

        queryBill();
    }


    /**
     * Sends fl "CZRZ", num "10" and pg "0" as fixed strings. Each call therefore repeats the same
     * request, and its result replaces the list rather than extending it.
     */
    public void queryBill() {
        ConfigRequest request = new ConfigRequest();
        request.setImei(AppApplication.get().getImie());
        request.setUid(AppApplication.get().getUid());
        request.setFl("CZRZ");
        request.setNum("10");
        request.setPg("0");
        showWaitDialog();
        OkHttpUtils.postString().url("http://203.0.113.10:8080/watchApp/billQuery").content(GsonUtils.toJsonStr(request))
                .build().execute(new ResponseCallBack<FlowResponse>(new JsonResponseCallback()) {
            @Override
            public void onError(Call call, Exception e, int id) {
                dismissWaitDialog();
                Toast(getString(R.string.toast_0));
            }

            @Override
            public void onResponse(FlowResponse response, int id) {
                dismissWaitDialog();
                if(response.getStatus().equals("0")){
                    // A success response carrying a null list keeps any earlier data and leaves
                    // the display unchanged.
                    if(response.getBillQueryList()!=null){
                        billQueryList = response.getBillQueryList();
                        adapter.notifyDataSetChanged();
                    }
                }else{
                    Toast(response.getMsg());
                }
            }
        });
    }


    public class MasonryAdapter extends SwipeMenuAdapter<MasonryAdapter.MasonryView> {

        /**
         * Inflates item_dynamic with attachToRoot false, so layout params come from the parent
         * while the RecyclerView adds the row itself. onCompatCreateViewHolder then wraps the
         * content view the swipe adapter passes back.
         */
        @Override
        public View onCreateContentView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(DynamicActivity.this).inflate(R.layout.item_dynamic,parent,false);
        }

        @Override
        public MasonryView onCompatCreateViewHolder(View realContentView, int viewType) {
            return new MasonryView(realContentView);
        }

        @Override
        public void onBindViewHolder(MasonryView masonryView, int position) {
            // position stays in range because getItemCount reports the size of this same list.
            BillQuery billQuery = billQueryList.get(position);
            masonryView.textContent.setText(billQuery.getContent());
            masonryView.textTime.setText(billQuery.getMsgdate());
        }

        @Override
        public int getItemCount() {
            // Reports zero while billQueryList is null, so onBindViewHolder is not reached before
            // the first successful response.
            return billQueryList!=null?billQueryList.size():0;
        }

        /**
         * Looks up the row's views once per inflated row, so binding only has to set the content
         * and time text.
         */
        public class MasonryView extends RecyclerView.ViewHolder {

            private RelativeLayout relateItem;
            private TextView textContent;
            private TextView textTime;
            public MasonryView(View itemView) {
                super(itemView);
                relateItem = (RelativeLayout) itemView.findViewById(R.id.relate_item);
                textContent = (TextView) itemView.findViewById(R.id.text_content);
                textTime = (TextView) itemView.findViewById(R.id.text_time);
            }
        }
    }

    /**
     * Only the back text is registered as a click target, and clicking it finishes the activity.
     */
    @Override
    public void widgeClick(View view) {
        switch (view.getId()){
            case R.id.textLeft:
                finish();
                break;
        }
    }
}
