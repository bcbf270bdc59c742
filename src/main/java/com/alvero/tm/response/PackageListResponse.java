/*
 * Response holding a list of Package beans in para, null until set; the bean is named by its full
 * path because a bare Package would mean java.lang.Package.
 */
package com.alvero.tm.response;

import java.util.List;

public class PackageListResponse extends Response{

    private List<com.alvero.tm.bean.Package> para;

    public List<com.alvero.tm.bean.Package> getPara() {
        return para;
    }

    public void setPara(List<com.alvero.tm.bean.Package> para) {
        this.para = para;
    }
}
