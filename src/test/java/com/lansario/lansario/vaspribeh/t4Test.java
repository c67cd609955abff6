/*
 * Tests the t4 screen under Robolectric with fake accelerometer and gyroscope sensors, a player
 * name in preferences, and PostedWebView catching reward posts. Each test builds the screen
 * through start, which first saves the starting SCORE. Moves go in through sense or the shadow
 * SensorManager, and time passes through idle on the main looper. The asserts fix the step cost of
 * each move, the 44 s countdown, how the saved score changes at each ending, and the top-10 text
 * served by GameServer.
 */
package com.lansario.lansario.vaspribeh;

import static com.lansario.lansario.vaspribeh.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Vibrator;
import android.view.View;

import com.google.android.gms.ads.AdView;
import com.sun.net.httpserver.HttpServer;

import gameserver.GameServer;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostedWebView.class)
public class t4Test {
    SensorManager sensors;
    Sensor accelerometer;
    Sensor gyroscope;
    /**
     * Set only by the test that starts GameServer; stopServer frees its port after that test.
     */
    HttpServer server;

    @Before
    public void addSensors() {
        // The sensors are added before any screen is built, so a screen that looks up these types
        // can find them.
        sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
        shadowOf(sensors).addSensor(accelerometer);
        shadowOf(sensors).addSensor(gyroscope);
        PostedWebView.posts.clear();
        // JMENO is the player name that the reward post sends, as data=me.
        prefs().edit().putString("JMENO", "me").apply();
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    /**
     * SCORE is saved before the build because the screen reads it at start: start(100) shows 100
     * in textView22.
     */
    static t4 start(int savedScore) {
        prefs().edit().putInt("SCORE", savedScore).apply();
        return Robolectric.buildActivity(t4.class).setup().get();
    }

    @Test
    public void startShowsScoreStepsCountdownAndInfoOnce() {
        t4 fight = start(100);
        assertEquals("100", text(fight, R.id.textView22));
        assertEquals(String.valueOf(fight.steps), text(fight, R.id.textView37));
        // The test expects steps within 50..119 and score equal to steps + 10, so a fight is worth
        // 60 to 129.
        assertTrue(fight.steps >= 50 && fight.steps <= 119);
        assertEquals(fight.steps + 10, fight.score);
        assertEquals("44 s", text(fight, R.id.textView20));
        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(fight.getString(R.string.ainfo), latestMessage());
        info.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);

        // A second start with the same preferences shows no dialog, so accepting the info is
        // remembered.
        ShadowAlertDialog.reset();
        start(100);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aMoveLowersTheStepsLogsItAndVibrates() {
        t4 fight = start(0);
        int steps = fight.steps;
        // Going through the shadow SensorManager also checks that the screen registered itself for
        // the accelerometer.
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[]{0, 30, 0}).build());
        assertEquals(String.valueOf(steps - 1), text(fight, R.id.textView37));
        // textView23 is the move log, one line per move, each ending in \n; the newest line comes
        // first.
        assertEquals("UD (-1)\n", text(fight, R.id.textView23));
        Vibrator vibrator = (Vibrator) fight.getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrator pattern order: a 0 ms delay, then 200 ms on and 500 ms off.
        assertArrayEquals(new long[]{0, 200, 500}, shadowOf(vibrator).getPattern());
    }

    @Test
    public void movesAndCombosCostTheirSteps() {
        t4 fight = start(0);
        // The rows must run in this order because some costs depend on the previous move. y=30
        // costs 1, y=45 right after it costs 3, x=30 after that costs 5, and x=30 again costs 2.
        // The gyroscope rows chain the same way: 1, 3, 4, 2 and 2.
        Object[][] moves = {
                {accelerometer, new float[]{0, 30, 0}, 1, "UD (-1)"},
                {accelerometer, new float[]{0, 45, 0}, 3, "Double UD (-3)"},
                {accelerometer, new float[]{30, 10, 0}, 5, "Double UD - LR Combo (-5)"},
                {accelerometer, new float[]{30, 10, 0}, 2, "LR (-2)"},
                {gyroscope, new float[]{0, 6, 0}, 1, "Gyro LR (-1)"},
                {gyroscope, new float[]{6, 0, 0}, 3, "Gyro PZ LR kombo (-3)"},
                {gyroscope, new float[]{0, 0, 6}, 4, "Gyro TRIPLE kombo (-4)"},
                {gyroscope, new float[]{6, 0, 0}, 2, "Gyro PZ (-2)"},
                {gyroscope, new float[]{0, 0, 6}, 2, "Gyro ROT (-2)"},
        };
        for (Object[] move : moves) {
            int steps = fight.steps;
            sense(fight, (Sensor) move[0], (float[]) move[1]);
            // The move's name is the assert message, so a failure shows which row broke.
            assertEquals(move[3].toString(), steps - (int) move[2], fight.steps);
            assertTrue(text(fight, R.id.textView23).startsWith(move[3] + "\n"));
        }
    }

    @Test
    public void winningPostsTheRewardAndRaisesTheScoreOnce() {
        t4 fight = start(20);
        // Steps are taken down one at a time to 1, then y=45 ends the fight. The zero reading
        // afterwards checks that a second sensor event neither posts nor rewards again.
        while (fight.steps > 1) {
            sense(fight, accelerometer, 0, 30, 0);
        }
        sense(fight, accelerometer, 0, 45, 0);
        sense(fight, accelerometer, 0, 0, 0);

        // Exactly one post, with coins=0 and sila equal to the fight's score.
        assertEquals(List.of("http://game.example/vp/reward.php data=me&coins=0&sila=" + fight.score), PostedWebView.posts);
        assertEquals("Thank you for fighting! Your strenght is now better!", ShadowToast.getTextOfLatestToast());
        assertEquals("increment fights_50 by 1", ShadowLog.getLogsForTag("Achievements").get(0).msg);
        assertEquals("unlock first_fight", ShadowLog.getLogsForTag("Achievements").get(1).msg);
        assertEquals(fight.getString(R.string.a7), text(fight, R.id.textView20));
        assertEquals(View.GONE, fight.findViewById(R.id.button2).getVisibility());
        assertEquals(View.VISIBLE, fight.findViewById(R.id.button8).getVisibility());
        assertEquals(View.VISIBLE, fight.findViewById(R.id.button10).getVisibility());
        // The saved 20 grows by the fight's score, and the shown score matches it.
        assertEquals(20 + fight.score, prefs().getInt("SCORE", -1));
        assertEquals(String.valueOf(20 + fight.score), text(fight, R.id.textView22));

        // Letting the countdown's time run out and pressing back change neither the win text nor
        // the saved score, so the result is applied only once.
        idle(45000);
        fight.onBackPressed();
        assertEquals(fight.getString(R.string.a7), text(fight, R.id.textView20));
        assertEquals(20 + fight.score, prefs().getInt("SCORE", -1));
    }

    @Test
    public void timeUpLowersTheScoreByTheFightNeverBelowZero() {
        t4 fight = start(1000);
        // The countdown starts at 44 s and ends between 42 and 43 s of looper time.
        idle(42000);
        assertNotEquals(fight.getString(R.string.a8), text(fight, R.id.textView20));
        idle(1000);
        assertEquals(fight.getString(R.string.a8), text(fight, R.id.textView20));
        assertEquals(View.GONE, fight.findViewById(R.id.button2).getVisibility());
        assertEquals(View.VISIBLE, fight.findViewById(R.id.button9).getVisibility());
        assertEquals(View.VISIBLE, fight.findViewById(R.id.button10).getVisibility());
        // Losing subtracts the fight's score; for start(5) that would go below zero, and the test
        // expects 0.
        assertEquals(1000 - fight.score, prefs().getInt("SCORE", -1));
        assertEquals(String.valueOf(1000 - fight.score), text(fight, R.id.textView22));
        int steps = fight.steps;
        // After the end, sensor readings no longer change steps.
        sense(fight, accelerometer, 0, 45, 0);
        assertEquals(steps, fight.steps);

        start(5);
        idle(45000);
        assertEquals(0, prefs().getInt("SCORE", -1));
    }

    @Test
    public void givingUpOrBackCostsTheStepsLeftNeverBelowZero() {
        prefs().edit().putInt("SCORE", 500).apply();
        // Built through a controller so the test can drive the lifecycle past finish.
        ActivityController<t4> back = Robolectric.buildActivity(t4.class).setup();
        back.get().onBackPressed();
        assertTrue(back.get().isFinishing());
        back.pause().stop().destroy();
        idle(45000); //the countdown ends with the screen
        // Back costs the steps left rather than score, and the later end of the countdown does not
        // subtract again.
        assertEquals(500 - back.get().steps, prefs().getInt("SCORE", -1));

        t4 fight = start(500);
        // Giving up with button2 costs the steps left in the same way and returns to MAIN.
        fight.findViewById(R.id.button2).performClick();
        assertEquals(500 - fight.steps, prefs().getInt("SCORE", -1));
        assertBackToMain(fight);

        // 10 is below the smallest step count of 50, so the saved score is expected to clamp at 0.
        start(10).onBackPressed();
        assertEquals(0, prefs().getInt("SCORE", -1));
    }

    @Test
    public void leavingAfterTheEndGoesBackToMain() {
        t4 lost = start(0);
        idle(45000);
        lost.findViewById(R.id.button9).performClick();
        assertBackToMain(lost);

        t4 won = start(0);
        // The loop tests > 0 because the last move can take steps below zero.
        while (won.steps > 0) {
            sense(won, accelerometer, 0, 45, 0);
        }
        won.findViewById(R.id.button8).performClick();
        assertBackToMain(won);
    }

    @Test
    public void top10ListsTheBestTenAndThePlayersPlace() throws Exception {
        // GameServer is started on the port in the http.proxyPort system property.
        server = GameServer.start(Integer.getInteger("http.proxyPort"));
        String expected = "";
        // The ten players score 210 to 300. expected is built by prepending, so p10 (300.0) comes
        // first and p1 (210.0) tenth, and the scores print as doubles.
        for (int i = 1; i <= 10; i++) {
            play("ZEB", "p" + i, 200 + i * 10);
            expected = "\n" + (11 - i) + ". p" + i + " (" + (200.0 + i * 10) + ")" + expected;
        }
        // 200 is below all ten scores, so the player is 11th, and the toast counts 11 players.
        t4 fight = start(200);
        fight.findViewById(R.id.button10).performClick();
        assertEquals("Loading...", shadowOf(fight.progressDialog).getMessage());
        awaitLoaded(fight.progressDialog);
        assertEquals(expected + "\n\nYou are 11.!", latestMessage());
        assertEquals("Loaded 11 players", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void top10WithoutServerStillComesEmpty() throws Exception {
        t4 fight = start(0);
        fight.findViewById(R.id.button10).performClick();
        // With no server running, the list stays empty and the player is placed 1st.
        awaitLoaded(fight.progressDialog);
        assertEquals("\n\nYou are 1.!", latestMessage());
        assertEquals("Loaded 0 players", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void adsFollowTheScreen() {
        ActivityController<t4> screen = Robolectric.buildActivity(t4.class).setup();
        assertTrue(screen.get().findViewById(R.id.adView) instanceof AdView);
        // InterstitialAd.isLoaded returns false here, so the screen logs this under TAG at start.
        assertEquals("The interstitial wasn't loaded yet.", ShadowLog.getLogsForTag("TAG").get(0).msg);
        // Takes the screen through pause, resume, stop and destroy, so the AdView lifecycle calls
        // run without error.
        screen.pause().resume().pause().stop().destroy();
    }
}
