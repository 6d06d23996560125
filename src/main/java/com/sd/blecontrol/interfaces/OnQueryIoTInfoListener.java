package com.sd.blecontrol.interfaces;

import com.sd.blecontrol.bean.QueryIoTInfomation;

/**
 * Success delivers a filled QueryIoTInfomation. Failure delivers only an error code and text, with
 * no partial data.
 */
public interface OnQueryIoTInfoListener {

    /**
     * 查询物联网模块信息成功
     *
     * @param qvi 物联网模块信息
     */
    void onQueryIoTInfoSuccess(final QueryIoTInfomation qvi);

    /**
     * 查询物联网模块信息失败
     *
     * @param errorCode    错误码
     * @param errorMessage 错误描述
     */
    void onQueryIoTInfoFail(final int errorCode,String errorMessage);
}
