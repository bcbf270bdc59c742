/*
 * Serializable holder for one socket message: optional voice bytes plus JSON text, which setJson
 * parses with Gson into the PackJbean read by the notification code.
 */
package com.alvero.tm.appMsg.socketMsg;

import com.google.gson.Gson;
import com.alvero.tm.bean.PackJbean;

import java.io.Serializable;

public class Packet implements Serializable {
    private byte[] voice;
    private String json;

    private PackJbean packJbean;

    public byte[] getVoice() {
        return voice;
    }

    public PackJbean getPackJbean() {
        return packJbean;
    }

    public void setVoice(byte[] voice) {
        this.voice = voice;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        // A null argument leaves the previous JSON and PackJbean as they were; until a non-null
        // call, getPackJbean returns null.
        if (json != null) {
            this.json = json;
            Gson gson = new Gson();
            packJbean = gson.fromJson(json, PackJbean.class);
        }
    }
}
