/*
 * An augmented-reality target-hunting game activity. It shows the first camera's preview on a
 * SurfaceView and reads rotation-vector events for heading and tilt. From these it moves a target
 * image so it reaches a fixed screen spot only when the phone points near a random target azimuth
 * and tilt. Taps and long presses score by target type and pick a new target. A 60-second timer
 * plus chained bonus timers ends in exit(), which posts the score through the WebView, keeps a
 * local record in SharedPreferences and can load a leaderboard with an AsyncTask. Camera setup
 * runs through handleMessage once both the opened device and the ready surface exist.
 */
package com.lansario.lansario.vaspribeh;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.media.ImageReader;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.Games;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//targethunt
public class vvR extends AppCompatActivity implements SurfaceHolder.Callback, Handler.Callback, SensorEventListener {
    /**
     * Repositioned on every rotation-vector event in onSensorChanged; its image is swapped to
     * match targetType whenever a new target is picked.
     */
    ImageView target;
    /**
     * Rotated opposite to the heading in onSensorChanged and draggable by the touch listener set
     * in onCreate.
     */
    private ImageView compass;
    private Sensor mAccelerometer;
    /**
     * Filled on the JsonTask background thread from the server's JSON array response.
     */
    JSONArray mArray;
    WebView web;
    CountDownTimer gameTimer;
    CountDownTimer bonusTimer;
  AchievementsClient achievementsClient;
  private InterstitialAd mInterstitialAd; //admob
    ProgressDialog progressDialog; //dialog pri loadu
    public String out = "";
    public String outpast = "";
    public int id = 0;
    /**
     * Number of leaderboard rows parsed by the last JsonTask run; zeb resets it and onPostExecute
     * shows it in a toast.
     */
    public int num=0; // počet riadkov
    /**
     * Parallel to Names: index i of both lists is one leaderboard row; zeb clears both before each
     * load and JsonTask fills them from its background thread.
     */
    ArrayList<Double> scores = new ArrayList<Double>();
    ArrayList<String> Names = new ArrayList<String>();
    /**
     * Matched against the request code in onRequestPermissionsResult.
     */
    static final int MY_PERMISSIONS_REQUEST_CAMERA = 1242; // Id to identify a camera permission request.
    static final String TAG = "CamTest";
    /**
     * Both message codes get the same readiness check in handleMessage, so the order in which
     * camera and surface become ready does not matter.
     */
    private static final int MSG_CAMERA_OPENED = 1;
    private static final int MSG_SURFACE_READY = 2;
    /**
     * Built during field initialization on the main thread, so messages are handled on the main
     * looper with this activity as the callback.
     */
    private final Handler mHandler = new Handler(this);
    CameraManager mCameraManager;
    /**
     * Set true in surfaceChanged and false in surfaceDestroyed; handleMessage needs it before
     * configuring the camera.
     */
    boolean mSurfaceCreated = false;
    /**
     * Guards against creating a second capture session; onStop clears it so a reopened camera gets
     * configured again.
     */
    boolean mIsCameraConfigured = false; //true by sme inicializovali kameru
    CameraDevice mCameraDevice; //pristup ku kamere
    SurfaceView mSurfaceView;       // For Preview
    SurfaceHolder mHolder,mSurfaceHolder;  // Surface holder for SurfaceView
    /**
     * The single output surface of the capture session, taken from the SurfaceHolder in
     * surfaceCreated and surfaceChanged.
     */
    private Surface mCameraSurface = null;
    String[] mCameraIDsList;

    private Sensor orientationSensor; // orientacni senzor
    // device sensor manager  senzory
    private SensorManager mSensorManager;
    TextView tvHeading,txtJson; //text of heading
    private float currentDegree = 0f; //nastavenie otočenia
    /**
     * degree holds the latest azimuth read from the rotation-vector event, used for the target's
     * horizontal position and the compass rotation.
     */
    public float degree=0, Dmax=-500, Dmin=500, Dcount=0; ////uhol, MAX, MIN
    public int Dsum=0;
    /**
     * Acount sums negated z-axis accelerometer values over a window of samples, with Asum counting
     * them; see onSensorChanged for the window size.
     */
    public float Acount=0;
    public int Asum=0;
    public int score = 0; //score
    /**
     * 1 is a monster, 2 a princess and 3 an alarm clock, matching the drawables set for each
     * value.
     */
    public int targetType = 1; //typ hedera
    /**
     * New targets use 11 + nextInt(359), giving an azimuth of 11 to 369, and nextInt(90), giving a
     * tilt of 0 to 89.
     */
    public int targetAzimuth = 200,targetTilt=0; //cíľový uhol a náklon
    Double tilt = 0.0; //uhol náklonu

  /**
   * Extra seconds earned by long-clicking alarm clocks; starts at 1, and bonusCountdown zeroes it
   * each time it starts a bonus timer.
   */
  int bonus = 1; //sekundy do konca
  /**
   * 0 until exit posts the score, then 1; Play again resets it, so the score is posted at most
   * once per round.
   */
  int send = 0; //nastaveny premenna pokial sme poslali skore našmu serveru

    CameraCaptureSession mCaptureSession;
    /**
     * Display size in pixels, used only to clamp where the compass can be dragged.
     */
    int windowwidth ;
    int windowheight;
    CameraDevice.StateCallback mCameraStateCB;

  //zaciatok appky
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vvvr);

        //instancia
        web = findViewById(R.id.www);
        // The WebView carries no visible page here; exit uses it to POST the score, so it must
        // exist before the round ends.
        web.getSettings().setJavaScriptEnabled(true);
        web.getSettings().setDefaultTextEncodingName("Windows-1250");

    // Both the achievements client and the popup host use the last signed-in Google account.
    achievementsClient = Games.getAchievementsClient(this,
        GoogleSignIn.getLastSignedInAccount(this));
    Games.getGamesClient(this, GoogleSignIn.getLastSignedInAccount(this))
        .setViewForPopups(findViewById(R.id.container_pop_up));


//admob
      //spustená appka【APP_ID】    APPID
      MobileAds.initialize(this.getApplicationContext(),
          "ca-app-pub-0000000000000000~0000000000");

      // The interstitial starts loading now so that onStart can show it if it has finished.
      mInterstitialAd = new InterstitialAd(this); //inštancia velkej reklamy
      mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000"); // využite nase UNIT ID【AD_UNIT_ID】
      AdRequest adRequest = new AdRequest.Builder().build(); //nacitanie reklamy do buildera
      mInterstitialAd.loadAd(adRequest); //Načítavanie reklamy

      // An interstitial can be shown once per load, so a fresh request is made after each close.
      mInterstitialAd.setAdListener(new AdListener() { //po uzavreti reklamy nacitaj novu
        @Override
        public void onAdClosed() {
          AdRequest adRequest = new AdRequest.Builder().build(); //postavanie reklamy za za uzavreti reklamy
          mInterstitialAd.loadAd(adRequest);
        }
      });

//dialog s pravidlami
      AlertDialog.Builder alert = new AlertDialog.Builder(this).setTitle("Rules"); //nastavenie messegy
      // The rules dialog cannot be cancelled, so the round clock starts only from its Play button;
      // gameTimer is created here, and exit's Play again later restarts this same timer.
      alert.setCancelable(false).setMessage("How to do it?\nTurn your mobile around, up and down, all the way. Look for objects that appear in your neighborhood. If you find and click on the object, it will disappear and a new one will appear. You have just one minute in the base, so be quick!\n\nRating:\nMonster (short click for destruction): +1 point. If you click long, then -2 points.\n\nPrincess (save by long cclick): +2 points. If you click on a short, then -1 point.\n\nAlarm clock (long click to collect): + 5s. If you click short, nothing.")
              .setPositiveButton("Play!", new DialogInterface.OnClickListener() {
                 @Override
                public void onClick(DialogInterface dialog, int which) {
                  final TextView timer = findViewById(R.id.textView11);
                  // 60000 ms with 1000 ms ticks; onTick shows whole seconds, for example 59999 ms
                  // left shows "59 s".
                  gameTimer = new CountDownTimer(60000,1000) {
            @Override
            public void onTick(long millisUntilFinished) {
              timer.setText(millisUntilFinished/1000 + " s");
            }

            @Override
            public void onFinish() {

                // When the main minute ends, control passes to the bonus phase rather than
                // straight to exit.
                bonusCountdown();
            }

          }.start();
                }
              }).create().show();

     //prve co treba nainicializovat a nastavit
      target = findViewById(R.id.im2);  //priemer, view
      compass = findViewById(R.id.im);
      tvHeading = findViewById(R.id.textView42);
      // initialize your android device sensor capabilities
      mSensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
      // The rotation vector drives heading and tilt; the accelerometer only feeds Acount and Asum.
      orientationSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR); //orie
      mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER); //akcel


      windowwidth =   getWindowManager().getDefaultDisplay().getWidth();
      windowheight = getWindowManager().getDefaultDisplay().getHeight();
      compass.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent me) {
          // On ACTION_MOVE the compass margins follow the raw finger position, clamped to the
          // display size and offset by two dimension resources. Returning true for every event,
          // ACTION_DOWN included, keeps the move events coming.
          final CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) compass.getLayoutParams();

              int action = me.getAction();
              if (action == MotionEvent.ACTION_DOWN) {
              } else if (action == MotionEvent.ACTION_MOVE) {
                int x = (int) me.getRawX();
                int y= (int) me.getRawY();
                x=x > windowwidth ? windowwidth : x; // posun na edge
                y=y > windowheight ? windowheight : y;
                layoutParams.leftMargin = x - Math.round(getResources().getDimension(R.dimen.standard_105));
                layoutParams.topMargin = y - Math.round(getResources().getDimension(R.dimen.standard_55));
                compass.setLayoutParams(layoutParams);
              }
            return true;
          }
      });


//PREVIEW
      //inicializacia surface view PREVIEW
      mSurfaceView = findViewById(R.id.surfaceView);
      mHolder = mSurfaceView.getHolder();
      mHolder.addCallback(this);
      mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

//kamera
      mCameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE); //inštancia fotoaparátu

      try {
        // The IDs are only logged here; openCamera later always uses the first entry.
        mCameraIDsList = mCameraManager.getCameraIdList(); //získanie zoznamu kamier
        for (String strCameraID : mCameraIDsList) {
          Log.v(TAG, "CameraID: "+ strCameraID);
        }
      } catch (CameraAccessException e) {
        e.printStackTrace();
      }


    //start camera
      mCameraStateCB = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice camera) { //onCameraAvailable
          mCameraDevice = camera;  //spadnutie do camera device
          // Msg camera open handle
          mHandler.sendEmptyMessage(MSG_CAMERA_OPENED);
        }
        @Override
        public void onDisconnected(CameraDevice camera) {}
        @Override
        public void onError(CameraDevice camera, int error) {}
      };

      target.setOnClickListener(new View.OnClickListener() { //acakolvek veci pri kliku
        @Override
        public void onClick(View v) {
          // A short click scores through shot(), which also picks the next target.
          shot();

        }
      } );


      // Long-click scoring: monster -1, princess +2, alarm clock +5 bonus seconds. A new random
      // target follows, and returning true stops the short-click listener from also firing.
      target.setOnLongClickListener(new View.OnLongClickListener() { //long click
        @Override
        public boolean onLongClick(View v) {

          Vibrator vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
          if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
            vibrator.vibrate(VibrationEffect.createOneShot(600, VibrationEffect.DEFAULT_AMPLITUDE)); }
          else {
            vibrator.vibrate(600); //osetrenie nastarsie verzie
          }
          if (targetType == 1) {
            score = score-1; //ak je príšerka -1
          }
          if (targetType == 2) {
            score = score+2; //princezna pluska
          }
          if (targetType > 2) {
            bonus = bonus + 5;
            Toast.makeText(getApplicationContext(), "+5s", Toast.LENGTH_SHORT).show();
          }
          TextView scoreView = findViewById(R.id.textView10);
          scoreView.setText(String.valueOf(score));
          Random ro1 = new Random();
          targetAzimuth = 11+ro1.nextInt(359); //hladanÝ náhodný azimut
          Random ro2 = new Random();
          targetTilt = 0+ro2.nextInt(90); //náhodný náklon
          Random rar = new Random();
          // 1 + nextInt(3) gives types 1 to 3, so a long click can bring up an alarm clock.
          targetType = 1+rar.nextInt(3);
          if (targetType == 1) {
            target.setImageResource(R.drawable.cr); //monster as PNG
          }
          if (targetType == 2) {
            target.setImageResource(R.drawable.pr); //princess as PNG
          }
          if (targetType > 2) {
            target.setImageResource(R.drawable.tim); //time as PNG
          }
          return true;
        }
      });
    }

    /**
     * Runs one countdown for the current bonus seconds and zeroes bonus right after starting it.
     * Alarm clocks collected during that countdown add to bonus again, and onFinish chains another
     * countdown or calls exit. Example: bonus 10 gives a 10 s timer; one alarm clock during it
     * sets bonus to 5, so a 5 s timer follows, then exit.
     */
    public void bonusCountdown(){
      final TextView timer = findViewById(R.id.textView11);
      // With bonus 0 the timer has zero length and finishes at once, going straight to exit.
      bonusTimer = new CountDownTimer(bonus*1000,1000) {
        @Override
        public void onTick(long millisUntilFinished) {
          timer.setText("+"+millisUntilFinished/1000 + " s");
        }

        @Override
        public void onFinish() {
          if (bonus > 0) {bonusCountdown(); }else {exit();}
        }

    }.start(); bonus = 0;
    }
    /**
     * Ends a round: posts the score once, clears the timer text, compares the score with the
     * stored record and shows a non-cancelable results dialog with three ways on.
     */
    public void exit(){

      if (send == 0) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String jmeno = prefs.getString("JMENO","nenastaveno");
        // Form body with the URL-encoded stored name, coins 0, an empty sila and the round score
        // as intel.
        String data = "data=" + Uri.encode(jmeno) + "&coins=" + 0 + "&sila=" + "" + "&intel="+score; //poslanie na nas server
        // postUrl sends the bytes as a POST body through the WebView.
        web.postUrl("http://game-server.example/vp/reward.php", data.getBytes());
        Toast.makeText(getApplicationContext(),"Thank you for fighting! Your intlligence is now better!", Toast.LENGTH_LONG).show();
        send = 1;
      }

      TextView timer = findViewById(R.id.textView11);
      timer.setText(""); //clear text

      SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()); //nactenie topScore
      int rekord = pref.getInt("REK", 0);

      AlertDialog.Builder alert = new AlertDialog.Builder(this); //dialog
      alert.setTitle("Results");
      String messg;
      // A score equal to the record does not count as new; only a strictly higher score overwrites
      // REK.
      if (score <= rekord) { // ak je score mensi ako rekord
        messg = "Time is over ... \nYour score is " + score + " points!\nTop score is " + rekord + " points!"; //hlas
            }
      else { messg = "Time is over ... \nYour score is " + score + " points!\nThis is new top score!"; //postavujeme rekord
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("REK", score).apply();
      }
      alert.setCancelable(false).setMessage(messg)
          .setNegativeButton("Play again", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              // Resets the score and the sent flag, then restarts the existing 60 s gameTimer from
              // full; bonus was already zeroed below.
              score = 0; send = 0;
              TextView scoreView = findViewById(R.id.textView10); //zacnem odznova
              scoreView.setText(String.valueOf(score));
              gameTimer.start();
            }
          });
      alert.setNeutralButton("Compare with others", new DialogInterface.OnClickListener() {
          @Override
        public void onClick(DialogInterface dialog, int which) {
            // The leaderboard dialog's Close calls exit again, which reopens this dialog; send is
            // already 1, so the score is not posted twice.
            zeb();
          }
        });
          alert.setPositiveButton("Close", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                  // Finishes this activity and opens MAIN.
                  finish(); //zavretie of3
                  Intent myIntent = new Intent(getApplicationContext(), MAIN.class);
                  startActivity(myIntent);
                }
              }); alert.show(); bonus = 0;
    }

  @Override
  protected void onStart() {
    super.onStart();
    // Shows the interstitial only if its load finished; otherwise it just logs.
    if (mInterstitialAd.isLoaded()) {
      mInterstitialAd.show(); //vypisme velku reklamu
    } else {
      Log.d("TAG", "The interstitial wasn't loaded yet."); //reklama nie je pripravena
    }




//povoleniu kamery
    if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
        != PackageManager.PERMISSION_GRANTED) {  //ak nemas povolena
        // If a rationale would be shown, nothing is requested and the camera is not opened from
        // here.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) { //ak netreba zobrazit rationale, poziadaj o povolenie
      ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
          MY_PERMISSIONS_REQUEST_CAMERA);
      Toast.makeText(getApplicationContext(), "request permission", Toast.LENGTH_SHORT).show(); //okej bude to na android povoľovat
        }
    }else {

      try {
        // The new Handler is created on the main thread, so camera state callbacks arrive on the
        // main looper.
        mCameraManager.openCamera(mCameraIDsList[0], mCameraStateCB, (new Handler())); //regular way a opnCAMERA state callback a handler
      } catch (CameraAccessException e) {
        e.printStackTrace();
      }
    }



  }


  @Override
  protected void onStop() {
    super.onStop();
    // Stops the repeating preview and closes the session, clearing the configured flag so a later
    // onStart can configure again.
    try {
      if (mCaptureSession != null) {
        mCaptureSession.stopRepeating();
        mCaptureSession.close();
        mCaptureSession = null;
      }
      mIsCameraConfigured = false;
    } catch (CameraAccessException e) {
            e.printStackTrace();
    } catch (IllegalStateException e) {
      e.printStackTrace();
    } finally {
         // In finally, so the device is closed even when stopping the session throws.
         if (mCameraDevice != null) {
         mCameraDevice.close();
         mCameraDevice = null;
         mCaptureSession = null;
      }
    }

   }

  @Override
  protected void onDestroy() {
    // Cancelling both timers keeps them from ticking or calling exit after the activity is gone.
    if (gameTimer != null) {
      gameTimer.cancel();
    }
    if (bonusTimer != null) {
      bonusTimer.cancel();
    }
    super.onDestroy();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Sensor listeners live only between onResume and onPause: rotation vector at game rate,
    // accelerometer at normal rate.
    mSensorManager.registerListener(this, orientationSensor, SensorManager.SENSOR_DELAY_GAME);  //scannuj na nase pseudo senzori
    mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);
  }

  @Override
  protected void onPause() {
    super.onPause();
    mSensorManager.unregisterListener(this, orientationSensor);
    mSensorManager.unregisterListener(this, mAccelerometer);
  }



//handler
  @Override
  public boolean handleMessage(Message msg) {

      // Whichever of the two events arrives second passes the full check and triggers
      // configureCamera; a later repeat is blocked by mIsCameraConfigured.
      if(msg.what == MSG_CAMERA_OPENED || msg.what == MSG_SURFACE_READY) { //pokial to je jedno z dvomi zobraz
        if(mSurfaceCreated && mCameraDevice != null && !mIsCameraConfigured) {
          configureCamera(); //Na Stránke Preview Yee
        }
      }
      return true;
    }

  /**
   * Creates a session with the preview surface as its only output; the null handler delivers
   * session callbacks on the calling thread's looper.
   */
  private void configureCamera() { //Listenery
    List<Surface> lstSurfaces = new ArrayList<>();
    lstSurfaces.add(mCameraSurface);
    try {
      mCameraDevice.createCaptureSession(lstSurfaces, new CaptureSessionListener(), null );
    } catch (CameraAccessException e) {
      e.printStackTrace();
    }


    mIsCameraConfigured = true; //kamera je nastavená
  }

  /**
   * onConfigured stores the session and starts the repeating preview; a failed configuration is
   * only logged.
   */
  private class CaptureSessionListener extends CameraCaptureSession.StateCallback {
        @Override
        public void onConfigured(CameraCaptureSession cameraCaptureSession) {
            Log.d(TAG, "CaptureSessionConfigure onConfigured");
            mCaptureSession = cameraCaptureSession;

              try {
                CaptureRequest.Builder previewRequest = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW); //spustime PREVIEW
                previewRequest.addTarget(mCameraSurface); //pridaj cíl
                // The repeating request keeps preview frames flowing until onStop calls
                // stopRepeating.
                mCaptureSession.setRepeatingRequest(previewRequest.build(), null, null); //nech si to stále opakuje

              } catch (CameraAccessException e) {
                Log.d(TAG, "setting up preview failed");
                e.printStackTrace();
              }
          }
        @Override
        public void onConfigureFailed(CameraCaptureSession cameraCaptureSession) {
            Log.d(TAG, "CaptureSessionConfigure failed");
          }
    }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                         @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Permission is re-checked directly instead of reading grantResults; the first camera ID is
    // opened only if it is granted.
    if(requestCode == MY_PERMISSIONS_REQUEST_CAMERA) {
      if(ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) ==
              PackageManager.PERMISSION_GRANTED){ //otvorenie ked je pseudo povolena
              try {
                mCameraManager.openCamera(mCameraIDsList[0], mCameraStateCB, (new Handler()));
              } catch (CameraAccessException e) {
                e.printStackTrace();
              }
        }
      }
  }
  @Override
  public void surfaceCreated(SurfaceHolder holder) {
      // The surface is stored here, but readiness is signalled only in surfaceChanged, which
      // follows creation with a size.
      mCameraSurface = holder.getSurface();
    }
  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
      mCameraSurface = holder.getSurface();
      mSurfaceCreated = true;
      mHandler.sendEmptyMessage(MSG_SURFACE_READY);
    }
  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
      // Clearing the flag makes a later configure wait for a new surfaceChanged.
      mSurfaceCreated = false;
    }

  @Override
  public void onSensorChanged(SensorEvent event) {
    // get the angle around the z-axis rotated
    Double maxSamples = 3.0;

    if (event.sensor == mAccelerometer) {
                // The window holds 13 samples: values are added while Asum is at most 12
                // (maxSamples + 9). At 13 the next value restarts the sum with Asum 1, and 12 more
                // adds bring it back to 13.
                if (Asum<=maxSamples+9) {Acount += -event.values[2];Asum++;}
                    else {Acount=-event.values[2];Asum=1;
                }
        }

      if (event.sensor == orientationSensor) {
          // Both readings come from azimuth's helpers on the same event; degree is shown as the
          // heading text.
          degree = azimuth.get_azimuth(event);
          tilt = azimuth.get_pitch(event);
          tvHeading.setText("Mobil is heading to azimuth " + Float.toString(degree) + " degree");
          DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
          // Screen height in density-independent units, pixels divided by density.
          float height = displayMetrics.heightPixels / displayMetrics.density;
          TextView out = findViewById(R.id.textView62);

          int ti = (int) Math.round(tilt);

          // Becomes tilt minus 90; for example a pitch of 30 gives -60.
          ti = (90 - ti) * (-1);

          out.setText("Tilt is " + ti + " degree");

          target.setVisibility(View.VISIBLE);
          CoordinatorLayout.LayoutParams paramsR = (CoordinatorLayout.LayoutParams) target.getLayoutParams(); //nastavenie pozicie
          int tiltStep = (int) Math.round(height / 60.0);
          // tiltStep is height/60 rounded, and the margin is (ti - (targetTilt - 40)) * tiltStep *
          // 2. Example: height 640 gives step 11; ti -30 and targetTilt 10 give (-30 + 30) * 22 =
          // 0, so the target sits at the top edge.
          paramsR.topMargin = ((Math.round(ti) - (targetTilt - 40)) * tiltStep) * 2;
          target.setLayoutParams(paramsR);
          Float width = displayMetrics.widthPixels / displayMetrics.density;

          target.setVisibility(View.VISIBLE);
          CoordinatorLayout.LayoutParams paramsX = (CoordinatorLayout.LayoutParams) target.getLayoutParams();
          int azimuthStep = (int) Math.round(width / 30.0);
          // azimuthStep is width/30 rounded, and leftMargin is width - (degree - (targetAzimuth -
          // 10)) * step * 3. Example: width 360 gives step 12; targetAzimuth 200 with degree 190
          // gives 360, and with degree 200 gives 0, so each degree moves the target 36 units.
          paramsX.leftMargin = Math.round(width) - (((Math.round(degree) - (targetAzimuth - 10)) * azimuthStep)) *3;
          target.setLayoutParams(paramsX);

          // Rotates the compass from its last angle to -degree around its centre over 210 ms;
          // currentDegree stores the end angle so the next animation starts there.
          RotateAnimation ra = new RotateAnimation(currentDegree, -degree, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
          ra.setDuration(210);
          ra.setFillAfter(true); //aby stale ostal tvar
          compass.startAnimation(ra);
          currentDegree = -degree;

      }
  }

  @Override
  public void onAccuracyChanged(Sensor sensor, int i) {

  }
  /**
   * Short-click scoring: monster +1, princess -2, any other type no change. The next target is
   * then drawn with 1 + nextInt(2), so after a short click it is only a monster or a princess.
   */
  public void shot() {
    Vibrator vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE); //podľa verzie vibrácie
    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
      vibrator.vibrate(VibrationEffect.createOneShot(300, VibrationEffect.DEFAULT_AMPLITUDE)); }
    else {
      vibrator.vibrate(300); //osetrenie nastarsie verzie
    }
    if (targetType == 1) {
      score = score + 1; //príšerka = +1
    }
    if (targetType == 2) {
      score = score - 2; //princezná = -2
    }
    TextView scoreView = findViewById(R.id.textView10);
    scoreView.setText(String.valueOf(score));
    Random ro1 = new Random();
    targetAzimuth = 11 + ro1.nextInt(359); //hladanÝ náhodný azimut
    Random ro2 = new Random();
    targetTilt = 0 + ro2.nextInt(90); //náhodný náklon
    Random rar = new Random();
    targetType = 1 + rar.nextInt(2);
    if (targetType == 1) {
      target.setImageResource(R.drawable.cr);
    }
    if (targetType == 2) {
      target.setImageResource(R.drawable.pr);
    }
    if (targetType > 2) {
      target.setImageResource(R.drawable.tim);
    }
  }

  /**
   * Saves the whole window as a full-quality JPEG on the external storage root, named from the
   * current date and time. Any Throwable is only printed.
   */
  public void takeScreenshot(View view) {
    Date now = new Date(); //pre nazov suboru
    CharSequence name = DateFormat.format("yyyy-MM-dd_hh:mm:ss", now);
    try {
         String mPath = Environment.getExternalStorageDirectory().toString() + "/" + name + ".jpg";
         View v1 = getWindow().getDecorView().getRootView(); //konkretny view
         v1.setDrawingCacheEnabled(true);
         // The copy is taken before the drawing cache is switched off, since switching it off
         // discards the cached bitmap.
         Bitmap bitmap = Bitmap.createBitmap(v1.getDrawingCache());
         v1.setDrawingCacheEnabled(false);
         File imageFile = new File(mPath); //výstupné súbory
         FileOutputStream outputStream = new FileOutputStream(imageFile); //file streamy
         int quality = 100; //kvalita ukladaného obrázku
         bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
         outputStream.flush();
          outputStream.close();
          Toast.makeText(getApplicationContext(), "Screenshot uložen!", Toast.LENGTH_SHORT).show(); //rýchly popup na uložený screenshot
      } catch (Throwable e) {
    e.printStackTrace(); //pokial sa nespojazdni
   }
  }

  /**
   * Returns at once without an open device. Otherwise it stops the preview and aborts pending
   * captures, then sends one still-capture request to the preview surface; the callback only logs
   * mFile's path.
   */
  private void captureStillPicture() {
    try {
      if (mCameraDevice == null) {   //about this capture
        return;}

      CaptureRequest.Builder captureBuilder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE); //TEMPLATE here can be more than lmage only, for insttnce video wiould be other tamplate
      ImageReader imageReader =ImageReader.newInstance(800, 600, ImageFormat.JPEG, 2);
      captureBuilder.addTarget(mCameraSurface);
        Context mContext = getApplicationContext();
        final File mFile = new File(mContext.getExternalFilesDir(null), "pic.jpg"); //filepath

      CameraCaptureSession.CaptureCallback completeCallback //--> Call back pri DOKONCENI
              = new CameraCaptureSession.CaptureCallback() { // komplet handler pri skonceni capture
        @Override
        public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull TotalCaptureResult result) {
          Log.d(TAG, mFile.toString());
        }
      };
      //capture

      mCaptureSession.stopRepeating();
      mCaptureSession.abortCaptures();
      mCaptureSession.capture(captureBuilder.build(), completeCallback, null);

    } catch (CameraAccessException e) {
      e.printStackTrace();
    }

  }

  private void openScreenshot(File imageFile) {
    Intent intent = new Intent();
    intent.setAction(Intent.ACTION_VIEW);
    Uri imageUri = Uri.fromFile(imageFile);
    intent.setDataAndType(imageUri, "image/*");
    startActivity(intent);
  }

 /**
  * Clears both lists and num so a reload does not append to old rows, then queries the server with
  * the stored record and the URL-encoded name.
  */
 public void zeb(){
    Names.clear();
    scores.clear();
    num=0;
    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this); //nactenie topScore a playerID
    int rekord = pref.getInt("REK", 0);
    String jmeno = PreferenceManager.getDefaultSharedPreferences(this).getString("JMENO", "nenastaveno");  //player Name
    new JsonTask().execute("http://game-server.example/getJSON.php?id=ZEB2&sc="+rekord+"&ID="+Uri.encode(jmeno)); //spustenie asynctask na load
  }



    /**
     * onPreExecute shows a blocking progress dialog on the UI thread, doInBackground downloads and
     * parses the rows, and onPostExecute builds the TOP10 dialog from scores and Names.
     */
    private class JsonTask extends AsyncTask<String, String, String> {
      @Override
      protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = new ProgressDialog(vvR.this);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.show();
      }
      @Override
      protected String doInBackground(String... params) {
        HttpURLConnection connection = null;
        BufferedReader reader = null;
        try {
              // params[0] is the query URL built by zeb.
              URL url = new URL(params[0]); //params correspond to input passed in execute method and are passed to do
              connection = (HttpURLConnection) url.openConnection(); //otvorí ako HTPOURLCONECTION
              connection.connect();
              InputStream stream = connection.getInputStream();
              reader = new BufferedReader(new InputStreamReader(stream));
              StringBuffer buffer = new StringBuffer();
              String line = ""; //prázdny line
              // Every line is kept with a newline, so the full body can be parsed and returned.
              while ((line = reader.readLine()) != null) { //kým nie je prazdnY
                  buffer.append(line+"\n");
                  Log.d("Response: ", "> " + line);
              }
              try{
                  // The body must be a top-level JSON array of objects with a numeric "X" and a
                  // string "Jmeno". A JSONException stops parsing there, but rows already added
                  // remain.
                  mArray = new JSONArray(buffer.toString()); //je tam vráteny array
                for(int i = 0  ;  i < mArray.length()  ; i++) {
                    JSONObject data = mArray.getJSONObject(i);
                    scores.add(data.getDouble("X"));
                    // oprava zle zakodovanych ceskych znakov v mene
                    String name = data.getString("Jmeno")
                            .replaceAll("©", "Š")
                            .replaceAll("ą", "š")
                            .replaceAll("ľ", "ž")
                            .replaceAll("»", "ť");
                    Names.add(name);
                    num=num+1;
                }
              } catch (JSONException e) {
                  e.printStackTrace();
              }

              // The body is returned only on success; on a URL or IO error the method falls
              // through to null.
              return buffer.toString();

            } catch (MalformedURLException e) {
              e.printStackTrace();
            } catch (IOException e) {
              e.printStackTrace();
            } finally {
              // Runs on every path, so the connection is dropped and the reader closed even after
              // an exception.
              if (connection != null) {
                  connection.disconnect();
              }
              try {
                  if (reader != null) {
                      reader.close();
                  }
              } catch (IOException e) {
                  e.printStackTrace();
              }
            }
            return null;
      }

         @Override
        protected void onPostExecute(String result) { //tuto dostanes co vratila doInBackground (return)
              super.onPostExecute(result);
              // The dialog is dismissed before the lists are read, whether or not the download
              // succeeded.
              if (progressDialog.isShowing()){
                progressDialog.dismiss();
              }
             SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()); //nactenie topScore
             int rekord = pref.getInt("REK", 0);
        int place=1;
        String lines = "";
        for(int i = 0;i<scores.size();i++)
        {
          // Only the first 10 rows are listed, each as "\nN. name (score)" numbered from 1.
          if (i >= 10) {
            break;
          } else {
            lines = lines + "\n" + (i + 1) + ". " + Names.get(i) + " (" + scores.get(i) + ")";
          }
        }

        // place starts at 1, and each row with a score above the record sets it to i + 2, so the
        // last such row decides. Example: scores 50, 40, 30 and record 35 give place 3; record 60
        // gives place 1.
        for(int i = 0;i<scores.size();i++){
          if (scores.get(i)>rekord){
            place=i+2;
          }
        }

        AlertDialog.Builder alert = new AlertDialog.Builder(vvR.this).setTitle("TOP10"); //nastavenie messegy
        alert.setMessage(lines+"\n\nYou are " + place + ".!")
            .setPositiveButton("Close", new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                // Closing the leaderboard returns to the results dialog through exit.
                exit();
              }
            }).create().show();
        // Shows how many rows were parsed, placed between two string resources.
        Toast.makeText(getApplicationContext(),getString(R.string.map12) +" "+ num +" "+ getString(R.string.map13), Toast.LENGTH_SHORT).show();

              }

    }
}
