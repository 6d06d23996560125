/*
 * Holds a serializable record of five int values for a vehicle query: battery level, mode, speed,
 * single mileage and range. The fields are public, their getters and setters store and return
 * values unchanged, and unset fields stay 0.
 */
package com.sd.blecontrol.bean;

import java.io.Serializable;

public class QueryVehicleInformation implements Serializable {
    /**
     * 当前电量
     */
    public int currentBatteryLevel;
    /**
     * 当前所处模式
     */
    public int currentMode;
    /**
     * 当前行驶速度
     */
    public int currentSpeed;
    /**
     * No units or scaling are applied, so the value is kept exactly as given.
     */
    public int singleMileage;
    public int range;

    public int getCurrentBatteryLevel() {
        return currentBatteryLevel;
    }

    public void setCurrentBatteryLevel(int currentBatteryLevel) {
        this.currentBatteryLevel = currentBatteryLevel;
    }

    public int getCurrentMode() {
        return currentMode;
    }

    public void setCurrentMode(int currentMode) {
        this.currentMode = currentMode;
    }

    public int getCurrentSpeed() {
        return currentSpeed;
    }

    public void setCurrentSpeed(int currentSpeed) {
        this.currentSpeed = currentSpeed;
    }

    public int getSingleMileage() {
        return singleMileage;
    }

    public void setSingleMileage(int singleMileage) {
        this.singleMileage = singleMileage;
    }

    public int getRange() {
        return range;
    }

    public void setRange(int range) {
        this.range = range;
    }
}
