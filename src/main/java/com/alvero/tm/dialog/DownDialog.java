/*
 * Progress dialog that downloads an APK to external storage and launches the system installer once
 * the file is complete. setDownUrl sets the title and a 0.00% message, then starts the download.
 * Progress callbacks update and show the dialog, an error shows a failure message, and success
 * hands the file to installApk. The RequestCall is kept so callers can reach it through getCall.
 */
package com.alvero.tm.dialog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import com.alvero.tm.R;

import java.io.File;

import okhttp3.Call;

import xufeng.android.generalframework.dialog.AlertDialog;
import xufeng.android.generalframework.okhttp.OkHttpUtils;
import xufeng.android.generalframework.okhttp.callback.FileCallBack;
import xufeng.android.generalframework.okhttp.request.RequestCall;
import xufeng.android.generalframework.utils.HLog;

public class DownDialog extends AlertDialog {
    public DownDialog(Context context) {
        super(context);
        this.context=context;
    }


    Context context;

    RequestCall call;

    /**
     * name becomes the file name inside the AppXq folder on external storage.
     */
    public void setDownUrl(String name,String url){
        setTitle(context.getString(R.string.down_title));
        setMsg("0.00%");
        downloadApk(name,url);

    }



    /**
     * 安装
     */
    protected void installApk(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        //Android 7.0 起需通过FileProvider提供安装包uri
        if(Build.VERSION.SDK_INT>=24){/*Build.VERSION_CODES.N*/
            //授予临时读取uri的权限
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The authority string must match the FileProvider declared for the app, or
            // getUriForFile throws.
            Uri apkUri= FileProvider.getUriForFile(context, "com.alvero.tm.fileProvider", file);
            intent.setDataAndType(apkUri,"application/vnd.android.package-archive");
        }else {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    };

    public void downloadApk(String name,String url) {
        // Without mounted external storage nothing is downloaded. Only the out-of-space message is
        // set, and the dialog is not shown from here.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String path = Environment.getExternalStorageDirectory() + "/AppXq";
            call = OkHttpUtils//
                    .get()//
                    .url(url)//
                    .build();
            call.execute(new FileCallBack(path, name) {
                @Override
                public void onError(Call call, Exception e, int id) {
                    setMsg(context.getString(R.string.down_fail));
                    show();
                }

                @Override
                public void onResponse(File response, int id) {
                    installApk(response);
                }

                @Override
                public void inProgress(float progress, long total, int id) {
                    super.inProgress(progress,total,id);
                    HLog.d("TAG",progress+"///"+total);
                    // Progress is mapped onto a 0..10000 scale for finer steps; for example,
                    // 0.4567 becomes 4567 out of 10000.
                    setProgress((int) (progress*1d*10000d),10000);
                    // show() is called on every tick, so the dialog first appears with the first
                    // progress update.
                    show();
                }

            });

        } else {
            setMsg(context.getString(R.string.down_out_memory));
        }

    }

    public RequestCall getCall() {
        return call;
    }
}
