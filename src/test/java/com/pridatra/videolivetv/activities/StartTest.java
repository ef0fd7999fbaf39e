/*
 * Robolectric tests for how the app starts and exits. The launcher intent resolves to
 * WelcomeActivity, which opens MainActivity, and the guide page opens only on the first
 * MainActivity start. EntryActivity forwards to WelcomeActivity only when a source extra is
 * present. Back presses on MainActivity lead to ExitConfirmActivity, whose result is fed back by
 * hand with receiveResult.
 */
package com.pridatra.videolivetv.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.pridatra.videolivetv.LiveTVApplication;
import com.pridatra.videolivetv.R;
import com.pridatra.videolivetv.fragments.MainFragment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private static Intent next(Activity activity) {
        // Pops the next start recorded by the shadow, or gives null if none is left, so each call
        // consumes one intent.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent;
    }

    @Test
    public void launcherIntentReachesMainActivityWithMainFragmentAndGuideOnce() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Resolved through the package manager, so this checks the launcher entry itself and not a
        // direct start.
        assertEquals(WelcomeActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(launch, 0).activityInfo.name);

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
        Intent main = next(welcome);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Welcome has to start MainActivity and finish itself during setup.
        assertTrue(welcome.isFinishing());

        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class, main).setup();
        Fragment fragment = first.get().getSupportFragmentManager().findFragmentById(R.id.main_fragment);
        assertTrue(fragment instanceof MainFragment && fragment.isVisible());
        // The first MainActivity start opens GuidePageActivity; the second start with the same
        // intent records nothing, so the first start must have been remembered.
        assertEquals(GuidePageActivity.class.getName(), next(first.get()).getComponent().getClassName());
        first.pause().stop().destroy();

        ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class, main).setup();
        assertNull(next(second.get()));
        second.pause().stop().destroy();
    }

    @Test
    public void entryActivityOpensWelcomeOnlyWithASource() {
        // With the openApp command and a source, entry forwards to WelcomeActivity and sets
        // exitNoConfirm on the application.
        Intent openApp = new Intent(RuntimeEnvironment.getApplication(), EntryActivity.class)
                .putExtra(EntryActivity.PANDATV_CMD, "openApp").putExtra(EntryActivity.PANDATV_SRC, "fuzi");
        EntryActivity entry = Robolectric.buildActivity(EntryActivity.class, openApp).setup().get();
        assertEquals(WelcomeActivity.class.getName(), next(entry).getComponent().getClassName());
        assertTrue(entry.isFinishing());
        assertTrue(LiveTVApplication.getInstance().exitNoConfirm);

        // Without the source extra, entry finishes without starting anything.
        openApp.removeExtra(EntryActivity.PANDATV_SRC);
        EntryActivity noSource = Robolectric.buildActivity(EntryActivity.class, openApp).setup().get();
        assertNull(next(noSource));
        assertTrue(noSource.isFinishing());
    }

    @Test
    public void backAsksToExitCancelStaysAndExitClearsTheCache() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // Discards the first recorded start so that it is not mistaken for the exit dialog.
        next(main);
        // The exit dialog is looked for only after two back presses.
        main.onBackPressed();
        main.onBackPressed();
        ShadowActivity.IntentForResult exit = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ExitConfirmActivity.class.getName(), exit.intent.getComponent().getClassName());

        ExitConfirmActivity cancel = Robolectric.buildActivity(ExitConfirmActivity.class, exit.intent).setup().get();
        cancel.findViewById(R.id.btn_exit_cancel).performClick();
        assertTrue(cancel.isFinishing());
        // The cancel button's result is delivered by hand, and main must stay open.
        shadowOf(main).receiveResult(exit.intent, shadowOf(cancel).getResultCode(), null);
        assertFalse(main.isFinishing());

        // A file placed in the cache dir shows whether confirming exit clears the cache.
        File cached = new File(main.getCacheDir(), "cover.png");
        assertTrue(cached.createNewFile());
        ExitConfirmActivity confirm = Robolectric.buildActivity(ExitConfirmActivity.class, exit.intent).setup().get();
        confirm.findViewById(R.id.btn_exit_app).performClick();
        // Exit finishes asynchronously, so this polls up to 100 times 20 ms while running the main
        // looper before checking the file.
        for (int i = 0; i < 100 && !confirm.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(cached.exists());
        // Delivering the confirm button's result must finish main.
        shadowOf(main).receiveResult(exit.intent, shadowOf(confirm).getResultCode(), null);
        assertTrue(main.isFinishing());
        controller.pause().stop().destroy();
    }
}
