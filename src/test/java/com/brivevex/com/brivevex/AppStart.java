package com.brivevex.com.brivevex;

import android.app.Activity;
import android.content.Intent;

import com.brivevex.com.brivevex.activty.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: `mvn -q test -Dtest=AppStart` runs the launcher in Robolectric against stubs/server and
 * prints each screen that opens and what it shows. Not a test (surefire's default run leaves it out).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart extends AppHost {

    @Test
    public void run() throws Exception {
        Activity screen = launch(WelcomeActivity.class, new Intent());
        for (int i = 0; screen != null && i < 10; i++) {
            runUntil(3000, () -> false);
            System.out.println("== " + screen.getClass().getSimpleName() + ": " + shown(screen));
            Intent next = nextStarted(5000);
            screen = next == null ? null : open(next);
        }
    }
}
