/*
 * Base for the app's activities: a subclass passes its layout to the two-argument onCreate, which
 * inflates it and then runs configureView before configureModel, so model observers can rely on
 * the views existing. Each resume reads a stored status flag and, when it is true, restarts the
 * task at the splash screen; each pause first runs an AppStatus task. The remaining methods are
 * thin helpers over this context for toasts, event logging and ad requests.
 */
package com.garvinix.template.views;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.garvinix.template.AppStatus;
import com.garvinix.template.Preferences;
import com.garvinix.template.utils.AppUtils;
import com.garvinix.template.views.splash.SplashActivity;
import com.google.android.gms.ads.AdRequest;

import java.util.Map;

public abstract class BaseActivity extends AppCompatActivity implements InterfaceActivity {

    /**
     * This does not override the one-argument onCreate, so a subclass must call it from its own
     * onCreate or the layout and configure steps never run.
     */
    protected void onCreate(Bundle savedInstanceState, int layout) {
        super.onCreate(savedInstanceState);
        setContentView(layout);
        configureView();
        configureModel();
    }

    @Override
    public void onResume() {
        super.onResume();
        Preferences prefs = new Preferences(this);
        if (prefs.getAppStatus()) {
            goToSplashView();
        }
    }

    @Override
    public void onPause() {
        new AppStatus(this).execute();
        super.onPause();
    }

    public void showMessageInScreen(String mssg) {
        Toast toast= Toast. makeText(BaseActivity.this, mssg,
                Toast.LENGTH_LONG);
        // Lifts the toast 120 density-independent pixels above the bottom edge; on a screen
        // density of 2.0 that is 240 pixels.
        toast.setGravity(Gravity.BOTTOM, 0, (int) (120 * getResources().getDisplayMetrics().density));
        toast.show();
    }

    private void goToSplashView() {
        Intent i = new Intent(this, SplashActivity.class);
        // NEW_TASK together with CLEAR_TASK drops every activity in the current task, so back
        // cannot return here from the splash screen.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
    }

    public void trackEvent(String category, Map<String, String> eventLabels) {
        AppUtils.logEvent(this, category, eventLabels);
    }

    public AdRequest getAdBuilder() {
        return AppUtils.buildAdRequest(this);
    }
}
