/*
 * Holds a vehicle's rated weight and rated volume as doubles. Both read 0.0 until set, and no unit
 * or range is enforced here.
 */
package com.valretro.pdaunity.model.center;

import java.io.Serializable;

public class CarInfoModel implements Serializable {
    private double ratedWeight;
    private double ratedVolume;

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
