/*
 * Loads the contacts list from the server and shows it in a swipeable list where each row has a
 * right-side delete button. It also opens MailEditActivity to add a contact or edit the current
 * user's own entry. contactList is the one backing list: getMailList replaces its contents,
 * deleteMail removes one entry once the server confirms, and MasonryAdapter reads it for both
 * count and binding. Each of those changes is paired with an adapter notify call. Returning from
 * the editor with result code 1003 reloads the list, and both network calls show a wait dialog
 * that is dismissed in both the error and the response callback.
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
import com.alvero.tm.bean.ContactList;
import com.alvero.tm.control.AppApplication;
import com.alvero.tm.extendAct.MsgActivity;
import com.alvero.tm.request.CommRequest;
import com.alvero.tm.request.SaveMailRequest;
import com.alvero.tm.response.GetMailResponse;
import com.alvero.tm.utils.CommomUtils;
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

public class MaillistActivity extends MsgActivity {
    private TextView textLeft, textRight, textCenter, textMail;
    private Button btnCofm;
    private MasonryAdapter adapter;
    /**
     * Backing data shared by the adapter and the swipe-delete handler; indexes here are adapter
     * positions, so it must only change together with a matching adapter notify call.
     */
    private List<ContactList> contactList = new ArrayList<>();
    private SwipeMenuRecyclerView recycleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maillist);
        textLeft = (TextView) findViewById(R.id.textLeft);
        textRight = (TextView) findViewById(R.id.textRight);
        textCenter = (TextView) findViewById(R.id.textCenter);
        recycleView = (SwipeMenuRecyclerView) findViewById(R.id.recycleView);
        textMail = (TextView) findViewById(R.id.text_mail);
        btnCofm = (Button) findViewById(R.id.btn_cofm);

        textLeft.setOnClickListener(this);
        btnCofm.setOnClickListener(this);
        textCenter.setText(getString(R.string.str_manage_grid_contacts_text));

        adapter = new MasonryAdapter();
        recycleView.setAdapter(adapter);
        recycleView.setLayoutManager(new LinearLayoutManager(this));
        // Every row, whatever its view type, gets exactly one right-side item, so the click
        // listener below never needs to look at menuPosition.
        SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
            public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(MaillistActivity.this).setBackgroundDrawable(R.drawable.warn_red).setText(getString(R.string.friends_delete))
                        .setTextColor(Color.WHITE).setWidth((int) getResources().getDimension(R.dimen.x70)).setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                rightMenu.addMenuItem(deleteItem);
            }
        };
        recycleView.setSwipeMenuCreator(swipeMenuCreator);
        recycleView.setSwipeMenuItemClickListener(new OnSwipeMenuItemClickListener() {
            /**
             * Item的菜单被点击的时候调用。
             *
             * @param closeable       closeable. 用来关闭菜单。
             * @param adapterPosition adapterPosition. 点击的Item的位置。
             * @param menuPosition    menuPosition. 点击的菜单的位置，和创建的时候一致。
             * @param direction       如果是左侧菜单，值是：SwipeRecyclerView#LEFT_DIRECTION，如果是右侧菜单，值是：SwipeRecyclerView#RIGHT_DIRECTION.
             */
            @Override
            public void onItemClick(Closeable closeable, int adapterPosition, int menuPosition, int direction) {

                // Rows whose islock is "1" cannot be deleted and only get a toast; any other value
                // goes on to the server delete.
                final ContactList contact = contactList.get(adapterPosition);
                if (contact.getIslock().equals("1") == true) {
                    Toast(getString(R.string.maillist_text1));
                } else {
                    deleteMail(adapterPosition, closeable);
                }

            }
        });
        // First load on creation; until it succeeds, text_mail keeps whatever visibility the
        // layout gives it.
        getMailList();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked, not the request code; any other result, such as a
        // cancelled editor, leaves the current list untouched.
        if (resultCode == 1003){
            getMailList();
        }
    }

    @Override
    public void widgeClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cofm:
                // A new contact goes to the editor as a ContactList with fnid "0" and empty name
                // and mobile, through the same method the row click uses for editing.
                ContactList item = new ContactList();
                item.setFnid("0");
                item.setGxname("");
                item.setMobile("");
                toNextActivity(item);
                break;
            case R.id.textLeft:
                finish();
                break;
        }
    }

    /**
     * Posts the imei and uid as JSON. On status "0" the whole list is replaced with clear then
     * addAll, and notifyDataSetChanged is used because any row may differ. text_mail is shown only
     * for an empty result: 0 contacts makes it visible, and 3 contacts hides it. A non-zero status
     * shows the server's msg and a transport error shows a generic toast; in both cases the old
     * list stays.
     */
    private void getMailList() {
        CommRequest request = new CommRequest();
        request.setImei(AppApplication.get().getImie());
        request.setUid(AppApplication.get().getUid());
        showWaitDialog();
        OkHttpUtils.postString().url("http://203.0.113.10:8080/watchApp/fnInfo").content(GsonUtils.toJsonStr(request)).build().execute(new ResponseCallBack<GetMailResponse>(new JsonResponseCallback()) {
            @Override
            public void onError(Call call, Exception e, int id) {
                dismissWaitDialog();
                Toast(getString(R.string.toast_0));
            }

            @Override
            public void onResponse(GetMailResponse response, int id) {
                dismissWaitDialog();
                if (response.getStatus().equals("0")) {
                    contactList.clear();
                    contactList.addAll(response.getContactList());
                    adapter.notifyDataSetChanged();
                    if (contactList.size() > 0){
                        textMail.setVisibility(View.GONE);
                    }else{
                        textMail.setVisibility(View.VISIBLE);
                    }
                } else {
                    Toast(response.getMsg());
                }
            }
        });
    }

    /**
     * Sends the fnid of the swiped row to the delete call. Only after status "0" is that position
     * removed locally, with notifyItemRemoved so just that row animates out, and then the swipe
     * menu is closed. On any failure the row and its open menu stay as they were.
     */
    private void deleteMail(final int adapterPosition, final Closeable closeable) {
        SaveMailRequest request = new SaveMailRequest();
        request.setImei(AppApplication.get().getImie());
        request.setUid(AppApplication.get().getUid());
        request.setFnid(contactList.get(adapterPosition).getFnid());
        showWaitDialog();
        OkHttpUtils.postString().url("http://203.0.113.10:8080/watchApp/fnDelOne").content(GsonUtils.toJsonStr(request)).build().execute(new ResponseCallBack<GetMailResponse>(new JsonResponseCallback()) {
            @Override
            public void onError(Call call, Exception e, int id) {
                dismissWaitDialog();
                Toast(getString(R.string.toast_0));
            }

            @Override
            public void onResponse(GetMailResponse response, int id) {
                dismissWaitDialog();
                if (response.getStatus().equals("0")) {
                    contactList.remove(adapterPosition);
                    adapter.notifyItemRemoved(adapterPosition);
                    closeable.smoothCloseMenu();// 关闭被点击的菜单。
                } else {
                    Toast(response.getMsg());
                }
            }
        });
    }

    /**
     * Adapter over contactList. The library asks for the row content in onCreateContentView and
     * then passes that content view back to onCompatCreateViewHolder to build the holder.
     */
    public class MasonryAdapter extends SwipeMenuAdapter<MasonryAdapter.MasonryView> {

        @Override
        public View onCreateContentView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(MaillistActivity.this).inflate(R.layout.item_maillist, parent, false);
        }

        @Override
        public MasonryView onCompatCreateViewHolder(View realContentView, int viewType) {
            return new MasonryView(realContentView);
        }

        @Override
        public void onBindViewHolder(MasonryView holder, int position) {
            // Holders are recycled, so every branch sets the name text and the text_mg visibility
            // explicitly. Locked rows first get the plain name, then the suffix string if the
            // contact's userid is the current uid, and text_mg is visible only when isadmin is
            // "1". Unlocked rows get the name joined with another string through
            // CommomUtils.setTextColor in the given colour, with text_mg hidden.
            final ContactList contact = contactList.get(position);
            holder.textName.setText(contact.getGxname());
            if (contact.getIslock().equals("1") == true){
                if (contact.getUserid().equals(AppApplication.get().getUid())){
                    holder.textName.setText(contact.getGxname() + getString(R.string.maillist_text2));
                }
                if (contact.getIsadmin().equals("1")){
                    holder.textMg.setVisibility(View.VISIBLE);
                }else{
                    holder.textMg.setVisibility(View.INVISIBLE);
                }
            }else{
                holder.textName.setText(CommomUtils.setTextColor(contact.getGxname(), getString(R.string.maillist_text3), "#EE0000"));
                holder.textMg.setVisibility(View.INVISIBLE);
            }
            holder.circleImg.setImageResource(CommomUtils.getImgTx(contact.getIcon()));
            holder.textPhone.setText(contact.getMobile());
            // The listener is set again on each bind so it holds this position's contact rather
            // than one from a recycled holder; only the current user's own entry opens the editor.
            holder.relateItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (contact.getUserid().equals(AppApplication.get().getUid())){
                        toNextActivity(contact);
                    }else{
                        Toast(getString(R.string.maillist_text4));
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // The count comes straight from contactList, so onBindViewHolder is only asked for
            // indexes that exist in it.
            return contactList.size();
        }

        public class MasonryView extends RecyclerView.ViewHolder {
            private RelativeLayout relateItem;
            private CircleImageView circleImg;
            private TextView textName, textPhone, textMg;

            public MasonryView(View itemView) {
                super(itemView);
                relateItem = (RelativeLayout) itemView.findViewById(R.id.relate_item);
                circleImg = (CircleImageView) itemView.findViewById(R.id.circleImg);
                textName = (TextView) itemView.findViewById(R.id.text_name);
                textPhone = (TextView) itemView.findViewById(R.id.text_phone);
                textMg = (TextView) itemView.findViewById(R.id.text_mg);
            }
        }
    }

    /**
     * Sends the contact as the "mailItem" extra and starts MailEditActivity with request code 1;
     * onActivityResult decides on the result code alone.
     */
    private void toNextActivity(ContactList item){
        Intent intent = new Intent();
        intent.putExtra("mailItem", item);
        intent.setClass(MaillistActivity.this, MailEditActivity.class);
        startActivityForResult(intent, 1);
    }

}
