/*
 * Plain Jackson bean for one element of PO3Data's list. Because its three fields are primitive
 * ints, any value missing from the input stays 0.
 */
package com.o12s.musiccare.models;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * PO3 values extracting from PO3Data
 */
@JsonIgnoreProperties
public class PO3Values {

    // pulse rate
    private int pulseRate;

    // pulse strength
    private int pulseStrength;

    // blood oxygen
    private int bloodOxygen;

    public int getPulseRate() {
        return pulseRate;
    }

    public void setPulseRate(int pulseRate) {
        this.pulseRate = pulseRate;
    }

    public int getPulseStrength() {
        return pulseStrength;
    }

    public void setPulseStrength(int pulseStrength) {
        this.pulseStrength = pulseStrength;
    }

    public int getBloodOxygen() {
        return bloodOxygen;
    }

    public void setBloodOxygen(int bloodOxygen) {
        this.bloodOxygen = bloodOxygen;
    }
}
