/*
 * Response with protection settings: a jxsw string and two fence objects, Sch for school and Fam
 * for home, each holding an address and a coordinate string. Either fence object is null until
 * set, so callers check it before reading its fields.
 */
package com.alvero.tm.response;

public class ProtectResponse extends Response {

    private String jxsw; //急速模式

    private Sch sch; //学校围栏

    private Fam fam; //家庭围栏

    public void setSch(Sch sch) {
        this.sch = sch;
    }

    public Sch getSch() {
        return sch;
    }

    public void setFam(Fam fam) {
        this.fam = fam;
    }

    public Fam getFam() {
        return fam;
    }

    public void setJxsw(String jxsw) {
        this.jxsw = jxsw;
    }

    public String getJxsw() {
        return jxsw;
    }


    /**
     * Inner class built as response.new Sch(); both fields stay null until set and hold the
     * coordinates as an unparsed string.
     */
    public class Sch {
        private String schAddr; //学校围栏地址

        private String schCood; //学校围栏坐标

        public void setSchCood(String schCood) {
            this.schCood = schCood;
        }

        public String getSchCood() {
            return schCood;
        }

        public void setSchAddr(String schAddr) {
            this.schAddr = schAddr;
        }

        public String getSchAddr() {
            return schAddr;
        }
    }


    /**
     * Fam's address field is named facAddr, with accessors setFacAddr and getFacAddr, while its
     * coordinate field is famCood.
     */
    public class Fam {
        private String facAddr; //家庭围栏地址

        private String famCood; //家庭围栏坐标

        public void setFamCood(String famCood) {
            this.famCood = famCood;
        }

        public String getFamCood() {
            return famCood;
        }

        public void setFacAddr(String facAddr) {
            this.facAddr = facAddr;
        }

        public String getFacAddr() {
            return facAddr;
        }
    }
}
