package com.valsatra;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.valsatra.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;

/**
 * Starts the app as a phone would: the backend stand-in on a free port, SplashActivity from the
 * launcher, then the screen it opens, whose class and visible texts are printed.
 * Run with: mvn -B test -Dtest=StartExample
 */
@Config(qualifiers = "w411dp-h891dp")
public class StartExample extends AppTestBase {

    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity splash = launch(SplashActivity.class, launcher);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        final Activity next = launchNext(splash);
        // the screen is up once it has stopped loading (or shows the no-network view) and its texts stop changing
        List<String> texts = visibleTexts(next.getWindow().getDecorView());
        for (int i = 0; i < 50; i++) {
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();
            List<String> now = visibleTexts(next.getWindow().getDecorView());
            View loading = next.findViewById(R.id.loading);
            View noNetError = next.findViewById(R.id.noNetError);
            boolean loaded = (loading == null || loading.getVisibility() != View.VISIBLE)
                    && !String.join("\n", now).contains("加载中");
            boolean settled = now.equals(texts) && now.size() > 2;
            texts = now;
            if (noNetError != null && noNetError.getVisibility() == View.VISIBLE || loaded && settled) {
                break;
            }
        }
        System.out.println("Screen: " + next.getClass().getName());
        for (String text : texts) {
            System.out.println("  " + text);
        }
    }
}
