package com.sd.blecontrol.interfaces;

/**
 * Result of the open-saddle command. A failure carries an error code and a description.
 */
public interface OnOpenSaddleListener {
    /**
     * 打开坐垫成功
     */
    void onOpenSaddleSuccess();

    /**
     * 打开坐垫失败
     *
     * @param errorCode    错误码
     * @param errorMessage 错误描述
     */
    void onOpenSaddleFail(final int errorCode,String errorMessage);
}
