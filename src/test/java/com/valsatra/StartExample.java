package com.valsatra;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.valsatra.activity.SplashActivity;

import org.junit.Test;

import java.time.Duration;

/**
 * Starts the app as a phone would: the backend stand-in on a free port, SplashActivity from the
 * launcher, then the screen it opens, whose class and visible texts are printed.
 * Run with: mvn -B test -Dtest=StartExample
 */
public class StartExample extends AppTestBase {

    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity splash = launch(SplashActivity.class, launcher);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        final Activity next = launchNext(splash);
        waitFor(() -> visibleTexts(next.getWindow().getDecorView()).size() > 2);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Screen: " + next.getClass().getName());
        for (String text : visibleTexts(next.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
    }
}
