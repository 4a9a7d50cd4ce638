// Replacement of the nE2 controller's client library (schedule logic): comparison of doubles.
package com.renvotro.ifnetclient.model.scheduleLogic;

public final class DoubleComparer {
    /** Equal within 1e-9; NaN equals NaN. */
    public static boolean IsEqualTo(double a, double b) {
        if (Double.isNaN(a) || Double.isNaN(b)) return Double.isNaN(a) && Double.isNaN(b);
        return Math.abs(a - b) <= 1e-9;
    }
}
