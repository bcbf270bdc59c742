/*
 * Builds custom info windows for AMap markers. Each time a window is requested, it copies the
 * marker's position, snippet and title into fields. It then inflates a fresh layout filled from
 * the marker's title, split on "@" into name, avatar URL and type, with the snippet as the
 * address. getInfoContents returns null, so all of the window content comes from getInfoWindow.
 */
package com.alvero.tm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.bumptech.glide.Glide;
import com.alvero.tm.R;
import com.alvero.tm.views.CircleImageView;

public class InfoWinAdapter implements AMap.InfoWindowAdapter,View.OnClickListener {

    private Context mContext;

    private LatLng latLng;
    private String snippet;
    private String agentName;

    public InfoWinAdapter(Context mContext){
        this.mContext = mContext;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){

        }
    }

    @Override
    public View getInfoWindow(Marker marker) {
        initData(marker);
        return initView(marker);
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    private void initData(Marker marker) {
        // These cached fields are not read by initView, which takes everything straight from the
        // marker.
        latLng = marker.getPosition();
        snippet = marker.getSnippet();
        agentName = marker.getTitle();
    }

    private View initView(Marker marker) {
       String[] marks=marker.getTitle().split("@");// name@avatar url@type
        View view = LayoutInflater.from(mContext).inflate(R.layout.infowindow_user, null);
        TextView textName=(TextView)view.findViewById(R.id.textName);
        TextView textType=(TextView)view.findViewById(R.id.textType);
        TextView textAddress=(TextView)view.findViewById(R.id.textAddress);
        CircleImageView circleImg=(CircleImageView)view.findViewById(R.id.circleImg);
        textName.setText(marks[0]);
        // If the avatar fails to load, Glide shows the default avatar instead.
        Glide.with(mContext)
                .load(marks[1])
                .fitCenter()
                .error(R.mipmap.defalutavatar)
                .into(circleImg);
        textType.setText(marks[2]);
        textAddress.setText(marker.getSnippet());
        return view;
    }

}
