/*
 * Asks whether to leave the app. Cancel finishes with RESULT_CANCELED. Exit deletes the internal
 * cache directory, and the external one when storage is mounted, on a background task, then
 * finishes with RESULT_OK.
 */
package com.pridatra.videolivetv.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;

import com.pridatra.videolivetv.R;
import com.pridatra.videolivetv.utils.FileUtils;

// Displays a confirm dialog when exiting the app.
public class ExitConfirmActivity extends BaseNoFragmentActivity {

    Button exitButton;
    Button cancelButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit_confirm);
        initViews();
    }

    void initViews() {
        // Set before anything else, so any close other than the exit path, Back included, reports
        // RESULT_CANCELED.
        setResult(RESULT_CANCELED);

        exitButton = (Button)findViewById(R.id.btn_exit_app);
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearCacheAndExit();
            }
        });
        cancelButton = (Button)findViewById(R.id.btn_exit_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Cancel gets the initial focus, so pressing select without moving focus cancels.
        cancelButton.requestFocus();
    }

    void clearCacheAndExit() {
        new AsyncTask<Void, Void, Void>() {
           @Override
           protected Void doInBackground(Void[] params) {
               FileUtils.deleteDir(getCacheDir());
               if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
                   FileUtils.deleteDir(getExternalCacheDir());
               }

               return null;
           }

           @Override
           protected void onPostExecute(Void v) {
               // This runs on the UI thread only after both deletions in doInBackground have
               // returned, so RESULT_OK means the caches were processed.
               setResult(RESULT_OK);
               finish();
           }
        }.execute();
    }
}
