/*
 * Passes a string to AesDecryptor with a key read from the native keylib library, through a shared
 * instance that is created on first use.
 */
package com.sd.blecontrol.util;

import app.crypto.AesDecryptor;

public class EncryptionUtil {

    static {
        // The library must load here, before the aesKey initializer below calls the native
        // getAESKey.
        System.loadLibrary("keylib");
    }

    // first 16 characters of the key provided by the native library
    public static String aesKey = getAESKey().substring(0,16);

    public static native String getAESKey();

    public static EncryptionUtil instance;

    public static synchronized EncryptionUtil getInstance() {
        if (instance == null) {
            instance = new EncryptionUtil();
        }
        return instance;
    }

    public String encrypt(String obj) {
        if (AesDecryptor.instance == null) {
            AesDecryptor.instance = new AesDecryptor();
        }
        return AesDecryptor.instance.decrypt(obj, aesKey, "KmStkiZfPOnQWRbI");
    }
}
