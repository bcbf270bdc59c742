/*
 * Holds a list of SosQuery beans on top of Response, set and read through setSosList and
 * getSosList.
 */
package com.alvero.tm.response;

import com.alvero.tm.bean.SosQuery;

import java.util.List;

public class SosListResponse extends Response {
    private List<SosQuery> sosQueryList;

    public void setSosList(List<SosQuery> sosQueryList) {
        this.sosQueryList = sosQueryList;
    }

    public List<SosQuery> getSosList() {
        return this.sosQueryList;
    }
}
