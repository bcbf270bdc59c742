/*
 * Response carrying a list of Commodity entries in para; the getter returns the stored list
 * itself, or null if none was set.
 */
package com.alvero.tm.response;

import com.alvero.tm.bean.Commodity;

import java.util.List;

/**
 * 商品信息
 */
public class CommodityResponse extends Response{
    private List<Commodity> para;

    public void setPara(List<Commodity> para) {
        this.para = para;
    }

    public List<Commodity> getPara() {
        return para;
    }
}
