/*
 * Lets the user pick a relationship label for a watch, either from a fixed list of thirteen rows
 * or as a custom name typed on GxDefineActivity. The arrays names, picId and ids are parallel: the
 * row position indexes all three. When the launching Intent carried both "tuid" and "uwid", a pick
 * is sent to the server through agreeBind and the screen closes once the server returns status
 * 5200. Otherwise the pick goes back to the caller as result code 1001 with "picid" and "picName"
 * extras.
 */
package com.alvero.tm.activity;

import android.content.Intent;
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
import com.alvero.tm.bean.AgreePara;
import com.alvero.tm.control.AppApplication;
import com.alvero.tm.extendAct.MsgActivity;
import com.alvero.tm.request.AgreeBindRequest;
import com.alvero.tm.response.ComResponse;

import okhttp3.Call;

import xufeng.android.generalframework.okhttp.OkHttpUtils;
import xufeng.android.generalframework.okhttp.callback.JsonResponseCallback;
import xufeng.android.generalframework.okhttp.callback.ResponseCallBack;
import xufeng.android.generalframework.utils.GsonUtils;
import xufeng.android.generalframework.utils.HLog;

public class GxnameActivity extends MsgActivity {

    private RecyclerView recycleView;

    private TextView textLeft,textRight,textCenter;

    /**
     * Filled in onCreate rather than here, because getString needs the Activity's Context, which
     * is not attached yet while fields are initialized; index 12 is the custom-name row.
     */
    private String[] names = new String[13];

    /**
     * Icon per row, at the same index as names and ids; some drawables are reused, for example
     * rows 2 and 4 share one icon.
     */
    private int[] picId = {R.mipmap.ic_relations_dad,R.mipmap.ic_relations_mum,
            R.mipmap.ic_relations_grandpa,R.mipmap.ic_relations_grandma,
            R.mipmap.ic_relations_grandpa,R.mipmap.ic_relations_grandma,
            R.mipmap.ic_relations_uncle,R.mipmap.ic_relations_auntie,
            R.mipmap.ic_relations_auntie,R.mipmap.ic_relations_uncle,R.mipmap.ic_relations_brother,
            R.mipmap.ic_relations_sister,R.mipmap.ic_relations_default};

    /**
     * Sent to the server or the caller as the picture id; the last entry, "pic_qt", marks the
     * custom-name row and is matched in onBindViewHolder.
     */
    private String[] ids = {"pic_bb","pic_mm","pic_yy","pic_nn","pic_wg","pic_wp",
            "pic_ss","pic_ay","pic_gg","pic_jj","pic_boy",
            "pic_girl","pic_qt"};

    /**
     * Both stay null when the Intent has no extras, and both must be non-null for a pick to go to
     * the server instead of back to the caller.
     */
    private String tuid,uwid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gxname);
        names[0] = getString(R.string.gx_name_baba);
        names[1] = getString(R.string.gx_name_mama) ;
        names[2] = getString(R.string.gx_name_yeye) ;
        names[3] = getString(R.string.gx_name_nainai) ;
        names[4] = getString(R.string.gx_name_waigong) ;
        names[5] = getString(R.string.gx_name_waipo) ;
        names[6] = getString(R.string.gx_name_shushu) ;
        names[7] = getString(R.string.gx_name_ayi) ;
        names[8] = getString(R.string.gx_name_gugu) ;
        names[9] = getString(R.string.gx_name_jiujiu) ;
        names[10] = getString(R.string.gx_name_gege) ;
        names[11] = getString(R.string.gx_name_jiejie) ;
        names[12] = getString(R.string.gx_name_define) ;
        textLeft = (TextView) findViewById(R.id.textLeft);
        textRight=(TextView) findViewById(R.id.textRight);
        recycleView = (RecyclerView) findViewById(R.id.recycleView);
        textCenter=(TextView)findViewById(R.id.textCenter);
        textCenter.setText(getString(R.string.str_set_gx));
        textLeft.setOnClickListener(this);
        recycleView.setLayoutManager(new LinearLayoutManager(this));
        recycleView.setAdapter(new MasonryAdapter());

        if (getIntent().getExtras()!=null){
            tuid = getIntent().getExtras().getString("tuid");
            uwid = getIntent().getExtras().getString("uwid");
            HLog.d("TAG",tuid+"//"+uwid);
        }
    }

    @Override
    public void widgeClick(View v) {
        switch (v.getId()){
            case R.id.textLeft:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

       // Only the result code is checked, not the request code; a 1002 result carries the typed
       // name under "picName" and is always paired with the custom id "pic_qt", then follows the
       // same bind-or-return choice as a list tap.
       if (resultCode==1002){
           String gxname = data.getExtras().getString("picName");
           if (tuid!=null&&uwid!=null){
               agreeBind(gxname,"pic_qt");
           }else {
               Intent intent = new Intent();
               intent.putExtra("picid","pic_qt");
               intent.putExtra("picName",gxname);
               setResult(1001,intent);
               finish();
           }
       }



    }

    /**
     * Shows one row per entry in names (13 rows); each row reads its icon, label and id at the
     * same position, so the three arrays must keep equal length and order.
     */
    public class MasonryAdapter extends RecyclerView.Adapter<MasonryAdapter.MasonryView> {


        @Override
        public MasonryView onCreateViewHolder(ViewGroup parent, int viewType) {

            return new MasonryView(LayoutInflater.from(GxnameActivity.this).inflate(R.layout.item_gxname, null));

        }



        @Override
        public void onBindViewHolder(final MasonryView holder, final int position) {
            holder.imgPic.setImageResource(picId[position]);
            holder.textName.setText(names[position]);
            holder.relateView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The custom row does not finish the pick here; it starts GxDefineActivity
                    // with request code 1 and the choice completes in onActivityResult.
                    if (ids[position].equals("pic_qt")){
                        Intent intent = new Intent(GxnameActivity.this,GxDefineActivity.class);
                        startActivityForResult(intent,1);
                    }else {
                        if (tuid!=null&&uwid!=null){
                            agreeBind(names[position],ids[position]);
                        }else {
                            // Result code 1001 with the row's id and label, e.g. tapping row 0
                            // returns picid "pic_bb" and the first label, then closes the screen.
                            Intent intent = new Intent();
                            intent.putExtra("picid",ids[position]);
                            intent.putExtra("picName",names[position]);
                            setResult(1001,intent);
                            finish();
                        }
                    }


                }
            });
        }

        @Override
        public int getItemCount() {

            return names.length;
        }


        public class MasonryView extends RecyclerView.ViewHolder {
            private TextView textName;

            private ImageView imgPic;

            private RelativeLayout relateView;

            public MasonryView(View itemView) {
                super(itemView);
                relateView=(RelativeLayout) itemView.findViewById(R.id.relate_view);
                imgPic = (ImageView) itemView.findViewById(R.id.imgPic);
                textName = (TextView) itemView.findViewById(R.id.textName);
            }
        }
    }


    /**
     * Builds the binding request from the chosen label and picture id, the tuid and uwid given to
     * this screen, and the app's stored uid, watch wear name and IMEI, then posts it as JSON. The
     * wait dialog shown before the call is dismissed in both callbacks. Status "5200" closes the
     * screen without setting a result; any other status shows the server's message, and a
     * transport failure shows a generic toast.
     */
    private void agreeBind(String gxname,String picId){
        AgreeBindRequest request = new AgreeBindRequest();
        request.setZtid("1");
        request.setGxname(gxname);
        request.setUwid(uwid);
        request.setUid(AppApplication.get().getUid());
        request.setPicid(picId);
        AgreePara para = new AgreePara();
        para.setWatchname(AppApplication.get().getWatch().getWearName());
        para.setImei(AppApplication.get().getImie());
        para.setTuid(tuid);
        request.setPara(para);
        showWaitDialog();
        OkHttpUtils.postString()
                .url("http://203.0.113.10:8080/watchApp/bindingGl")
                .content(GsonUtils.toJsonStr(request))
                .build()
                .execute(new ResponseCallBack<ComResponse>(new JsonResponseCallback()){

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissWaitDialog();
                        Toast(getString(R.string.toast_0));
                    }

                    @Override
                    public void onResponse(ComResponse response, int id) {
                        dismissWaitDialog();
                        // Success closes this screen only; the caller receives no result data on
                        // this path.
                        if (response.getStatus().equals("5200")){
                            finish();
                        }else {
                            Toast(response.getMsg());
                        }
                    }
                });
    }


}
