/*
 * Robolectric tests for startup and the main menu. They launch WelcomeActivity through the
 * package's launcher intent and wait set amounts with idle. This times when the consent dialog,
 * kept as the "agreement" fragment, appears and when the hand-off to MainActivity happens. They
 * also check the agreeProtocol flag in config. Further tests cover refusing, the protocol links,
 * the four menu buttons, and the dialog returning when the screen is left before it appears.
 */
package org.vv.idiomgame0;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.vv.idiomgame0.Ui.findText;
import static org.vv.idiomgame0.Ui.idle;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.thjhsoft.protocal.UserProtocolActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Launch (consent, splash) and the main menu. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private WelcomeActivity launch() {
        Context context = RuntimeEnvironment.getApplication();
        // Resolving the manifest's launcher intent checks that WelcomeActivity is the entry point,
        // and the same intent is then used to start it.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(WelcomeActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(WelcomeActivity.class, launcher).setup().get();
    }

    private static View consent(WelcomeActivity activity) {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("agreement");
        // Returns null while the dialog is not shown, so callers can assert both its absence and
        // its presence.
        return dialog == null ? null : dialog.requireView();
    }

    private static void assertStartsMain(WelcomeActivity activity) {
        // Main must not have started after 1900 ms but must have started after 2100 ms from this
        // point, which pins the splash delay between the two. The welcome screen also finishes
        // itself.
        idle(1900);
        assertNull(shadowOf(activity).getNextStartedActivity());
        idle(200);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void firstRunAgreeStoresConsentAndOpensMainAfterNoAd() {
        WelcomeActivity activity = launch();
        // On first run the consent dialog appears between 400 and 500 ms after launch.
        idle(400);
        assertNull(consent(activity));
        idle(100);
        View dialog = consent(activity);
        assertNotNull(findText(dialog, "成语爱消除"));
        // Agreeing closes the dialog, stores agreeProtocol as true, and lets the countdown to the
        // main menu run.
        findText(dialog, "同意").performClick();
        idle(0);
        assertNull(consent(activity));
        assertTrue(activity.getSharedPreferences("config", 0).getBoolean("agreeProtocol", false));
        assertStartsMain(activity);

        // The stored consent stays for the second launch, so it shows no dialog and still reaches
        // main after the same delay.
        WelcomeActivity second = launch();
        idle(500);
        assertNull(consent(second));
        assertStartsMain(second);
    }

    @Test
    public void refusingFinishesAndLinksOpenTheProtocols() {
        WelcomeActivity activity = launch();
        idle(500);
        View dialog = consent(activity);
        // The link texts in the dialog open the protocol screen, with isAgreement true for the
        // user agreement and false for privacy. The dialog stays up throughout.
        findText(dialog, "《用户协议》").performClick();
        Intent agreement = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserProtocolActivity.class.getName(), agreement.getComponent().getClassName());
        assertTrue(agreement.getBooleanExtra("isAgreement", false));
        findText(dialog, "《隐私政策》").performClick();
        // The default of true makes this check fail unless the extra is really set to false.
        assertFalse(shadowOf(activity).getNextStartedActivity().getBooleanExtra("isAgreement", true));
        assertNotNull(consent(activity));

        // Refusing finishes the activity without saving consent, and nothing starts even 3 s
        // later.
        findText(dialog, "不同意").performClick();
        idle(0);
        assertTrue(activity.isFinishing());
        assertFalse(activity.getSharedPreferences("config", 0).getBoolean("agreeProtocol", false));
        idle(3000);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void mainMenuOpensEachMode() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Parallel arrays: button i must open screens[i]. Each click's intent is taken off before
        // the next click.
        int[] ids = {R.id.btn_catelog, R.id.btn_time, R.id.btn_remove, R.id.btn_info};
        Class<?>[] screens = {CatelogActivity.class, TimeGameActivity.class, RemoveCYActivity.class, InfoMenuActivity.class};
        for (int i = 0; i < ids.length; i++) {
            main.findViewById(ids[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void consentComesBackWhenLeftBeforeIt() {
        // The screen is left at once, before the dialog's 500 ms, and then brought back. The
        // dialog must still appear once the queue runs.
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
        controller.pause().stop();
        idle(500);
        controller.restart().start().resume();
        idle(0);
        assertNotNull(findText(consent(controller.get()), "同意"));
    }
}
