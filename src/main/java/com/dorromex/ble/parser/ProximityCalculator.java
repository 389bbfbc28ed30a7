package com.dorromex.ble.parser;

import com.dorromex.ble.model.Proximity;

// Instance that is responsible for calculating the proximity between an Eddystone/iBeacon and your device
class ProximityCalculator {

    // Approximates the distance from the ratio of the RSSI to the transmission power
    public Proximity approximateProximity(int rssi, int transmissionPower) {
        double accuracy;
        // A zero power would divide by zero. Double.MIN_VALUE is positive, so that case maps to
        // IMMEDIATE.
        if (transmissionPower != 0){
            // For example, rssi -70 and power -59 give a ratio of about 1.19 and an accuracy of
            // about 3.55, which is NEAR.
            double ratio = rssi*(1.0/transmissionPower);
            if (ratio < 1.0) {
                accuracy =  Math.pow(ratio,10);
            }
            else {
                accuracy =  (0.89976)*Math.pow(ratio,7.7095) + 0.111;
            }
        } else {
            accuracy = Double.MIN_VALUE;
        }

        return getProximity(accuracy);
    }

    private Proximity getProximity(double accuracy) {
        Proximity proximity = Proximity.UNKNOWN;
        // An accuracy of zero or less, e.g. from rssi 0, gives UNKNOWN.
        if (accuracy > 0) {
            if (accuracy < 0.5) {
                proximity = Proximity.IMMEDIATE;
            } else
            if (accuracy <= 4.0) {
                proximity = Proximity.NEAR;
            } else {
                proximity = Proximity.FAR;
            }
        }
        return proximity;
    }
}
