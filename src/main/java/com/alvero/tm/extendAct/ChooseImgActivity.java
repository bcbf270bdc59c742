/*
 * Base activity for pages that let the user pick a picture by camera or gallery and then upload
 * it. The SheetDialog built in onCreate starts a TakePhoto capture or gallery pick. TakePhoto
 * reports back through takeSuccess, takeFail or takeCancel once onActivityResult forwards the
 * result. On success the compressed image is read fully into memory, Base64-encoded into an
 * ImgUpRequest with the current uid, and posted as JSON. A status of "0" hands the returned URL to
 * the subclass's UpImgResult; any other status shows the server's message.
 */
package com.alvero.tm.extendAct;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;

import com.alvero.tm.R;
import com.alvero.tm.control.AppApplication;
import com.alvero.tm.dialog.SheetDialog;
import com.alvero.tm.request.ImgUpRequest;
import com.alvero.tm.response.ImgUpResponse;
import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.app.TakePhotoImpl;
import com.jph.takephoto.model.TResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;

import xufeng.android.generalframework.okhttp.OkHttpUtils;
import xufeng.android.generalframework.okhttp.callback.JsonResponseCallback;
import xufeng.android.generalframework.okhttp.callback.ResponseCallBack;
import xufeng.android.generalframework.utils.GsonUtils;
import xufeng.android.generalframework.utils.HLog;

/**
 * 选择图片（拍照或相册），选好后上传，上传得到的地址交给子类
 */
public abstract class ChooseImgActivity extends MsgActivity implements TakePhoto.TakeResultListener {

    /**
     * Nothing here shows the sheet; subclasses open it with showMenu.
     */
    protected SheetDialog sheetDialog;
    private TakePhoto takePhoto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        takePhoto = new TakePhotoImpl(this, this);
        sheetDialog = new SheetDialog(this, new SheetDialog.OnSheetListener() {
            @Override
            public void onCamera() {
                // Prefers the external cache, and falls back to the internal cache when external
                // storage is unavailable.
                File dir = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
                // Naming each capture img_<current millis>.jpg gives it its own file, so an
                // earlier photo is not overwritten.
                File file = new File(dir, "img_" + System.currentTimeMillis() + ".jpg");
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                takePhoto.onPickFromCapture(Uri.fromFile(file));
            }

            @Override
            public void onAlbum() {
                takePhoto.onPickFromGallery();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forward, TakePhoto never sees the camera or gallery result and none of the
        // take callbacks fire.
        takePhoto.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void takeSuccess(TResult result) {
        // The compressed copy, not the original image, is what gets uploaded.
        upImg(result.getImage().getCompressPath());
    }

    @Override
    public void takeFail(TResult result, String msg) {
        Toast(msg);
    }

    /**
     * Cancelling does nothing: no toast and no upload.
     */
    @Override
    public void takeCancel() {
    }

    /**
     * 上传成功后的图片地址
     */
    protected abstract void UpImgResult(String url);

    //上传图片
    private void upImg(String path) {
        byte[] data;
        try {
            data = readFile(new File(path));
        } catch (IOException e) {
            HLog.e("TAG", "读取图片出错" + e);
            Toast(getString(R.string.choose_img_read_fail));
            return;
        }
        ImgUpRequest request = new ImgUpRequest();
        request.setUid(AppApplication.get().getUid());
        // NO_WRAP produces one line of Base64 with no inserted line breaks.
        request.setImg(Base64.encodeToString(data, Base64.NO_WRAP));
        // Both request callbacks dismiss this dialog before doing anything else.
        showWaitDialog();
        OkHttpUtils.postString()
                .url("http://203.0.113.10:8080/watchApp/imgUp")
                .content(GsonUtils.toJsonStr(request))
                .build()
                .execute(new ResponseCallBack<ImgUpResponse>(new JsonResponseCallback()) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissWaitDialog();
                        Toast(getString(R.string.toast_0));
                    }

                    @Override
                    public void onResponse(ImgUpResponse response, int id) {
                        dismissWaitDialog();
                        // Only status "0" counts as success.
                        if (response.getStatus().equals("0")) {
                            UpImgResult(response.getUrl());
                        } else {
                            Toast(response.getMsg());
                        }
                    }
                });
    }

    private byte[] readFile(File file) throws IOException {
        // Reads the whole file into memory in 8 KB chunks. The finally block closes the stream on
        // success and on error.
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
