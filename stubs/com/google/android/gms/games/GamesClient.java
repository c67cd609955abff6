// Stand-in for Google Play Games (game service, not rebuilt): there are no popups to place.
package com.google.android.gms.games;

import android.view.View;

public class GamesClient {
    public void setViewForPopups(View view) {
    }
}
