/*
 * Request callback: success gets an Integer list, and failure gets a code and message.
 */
package com.sd.blecontrol.interfaces;

import java.util.List;

public interface HttpRequestListener {

    void requestSuccess(List<Integer> verifyCodeByteArray);

    void requestFail(int errorCode, String errorMessage);
}
