/*
 * Base screen that hides the status bar by setting the fullscreen window flag right after
 * BaseActivity's onCreate runs.
 */
package com.valsatra.base;

import android.os.Bundle;
import android.view.WindowManager;

public class NoStatusBarActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int flags = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setFlags(flags, flags);
    }
}
