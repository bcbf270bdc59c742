/*
 * Response carrying one CreateOrder object in para, null until setPara runs.
 */
package com.alvero.tm.response;

import com.alvero.tm.bean.CreateOrder;

/**
 * 创建订单解析类
 */
public class CreateOrderResponse extends Response{
    private CreateOrder para;


    public CreateOrder getPara() {
        return para;
    }

    public void setPara(CreateOrder para) {
        this.para = para;
    }
}
