/*
 * Response whose para holds a list of ConfigPara entries; getPara returns null if the list was
 * never set.
 */
package com.alvero.tm.response;

import com.alvero.tm.bean.ConfigPara;

import java.util.List;

/*公共配置的解析*/
public class CommConfigResponse extends com.alvero.tm.response.Response{
 
    private List<ConfigPara> para;


    public List<ConfigPara> getPara() {
        return para;
    }

    public void setPara(List<ConfigPara> para) {
        this.para = para;
    }
}
