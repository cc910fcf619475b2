/*
 * Robolectric tests of the splash screen: its background image, the consent dialog and each
 * answer, the EEA check that decides asking again, and the enter button. launch builds a splash.
 * dialogAfter waits for a dialog other than a given one, so a test can tell a new consent prompt
 * from one shown earlier. telephony exposes the shadow TelephonyManager, whose SIM and network
 * countries feed the EEA check. Several tests launch more than one splash and compare dialog
 * identity to prove no new prompt appeared.
 */
package com.garvinix.template;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.flurry.android.FlurryAgent;
import com.garvinix.template.tasks.CheckEEAUserTask;
import com.garvinix.template.tasks.TaskResponse;
import com.garvinix.template.views.MainDrawerActivity;
import com.garvinix.template.views.splash.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start, consent, enter. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppHost.start();
    }

    private SplashActivity launch() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    private MaterialDialog dialogAfter(MaterialDialog previous) {
        // null accepts any dialog; passing an earlier dialog makes the wait hold until a different
        // one is the latest.
        AppHost.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != previous);
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private ShadowTelephonyManager telephony() {
        return shadowOf(context.getSystemService(TelephonyManager.class));
    }

    @Test
    public void startShowsABackendItemAsBackground() {
        SplashActivity splash = launch();
        ImageView background = splash.findViewById(R.id.imageview);
        // The image arrives after the screen is built, so the test only waits for a drawable.
        AppHost.idleUntil(() -> background.getDrawable() != null);
    }

    @Test
    public void failedItemsFetchLeavesTheBackgroundEmptyAndStillAsksConsent() {
        AppHost.backendDown(() -> {
            SplashActivity splash = launch();
            // The consent dialog must appear even though the fetch failed. After 500 ms more, the
            // background must still be empty.
            dialogAfter(null);
            AppHost.idleFor(500);
            assertNull(((ImageView) splash.findViewById(R.id.imageview)).getDrawable());
        });
    }

    @Test
    public void agreeStoresConsentStartsAnalyticsAndIsNotAskedAgainWhileTheAdWaitEndsWithTheScreen() {
        SplashActivity splash = launch();
        MaterialDialog consent = dialogAfter(null);
        consent.getActionButton(DialogAction.POSITIVE).performClick();
        Preferences prefs = new Preferences(splash);
        // Consent is stored after the click returns, so the test waits for it before checking the
        // analytics session.
        AppHost.idleUntil(prefs::getUserAgreeConsent);
        assertTrue(FlurryAgent.isSessionActive());

        // A second splash after agreeing must not prompt again, so the latest dialog stays the
        // first one.
        ActivityController<SplashActivity> again = Robolectric.buildActivity(SplashActivity.class).setup();
        AppHost.idleFor(1000);
        assertSame(consent, ShadowDialog.getLatestDialog());
        // After the second splash is destroyed, the next main looper task must be none (0) or more
        // than a second away. This shows the screen's ad wait no longer fires.
        again.pause().stop().destroy();
        AppHost.idleFor(1500);
        long next = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis();
        assertTrue(next == 0 || next > SystemClock.uptimeMillis() + 1000);
    }

    @Test
    public void notAgreeShowsThePolicyAndBackAsksAgainThenBackOnTheDialogEnds() {
        // With a German SIM the user counts as being in the EEA, as the EEA test shows.
        telephony().setSimCountryIso("de");
        SplashActivity splash = launch();
        MaterialDialog consent = dialogAfter(null);
        // The neutral button is the decline, and it shows the policy layout.
        consent.getActionButton(DialogAction.NEUTRAL).performClick();
        View policy = splash.findViewById(R.id.webviewLayout);
        assertEquals(View.VISIBLE, policy.getVisibility());

        // Back first hides the policy (INVISIBLE) and brings a new consent dialog. Back on that
        // dialog then finishes the splash with consent still false.
        splash.onBackPressed();
        assertEquals(View.INVISIBLE, policy.getVisibility());
        dialogAfter(consent).onBackPressed();
        AppHost.idleUntil(splash::isFinishing);
        assertFalse(new Preferences(splash).getUserAgreeConsent());
    }

    @Test
    public void aDeclinedUserIsAskedAgainInTheEeaOnly() {
        telephony().setSimCountryIso("de");
        launch();
        // After a decline with a German SIM, the next launch asks again.
        dialogAfter(null).getActionButton(DialogAction.NEUTRAL).performClick();
        launch();
        MaterialDialog again = dialogAfter(null);

        // With a US SIM, a third launch shows no new dialog, so the latest is still the second
        // prompt.
        telephony().setSimCountryIso("us");
        launch();
        AppHost.idleFor(1000);
        assertSame(again, ShadowDialog.getLatestDialog());
    }

    private Boolean inEea() {
        // A one-element array lets the callbacks report out; it stays null until ok or ko runs.
        Boolean[] answer = new Boolean[1];
        new CheckEEAUserTask(context, new TaskResponse() {
            @Override public void ok(Object response) { answer[0] = true; }
            @Override public void ko() { answer[0] = false; }
        }).execute();
        AppHost.idleUntil(() -> answer[0] != null);
        return answer[0];
    }

    @Test
    public void eeaIsDecidedBySimThenNetworkThenLocaleCountry() {
        // With the US locale and no countries set, the answer is false. Network fr then gives
        // true, and SIM us overrides fr back to false. With both empty the locale decides, and
        // Germany gives true.
        Locale.setDefault(Locale.US);
        assertFalse(inEea());
        telephony().setNetworkCountryIso("fr");
        assertTrue(inEea());
        telephony().setSimCountryIso("us");
        assertFalse(inEea());
        telephony().setSimCountryIso("");
        telephony().setNetworkCountryIso("");
        Locale.setDefault(Locale.GERMANY);
        assertTrue(inEea());
        // Locale.setDefault is JVM-wide, so the US default is restored for later tests.
        Locale.setDefault(Locale.US);
    }

    @Test
    public void enterOpensTheMainScreenWhenNoInterstitialIsLoaded() {
        SplashActivity splash = launch();
        // Agreeing makes enter visible. With no interstitial loaded, its click must start the main
        // screen directly.
        dialogAfter(null).getActionButton(DialogAction.POSITIVE).performClick();
        View enter = splash.findViewById(R.id.buttonEnter);
        assertEquals(View.VISIBLE, enter.getVisibility());
        enter.performClick();
        assertEquals(MainDrawerActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
