/*
 * Starts MyActivity under Robolectric, optionally with a PlayStore fake bound as the billing
 * service, then replays a script of calls against it. Each script line names a MyActivity method
 * taking one String, and the harness prints the call's result followed by any activity it started.
 * The listing and script files come from the system properties "listings" and "calls".
 */
package com.welvonor.welvonor2;

import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.android.vending.PlayStore;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class Example {

    /**
     * A null store skips the registration, so the activity gets no billing service to bind to.
     */
    static MyActivity start(PlayStore store) {
        if (store != null) {
            ComponentName play = new ComponentName("com.android.vending", "PlayStore");
            var packages = shadowOf(getApplication().getPackageManager());
            packages.addServiceIfNotPresent(play);
            packages.addIntentFilterForService(play, new IntentFilter("com.android.vending.billing.InAppBillingService.BIND"));
            // From here on, a bindService call that resolves to this component receives store as
            // its binder.
            shadowOf(getApplication()).setComponentNameAndServiceForBindService(play, store);
        }
        // Runs AsyncTask work on the calling thread, so background work the activity starts has
        // finished before control returns to the test.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        return Robolectric.setupActivity(MyActivity.class);
    }

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        MyActivity activity = start(new PlayStore(getApplication(), Files.readAllLines(Path.of(System.getProperty("listings")))));
        for (String line : Files.readAllLines(Path.of(System.getProperty("calls")))) {
            // The method name and its single argument are split at the first space only, so the
            // argument may itself contain spaces; a line with no space leaves call without index 1
            // and throws.
            String[] call = line.split(" ", 2);
            System.out.println(line + " -> " + MyActivity.class.getMethod(call[0], String.class).invoke(activity, call[1]));
            // Pops only the next started activity for each call line, then follows each nested
            // EXTRA_INTENT, so a chooser prints first and the intent it wraps prints next.
            for (Intent i = shadowOf(activity).getNextStartedActivity(); i != null; i = i.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class)) {
                System.out.println("  started " + i.toUri(0));
            }
        }
    }
}
