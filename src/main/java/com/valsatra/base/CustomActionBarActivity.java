/*
 * Gives subclass screens a custom action bar with a title and a back icon, and passes each tap on
 * the icon to the abstract onCustomActionbarNavigationClick. Call either initCustomActionBar
 * overload only after the activity's layout is set, because init looks up action_bar_title and
 * navigation_icon in that layout.
 */
package com.valsatra.base;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsatra.R;

public abstract class CustomActionBarActivity extends BaseActivity {

    public TextView mActionBarTitle;
    public ImageView mNavigationIcon;

    /**
     * Looks the two views up again on each overload call; if the layout lacks either id, the field
     * is null and the setText or setImageResource that follows throws.
     */
    private void init() {
        mActionBarTitle = (TextView)findViewById(R.id.action_bar_title);
        mNavigationIcon = (ImageView)findViewById(R.id.navigation_icon);
    }

    public void initCustomActionBar(int titleResourceId) {
        init();
        mActionBarTitle.setText(titleResourceId);
        mNavigationIcon.setImageResource(R.drawable.ic_back_black);
        mNavigationIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCustomActionbarNavigationClick();
            }
        });
    }

    public void initCustomActionBar(String title) {
        init();
        mActionBarTitle.setText(title);
        mNavigationIcon.setImageResource(R.drawable.ic_back_black);
        mNavigationIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCustomActionbarNavigationClick();
            }
        });
    }

    /**
     * Runs on every tap of the navigation icon; each subclass decides what going back does.
     */
    public abstract void onCustomActionbarNavigationClick();

}
