/*
 * Drives the recommend feed, the all-subjects list and the subscribe feed through Robolectric
 * against the per-test server from the base class. The tests seed users, follows and likes
 * straight into the server's maps while holding its monitor. They then wait, by idling the main
 * looper, for rows, icons, broadcasts and started intents to match. Each screen test must seed its
 * user with tempUser before launch, because the app reads the temporary user id and the guide flag
 * from shared preferences when it starts. The rule tests bind adapter rows by hand on a bare host
 * activity instead of launching a screen.
 */
package com.valsatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.valsatra.activity.AllSubjectActivity;
import com.valsatra.activity.MainActivity;
import com.valsatra.activity.SubjectMaterialsActivity;
import com.valsatra.adapter.RecommendAdapter;
import com.valsatra.adapter.SubscribeAdapter;
import com.valsatra.bean.MaterialBean;
import com.valsatra.bean.RecommendBean;
import com.valsatra.bean.SubjectBean;
import com.valsatra.broadcast.BroadcastAction;
import com.valsatra.server.BackendServer;
import com.valsatra.utils.BkUtils;
import com.valsatra.widget.JJPlayer;
import com.valsatra.widget.SimpleImageBanner;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Recommend feed, all subjects, subscribe feed, and the rules they rest on: RecommendAdapter's
 * rows, the like-ratio bars, paging guards and the subject-state broadcast handling of both lists.
 */
public class FeedTest extends AppTestBase {

    @After
    public void releasePlayer() {
        // Stops any video started by a subscribe-feed test, so a player does not stay active into
        // the next test.
        JJPlayer.releaseAllVideos();
    }

    // ---------------- 推荐 ----------------

    @Test
    public void recommendFeed_showsBannerItemsAndStrip_opensSubjects_togglesFocus() throws Exception {
        // The user follows only subject "1", so its subscribe icon is expected to be on and every
        // other subject's icon off.
        String user = tempUser("1");
        MainActivity main = launch(MainActivity.class, null);
        RecyclerView list = list(main, R.id.container1);
        waitFor(() -> list.getAdapter().getItemCount() == 13); // 广告 + 10 条 + 栏目条 + 页脚

        View banner = row(list, 0);
        // Row 0 is the banner row: three banner images, and a date label that must equal today's
        // MMDD from the app's own helper.
        assertEquals(3, ((SimpleImageBanner) banner.findViewById(R.id.simpleImageBanner)).getAdapter().getCount());
        assertEquals(BkUtils.getCurrentDateMMDD(), text(banner, R.id.tv_time));

        View first = row(list, 1);
        assertEquals(Arrays.asList("美食厨房", "十分钟搞定番茄炒蛋"), visibleTexts(first));
        assertEquals(R.drawable.ic_index_subscribed, icon(first, R.id.img_focus));
        // The bar shows likes*100/(likes+dislikes) in integer math: this material has 120 likes
        // out of 128 votes, giving 93.
        assertEquals(120 * 100 / 128, ((ProgressBar) first.findViewById(R.id.progressbar)).getProgress());
        assertEquals("旅行日记", text(row(list, 2), R.id.tv_subject_name));
        first.findViewById(R.id.tv_subject_name).performClick();
        // Tapping the subject name opens the subject with an empty material id, while tapping the
        // thumbnail at the next step passes the material id "101".
        assertOpened(SubjectMaterialsActivity.class, "1", "");
        first.findViewById(R.id.img_thumb).performClick();
        assertOpened(SubjectMaterialsActivity.class, "1", "101");

        // 第 4 行：3 个未订阅的栏目和“查看更多”
        View strip = row(list, 4);
        ViewGroup cards = strip.findViewById(R.id.container);
        // Three subject cards, then a fourth child that opens the full subject list like the
        // check-more link does.
        assertEquals(4, cards.getChildCount());
        Set<String> names = new HashSet<>();
        for (int i = 0; i < 3; i++) {
            names.add(text(cards.getChildAt(i), R.id.text));
        }
        // The card names are distinct and leave out the one subject the user follows, so the strip
        // offers only unfollowed subjects.
        assertEquals(3, names.size());
        assertFalse(names.contains("美食厨房"));
        String cardName = text(cards.getChildAt(1), R.id.text);
        cards.getChildAt(1).performClick();
        // The card's name is mapped back to its server id, because the test does not know which
        // three subjects the strip picked.
        assertOpened(SubjectMaterialsActivity.class, subjectId(cardName), "");
        cards.getChildAt(3).performClick();
        assertOpened(AllSubjectActivity.class, null, null);
        strip.findViewById(R.id.checkMore).performClick();
        assertOpened(AllSubjectActivity.class, null, null);

        // 订阅图标：订阅旅行日记，取消美食厨房
        row(list, 2).findViewById(R.id.img_focus).performClick();
        // Both conditions are awaited together: the follow has to reach the server, and the row
        // has to redraw with the subscribed icon.
        waitFor(() -> follows(user).contains("2") && icon(row(list, 2), R.id.img_focus) == R.drawable.ic_index_subscribed);
        row(list, 1).findViewById(R.id.img_focus).performClick();
        waitFor(() -> !follows(user).contains("1") && icon(row(list, 1), R.id.img_focus) == R.drawable.ic_index_subscribe);
    }

    @Test
    public void recommendFeed_noNetErrorRetries_refreshesAndReloadsForNewUser() throws Exception {
        tempUser("1");
        // Pointing the server setting at a closed port before launch makes the first load fail
        // with a connection error.
        System.setProperty("valsatra.server.url", deadUrl());
        MainActivity main = launch(MainActivity.class, null);
        View container = main.findViewById(R.id.container1);
        View error = container.findViewById(R.id.noNetError);
        RecyclerView list = list(main, R.id.container1);
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        // The failed first load leaves the adapter empty, with no banner row either.
        assertEquals(0, list.getAdapter().getItemCount());

        // The setting is read again on retry, so switching it back before the tap lets the retry
        // reach the live server.
        System.setProperty("valsatra.server.url", server.getBaseUrl());
        error.performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 13 && error.getVisibility() == View.GONE);
        assertEquals(R.drawable.ic_index_subscribed, icon(row(list, 1), R.id.img_focus));

        // 登录另一个只订阅了旅行日记的用户：广播后按新用户重新加载
        String other = newUser("2");
        // The new user is stored the way a login would, and the user-init broadcast then makes the
        // feed reload for that id.
        PreferenceManager.getDefaultSharedPreferences(main).edit()
                .putBoolean("USER_IS_LOGIN", true).putString("USER_ID", other).commit();
        BroadcastAction.sendUserInitBroadcast(main);
        waitFor(() -> icon(row(list, 1), R.id.img_focus) == R.drawable.ic_index_subscribe
                && icon(row(list, 2), R.id.img_focus) == R.drawable.ic_index_subscribed);

        // 下拉刷新取到服务器的新状态
        synchronized (server) {
            // This follow is changed only on the server, so the icon can change only after a fresh
            // load.
            server.follows.get(other).put("1", 1);
        }
        SwipeRefreshLayout swipe = container.findViewById(R.id.swipeRefreshLayout);
        ((SwipeRefreshLayout.OnRefreshListener) main.getSupportFragmentManager().findFragmentById(R.id.container1)).onRefresh();
        assertTrue(swipe.isRefreshing());
        waitFor(() -> !swipe.isRefreshing() && icon(row(list, 1), R.id.img_focus) == R.drawable.ic_index_subscribed);
    }

    @Test
    public void recommendGuide_popsOverFirstItem_dismissClearsFlag() throws Exception {
        tempUser("1");
        // tempUser marks the guide as seen, so the flag is removed here to make the app show the
        // guide on launch.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .remove("INDEX_SUBSCRIBE_GUIDE").commit();
        MainActivity main = launch(MainActivity.class, null);
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow guide = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(guide.isShowing());
        assertEquals(Collections.singletonList(main.getString(R.string.guide_index_subscribe)), visibleTexts(guide.getContentView()));
        guide.getContentView().findViewById(R.id.image).performClick();
        assertFalse(guide.isShowing());
        // Dismissing the guide stores false for the flag, which keeps it from showing on later
        // launches.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("INDEX_SUBSCRIBE_GUIDE", true));
    }

    // ---------------- 全部栏目 ----------------

    @Test
    public void allSubjects_listsSubjects_subscribeToggleBroadcasts_tapOpensSubject() throws Exception {
        String user = tempUser("1");
        // Registered before launch so that no subject-state broadcast sent by the screen can be
        // missed.
        List<Intent> broadcasts = listen(BroadcastAction.ACTION_SUBJECT_STATE_CHANGE);
        AllSubjectActivity activity = launch(AllSubjectActivity.class, null);
        assertEquals("全部栏目", text(activity.getWindow().getDecorView(), R.id.action_bar_title));
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        View first = row(list, 0);
        assertEquals(Arrays.asList("美食厨房", "家常菜到异国料理，一看就会的做法"), visibleTexts(first));
        assertEquals(R.drawable.ic_subscription_success, icon(first, R.id.img_subscribe));
        assertEquals(R.drawable.ic_subscription, icon(row(list, 1), R.id.img_subscribe));

        row(list, 1).findViewById(R.id.img_subscribe).performClick();
        waitFor(() -> follows(user).contains("2") && broadcasts.size() == 1);
        assertEquals("2", broadcasts.get(0).getStringExtra(BroadcastAction.SUBJECT_ID));
        // The broadcast for a subscribe carries subscribe state 1 and push state 1, which the
        // feeds read to update their rows.
        assertEquals(1, broadcasts.get(0).getIntExtra(BroadcastAction.SUBJECT_SUBSCRIBE_STATE, -1));
        assertEquals(1, broadcasts.get(0).getIntExtra(BroadcastAction.SUBJECT_PUSH_STATE, -1));
        waitFor(() -> icon(row(list, 1), R.id.img_subscribe) == R.drawable.ic_subscription_success);

        row(list, 0).findViewById(R.id.img_subscribe).performClick();
        waitFor(() -> !follows(user).contains("1") && broadcasts.size() == 2);
        // Unsubscribing sends a second broadcast with subscribe state 0.
        assertEquals(0, broadcasts.get(1).getIntExtra(BroadcastAction.SUBJECT_SUBSCRIBE_STATE, -1));
        waitFor(() -> icon(row(list, 0), R.id.img_subscribe) == R.drawable.ic_subscription);

        row(list, 2).performClick();
        assertOpened(SubjectMaterialsActivity.class, "3", "");
    }

    // ---------------- 订阅 ----------------

    @Test
    public void subscribeFeed_guessGroup_materialsWithPlayerVotesShareAndLink() throws Exception {
        String user = tempUser("1", "2");
        MainActivity main = launch(MainActivity.class, null);
        ((ViewGroup) main.findViewById(R.id.tabLayout)).getChildAt(1).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.container2).getVisibility());
        RecyclerView list = list(main, R.id.container2);
        // Row 0 is the guess header, and rows 1 to 10 are the materials of the two followed
        // subjects.
        waitFor(() -> list.getAdapter().getItemCount() == 11); // 猜你喜欢 + 10 条

        // 猜你喜欢：3 个未订阅的栏目
        List<String> group = guessNames(list);
        assertEquals(3, new HashSet<>(group).size());
        assertFalse(group.contains("美食厨房") || group.contains("旅行日记"));
        // 头部行换成新建的 holder（滚远后被回收）也画出同一组
        RecyclerView.Adapter<?> adapter = list.getAdapter();
        // Detaching and reattaching the adapter discards the current holders, so the header is
        // bound again from scratch and must show the same three names.
        list.setAdapter(null);
        list.setAdapter(adapter);
        assertEquals(group, guessNames(list));

        // 第 1 条：最新的素材，赞踩比例条
        View item = row(list, 1);
        assertEquals("十分钟搞定番茄炒蛋", text(item, R.id.tv_materialname));
        assertEquals("美食厨房", text(item, R.id.tv_subject_name));
        ProgressBar bar = item.findViewById(R.id.dingcai_progressbar);
        assertEquals(120 * 100 / 128, bar.getProgress());

        // 播放准备好后显示赞/踩，赞写到服务器
        JJPlayer player = item.findViewById(R.id.jjPlayer);
        // Registers a 1000 ms clip for the URL of material 101, so the shadow media player can
        // prepare it when play is pressed.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.getBaseUrl() + "video/101.mp4"),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        player.getStartButton().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, item.findViewById(R.id.dingcai).getVisibility());
        // Once playback is prepared, the like/dislike buttons replace the ratio bar.
        assertEquals(View.GONE, bar.getVisibility());
        item.findViewById(R.id.ding).performClick();
        waitFor(() -> likeOf(user, "101") == 1);
        synchronized (server) {
            assertEquals(121, server.materials.get("101").likenum);
        }
        // The bar comes back after the buttons' delay. With the like added, the counts are 121 of
        // 129, giving 93.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(121 * 100 / 129, bar.getProgress());

        // 分享打开分享框，选 QQ 分享这条素材
        item.findViewById(R.id.tv_share).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.qq).performClick();
        assertFalse(dialog.isShowing());
        // Waits until the QQ platform holds share parameters whose title is this material's name.
        waitFor(() -> ShareSDK.getPlatform(main, QQ.NAME).getLastShareParams() != null
                && "十分钟搞定番茄炒蛋".equals(ShareSDK.getPlatform(main, QQ.NAME).getLastShareParams().getTitle()));

        item.findViewById(R.id.tv_subject_name).performClick();
        assertOpened(SubjectMaterialsActivity.class, "1", "");

        // 换一组换成另外 3 个，再从中订阅
        row(list, 0).findViewById(R.id.view_change).performClick();
        // Waits until none of the old names remain, which shows that the whole group of three was
        // replaced.
        waitFor(() -> Collections.disjoint(group, guessNames(list)));
        List<String> next = guessNames(list);
        assertEquals(3, new HashSet<>(next).size());
        assertFalse(next.contains("美食厨房") || next.contains("旅行日记"));
        guess(list, 0).findViewById(R.id.img_subscribe).performClick();
        // The first new guess is subscribed, and the test waits for both the server follow and the
        // subscribed icon in that slot.
        waitFor(() -> follows(user).contains(subjectId(next.get(0)))
                && icon(guess(list, 0), R.id.img_subscribe) == R.drawable.ic_subscription_subscribed);
    }

    @Test
    public void subscribeFeed_noNetErrorRetries_reloadsForNewUser_pages() throws Exception {
        String temp = tempUser("2");
        System.setProperty("valsatra.server.url", deadUrl());
        MainActivity main = launch(MainActivity.class, null);
        ((ViewGroup) main.findViewById(R.id.tabLayout)).getChildAt(1).performClick();
        View noNetError = main.findViewById(R.id.container2).findViewById(R.id.noNetError);
        RecyclerView list = list(main, R.id.container2);
        waitFor(() -> noNetError.getVisibility() == View.VISIBLE);
        // A failed load still leaves the header row, unlike the recommend feed, which shows
        // nothing.
        assertEquals(1, list.getAdapter().getItemCount()); // 只有头部行

        // 网络恢复后点击重试
        System.setProperty("valsatra.server.url", server.getBaseUrl());
        noNetError.performClick();
        // The user follows only subject "2", and header plus its two materials make three rows.
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertEquals(View.GONE, noNetError.getVisibility());

        // 下拉刷新取到服务器上新增的订阅
        synchronized (server) {
            server.follows.get(temp).put("1", 1);
        }
        ((SwipeRefreshLayout.OnRefreshListener) main.getSupportFragmentManager().findFragmentById(R.id.container2)).onRefresh();
        // After the server adds subject "1", a refresh fills the first page: the header plus ten
        // materials.
        waitFor(() -> list.getAdapter().getItemCount() == 11);

        // 登录另一个用户（多订阅了搞笑段子）：广播后按新用户重新加载
        String other = newUser("1", "2", "4");
        PreferenceManager.getDefaultSharedPreferences(main).edit()
                .putBoolean("USER_IS_LOGIN", true).putString("USER_ID", other).commit();
        BroadcastAction.sendUserInitBroadcast(main);
        waitFor(() -> "办公室的日常".equals(text(row(list, 4), R.id.tv_materialname)));
        assertEquals("搞笑段子", text(row(list, 4), R.id.tv_subject_name));

        // Scrolling to the last loaded row is what asks for the next page.
        row(list, 10);
        waitFor(() -> list.getAdapter().getItemCount() == 17); // 第 2 页 6 条
        assertEquals("麻婆豆腐", text(row(list, 12), R.id.tv_materialname));
    }

    // ---------------- 规则：RecommendAdapter 的行 ----------------

    @Test
    public void recommendAdapter_rowTypesAndIndexMapping() {
        // No items gives no rows at all, not even the banner.
        assertEquals(Collections.emptyList(), recommendRows(0, 3));
        // With fewer than three items, the strip slot after the third item is never reached, so no
        // strip row appears.
        assertEquals(Arrays.asList("banner", "0", "1"), recommendRows(2, 3));
        // The strip comes after the third item, and here the footer does not appear below 10
        // items.
        assertEquals(Arrays.asList("banner", "0", "1", "2", "more", "3", "4"), recommendRows(5, 3));
        // With only two unfollowed subjects, the strip slot is filled by a row that describe
        // matches as none of the known kinds.
        assertEquals(Arrays.asList("banner", "0", "1", "2", "empty", "3", "4"), recommendRows(5, 2));
        // Ten items fill one day: banner, items 0 to 2, strip, items 3 to 9, then the footer, for
        // 13 rows.
        assertEquals(Arrays.asList("banner", "0", "1", "2", "more", "3", "4", "5", "6", "7", "8", "9", "footer"),
                recommendRows(10, 3));
        // Items past the tenth go under a date row for yesterday, and the footer follows the last
        // item.
        assertEquals(Arrays.asList("banner", "0", "1", "2", "more", "3", "4", "5", "6", "7", "8", "9",
                "date " + BkUtils.getYesterdayMMDD(), "10", "11", "12", "13", "14", "footer"), recommendRows(15, 3));
    }

    // ---------------- 规则：赞的比例条 ----------------

    @Test
    public void likeRatioBars() {
        Activity host = host();
        RecommendAdapter recommend = new RecommendAdapter(host);
        // Position 0 is the banner, so these beans bind at positions 1 to 3.
        recommend.clearAddAll(Arrays.asList(recommendBean("a", 0, 0), recommendBean("b", 2, 1), recommendBean("c", 0, 5)));
        // With no votes the bar sits at 50, not 0. Two likes and one dislike give 200/3, which
        // truncates to 66. Five dislikes alone give 0.
        assertEquals(50, recommendBar(recommend, host, 1));
        assertEquals(66, recommendBar(recommend, host, 2));
        assertEquals(0, recommendBar(recommend, host, 3));

        SubscribeAdapter subscribe = new SubscribeAdapter(host);
        List<Object[]> votes = new ArrayList<>();
        subscribe.setOnLikeMaterialListener((material, likeOrNot) -> votes.add(new Object[]{material.id, likeOrNot}));
        // The guess header takes position 0 here as well, so the three materials are at positions
        // 1 to 3.
        subscribe.clearAddAll(Arrays.asList(material("m1", 0, 0), material("m2", 3, 1), material("m3", 1, 1)));
        assertEquals(50, subscribeBar(bind(subscribe, host, 1)));
        assertEquals(75, subscribeBar(bind(subscribe, host, 2)));
        View third = bind(subscribe, host, 3);
        assertEquals(50, subscribeBar(third));
        // The dislike tap updates the counts on the bound row and calls the listener with -1 for
        // that material.
        third.findViewById(R.id.cai).performClick(); // 1 赞 2 踩
        assertEquals(33, subscribeBar(third));
        assertEquals(Arrays.asList("m3", -1), Arrays.asList(votes.get(0)));
        View second = bind(subscribe, host, 2);
        // The like tap sends the counts to 4 likes and 1 dislike, so the bar shows 400/5 = 80.
        second.findViewById(R.id.ding).performClick(); // 4 赞 1 踩
        assertEquals(80, subscribeBar(second));
    }

    // ---------------- 规则：分页不超过最后一页 ----------------

    @Test
    public void paging_recommendStopsAtPage2_allSubjectsAtPageCount() throws Exception {
        tempUser("1");
        MainActivity main = launch(MainActivity.class, null);
        RecyclerView recommend = list(main, R.id.container1);
        waitFor(() -> recommend.getAdapter().getItemCount() == 13);
        // Reaching the last row, the footer, loads page 2.
        row(recommend, 12);
        // Row 12 becomes yesterday's date row: the banner, three items, the strip, seven more
        // items, then the date.
        waitFor(() -> recommend.getAdapter().getItemCount() == 24); // 20 条 + 广告 + 栏目条 + 日期 + 页脚
        assertEquals("date " + BkUtils.getYesterdayMMDD(), describe(row(recommend, 12)));
        assertEquals("footer", describe(row(recommend, 23)));
        // Scrolling back and then to the footer again sends a second page request, which the
        // recommend feed must ignore after page 2.
        recommend.scrollBy(0, -200);
        row(recommend, 23);
        // settle is used because there is no change to wait for; the count is checked after any
        // late request has had time to finish.
        settle();
        assertEquals(24, recommend.getAdapter().getItemCount()); // 服务器有 4 页，只取 2 页

        AllSubjectActivity all = launch(AllSubjectActivity.class, null);
        RecyclerView subjects = all.findViewById(R.id.recyclerView);
        waitFor(() -> subjects.getAdapter().getItemCount() == 10);
        // The last of the ten subject rows loads page 2, which brings eight more subjects.
        row(subjects, 9);
        waitFor(() -> subjects.getAdapter().getItemCount() == 18);
        assertEquals("摄影技巧", text(row(subjects, 17), R.id.tv_title));
        synchronized (server) { // 之后服务器多出第 3 页，应用只知道 pageCount 2
            // Three subjects are added with ids 19 to 21 to make a further page on the server.
            for (int i = 19; i <= 21; i++) {
                BackendServer.Subject s = new BackendServer.Subject();
                s.id = String.valueOf(i);
                s.subjectname = "栏目" + i;
                server.subjects.put(s.id, s);
            }
        }
        subjects.scrollBy(0, -200);
        row(subjects, 17);
        settle();
        // The count stays at 18, because the list stops at the page count it received earlier.
        assertEquals(18, subjects.getAdapter().getItemCount());
    }

    // ---------------- 规则：栏目状态广播 ----------------

    @Test
    public void subjectStateBroadcast_recommendUpdatesItsIconLocally() throws Exception {
        String user = tempUser("1");
        MainActivity main = launch(MainActivity.class, null);
        RecyclerView list = list(main, R.id.container1);
        waitFor(() -> list.getAdapter().getItemCount() == 13);

        // Broadcasts that subject "2" is now subscribed.
        BroadcastAction.sendSubjectStatusBroadCastAction(main, "2", 1);
        waitFor(() -> icon(row(list, 2), R.id.img_focus) == R.drawable.ic_index_subscribed);
        // The icon changed without the server's follows changing, so the feed updated its own
        // list.
        assertFalse(follows(user).contains("2")); // 只改本地列表，不请求服务器

        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent(BroadcastAction.ACTION_SUBJECT_STATE_CHANGE)
                .putExtra(BroadcastAction.SUBJECT_SUBSCRIBE_STATE, 0)); // 没有栏目 id：不变
        // Since nothing should change, there is no condition to wait for; settle only gives the
        // broadcast time to be handled.
        settle();
        assertEquals(R.drawable.ic_index_subscribed, icon(row(list, 1), R.id.img_focus));

        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent(BroadcastAction.ACTION_SUBJECT_STATE_CHANGE)
                .putExtra(BroadcastAction.SUBJECT_ID, "1")); // 没有状态：按 0
        waitFor(() -> icon(row(list, 1), R.id.img_focus) == R.drawable.ic_index_subscribe);
    }

    @Test
    public void subjectStateBroadcast_subscribeUpdatesGuessGroupAndReloadsList() throws Exception {
        // Following only "2" leaves one page of header plus two materials, and every guess slot
        // shows an unfollowed subject.
        String user = tempUser("2");
        MainActivity main = launch(MainActivity.class, null);
        RecyclerView list = list(main, R.id.container2);
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        String name = guessNames(list).get(1);
        String id = subjectId(name);
        assertFalse(subjectsShown(list).contains(name));

        // 别的页面订阅了它：猜你喜欢里变成已订阅，列表重新加载出它的素材
        settle(); // 列表滚动引起的翻页请求先结束，否则第 1 页的重新加载会被跳过
        synchronized (server) {
            // The server follow is added before the broadcast because the reload fetches the list
            // from the server. Without it, the reloaded list would not include the subject.
            server.follows.get(user).put(id, 1);
        }
        BroadcastAction.sendSubjectStatusBroadCastAction(main, id, 1);
        waitFor(() -> icon(guess(list, 1), R.id.img_subscribe) == R.drawable.ic_subscription_subscribed
                && subjectsShown(list).contains(name));

        // The same wait as before the first broadcast, now for requests from the reload and the
        // scrolling done by subjectsShown.
        settle();
        synchronized (server) {
            // Removed on the server first, so that the reload triggered by the state-0 broadcast
            // drops the subject's materials.
            server.follows.get(user).remove(id);
        }
        BroadcastAction.sendSubjectStatusBroadCastAction(main, id, 0);
        waitFor(() -> icon(guess(list, 1), R.id.img_subscribe) == R.drawable.ic_subscription_subscribe
                && !subjectsShown(list).contains(name));
    }

    // ---------------- 小工具 ----------------

    /** 服务器上建一个订阅了给定栏目的用户 */
    private String newUser(String... followed) {
        // Holds the server's monitor, as every access to its maps in these tests does.
        synchronized (server) {
            BackendServer.User user = new BackendServer.User();
            // Ids start at 10001 and grow with the user count, so each call gives a fresh id in
            // this server.
            user.id = String.valueOf(10001 + server.users.size());
            server.users.put(user.id, user);
            // A LinkedHashMap keeps the followed ids in the order given, each with value 1.
            Map<String, Integer> follows = new LinkedHashMap<>();
            for (String id : followed) {
                follows.put(id, 1);
            }
            server.follows.put(user.id, follows);
            return user.id;
        }
    }

    /** 建用户并作为本机的临时用户；首页引导视为已看过 */
    private String tempUser(String... followed) {
        // Also marks the guide as seen, so a launched screen does not pop it over the test's
        // views.
        String id = newUser(followed);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("TEMP_USER_ID", id).putBoolean("INDEX_SUBSCRIBE_GUIDE", false).commit();
        return id;
    }

    private Set<String> follows(String user) {
        synchronized (server) {
            // Returns a copy so the caller can check it after the monitor is released. An unknown
            // user makes get return null and the call throw.
            return new HashSet<>(server.follows.get(user).keySet());
        }
    }

    private int likeOf(String user, String materialId) {
        synchronized (server) {
            Map<String, Integer> likes = server.likes.get(user);
            // A user with no likes map, or no entry for the material, counts as 0.
            return likes == null || likes.get(materialId) == null ? 0 : likes.get(materialId);
        }
    }

    private String subjectId(String name) {
        synchronized (server) {
            // A linear scan by display name that returns the first match, and fails the test if no
            // subject has that name.
            for (BackendServer.Subject s : server.subjects.values()) {
                if (s.subjectname.equals(name)) {
                    return s.id;
                }
            }
        }
        throw new AssertionError("no subject " + name);
    }

    private static String deadUrl() throws Exception {
        // Binds a free loopback port and closes it at once, so the URL names a port with nothing
        // listening and connections to it fail.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            return "http://127.0.0.1:" + s.getLocalPort() + "/";
        }
    }

    private static RecyclerView list(Activity main, int container) {
        // Each tab container holds its own recycler view, so the search starts from the container
        // to pick the right one.
        return main.findViewById(container).findViewById(R.id.recyclerView);
    }

    /** 滚到该行并返回它的视图 */
    private static View row(RecyclerView list, int position) {
        // scrollToPosition only asks for a layout, so the holder exists only after the looper
        // runs. Scrolling to the last row also triggers paging in these feeds.
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static View guess(RecyclerView list, int slot) {
        // The header is row 0, and slots 0 to 2 map to its three guess views.
        return row(list, 0).findViewById(new int[]{R.id.guess1, R.id.guess2, R.id.guess3}[slot]);
    }

    /**
     * 猜你喜欢的 3 个名字（名字在图片之后延时显示）。Robolectric's ShadowViewAnimator keeps its own
     * displayed index, so TextSwitcher.setText always writes its second child: the name is read there.
     */
    private static List<String> guessNames(RecyclerView list) {
        List<String> names = new ArrayList<>();
        waitFor(() -> {
            // Advances the clock 100 ms on each pass, which lets the delayed name display run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The list is cleared on each pass so that a failed attempt leaves no partial names
            // behind.
            names.clear();
            for (int i = 0; i < 3; i++) {
                TextView t = (TextView) ((TextSwitcher) guess(list, i).findViewById(R.id.text)).getChildAt(1);
                names.add(t.getText().toString());
            }
            // Done only when all three names are non-empty.
            return !names.contains("");
        });
        return names;
    }

    private static List<String> subjectsShown(RecyclerView list) {
        List<String> names = new ArrayList<>();
        // Starts at 1 to skip the header. Each row is scrolled into view, so calling this moves
        // the list and can start a page request.
        for (int i = 1; i < list.getAdapter().getItemCount(); i++) {
            names.add(text(row(list, i), R.id.tv_subject_name));
        }
        return names;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static int icon(View parent, int id) {
        // Compares drawables by the resource id they were loaded from, which is why the tests
        // check against R.drawable constants.
        return shadowOf(((ImageView) parent.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static void assertOpened(Class<?> screen, String subjectId, String materialId) {
        // Consumes the application's next started intent, so each call checks the one launch that
        // came right before it.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // With a null subject id only the target screen is checked, as for AllSubjectActivity,
        // which gets no subject extras.
        if (subjectId != null) {
            assertEquals(subjectId, intent.getStringExtra(SubjectMaterialsActivity.SUBJECT_ID));
            assertEquals(materialId, intent.getStringExtra(SubjectMaterialsActivity.MATERIAL_ID));
        }
    }

    private static List<Intent> listen(String action) {
        List<Intent> received = new ArrayList<>();
        // Registered on the application's local broadcast manager, which also receives broadcasts
        // sent through an activity context. Intents are added as they are delivered on the main
        // looper.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter(action));
        return received;
    }

    /** 等一小会儿，确认没有请求再改列表 */
    private static void settle() throws InterruptedException {
        // About half a second of real time with the looper idled between sleeps. Background
        // requests get time to finish and post their results before the final idle.
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Activity host() {
        // The guide flag is cleared first, as tempUser does for launched screens.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("INDEX_SUBSCRIBE_GUIDE", false).commit();
        // A plain activity set up through Robolectric serves only as the adapters' context.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** 建出并绑定该行，像 RecyclerView 那样 */
    @SuppressWarnings("unchecked")
    private static View bind(RecyclerView.Adapter adapter, Activity host, int position) {
        // The parent is used only for inflation. It is never attached, so the returned view is
        // measured by nothing.
        FrameLayout parent = new FrameLayout(host);
        // The view type is asked of the adapter for this position, so banner, strip, date and
        // footer rows are built as RecyclerView would build them.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(position));
        adapter.onBindViewHolder(holder, position);
        return holder.itemView;
    }

    /** 一行看起来是什么：推荐条目为其标题 */
    private static String describe(View row) {
        // Checks run in this order and the first match wins. A row matching none of them is
        // reported as "empty".
        if (row.findViewById(R.id.simpleImageBanner) != null) {
            return "banner";
        } else if (row.findViewById(R.id.checkMore) != null) {
            return "more";
        } else if (row.findViewById(R.id.tv_video_title) != null) {
            return text(row, R.id.tv_video_title);
        } else if (row.findViewById(R.id.tv_time) != null) {
            return "date " + text(row, R.id.tv_time);
        } else if (row.getId() == R.id.text) {
            return "footer";
        }
        return "empty";
    }

    private static List<String> recommendRows(int items, int notFocused) {
        Activity host = host();
        RecommendAdapter adapter = new RecommendAdapter(host);
        List<RecommendBean> beans = new ArrayList<>();
        for (int i = 0; i < items; i++) {
            beans.add(recommendBean(String.valueOf(i), 0, 0));
        }
        List<SubjectBean> subjects = new ArrayList<>();
        for (int i = 0; i < notFocused; i++) {
            SubjectBean s = new SubjectBean();
            s.id = "s" + i;
            subjects.add(s);
        }
        // The unfollowed subjects are set before the items, so the strip slot is decided when
        // clearAddAll fills the list.
        adapter.setNoFoucsList(subjects);
        adapter.clearAddAll(beans);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            rows.add(describe(bind(adapter, host, i)));
        }
        return rows;
    }

    private static RecommendBean recommendBean(String name, int likes, int dislikes) {
        RecommendBean b = new RecommendBean();
        // Every bean gets the same subject id "s", and a material id made from its name.
        b.materialid = "m" + name;
        b.materialname = name;
        b.subjectid = "s";
        b.likenum = likes;
        b.dislikenum = dislikes;
        return b;
    }

    private static int recommendBar(RecommendAdapter adapter, Activity host, int position) {
        // Binds a new row each time, so the progress reflects only the bean's counts at that
        // moment.
        return ((ProgressBar) bind(adapter, host, position).findViewById(R.id.progressbar)).getProgress();
    }

    private static MaterialBean material(String id, int likes, int dislikes) {
        MaterialBean m = new MaterialBean();
        m.id = id;
        m.likenum = likes;
        m.dislikenum = dislikes;
        return m;
    }

    private static int subscribeBar(View row) {
        // Reads the bar's progress without looking at its visibility, which the rule test does not
        // check.
        return ((ProgressBar) row.findViewById(R.id.dingcai_progressbar)).getProgress();
    }
}
