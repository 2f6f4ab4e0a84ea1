/*
 * Holds a vehicle's rated load and rated volume as doubles. Both read 0.0 until set, and no checks
 * are made.
 */
package com.valretro.pdaunity.modle.center;

import java.io.Serializable;

public class CarInfoModel implements Serializable {
    private double ratedWeight;//车辆额定载重
    private double ratedVolume;//车辆额定方数

    public double getRatedWeight() {
        return ratedWeight;
    }

    public void setRatedWeight(double ratedWeight) {
        this.ratedWeight = ratedWeight;
    }

    public double getRatedVolume() {
        return ratedVolume;
    }

    public void setRatedVolume(double ratedVolume) {
        this.ratedVolume = ratedVolume;
    }
}
