/*
 * Holds, in one shared instance, the command codes an operator is allowed to use. init starts a
 * background ScopeQueryTask, and its success callback replaces permissionList. hasPermission
 * checks a code against that list; until the request succeeds the list is empty and every check
 * returns false.
 */
package com.sd.blecontrol;

import app.http.ScopeQueryTask;
import app.log.BleLogger;
import app.log.Logger;

import com.sd.blecontrol.enumation.CommandResultEnum;
import com.sd.blecontrol.interfaces.HttpRequestListener;

import java.util.ArrayList;
import java.util.List;

public class NBIotBle {
    public final List<Integer> permissionList = new ArrayList<>();
    public static volatile NBIotBle instance;
    public final Logger logger = BleLogger.getInstance();
    public final String TAG = "Ble";

    public static NBIotBle getInstance() {
        if (instance == null) {
            synchronized (NBIotBle.class) {
                if (instance == null) {
                    instance = new NBIotBle();
                }
            }
        }
        return instance;
    }

    public void init(String bleSdkSecret, String operatorCode, boolean isLogger) {
        ((BleLogger) logger).setLogEnabled(isLogger);

        HttpRequestListener listener = new HttpRequestListener() {
            @Override
            public void requestSuccess(List<Integer> scopeList) {
                // A null or empty result leaves the previous permissions in place and only logs an
                // error.
                if (scopeList != null && scopeList.size() > 0) {
                    permissionList.clear();
                    permissionList.addAll(scopeList);
                } else {
                    String msg = "Error Code:" + CommandResultEnum.RESULT_UNKNOWN_ERROR.getCode() + "Error Msg:" + CommandResultEnum.RESULT_UNKNOWN_ERROR.getMsg();
                    ((BleLogger) logger).error(TAG, msg);
                }
            }

            @Override
            public void requestFail(int arg, String message) {
                // The server's code and message are not used, and the log always shows
                // RESULT_UNKNOWN_ERROR.
                String msg = "Error Code:" + CommandResultEnum.RESULT_UNKNOWN_ERROR.getCode() + "Error Msg:" + CommandResultEnum.RESULT_UNKNOWN_ERROR.getMsg();
                ((BleLogger) logger).error(TAG, msg);
            }
        };

        new Thread(new ScopeQueryTask(operatorCode, bleSdkSecret,listener)).start();
    }

    public boolean hasPermission(int commandCode) {
        // Example: after scope [1, 3], hasPermission(3) is true and hasPermission(2) is false;
        // equals compares the boxed values.
        for (Integer integer : permissionList) {
            if (integer.equals(commandCode)) {
                return true;
            }
        }
        return false;
    }
}
