/*
 * Splash screen that waits DELAY_TIME (2000 ms) and then opens either the subject selection screen
 * or the main screen. The choice comes from the START_APP_FIRST preference (true when unset), read
 * once when SplashHandler is created in onCreate. The handler holds the activity only weakly, and
 * the splash finishes itself when the screen it launched returns a result.
 */
package com.valsatra.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import com.valsatra.R;
import com.valsatra.base.NoStatusBarActivity;

import java.lang.ref.WeakReference;

public class SplashActivity extends NoStatusBarActivity {

    private static final int DELAY_TIME = 2000;
    private static final int SPLASH_REQUEST_CODE = 100;
    private SplashHandler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        handle();
    }

    private void handle() {
        mHandler = new SplashHandler(this);
        // The message code 0 is never checked; handleMessage acts on any message it receives.
        mHandler.sendEmptyMessageDelayed(0, DELAY_TIME);
    }

    @Override
    protected void onDestroy() {
        // A destroyed splash launches nothing; a recreated one posts its own message.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the splash screen is shown
    }

    private static class SplashHandler extends Handler {
        WeakReference<SplashActivity> weakReference;
        boolean startAppFirst;

        SplashHandler(SplashActivity activity) {
            weakReference = new WeakReference<>(activity);
            startAppFirst = PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("START_APP_FIRST", true);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Through the weak reference, a queued message does not keep the activity alive, and a
            // collected activity is skipped.
            if (weakReference != null && weakReference.get() != null) {
                Activity activity = weakReference.get();
                Intent intent = new Intent();
                if (startAppFirst) {
                    intent.setClass(activity, SelectSubjectActivity.class);
                } else {
                    intent.setClass(activity, MainActivity.class);
                }
                // The screen is started for a result, so the splash stays beneath it until it
                // returns; onActivityResult then finishes the splash.
                activity.startActivityForResult(intent, SPLASH_REQUEST_CODE);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Finishes on any request or result code, since the handler's launch is the only activity
        // this splash starts.
        finish();
    }
}
