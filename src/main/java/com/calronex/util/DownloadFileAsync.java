/*
 * Downloads text from the first URL argument on a background thread while a non-cancelable
 * progress dialog is shown. Then, on the main thread, it calls the subclass's response() and
 * dismisses the dialog. The text is handed over through the static response field rather than the
 * task result, so subclasses read that field inside response().
 */
package com.calronex.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

public abstract class DownloadFileAsync extends AsyncTask<String, String, String> implements CallBack {

    private ProgressDialog PD;
    private Context mContext;
    /**
     * Shared by every instance; it starts empty and keeps its previous value when a download
     * fails.
     */
    public static String response = "";

    public DownloadFileAsync(Context c) {
        mContext = c;
    }

    protected void onPreExecute() {
        super.onPreExecute();
        PD = ProgressDialog.show(mContext,"Loading..","",true,false);
    }

    @Override
    protected String doInBackground(String... aurl) {
        try {
            URL url = new URL(aurl[0]);
            BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));
            try {
                String inputLine;

                // Each line overwrites the last, so for a three-line body only the third line
                // remains.
                while ((inputLine = in.readLine()) != null)
                    response = inputLine;
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Log.println(Log.ASSERT, "error", "" + e);
        }
        return null;

    }

    protected void onProgressUpdate(String... progress) {
    }

    @Override
    protected void onPostExecute(String unused) {

        try{
            // Exceptions from response() are dropped so the dialog is still dismissed.
            response();
        }catch(Exception e){}

        try{
            // Dismissing releases the dialog's window; it throws when the activity's destruction
            // has already removed that window.
            PD.dismiss();
        }catch(IllegalArgumentException e){}
    }
}
