/*
 * Holds a flat, serializable record of seven int values for an IoT module query: a reserve value,
 * high and low battery voltage, power status and three version parts. Each field is public and
 * also has a plain getter and setter, so callers can read or write it either way. Nothing
 * validates or converts the numbers, and any field not set stays 0.
 */
package com.sd.blecontrol.bean;

import java.io.Serializable;

public class QueryIoTInfomation implements Serializable {
    public int reserve;
    public int highBatteryVoltage;
    public int lowBatteryVoltage;
    public int powerStatus;
    /**
     * Major, minor and revision are kept as separate ints, and nothing here joins them into one
     * version string.
     */
    public int majorVersionNumber;
    public int minorVersionNumber;
    public int versionRevisions;

    public int getReserve() {
        return reserve;
    }

    public void setReserve(int reserve) {
        this.reserve = reserve;
    }

    public int getHighBatteryVoltage() {
        return highBatteryVoltage;
    }

    public void setHighBatteryVoltage(int highBatteryVoltage) {
        this.highBatteryVoltage = highBatteryVoltage;
    }

    public int getLowBatteryVoltage() {
        return lowBatteryVoltage;
    }

    public void setLowBatteryVoltage(int lowBatteryVoltage) {
        this.lowBatteryVoltage = lowBatteryVoltage;
    }

    public int getPowerStatus() {
        return powerStatus;
    }

    public void setPowerStatus(int powerStatus) {
        this.powerStatus = powerStatus;
    }

    public int getMajorVersionNumber() {
        return majorVersionNumber;
    }

    public void setMajorVersionNumber(int majorVersionNumber) {
        this.majorVersionNumber = majorVersionNumber;
    }

    public int getMinorVersionNumber() {
        return minorVersionNumber;
    }

    public void setMinorVersionNumber(int minorVersionNumber) {
        this.minorVersionNumber = minorVersionNumber;
    }

    public int getVersionRevisions() {
        return versionRevisions;
    }

    public void setVersionRevisions(int versionRevisions) {
        this.versionRevisions = versionRevisions;
    }
}
