/*
 * Checks the launcher splash screen's consent flow and its timing under Robolectric. On a first
 * start it shows the consent dialog, stores the chosen status, and opens MainActivity once the ad
 * load has failed; a later start with a stored status shows no dialog. It also checks that a
 * splash left early, or answered after it has moved on, starts no main screen, and that cancel
 * finishes it. Time moves only through the main looper idle calls, so each call runs just the
 * delayed work due by then.
 */
package com.raltalix.meditation.sounds;

import android.app.Dialog;
import android.content.Intent;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SplashTest extends AppTestBase {

    @Test
    public void firstStartAsksConsentThenOpensMain() {
        Splash_Activity splash = Robolectric.buildActivity(Splash_Activity.class).setup().get();
        // Runs the posted consent update, after which the consent dialog is on screen.
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.app_description1), ((android.widget.TextView) dialog.findViewById(R.id.txtDesc1)).getText().toString());
        dialog.findViewById(R.id.radioPersonalized).performClick();
        dialog.findViewById(R.id.btnOk).performClick();
        assertEquals(ConsentStatus.PERSONALIZED, ConsentInformation.getInstance(context).getConsentStatus());
        // The ad never fills, so the splash leaves 3 s after the failed load.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // After 2 s the 3 s delay has not yet elapsed, so nothing is started; the next 2 s carries
        // the clock past it.
        assertNull(shadowOf(splash).getNextStartedActivity());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // The stored choice is not asked again.
        ShadowDialog.reset();
        // The reset above drops the first run's dialog, so a null latest dialog proves that this
        // second splash showed none.
        Robolectric.buildActivity(Splash_Activity.class).setup();
        ShadowLooper.idleMainLooper();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aSplashThatLeftOpensNoMain() {
        // With a status already stored, no consent dialog appears, as the first test showed.
        ConsentInformation.getInstance(context).setConsentStatus(ConsentStatus.PERSONALIZED);
        // Back before the ad's retry: its timers are dropped.
        ActivityController<Splash_Activity> left = Robolectric.buildActivity(Splash_Activity.class).setup();
        left.get().onBackPressed();
        left.pause().stop().destroy();
        // A full 20 s lets every delayed task come due; none of them may start an activity from
        // the destroyed splash.
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        assertNull(shadowOf(left.get()).getNextStartedActivity());

        // A consent answer after the splash has moved on opens no second main screen.
        Splash_Activity splash = Robolectric.buildActivity(Splash_Activity.class).setup().get();
        // After 16 s the splash has started MainActivity on its own.
        ShadowLooper.idleMainLooper(16, TimeUnit.SECONDS);
        assertNotNull(shadowOf(splash).getNextStartedActivity());
        // fornpa arrives after the splash has moved on, and the following 4 s must start nothing
        // more.
        splash.fornpa();
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void cancelClosesTheApp() {
        Splash_Activity splash = Robolectric.buildActivity(Splash_Activity.class).setup().get();
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel).performClick();
        assertTrue(splash.isFinishing());
        // Even after 20 s, a cancelled splash must not go on to open MainActivity.
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
