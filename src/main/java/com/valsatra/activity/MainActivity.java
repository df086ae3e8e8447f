/*
 * Main screen with three bottom tabs. A recommend, a subscribe and a mine fragment are each placed
 * in their own FrameLayout once at creation. Switching tabs only changes which container is
 * visible, so the fragments stay in place, and each switch first releases all JJPlayer videos. An
 * intent extra can open the subscribe tab first. Back either leaves player fullscreen or needs a
 * second press within two seconds to finish.
 */
package com.valsatra.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.sharesdk.framework.ShareSDK;

import com.valsatra.R;
import com.valsatra.base.BaseActivity;
import com.valsatra.entity.TabEntity;
import com.valsatra.fragment.MineFragment;
import com.valsatra.fragment.RecommendFragment;
import com.valsatra.fragment.SubscribeFragment;
import com.valsatra.utils.InputManagerUtils;
import com.valsatra.widget.JJPlayer;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;

public class MainActivity extends BaseActivity {
    @Bind(R.id.tabLayout)
    CommonTabLayout tabLayout;

    @Bind(R.id.container1)
    FrameLayout mRecommendContainer;
    @Bind(R.id.container2)
    FrameLayout mSubscribeContainer;
    @Bind(R.id.container3)
    FrameLayout mMineContainer;

    private ArrayList<CustomTabEntity> tabs = new ArrayList<>();
    /**
     * titles and the two icon arrays are parallel: index i builds tab i, so all three must stay
     * the same length and order as the cases in setFragment.
     */
    private String[] titles = {"推荐", "订阅", "我的"};
    private int[] iconSelectIds = {R.drawable.tab_bar_recommend_click
            , R.drawable.tab_bar_subscription_click
            , R.drawable.tab_bar_mine_click};
    private int[] iconUnselectIds = {R.drawable.tab_bar_recommend_default
            , R.drawable.tab_bar_subscription_default
            , R.drawable.tab_bar_mine_default};
    /**
     * Starting at 0 makes the first back press always more than 2000 ms after clickTime, so it
     * shows the toast instead of exiting.
     */
    private long clickTime = 0L;

    public static final String OPEN_PUSH_SELECT_SUBSCRIBE = "OPEN_PUSH_SELECT_SUBSCRIBE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        init();
        initShareSDK();
    }

    /**
     * <p>初始化shareSdk</p>
     */
    private void initShareSDK() {
        ShareSDK.initSDK(this, "YOUR_SHARESDK_APP_KEY");
    }

    private void init() {
        getSupportFragmentManager().beginTransaction().replace(R.id.container1, RecommendFragment
                .newInstance()).commit();
        getSupportFragmentManager().beginTransaction().replace(R.id.container2, SubscribeFragment
                .newInstance()).commit();
        getSupportFragmentManager().beginTransaction().replace(R.id.container3, MineFragment
                .newInstance()).commit();
        boolean openPush = getIntent().getBooleanExtra(OPEN_PUSH_SELECT_SUBSCRIBE, false);
        // The tab data must be set before setCurrentTab; setFragment then makes the container
        // visibility match the chosen tab.
        setTabLayout();
        if (openPush) {
            tabLayout.setCurrentTab(1);
        } else {
            tabLayout.setCurrentTab(0);
        }
        setFragment();
    }

    /**
     * <p>底部导航栏设置</p>
     */
    private void setTabLayout() {
        for (int i = 0; i < titles.length; i++) {
            tabs.add(new TabEntity(titles[i], iconSelectIds[i], iconUnselectIds[i]));
        }
        tabLayout.setTabData(tabs);
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Stops playback that would otherwise keep running in the container that is about
                // to be hidden.
                JJPlayer.releaseAllVideos();
                setFragment();
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
    }

    @Override
    public void onBackPressed() {
        // Only when the player does not consume the back press does the double-press exit logic
        // run.
        if (!JJPlayer.backFromWindowFull(this)) {
            exitDoubleClick();
        }
    }

    /**
     * <p>再次点击退出app操作</p>
     */
    private void exitDoubleClick() {
        // Example: toast at t=10000 sets clickTime=10000; a press at 11500 gives 1500 ≤ 2000 and
        // finishes, while a press at 12500 gives 2500 and shows the toast again.
        if ((System.currentTimeMillis() - clickTime) > 2000) {
            alertToast(R.string.click_again_exit);
            clickTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }

    /**
     * INVISIBLE keeps the hidden containers laid out with their fragments attached. A tab index
     * outside 0–2 leaves visibility unchanged.
     */
    private void setFragment() {
        int currentTab = tabLayout.getCurrentTab();
        switch (currentTab) {
            case 0: //推荐
                mRecommendContainer.setVisibility(View.VISIBLE);
                mSubscribeContainer.setVisibility(View.INVISIBLE);
                mMineContainer.setVisibility(View.INVISIBLE);
                break;
            case 1: //订阅
                mRecommendContainer.setVisibility(View.INVISIBLE);
                mSubscribeContainer.setVisibility(View.VISIBLE);
                mMineContainer.setVisibility(View.INVISIBLE);
                break;
            case 2: //我的
                mRecommendContainer.setVisibility(View.INVISIBLE);
                mSubscribeContainer.setVisibility(View.INVISIBLE);
                mMineContainer.setVisibility(View.VISIBLE);
                break;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        //释放输入法持有的焦点View，避免内存泄露
        InputManagerUtils.fixFocusedViewLeak(this.getApplication());
    }
}
