package com.sd.blecontrol.interfaces;

/**
 * These method names start with a capital letter, unlike the other listeners, and implementations
 * must match them exactly.
 */
public interface OnOpenBatteryCoverListener {
    /**
     * 电池仓打开成功
     */
    void OnOpenBatteryCoverSuccess();

    /**
     * 电池仓打开失败
     *
     * @param errorCode    错误码
     * @param errorMessage 错误描述
     */
    void OnOpenBatteryCoverFail(final int errorCode,String errorMessage);
}
