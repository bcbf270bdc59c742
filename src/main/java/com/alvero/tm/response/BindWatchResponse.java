/*
 * Response to a watch-binding call: admin gives the manager level, uwid an ID, and um a nested
 * object with online status, OS, alert text, push token and coopid. All values are strings and
 * stay null until set, so callers must check each one, including um itself, before use.
 */
package com.alvero.tm.response;

/**
 * 绑定手表参数解析类
 */
public class BindWatchResponse extends Response{
    /**
     * Kept as a string, so callers compare it with "0" or "1" rather than parsing a number.
     */
    private String admin; // 管家权限（0:管, 1:超级管）

    private String uwid;

    private Um um;
    
    public void setAdmin(String admin) {
        this.admin = admin;
    }
    
    public String getAdmin() {
        return admin;
    }

    public void setUwid(String uwid) {
        this.uwid = uwid;
    }
    
    public String getUwid() {
        return uwid;
    }
    
    /**
     * Um is a non-static inner class, so building one needs an enclosing instance, as response.new
     * Um(); its five fields start as null.
     */
    public class Um{
        private String userisonline;

        private String os;
        
        private String alterTxt;
        
        private String deviceToken;
        
        private String coopid;

        public void setDeviceToken(String deviceToken) {
            this.deviceToken = deviceToken;
        }

        public String getDeviceToken() {
            return deviceToken;
        }
        
        public void setAlterTxt(String alterTxt) {
            this.alterTxt = alterTxt;
        }
        
        public String getAlterTxt() {
            return alterTxt;
        }
        
        public void setOs(String os) {
            this.os = os;
        }

        public String getOs() {
            return os;
        }

        public void setUserisonline(String userisonline) {
            this.userisonline = userisonline;
        }
        
        public String getUserisonline() {
            return userisonline;
        }

        public void setCoopid(String coopid) {
            this.coopid = coopid;
        }
        
        public String getCoopid() {
            return coopid;
        }
    }

    public void setUm(Um um) {
        this.um = um;
    }
    
    public Um getUm() {
        return um;
    }
}
