/*
 * Runs a timed motion fight in which the player shakes and turns the phone to bring a random step
 * count down to zero before a countdown ends. Accelerometer and gyroscope events in
 * onSensorChanged lower the shared steps field, and the move field links consecutive gestures into
 * combos. A win adds score to the stored SCORE preference and posts a reward once. Running out of
 * time, leaving by back, or pressing the reset button subtracts from SCORE instead. A separate
 * button downloads a ranking through JsonTask and shows the top ten with the player's place.
 */
package com.lansario.lansario.vaspribeh;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that is its own sensor listener, so registering and unregistering in onResume and
 * onPause controls whether onSensorChanged receives input.
 */
public class t4 extends AppCompatActivity implements SensorEventListener {

    ProgressDialog progressDialog; //Loading JSON
    //INTERSTITIAL
    private InterstitialAd mInterstitialAd;
    private AdView mAdView;
    //SENSORS
    private SensorManager mSensorManager;
    private Sensor mAccelerometer;
    private Sensor mMagnetometer;
    private Sensor mGyro;
    /**
     * Value the fight is worth: the starting steps plus a tenth of the stored score. It is added
     * to SCORE on a win and subtracted when time runs out.
     */
    public int score; //ACTUAL SCORE
    /**
     * Steps still to remove. Gestures subtract from it, so it can drop below zero, and any value
     * at or below zero counts as a win.
     */
    public int steps;

    Vibrator vibrator;
    /**
     * Set to 1 after the reward post, so the reward is sent at most once per activity instance.
     */
    int send=0;

    public String out="";
    public String outpast="";

    public TextView tim; //TIMER VIEW
    public CountDownTimer timer;
    public int id =0;

    //LoadJSON
    public int num=0;

    ArrayList<Double> scores = new ArrayList<>(); //SCORE
    ArrayList<String> Names = new ArrayList<>(); //NAMES

    TextView txtJson;
    JSONArray mArray;


    //GYRO
    public int move =0;
    /**
     * Cleared after the winning score is added, so repeated accelerometer events cannot add it
     * twice.
     */
    public int scorePending =1;

    //FIGHT STATE
    public int fighting=1;


    MediaPlayer mediaPlayer;

    /**
     * Sets up ads, the games client and the sensors, then derives the fight size and time limit
     * from the stored score and starts the countdown right away.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.t4);

        web = findViewById(R.id.ww);
        web.getSettings().setJavaScriptEnabled(true);
        web.getSettings().setDefaultTextEncodingName("Windows-1250");

        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(getApplicationContext());

        achievementsClient = Games.getAchievementsClient(this, account);


        GamesClient gamesClient = Games.getGamesClient(this, GoogleSignIn.getLastSignedInAccount(getApplicationContext()));
        View viewPop = findViewById(R.id.container_pop_up);

        gamesClient.setViewForPopups(viewPop);


        MobileAds.initialize(getApplicationContext(),"ca-app-pub-0000000000000000~0000000000");

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }

        });

        final int savedScore = PreferenceManager.getDefaultSharedPreferences(this).getInt("SCORE",0);

        final TextView txtSCORE = findViewById(R.id.textView22);
        txtSCORE.setText(String.valueOf(savedScore));

        //BANNER
        MobileAds.initialize(getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");
        mAdView = findViewById(R.id.adView);


        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // The info dialog reappears on each start until OK is pressed, because only the OK handler
        // stores "1". Dismissing it another way leaves the flag at "0".
        final String awel = PreferenceManager.getDefaultSharedPreferences(t4.this).getString("AWEL","0");
        if (awel.equals("0")){
            AlertDialog.Builder builder = new AlertDialog.Builder(t4.this);
            builder
                    .setTitle("INFO")
                    .setMessage(getString(R.string.ainfo))
                    .setPositiveButton("OK!", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("AWEL","1").apply();
                        }
                    });

            AlertDialog infoDialog = builder.create();
            infoDialog.show();
        }

        //END BANNER

        Random r = new Random();

        // A higher stored score shortens the fight. For example, a saved score of 100 gives a
        // penalty of 200 ms, so the timer runs 44800 ms.
        int penalty =  savedScore*2;
        // nextInt(70) yields 0 to 69, so steps falls in the range 50 to 119.
        steps = r.nextInt(70)+50;
        score = steps;
        if (savedScore > 0) {
            // Integer division drops the remainder. With steps 80 and savedScore 105, score
            // becomes 80 + 10 = 90.
            score = score + savedScore/10;
        }

        TextView txtSteps = findViewById(R.id.textView37);
        txtSteps.setText(String.valueOf(steps));

        tim = findViewById(R.id.textView20);

        //SENSOR
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mMagnetometer = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        mGyro = mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);

        // Ticks once per second to show the remaining whole seconds. onFinish only runs if the win
        // branch or onDestroy has not cancelled the timer first.
        timer = new CountDownTimer(45000 - penalty, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                tim.setText(millisUntilFinished / 1000 + " s");
            }

            @Override
            public void onFinish() {
                tim.setText(getString(R.string.a8));

                fighting =0; //TIME IS UP

                findViewById(R.id.button2).setVisibility(View.GONE);
                findViewById(R.id.button9).setVisibility(View.VISIBLE);
                findViewById(R.id.button10).setVisibility(View.VISIBLE);

                // Losing on time costs the full fight value, clamped at zero. For example, a
                // stored 30 minus a score of 90 gives -60, which is stored as 0.
                int SCORE = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("SCORE",0) - score;
                if (SCORE < 0 ) {
                    SCORE=0;
                }
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putInt("SCORE", SCORE ).apply(); //UPDATES SCORE IN SHARED PREFERENCES
                // Reads the value back after apply() so the score view shows the stored result.
                final int savedScore = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("SCORE",0);

                final TextView txtSCORE = findViewById(R.id.textView22);
                txtSCORE.setText(String.valueOf(savedScore));

            }
        }.start();
    }


    /**
     * Clears the lists and counter first, because JsonTask only appends to them, and a second
     * request would otherwise add duplicate entries.
     */
    public void zeb(View view) {
        Names.clear();
        scores.clear();
        num=0;

        final int savedScore = PreferenceManager.getDefaultSharedPreferences(this).getInt("SCORE",0);
        final String savedNick = PreferenceManager.getDefaultSharedPreferences(this).getString("JMENO","nenastaveno");

        // Sends the current stored score and the URI-encoded nickname as query parameters. The
        // nickname falls back to a default string when none is stored.
        new JsonTask().execute("http://game.example/getJSON.php?id=ZEB&sc="+savedScore+"&ID="+Uri.encode(savedNick));
    }

    public void out(View view) {
        finish();
        Intent i = new Intent(t4.this, MAIN.class);
        startActivity(i);
    }

    /**
     * Charges the steps still left rather than the full score. For example, a stored 50 with 12
     * steps left becomes 38, and a result below zero is clamped to 0.
     */
    public void rst(View view) {
        //RESETS SCORE

        int SCORE = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("SCORE",0) - steps;

        if (SCORE < 0 ) {
            SCORE=0;
        }
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putInt("SCORE", SCORE ).apply(); //UPDATES SCORE IN SHARED PREFERENCES

        // finish() before startActivity closes this screen, so back from the main screen does not
        // return to a finished fight.
        finish();
        Intent i = new Intent(t4.this, MAIN.class);
        startActivity(i);
    }

    public void win(View view) {
        finish();
        Intent i = new Intent(t4.this, MAIN.class);
        startActivity(i);
    }

    @Override
    protected void onResume() {
        // Shows the interstitial each time the activity resumes while one is loaded. The listener
        // at onCreate loads the next one after it closes.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            Log.d("TAG", "The interstitial wasn't loaded yet.");
        }

        if (mAdView != null) {
            mAdView.resume();
        }
        super.onResume();

        // These registrations pair with the unregistrations in onPause, so sensor events only
        // arrive while the activity is in the foreground.
        mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        mSensorManager.registerListener(this, mMagnetometer, SensorManager.SENSOR_DELAY_NORMAL);
        mSensorManager.registerListener(this, mGyro, SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    protected void onPause() {
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();

        mSensorManager.unregisterListener(this,mAccelerometer);
        mSensorManager.unregisterListener(this, mMagnetometer);
        mSensorManager.unregisterListener(this, mGyro);
    }

    //ACHIEVEMENTS
    AchievementsClient achievementsClient;

    WebView web;

    /**
     * Handles one event from a single sensor. Accelerometer events both lower steps and check for
     * a win. Gyroscope events only lower steps, so a win reached by gyroscope is detected on the
     * next accelerometer event. Magnetometer events match neither branch.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {

        if (event.sensor == mAccelerometer) {

            float axisX = event.values[0];
            float axisY = event.values[1];

            final TextView txt = findViewById(R.id.textView23);
            String history = txt.getText().toString();



            // Gestures only count while steps remain and the fight is still running.
            if ((steps > 0 )&&(fighting ==1)) {

                // The up-down checks are exclusive, with the stronger threshold tested first. An
                // axisY of 45 counts as double UD (-3), not as both moves.
                if (axisY > 40) {
                    move = 2; //DOUBLE UD

                    steps = steps - 3;
                    TextView txtSteps = findViewById(R.id.textView37);
                    txtSteps.setText(String.valueOf(steps));

                    txt.setText("Double UD (-3)\n"+history);
                    // Pattern {0, 200, 500} with repeat -1 starts at once, vibrates 200 ms, pauses
                    // 500 ms and does not loop.
                    vibrator.vibrate(new long[]{0, 200, 500}, -1);
                } else if (axisY > 28) {
                    move = 1; //UD

                    steps--;

                    TextView txtSteps = findViewById(R.id.textView37);
                    txtSteps.setText(String.valueOf(steps));

                    txt.setText("UD (-1)\n"+history);
                    vibrator.vibrate(new long[]{0, 200, 500}, -1);
                }


                // The left-right check is independent of the up-down checks, so one event can
                // score both. For example, axisY 45 and axisX 30 give -3, then the combo -5, for
                // -8 in total.
                if (Math.abs(axisX) > 25 && axisY > 6) { //LR
                    // move keeps its value across events, so a double UD from an earlier event
                    // still turns this left-right gesture into the combo.
                    if (move ==2){
                        Toast.makeText(this, "COMBO!", Toast.LENGTH_SHORT).show();

                        txt.setText("Double UD - LR Combo (-5)\n"+history);
                        steps = steps -5;
                    } else {
                        steps = steps - 2;

                        txt.setText("LR (-2)\n"+history);
                    }
                    // Setting move to 3 ends the chain, so the next left-right counts as plain -2
                    // unless another double UD comes first.
                    move = 3;

                    TextView txtSteps = findViewById(R.id.textView37);
                    txtSteps.setText(String.valueOf(steps));
                    vibrator.vibrate(new long[]{0, 200, 500}, -1);
                }


            }

            // Runs for any accelerometer event once steps have reached zero or below during the
            // fight, including events where no gesture was detected.
            if ((steps <= 0 ) && (fighting ==1)){

                if (send==0) { //SEND REWARD
                    // Posts the nickname and score as a form body through the WebView. The coins
                    // field is always 0 here.
                    String myData = "data=" + Uri.encode(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("JMENO","nenastaveno")) + "&coins=" + 0 + "&sila=" + score;
                    web.postUrl("http://game.example/vp/reward.php", myData.getBytes());
                    Toast.makeText(getApplicationContext(), "Thank you for fighting! Your strenght is now better!", Toast.LENGTH_LONG).show();
                    achievementsClient.increment(getString(R.string.a50),1);
                    achievementsClient.unlock(getString(R.string.faf));
                    send =1;
                }


                tim.setText(getString(R.string.a7));

                findViewById(R.id.button2).setVisibility(View.GONE);
                findViewById(R.id.button8).setVisibility(View.VISIBLE);
                findViewById(R.id.button10).setVisibility(View.VISIBLE);

                // Cancelling the timer keeps onFinish from running later and subtracting the score
                // that this branch adds.
                timer.cancel();
                fighting =0; //FIGHT IS WON

                if (scorePending ==1){

                    int oldScore = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("SCORE",0);

                    // Adds the full fight value. For example, a stored 38 plus a score of 90 gives
                    // 128.
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putInt("SCORE", oldScore + score).apply(); //UPDATES SCORE IN SHARED PREFERENCES

                    scorePending =0;
                }
                final int savedScore = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("SCORE",0);

                final TextView txtSCORE = findViewById(R.id.textView22);
                txtSCORE.setText(String.valueOf(savedScore));

            }

        }

        //GYRO
        if (event.sensor == mGyro) {

            // All three axis checks below are independent, and each can fire on the same event.
            // The combos depend on move from earlier checks in this event or from previous events.
            if ((steps>0)&&(fighting ==1)) {
                float axisX = event.values[0];
                float axisY = event.values[1];
                float axisZ = event.values[2];

                    final TextView txt = findViewById(R.id.textView23);
                    String history = txt.getText().toString();

                // Rotation rate above 5 on the Y axis is the base gesture (-1) and sets move to 5,
                // which lets a following X rotation score the combo.
                if (axisY > 5) {
                    move = 5; //ZAKLAD LR 5

                    steps--;

                    TextView txtSteps = findViewById(R.id.textView37);
                    txtSteps.setText(String.valueOf(steps));

                    txt.setText("Gyro LR (-1)\n" + history);
                    vibrator.vibrate(new long[]{0, 200, 200}, -1);
                }
                    // An X rotation scores -3 right after a Y gesture and -2 otherwise. The combo
                    // sets move to 7, which arms the triple combo.
                    if (axisX > 5) { //PZ 6

                        if (move == 5) {
                            move = 7; //PZ LR KOMBO

                            steps = steps - 3;

                            TextView txtSteps = findViewById(R.id.textView37);
                            txtSteps.setText(String.valueOf(steps));

                            txt.setText("Gyro PZ LR kombo (-3)\n" + history);
                            vibrator.vibrate(new long[]{0, 400, 500}, -1);

                        } else {
                            move = 6;


                            steps = steps - 2;

                            TextView txtSteps = findViewById(R.id.textView37);
                            txtSteps.setText(String.valueOf(steps));

                            txt.setText("Gyro PZ (-2)\n" + history);
                            vibrator.vibrate(new long[]{0, 200, 100}, -1);
                        }
                    }



                    // A Z rotation scores -4 after the X combo and -2 otherwise. One event with
                    // all three axes above 5 therefore removes 1 + 3 + 4 = 8 steps.
                    if (axisZ > 5) { // ROT 9
                        if (move == 7) {
                            move = 8; //TRIPLE KOMBO

                            steps = steps - 4;

                            TextView txtSteps = findViewById(R.id.textView37);
                            txtSteps.setText(String.valueOf(steps));

                            txt.setText("Gyro TRIPLE kombo (-4)\n" + history);
                            vibrator.vibrate(new long[]{0, 500, 500}, -1);

                        } else {
                            move = 9;

                            steps = steps - 2;

                            TextView txtSteps = findViewById(R.id.textView37);
                            txtSteps.setText(String.valueOf(steps));

                            txt.setText("Gyro ROT (-2)\n" + history);
                            vibrator.vibrate(new long[]{0, 200, 100}, -1);
                        }

                    }
                }

        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Leaving during a fight charges the remaining steps, like the reset button. After a win or a
     * timeout, fighting is 0 and the stored score is left unchanged.
     */
    @Override
    public void onBackPressed() {

        if (fighting ==1) {
            //LEAVING A RUNNING FIGHT COSTS THE REMAINING STEPS
            int SCORE = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("SCORE", 0) - steps;

            if (SCORE < 0) {
                SCORE = 0;
            }
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putInt("SCORE", SCORE).apply(); //UPDATES SCORE IN SHARED PREFERENCES
        }
        finish();
    }

    // JSON DOWNLOAD

    private class JsonTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The dialog is not cancelable, so it stays up until onPostExecute dismisses it.
            progressDialog = new ProgressDialog(t4.this);
            progressDialog.setMessage("Loading...");
            progressDialog.setCancelable(false);
            progressDialog.show();

        }

        /**
         * Reads the whole response, then fills the activity's scores and Names lists in parallel,
         * one entry per array element, and counts the entries in num. It returns the raw body, or
         * null when the URL or the connection fails.
         */
        protected String doInBackground(String... params) {
            HttpURLConnection connection = null;
            BufferedReader reader = null;

            try {
                URL url = new URL(params[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                InputStream stream = connection.getInputStream();
                reader = new BufferedReader(new InputStreamReader(stream));
                StringBuffer buffer = new StringBuffer();
                String line = "";
                while ((line = reader.readLine()) != null) {
                    // Re-adds the newline that readLine strips, so the text handed to the JSON
                    // parser keeps its line breaks.
                    buffer.append(line+"\n");
                    Log.d("Response: ", "> " + line);

                }
                try {
                    // The response must be a top-level JSON array of objects with a numeric "X"
                    // and a string "Jmeno".
                    mArray = new JSONArray(buffer.toString());

                    // If an element is missing a field, the JSONException stops the loop, and the
                    // entries added before it stay in the lists.
                    for(int i=0; i < mArray.length(); i++) {
                        JSONObject o = mArray.getJSONObject(i);
                        scores.add(o.getDouble("X"));

                        String name = o.getString("Jmeno");
                        // Replaces four specific characters in each name with the accented letters
                        // shown before storing it. replaceAll takes a regex, but none of these
                        // characters are special in one.
                        name = name.replaceAll("©", "Š");
                        name = name.replaceAll("ą", "š");
                        name = name.replaceAll("ľ", "ž");
                        name = name.replaceAll("»", "ť");
                        Names.add(name);
                        num++;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                return buffer.toString();


            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Runs on both success and failure, so the connection and reader are released
                // whether or not parsing worked.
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

        /**
         * Runs after doInBackground finishes. On a failed download the lists stay empty, so the
         * dialog shows no entries and place 1.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (progressDialog.isShowing()){
                progressDialog.dismiss();
            }

            final int savedScore = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("SCORE",0);

            String lines="";

            // Lists at most the first ten entries, numbered from 1, in the order the server
            // returned them.
            for (int i=0; ((i< scores.size())&&(i<10));i++){
                lines= lines+"\n"+(i+1)+". "+Names.get(i)+" ("+scores.get(i)+")";
            }

            int i;
            int place = 1;
            // place ends as two past the index of the last entry with a higher score than the
            // player's, or 1 if none is higher. For example, scores 50, 40, 30 with a saved 35
            // give 1 + 2 = 3. For a list sorted high to low, this is the player's rank.
            for (i=0; i < scores.size(); i++) {
                if (scores.get(i) > savedScore) {
                    place = i + 2;
                }
            }


            new AlertDialog.Builder(t4.this)
                    .setTitle("TOP10")
                    .setMessage(lines+"\n\nYou are "+place+".!")
                    // Specifying a listener allows you to take an action before dismissing the dialog.
                    // The dialog is automatically dismissed when a dialog button is clicked.
                    .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .create().show();

            // num counts every parsed entry, not only the ten shown.
            Toast.makeText(getApplicationContext(),getString(R.string.map12)+" "+num+" "+getString(R.string.map13), Toast.LENGTH_SHORT).show();

        }

    }

    /**
     * Cancelling the timer here stops onFinish from changing the stored score after the activity
     * is gone.
     */
    @Override
    public void onDestroy() {
        timer.cancel();
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }
}
