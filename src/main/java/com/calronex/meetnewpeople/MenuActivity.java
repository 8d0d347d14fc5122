package com.calronex.meetnewpeople;

import android.support.v7.app.AppCompatActivity;

/**
 * Opened by the START button of MainActivity.
 */
public class MenuActivity extends AppCompatActivity {
}
