package com.sd.blecontrol.interfaces;

/**
 * Result of the unlock command. A failure reports an error code with a text description.
 */
public interface OnUnlockListener {
    /**
     * 解锁成功
     */
    void onUnlockSuccess();

    /**
     * 解锁失败
     *
     * @param errorCode    错误码
     * @param errorMessage 错误描述
     */
    void onUnlockFail(final int errorCode,String errorMessage);
}
