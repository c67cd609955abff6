// Stand-in for Google Play Games (game service, not rebuilt): logs what it would send.
package com.google.android.gms.games;

import android.util.Log;

public class AchievementsClient {
    public void increment(String id, int numSteps) {
        Log.i("Achievements", "increment " + id + " by " + numSteps);
    }

    public void unlock(String id) {
        Log.i("Achievements", "unlock " + id);
    }
}
