/*
 * Shows the launcher screen from the main layout. fight and hunt take a View so that layout
 * buttons can call them on click, and each one starts its own activity without finishing this one.
 */
package com.lansario.lansario.vaspribeh;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

//launcher: one button to each game
public class MAIN extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
    }

    public void fight(View view) {
        startActivity(new Intent(MAIN.this, t4.class));
    }

    public void hunt(View view) {
        startActivity(new Intent(MAIN.this, vvR.class));
    }
}
