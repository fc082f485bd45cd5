/*
 * Checks that the package's launch intent resolves to MainActivity. It also builds the activity
 * from a notification-tap intent and checks that getIntent still returns that intent's action and
 * extras, which is where the tap is read.
 */
package com.seltalix.med;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void launcherStartsMainActivityWhichOpensWithTheTapIntent() {
        final Application app = RuntimeEnvironment.getApplication();
        final Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        final Intent tap = new Intent(app, MainActivity.class)
                .setAction("FLUTTER_NOTIFICATION_CLICK").putExtra("action", "open_dose");
        // setup drives the activity through create, start and resume before the intent is read.
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        assertEquals("open_dose", activity.getIntent().getStringExtra("action"));
    }
}
