package com.lansario.lansario.vaspribeh;

import android.hardware.SensorEvent;
import android.hardware.SensorManager;

//heading and tilt of the back camera from a rotation-vector event
public class azimuth {

    static float[] matrix(SensorEvent event) {
        float[] r = new float[9];
        SensorManager.getRotationMatrixFromVector(r, event.values);
        return r;
    }

    //where the camera looks, 0 to 360 degree from north
    public static float get_azimuth(SensorEvent event) {
        float[] r = matrix(event);
        float deg = (float) Math.toDegrees(Math.atan2(-r[2], -r[5]));
        return (deg + 360) % 360;
    }

    //0 lying face up, 90 upright with the camera at the horizon, more with the camera raised
    public static double get_pitch(SensorEvent event) {
        return Math.toDegrees(Math.acos(matrix(event)[8]));
    }
}
