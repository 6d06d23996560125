package com.sd.blecontrol.interfaces;

import com.sd.blecontrol.bean.QueryVehicleInformation;

/**
 * These method names carry a doubled "onOn" prefix, and implementations must use these exact
 * names.
 */
public interface OnQueryVehicleInfoListener {

    /**
     * 查询车辆信息成功
     *
     * @param qvi 车辆信息
     */
    void onOnQueryVehicleInfoSuccess(final QueryVehicleInformation qvi);

    /**
     * 查询车辆信息失败
     *
     * @param errorCode    错误码
     * @param errorMessage 错误描述
     */
    void onOnQueryVehicleInfoFail(final int errorCode,String errorMessage);
}
