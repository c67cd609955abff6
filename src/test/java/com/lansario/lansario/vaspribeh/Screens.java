/*
 * Helpers shared by both screens' tests: reading the default preferences and view texts, feeding
 * sensor events, moving the main looper's clock, checking a return to MAIN, and reading the newest
 * dialog. awaitLoaded and play work with the server a test starts. PostedWebView collects every
 * WebView post into one static list, which each test class empties in its @Before.
 */
package com.lansario.lansario.vaspribeh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

//what the tests of both screens share
class Screens {

    /**
     * Tests seed values here before building a screen and read the saved results back afterwards.
     */
    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Calls the listener directly rather than through the SensorManager, so only this screen gets
     * the event, whether it registered or not.
     */
    static void sense(SensorEventListener screen, Sensor sensor, float... values) {
        screen.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).build());
    }

    /**
     * Runs the tasks and timers due within millis on the paused main looper; idle(0) runs only
     * what is already due.
     */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Holds only if the screen called finish and MAIN is its next started intent; that intent is
     * consumed by this check.
     */
    static void assertBackToMain(Activity screen) {
        assertTrue(screen.isFinishing());
        assertEquals(MAIN.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    static String latestMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    //lets the background task end and its result reach the screen
    static void awaitLoaded(Dialog loading) throws InterruptedException {
        // Polls at most 500 times at 20 ms, so about 10 s in all, and stops early once the dialog
        // is gone; each idle(0) runs whatever the background task posted to the main thread.
        for (int i = 0; i < 500 && loading.isShowing(); i++) {
            Thread.sleep(20);
            idle(0);
        }
    }

    //another player's phone sending its score to the game's server
    static void play(String board, String name, int score) throws Exception {
        // The name is URL-encoded, so spaces and non-ASCII letters survive the query string.
        URL url = new URL("http://game.example/getJSON.php?id=" + board + "&sc=" + score + "&ID=" + URLEncoder.encode(name, "UTF-8"));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // Reading the response is what sends the request; the body is ignored.
        connection.getInputStream().close();
        connection.disconnect();
    }

    //WebView.postUrl as Robolectric records none
    @Implements(WebView.class)
    public static class PostedWebView extends ShadowWebView {
        static final List<String> posts = new ArrayList<>();

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            // Each entry is the URL and the body text separated by one space, which is the form
            // the tests compare against.
            posts.add(url + " " + new String(postData));
        }
    }
}
