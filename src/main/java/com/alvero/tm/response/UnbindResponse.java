/*
 * Nests three inner classes under Response. Para holds an admin string, a list of Listtoken
 * entries and one Watchcheck, and those two hold only strings. A caller reaches the data through
 * getPara, then getListtoken or getWatchcheck. All three are non-static inner classes, so each
 * instance needs an enclosing UnbindResponse to be created.
 */
package com.alvero.tm.response;

import java.util.List;

public class UnbindResponse extends Response {
    private Para para;

    public void setPara(Para para) {
        this.para = para;
    }

    public Para getPara() {
        return para;
    }

    public class Para {
        private String admin;

        public void setAdmin(String admin) {
            this.admin = admin;
        }

        public String getAdmin() {
            return admin;
        }

        /**
         * The list stays null until setListtoken is called. Each entry holds deviceToken, alterTxt
         * and os strings.
         */
        private List<Listtoken> listtoken;

        public void setListtoken(List<Listtoken> listtoken) {
            this.listtoken = listtoken;
        }

        public List<Listtoken> getListtoken() {
            return listtoken;
        }

        private Watchcheck watchcheck;

        public void setWatchcheck(Watchcheck watchcheck) {
            this.watchcheck = watchcheck;
        }

        public Watchcheck getWatchcheck() {
            return watchcheck;
        }
    }

    /**
     * Listtoken is declared beside Para rather than inside it, so the list element type is
     * UnbindResponse.Listtoken.
     */
    public class Listtoken {
        private String deviceToken;

        public void setDeviceToken(String deviceToken) {
            this.deviceToken = deviceToken;
        }

        public String getDeviceToken() {
            return deviceToken;
        }

        private String alterTxt;

        public void setAlterTxt(String alterTxt) {
            this.alterTxt = alterTxt;
        }

        public String getAlterTxt() {
            return alterTxt;
        }

        private String os;

        public void setOs(String os) {
            this.os = os;
        }

        public String getOs() {
            return os;
        }

    }

    /**
     * Holds five string fields. isCheck and status are stored as text rather than as boolean or
     * numeric types, so any test on them has to compare strings.
     */
    public class Watchcheck {
        private String imei;

        public void setImei(String imei) {
            this.imei = imei;
        }

        public String getImei() {
            return imei;
        }

        private String isCheck;

        public void setIsCheck(String isCheck) {
            this.isCheck = isCheck;
        }

        public String getIsCheck() {
            return isCheck;
        }

        private String status;

        public void setStatus(String status) {
            this.status = status;
        }

        public String getStatus() {
            return status;
        }

        private String msg;

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public String getMsg() {
            return msg;
        }

        private String watchname;

        public String getWatchname() {
            return watchname;
        }

        public void setWatchname(String watchname) {
            this.watchname = watchname;
        }
    }
}
