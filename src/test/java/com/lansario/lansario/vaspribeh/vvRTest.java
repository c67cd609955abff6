/*
 * Tests the vvR screen under Robolectric with a rotation-vector sensor, a shadowed camera and the
 * shared helpers. Camera supplies a handler when none is given, so session callbacks reach the
 * calling looper. Session keeps the last repeating preview request in a static field, which
 * addSensor resets. Tests drive the rules dialog, sensor events, target clicks and the looper
 * clock, then read texts, score fields, the saved REK and the posted rewards. The compare test
 * reads a board from GameServer.
 */
package com.lansario.lansario.vaspribeh;

import static com.lansario.lansario.vaspribeh.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.impl.CameraCaptureSessionImpl;
import android.hardware.camera2.impl.CameraDeviceImpl;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.CoordinatorLayout;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import gameserver.GameServer;

import java.io.File;
import java.nio.file.Files;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraDeviceImpl;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PostedWebView.class, vvRTest.Camera.class, vvRTest.Session.class})
public class vvRTest {
    // Drawable ids indexed by targetType - 1, since targetType runs from 1 to 3.
    static final int[] KINDS = {R.drawable.cr, R.drawable.pr, R.drawable.tim};
    Sensor rotation;
    HttpServer server;

    //the device's camera: a null handler means the calling thread's looper, as on a phone
    @Implements(value = CameraDeviceImpl.class, isInAndroidSdk = false)
    public static class Camera extends ShadowCameraDeviceImpl {
        @Implementation
        protected void createCaptureSession(List<Surface> outputs, CameraCaptureSession.StateCallback callback,
                                            Handler handler) throws CameraAccessException {
            super.createCaptureSession(outputs, callback, handler != null ? handler : new Handler(Looper.myLooper()));
        }
    }

    @Implements(value = CameraCaptureSessionImpl.class, isInAndroidSdk = false)
    public static class Session extends ShadowCameraCaptureSessionImpl {
        /**
         * Static so a test can see the request the screen made; addSensor clears it before each
         * test.
         */
        static CaptureRequest repeating;

        @Implementation
        protected int setRepeatingRequest(CaptureRequest request, CameraCaptureSession.CaptureCallback callback,
                                          Handler handler) {
            repeating = request;
            // Returns a fixed sequence id of 1; nothing is captured.
            return 1;
        }
    }

    @Before
    public void addSensor() {
        rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
        shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE))
                .addSensor(rotation);
        PostedWebView.posts.clear();
        Session.repeating = null;
        // JMENO is the name that appears in the reward post and on the board as me.
        prefs().edit().putString("JMENO", "me").apply();
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    // setup() leaves the rules dialog showing on return.
    static vvR start() {
        return Robolectric.buildActivity(vvR.class).setup().get();
    }

    // Presses a button on the newest dialog, then idle(0) runs whatever the click posted, such as
    // the timer or another dialog.
    static void click(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle(0);
    }

    // Checks that the new kind lies in firstKind..lastKind and that im2 shows the drawable KINDS
    // gives for it.
    static void assertTarget(vvR hunt, int firstKind, int lastKind) {
        assertTrue(hunt.targetType >= firstKind && hunt.targetType <= lastKind);
        ImageView target = hunt.findViewById(R.id.im2);
        assertEquals(KINDS[hunt.targetType - 1], shadowOf(target.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void rulesThenPlayStartsTheMinute() {
        ActivityController<vvR> screen = Robolectric.buildActivity(vvR.class).setup();
        vvR hunt = screen.get();
        AlertDialog rules = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Rules", shadowOf(rules).getTitle());
        // The rules are not cancelable, so only a button closes them.
        assertFalse(shadowOf(rules).isCancelable());
        // The minute starts on Play: 60 s right after, then 59 s one second later.
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals("60 s", text(hunt, R.id.textView11));
        idle(1000);
        assertEquals("59 s", text(hunt, R.id.textView11));
        // A second passes while the screen is stopped, and 58 s after resuming shows the clock
        // kept counting through the stop.
        screen.pause().stop(); //the player leaves and comes back
        idle(1000);
        screen.restart().resume();
        assertEquals("58 s", text(hunt, R.id.textView11));
    }

    @Test
    public void grantedCameraShowsItsPreviewOnceTheSurfaceIsReady() {
        CameraManager cameras = (CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE);
        // Camera 0 with default characteristics is the only camera the manager reports.
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        vvR hunt = start();
        assertEquals(Manifest.permission.CAMERA, shadowOf(hunt).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("request permission", ShadowToast.getTextOfLatestToast());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The permission is granted to the app first, then the result is delivered as GRANTED,
        // after which the screen opens camera 0.
        hunt.onRequestPermissionsResult(vvR.MY_PERMISSIONS_REQUEST_CAMERA,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        idle(0);
        assertEquals("0", hunt.mCameraDevice.getId());
        // No preview yet, because the session waits for the surface.
        assertNull(Session.repeating);

        // A 320 by 470 surface change is what starts the session and its repeating request.
        shadowOf(hunt.mSurfaceView).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGBA_8888, 320, 470);
        idle(0);
        assertNotNull(Session.repeating);
        assertNotNull(hunt.mCaptureSession);
    }

    @Test
    public void turningThePhoneMovesTheTargetAndTheCompass() {
        vvR hunt = start();
        ImageView target = hunt.findViewById(R.id.im2);
        CoordinatorLayout.LayoutParams place = (CoordinatorLayout.LayoutParams) target.getLayoutParams();

        // For x = y = z = 0.5 the rotation matrix has r[2] = 1, r[5] = 0 and r[8] = 0. As
        // azimuth.get_azimuth computes it, atan2(-1, -0) is -90, and (-90 + 360) % 360 gives 270.
        // get_pitch would give 90, and the test expects a tilt of 0 for this upright pose.
        sense(hunt, rotation, 0.5f, 0.5f, 0.5f); //upright, the camera to the west at the horizon
        assertEquals(270, hunt.degree, 0.01);
        assertEquals("Mobil is heading to azimuth " + hunt.degree + " degree", text(hunt, R.id.textView42));
        assertEquals("Tilt is 0 degree", text(hunt, R.id.textView62));
        int left = place.leftMargin;
        int top = place.topMargin;
        // The first reading also starts an animation on the compass image.
        assertNotNull(hunt.findViewById(R.id.im).getAnimation());

        sense(hunt, rotation, 0.55667f, 0.66341f, 0.38302f); //the camera turned to 260 and raised by 30
        assertEquals(260, hunt.degree, 0.01);
        assertEquals("Tilt is 30 degree", text(hunt, R.id.textView62));
        // Turning to 260 and raising the camera both increase the target's left and top margins.
        assertTrue(place.leftMargin > left);
        assertTrue(place.topMargin > top);
    }

    @Test
    public void shootingScoresByKindAndBringsANewTarget() {
        vvR hunt = start();
        ImageView target = hunt.findViewById(R.id.im2);
        // Expected score change for a click, by kind: kind 1 adds 1, kind 2 subtracts 2, kind 3
        // adds nothing.
        int[] points = {1, -2, 0};
        for (int kind = 1; kind <= 3; kind++) {
            int score = hunt.score;
            hunt.targetType = kind;
            target.performClick();
            assertEquals(score + points[kind - 1], hunt.score);
            assertEquals(String.valueOf(hunt.score), text(hunt, R.id.textView10));
            // After a click, the next target is kind 1 or 2 only.
            assertTarget(hunt, 1, 2);
        }
    }

    @Test
    public void longClickSavesByKindAndBringsAnyTarget() {
        vvR hunt = start();
        ImageView target = hunt.findViewById(R.id.im2);
        hunt.targetType = 1;
        target.performLongClick();
        // A long click on kind 1 costs 1, and on kind 2 it adds 2, taking -1 to 1.
        assertEquals(-1, hunt.score);
        hunt.targetType = 2;
        target.performLongClick();
        assertEquals(1, hunt.score);
        assertEquals("1", text(hunt, R.id.textView10));
        hunt.targetType = 3;
        target.performLongClick();
        assertEquals(1, hunt.score);
        // Kind 3 leaves the score alone and adds 5 to bonus; 6 after one pickup means a fresh
        // screen starts bonus at 1.
        assertEquals(6, hunt.bonus);
        assertEquals("+5s", ShadowToast.getTextOfLatestToast());
        // After a long click, the next target can be any of the three kinds.
        assertTarget(hunt, 1, 3);
    }

    @Test
    public void timeOverRunsTheBonusThenTheResultsOnce() {
        prefs().edit().putInt("REK", 0).apply();
        vvR hunt = start();
        ImageView target = hunt.findViewById(R.id.im2);
        click(DialogInterface.BUTTON_POSITIVE);
        hunt.targetType = 1;
        target.performClick();
        hunt.targetType = 3;
        target.performLongClick();
        // When the minute ends the bonus of 6 starts counting. The second pickup adds 5, so six
        // seconds later 6 + 5 - 6 = 5 remain, and 5 more seconds end the round.
        idle(60000);
        assertEquals("+6 s", text(hunt, R.id.textView11));
        hunt.targetType = 3;
        target.performLongClick(); //collected while the bonus runs: it runs again
        idle(6000);
        assertEquals("+5 s", text(hunt, R.id.textView11));
        idle(5000);
        assertEquals("Time is over ... \nYour score is 1 points!\nThis is new top score!", latestMessage());
        // Score 1 beats the saved 0, so REK becomes 1.
        assertEquals(1, prefs().getInt("REK", -1));
        // Each ended round posts once, with the round's score as intel and an empty sila.
        assertEquals(List.of("http://game-server.example/vp/reward.php data=me&coins=0&sila=&intel=1"), PostedWebView.posts);

        // The negative button plays again: the minute restarts at 60 s, and a score of 0 leaves
        // REK at 1.
        click(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("60 s", text(hunt, R.id.textView11));
        idle(60000);
        assertEquals("Time is over ... \nYour score is 0 points!\nTop score is 1 points!", latestMessage());
        assertEquals(1, prefs().getInt("REK", -1));
        assertEquals("http://game-server.example/vp/reward.php data=me&coins=0&sila=&intel=0", PostedWebView.posts.get(1));

        // The positive button on the results returns to MAIN.
        click(DialogInterface.BUTTON_POSITIVE);
        assertBackToMain(hunt);
    }

    @Test
    public void compareListsTheBoardThenTheResultsAgain() throws Exception {
        server = GameServer.start(Integer.getInteger("http.proxyPort"));
        play("ZEB2", "ana", 5);
        play("ZEB2", "Koľa", 1);
        // REK 3 is the player's best, saved before the build.
        prefs().edit().putInt("REK", 3).apply();
        vvR hunt = start();
        click(DialogInterface.BUTTON_POSITIVE);
        hunt.targetType = 1;
        hunt.findViewById(R.id.im2).performClick();
        // Runs one second past the minute so that the results dialog is up before it is read.
        idle(61000);
        String results = latestMessage();
        assertTrue(results.contains("Your score is 1 points!"));
        // The neutral button on the results opens the board.
        click(DialogInterface.BUTTON_NEUTRAL);
        assertEquals("Loading...", shadowOf(hunt.progressDialog).getMessage());
        awaitLoaded(hunt.progressDialog);
        // The player is listed with REK 3 rather than this round's 1, and ranks 2nd between 5 and
        // 1.
        assertEquals("\n1. ana (5.0)\n2. me (3.0)\n3. Koža (1.0)\n\nYou are 2.!", latestMessage());
        assertEquals("Loaded 3 players", ShadowToast.getTextOfLatestToast());
        click(DialogInterface.BUTTON_POSITIVE);
        // The positive button on the board brings back the same results text.
        assertEquals(results, latestMessage());
    }

    @Test
    public void draggingTheCompassFollowsTheFinger() {
        vvR hunt = start();
        ImageView compass = hunt.findViewById(R.id.im);
        compass.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 200, 300, 0));
        CoordinatorLayout.LayoutParams place = (CoordinatorLayout.LayoutParams) compass.getLayoutParams();
        float density = hunt.getResources().getDisplayMetrics().density;
        // The margins become the touch point minus 105 and 55 dp converted to pixels, with
        // rounding.
        assertEquals(200 - Math.round(105 * density), place.leftMargin);
        assertEquals(300 - Math.round(55 * density), place.topMargin);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void screenshotIsSavedAsJpeg() throws Exception {
        vvR hunt = start();
        // Every Button among the compass's siblings is clicked, and exactly one .jpg file must
        // result.
        ViewGroup screen = (ViewGroup) hunt.findViewById(R.id.im).getParent();
        for (int i = 0; i < screen.getChildCount(); i++) {
            if (screen.getChildAt(i) instanceof Button) {
                screen.getChildAt(i).performClick();
            }
        }
        File[] shots = Environment.getExternalStorageDirectory().listFiles((dir, name) -> name.endsWith(".jpg"));
        assertEquals(1, shots.length);
        byte[] jpeg = Files.readAllBytes(shots[0].toPath());
        // FF D8 is the JPEG start-of-image marker, and more than 1000 bytes rules out an empty
        // file.
        assertTrue(jpeg.length > 1000 && jpeg[0] == (byte) 0xFF && jpeg[1] == (byte) 0xD8);
        assertEquals("Screenshot uložen!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void adsAndPopupsStandIn() {
        vvR hunt = start();
        assertNotNull(hunt.findViewById(R.id.container_pop_up));
        // As on the t4 screen, the interstitial never loads, so this is the first TAG log.
        assertEquals("The interstitial wasn't loaded yet.", ShadowLog.getLogsForTag("TAG").get(0).msg);
    }
}
