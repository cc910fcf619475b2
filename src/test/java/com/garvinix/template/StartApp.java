/*
 * Builds the splash after AppHost.start and lets 3000 ms of looper time pass before reporting the
 * screen and the latest dialog. Native graphics mode draws real pixels, and the qualifiers fix a
 * 360×720 dp screen, so the screenshots have a fixed size.
 */
package com.garvinix.template;

import android.app.Dialog;
import android.view.View;

import com.garvinix.template.views.splash.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as its launcher would, against the backend that api.url names, prints the
 * screen's visible texts and writes target/start.png. Run it as the README says.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        AppHost.start();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppHost.idleFor(3000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View screen = splash.getWindow().getDecorView();
        System.out.println("Screen:\n" + AppHost.visibleTexts(screen));
        // The latest dialog may already be dismissed, so it is printed and saved only while it is
        // still showing.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog:\n" + AppHost.visibleTexts(dialog.getWindow().getDecorView()));
        }
        AppHost.screenshot(screen, "target/start.png");
        if (dialog != null && dialog.isShowing()) {
            AppHost.screenshot(dialog.getWindow().getDecorView(), "target/start-dialog.png");
        }
    }
}
