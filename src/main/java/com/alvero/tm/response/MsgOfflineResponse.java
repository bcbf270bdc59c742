/*
 * Models an offline-message reply as a chain of nested objects: the response holds status, msg and
 * cmd plus a Para, whose fullcmd holds a Fullcmd, whose aps holds an Aps with an alert string.
 * Unlike the other response classes it does not extend Response and declares its own status and
 * msg. Reaching the alert takes getPara().getFullcmd().getAps().getAlert(), and any link in that
 * chain may be null.
 */
package com.alvero.tm.response;

public class MsgOfflineResponse {
    private String status;
    private String msg;

    private String cmd;

    private Para para;
    
    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
    
    public void setMsg(String msg) {
        this.msg = msg;
    }
    
    public String getMsg() {
        return msg;
    }
    
    public void setCmd(String cmd) {
        this.cmd = cmd;
    }
    
    public String getCmd() {
        return cmd;
    }

    public void setPara(Para para) {
        this.para = para;
    }

    public Para getPara() {
        return para;
    }



/**
 * Para holds cmdid, fl, bz, zt, a string also named para, and the Fullcmd; all start null. As a
 * non-static inner class it is created as response.new Para().
 */
public class Para{
    private String cmdid;

    private String fl;

    private String bz;

    private String zt;

    private String para;

    private Fullcmd fullcmd;

    public void setCmdid(String cmdid) {
        this.cmdid = cmdid;
    }
    
    public String getCmdid() {
        return cmdid;
    }

    public void setPara(String para) {
        this.para = para;
    }
    
    public String getPara() {
        return para;
    }

    public void setFullcmd(Fullcmd fullcmd) {
        this.fullcmd = fullcmd;
    }

    public Fullcmd getFullcmd() {
        return fullcmd;
    }

    public void setZt(String zt) {
        this.zt = zt;
    }

    public String getZt() {
        return zt;
    }

    public void setFl(String fl) {
        this.fl = fl;
    }
    
    public String getFl() {
        return fl;
    }

    public void setBz(String bz) {
        this.bz = bz;
    }

    public String getBz() {
        return bz;
    }
}


public class Fullcmd {
    private Aps aps;

    private String uwid;

    private String tuid;

    private String type;

    
    
    public Aps getAps() {
        return aps;
    }

    public void setAps(Aps aps) {
        this.aps = aps;
    }

    /**
     * msg_id, agree and imei start as empty strings, so their getters return "" rather than null
     * when unset, unlike uwid, tuid and type.
     */
    private String msg_id = "";

    private String agree = "";

    private String imei = "";

    public void setMsg_id(String msg_id) {
        this.msg_id = msg_id;
    }
    
    public String getMsg_id() {
        return msg_id;
    }

    public String getAgree() {
        return agree;
    }

    public void setAgree(String agree) {
        this.agree = agree;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setUwid(String uwid) {
        this.uwid = uwid;
    }

    public String getUwid() {
        return uwid;
    }

    public void setTuid(String tuid) {
        this.tuid = tuid;
    }

    public String getTuid() {
        return tuid;
    }

}
/**
 * Aps holds only the alert text; like Para and Fullcmd it is an inner class of MsgOfflineResponse.
 */
public class Aps{
    
    private String alert;

    public void setAlert(String alert) {
        this.alert = alert;
    }

    public String getAlert() {
        return alert;
    }
}

}
