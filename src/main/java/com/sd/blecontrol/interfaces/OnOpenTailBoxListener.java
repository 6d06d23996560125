package com.sd.blecontrol.interfaces;

/**
 * Result of the open-tail-box command. A failure carries an error code and a description.
 */
public interface OnOpenTailBoxListener {
    /**
     * 打开尾箱成功
     */
    void onOpenTailBoxSuccess();

    /**
     * 打开尾箱失败
     *
     * @param errorCode    错误码
     * @param errorMessage 错误描述
     */
    void onOpenTailBoxFail(final int errorCode,String errorMessage);
}
