package com.sd.blecontrol.interfaces;

/**
 * Result of the lock command. A failure reports an error code with a text description.
 */
public interface OnLockListener {
    /**
     * 锁车成功
     */
    void onLockSuccess();

    /**
     * 锁车失败
     *
     * @param errorCode    错误码
     * @param errorMessage 错误描述
     */
    void onLockFail(final int errorCode,String errorMessage);
}
