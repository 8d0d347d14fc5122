/*
 * Stores one boolean flag in a private preferences file: it reads as true until saveFIRST() writes
 * false, after which it stays false across launches. MainActivity reads it to decide whether the
 * rating prompt may appear and clears it when that prompt is clicked.
 */
package com.calronex.util;

import android.content.Context;
import android.content.SharedPreferences;

public class FirstTimePref {

    public static FirstTimePref firsttime = null;
    private static String PREF_KEY = "first";
    private static String FIRST = "first_pref";
    private Context context;
    private SharedPreferences sharedPreferences;


    public FirstTimePref(Context context) {
        this.context = context;
        sharedPreferences = this.context.getSharedPreferences(PREF_KEY,
                Context.MODE_PRIVATE);
    }

    /**
     * Lazy singleton: it keeps the application context of the first caller, so no activity is held
     * by the static field.
     */
    public static FirstTimePref getInstances(Context context) {
        if (firsttime == null) {
            firsttime = new FirstTimePref(context.getApplicationContext());
        }
        return firsttime;
    }

    public void saveFIRST() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(FIRST, false);
        // commit() writes synchronously and blocks until the file is saved.
        editor.commit();
    }

    public boolean getFIRST() {
        return sharedPreferences.getBoolean(FIRST, true);
    }
}
