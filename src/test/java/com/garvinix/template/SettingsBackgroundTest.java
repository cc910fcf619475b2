/*
 * Robolectric tests of the settings screen in the main drawer, of SlidingImageAdapter, and of the
 * rule that sends a screen back to the splash after the app was in the background. openSettings
 * picks the settings drawer item on main and returns its notifications switch, so each test must
 * build main first. inForeground replaces the process list that ActivityManager reports. This lets
 * the background test make the app look cached or foreground between lifecycle steps.
 */
package com.garvinix.template;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.widget.ImageView;
import android.widget.Switch;

import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.garvinix.template.utils.AppUtils;
import com.garvinix.template.views.MainDrawerActivity;
import com.garvinix.template.views.moreapps.MoreAppsActivity;
import com.garvinix.template.views.splash.SlidingImageAdapter;
import com.garvinix.template.views.splash.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings, back from the background, sliding images. */
@RunWith(RobolectricTestRunner.class)
public class SettingsBackgroundTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private MainDrawerActivity main;

    @Before
    public void setUp() {
        AppHost.start();
    }

    private Switch openSettings() {
        AppHost.pick(main, R.id.nav_settings);
        // The switch is looked up only after idling, since right after the pick the fragment
        // switch may not yet be applied.
        AppHost.idleFor(200);
        return main.findViewById(R.id.toggleNotifications);
    }

    @Test
    public void thePushSwitchShowsAndChangesTheSubscriptionWhichStays() {
        main = Robolectric.buildActivity(MainDrawerActivity.class).setup().get();
        Switch toggle = openSettings();
        // Push notifications are on at first in this setup.
        assertTrue(toggle.isChecked());
        toggle.performClick();
        assertFalse(AppUtils.isPushNotificationOn());

        // Leaving for home and reopening builds the settings screen anew, so the unchecked switch
        // shows the stored state, not the old view's.
        AppHost.pick(main, R.id.nav_home);
        toggle = openSettings();
        assertFalse(toggle.isChecked());
        toggle.performClick();
        assertTrue(AppUtils.isPushNotificationOn());
    }

    @Test
    public void shareRateAndPolicyOpenTheirPages() {
        main = Robolectric.buildActivity(MainDrawerActivity.class).setup().get();
        openSettings();
        main.findViewById(R.id.option_shareapp).performClick();
        // The share intent is wrapped in a chooser, which keeps the actual ACTION_SEND intent in
        // EXTRA_INTENT.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text must end with the app's own store page.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://play.google.com/store/apps/details?id=com.garvinix.template"));
        main.findViewById(R.id.option_rateapp).performClick();
        assertEquals("market://details?id=com.garvinix.template", shadowOf(main).getNextStartedActivity().getDataString());
        // The policy option opens a dialog first, and its negative button, not the positive one,
        // opens the policy page.
        main.findViewById(R.id.option_policy).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        assertEquals("https://www.privacy-policy.example", shadowOf(main).getNextStartedActivity().getDataString());
    }

    private void inForeground(boolean foreground) {
        // One entry for this app's own pid; its importance decides whether the app counts as
        // foreground or background.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(context.getPackageName(), Process.myPid(), null);
        process.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        // The list holds only this entry, so any check of running processes sees just this app.
        shadowOf(context.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(process));
    }

    @Test
    public void comingBackFromTheBackgroundLeadsToTheSplashOnceAndOwnScreensDoNot() {
        ActivityController<MoreAppsActivity> screen = Robolectric.buildActivity(MoreAppsActivity.class).setup();
        // Pausing and resuming while still in the foreground must start nothing.
        AppHost.idleFor(500);
        screen.pause();
        AppHost.idleFor(300);
        screen.resume();
        assertNull(shadowOf(screen.get()).getNextStartedActivity());

        // As a cached process, the pause stores app_status true in the preferences file. That
        // write happens later, so the test waits for it.
        inForeground(false);
        screen.pause();
        AppHost.idleUntil(() -> context.getSharedPreferences("preferences", Context.MODE_PRIVATE).getBoolean("app_status", false));
        inForeground(true);
        // Back in the foreground, resume must start the splash with CLEAR_TASK, so the old screens
        // are dropped.
        screen.resume();
        Intent splash = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertTrue((splash.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        screen.pause();
        // The splash is built from that same intent. Pausing and resuming it must not start yet
        // another splash, so the restart happens only once.
        ActivityController<SplashActivity> shown = Robolectric.buildActivity(SplashActivity.class, splash).setup();
        AppHost.idleFor(300);
        shown.pause().resume();
        assertNull(shadowOf(shown.get()).getNextStartedActivity());
    }

    @Test
    public void slidingImagesPageThroughTheirUrls() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A bare ViewPager in a plain Activity tests the adapter apart from the app's screens.
        ViewPager pager = new ViewPager(activity);
        activity.setContentView(pager);
        pager.setAdapter(new SlidingImageAdapter(activity,
                Arrays.asList(AppHost.backendItem("item01").icon, AppHost.backendItem("item02").icon)));
        // Both pages must exist and both images must hold a drawable, meaning both URLs loaded.
        // ViewPager keeps the neighbour of the current page, so two children are expected.
        AppHost.idleUntil(() -> pager.getChildCount() == 2
                && ((ImageView) pager.getChildAt(0).findViewById(R.id.image)).getDrawable() != null
                && ((ImageView) pager.getChildAt(1).findViewById(R.id.image)).getDrawable() != null);
    }
}
