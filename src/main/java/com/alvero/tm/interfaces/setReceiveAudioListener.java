/*
 * Callbacks for received audio and photo files as MsgFile, and for answers given as a file id and
 * type.
 */
package com.alvero.tm.interfaces;

import com.alvero.tm.bean.MsgFile;

public interface setReceiveAudioListener {
    void OnReceiveAudioListener(MsgFile msgFile);
    void OnReceiveAnsListener(String fileId,String type);
    void OnReceivePhotoListener(MsgFile msgFile);
}
