/*
 * Base activity for editor screens: it checks app status on every resume and adds helpers for
 * one-permission requests, full screen, loading dialogs, messages and event tracking. On pause it
 * runs AppStatus. On resume, if Preferences reports the status flag as true, it restarts at
 * SplashActivity in a fresh task. requestPermission asks for a missing permission under
 * READ_WRITE_STORAGE, and the answer is passed to isPermissionGranted, which subclasses override.
 * showLoading and hideLoading share one progress dialog field.
 */
package com.garvinix.template.views.editor.base;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.garvinix.template.AppStatus;
import com.garvinix.template.Preferences;
import com.garvinix.template.utils.AppUtils;
import com.garvinix.template.views.splash.SplashActivity;
import com.google.android.material.snackbar.Snackbar;

import java.util.Map;

public class BaseEditorActivity extends AppCompatActivity {

    /**
     * Request code shared by requestPermission and onRequestPermissionsResult; results with any
     * other code are ignored.
     */
    public static final int READ_WRITE_STORAGE = 52;
    private ProgressDialog progressDialog;

    @Override
    public void onResume() {
        super.onResume();
        Preferences preferences = new Preferences(this);

        // A true stored status hands control over to the splash screen.
        if(preferences.getAppStatus()) {
            goToSplashView();
        }
    }

    @Override
    public void onPause(){
        new AppStatus(this).execute();
        super.onPause();
    }

    private void goToSplashView() {
        Intent intent = new Intent(this, SplashActivity.class);
        // NEW_TASK combined with CLEAR_TASK removes every activity in the current task, this one
        // included, so pressing back cannot return to the editor.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    public boolean requestPermission(String permission){
        boolean isGranted = ContextCompat.checkSelfPermission(this,
                permission) == PackageManager.PERMISSION_GRANTED;
        // Returns the state before the request, not its answer; a false result means the answer
        // arrives later through onRequestPermissionsResult.
        if(!isGranted){
            ActivityCompat.requestPermissions(this,
                    new String[]{ permission },
                    READ_WRITE_STORAGE);
        }
        return isGranted;
    }

    /**
     * supportRequestWindowFeature throws unless this is called before setContentView.
     */
    public void makeFullScreen() {
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
                                           int[] grantResults) {
        switch (requestCode) {
            case READ_WRITE_STORAGE: {
                // Result arrays are empty when the request was interrupted
                if (grantResults.length > 0 && permissions.length > 0) {
                    // Only the first entry is reported, which matches requestPermission asking for
                    // one permission at a time.
                    isPermissionGranted(grantResults[0] == PackageManager.PERMISSION_GRANTED, permissions[0]);
                }
            }
        }
    }

    /**
     * Empty hook that subclasses override to react to the permission answer.
     */
    public void isPermissionGranted(boolean isGranted, String permission) {

    };

    protected void showLoading(String message) {
        // Each call creates a new dialog and overwrites the field, so hideLoading dismisses only
        // the most recent one.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(message);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Because it cannot be cancelled, the dialog stays on screen until hideLoading is called.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    protected void hideLoading() {
        if (progressDialog != null) progressDialog.dismiss();
    }

    protected void showSnackbar(String message) {
        // android.R.id.content is the activity's content root; if it is not found, a Toast is
        // shown instead.
        final View contentView = findViewById(android.R.id.content);
        if (contentView != null) {
            Snackbar.make(contentView, message, Snackbar.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }

    public void trackEvent(String event, Map<String, String> params) {
        AppUtils.logEvent(this, event, params);
    }
}
