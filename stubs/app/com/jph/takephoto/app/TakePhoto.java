// Stand-in for TakePhoto's com.jph.takephoto.app.TakePhoto: take a photo with the system camera or pick one from the
// gallery; the Activity passes its onActivityResult on, and the result reaches TakeResultListener.
package com.jph.takephoto.app;

import android.content.Intent;
import android.net.Uri;

import com.jph.takephoto.model.TResult;

public interface TakePhoto {

    void onPickFromGallery();

    /** Takes a photo with the camera app, saved to outPutUri. */
    void onPickFromCapture(Uri outPutUri);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    interface TakeResultListener {
        void takeSuccess(TResult result);

        void takeFail(TResult result, String msg);

        void takeCancel();
    }
}
