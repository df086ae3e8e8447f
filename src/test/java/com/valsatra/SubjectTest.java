/*
 * Exercises the subject pages against the shared test backend: SubjectMaterialsActivity's header,
 * player vote bar, more sheet and share dialog, then MySubscribeActivity and MyLikeActivity with
 * their paging, retry and empty views, and the subject-state local broadcasts that keep these
 * pages in step. A test usually seeds a server user with newUser, whose id is stored as
 * TEMP_USER_ID so that the app acts as that user. It then drives the UI and checks both the views
 * and the server's follows, likes and materials maps. Holding the server lock across UI steps
 * holds back the server's answers, and one test uses this to race an unsubscribe against a page
 * load.
 */
package com.valsatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.valsatra.activity.MyLikeActivity;
import com.valsatra.activity.MySubscribeActivity;
import com.valsatra.activity.SubjectMaterialsActivity;
import com.valsatra.adapter.MySubscribeAdapter;
import com.valsatra.adapter.SubjectMaterialsAdapter;
import com.valsatra.bean.MaterialBean;
import com.valsatra.bean.SubjectBean;
import com.valsatra.broadcast.BroadcastAction;
import com.valsatra.dialog.CustomShareDialog;
import com.valsatra.server.BackendServer;
import com.valsatra.widget.JJPlayer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

/**
 * Subject materials, share, my subscribe, my like; then the vote bar, the paging
 * guards and the subject-state broadcasts they rest on.
 */
public class SubjectTest extends AppTestBase {

    // ---------------- subject materials ----------------

    @Test
    public void subjectMaterials_showsHeaderAndMaterials_subscribeAndPushReachServer() throws Exception {
        // The user follows nothing, so the header starts with its subscribe button showing.
        String user = newUser();
        RecyclerView list = openSubject("1", "");
        View head = row(list, 0);
        assertEquals(Arrays.asList("美食厨房", "家常菜到异国料理，一看就会的做法"), visibleTexts(head));
        assertEquals(11, list.getAdapter().getItemCount()); // 表头 + 第一页 10 个
        assertEquals("十分钟搞定番茄炒蛋", text(row(list, 1), R.id.tv_materialname));

        // Subscribing from the header sends needPush 1. The push switch then replaces the
        // subscribe button, checked.
        row(list, 0).findViewById(R.id.img_subscribe).performClick();
        waitFor(() -> Integer.valueOf(1).equals(needPush(user, "1")));
        waitFor(() -> row(list, 0).findViewById(R.id.push_container).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.img_subscribe).getVisibility());
        CheckBox push = row(list, 0).findViewById(R.id.checkbox);
        assertTrue(push.isChecked());

        // Unchecking the push switch sends needPush 0 to the server, and the label changes to
        // offer turning push back on.
        push.performClick();
        waitFor(() -> Integer.valueOf(0).equals(needPush(user, "1")));
        assertEquals("打开推送", text(row(list, 0), R.id.tv_subscribe));
    }

    @Test
    public void subjectMaterials_playerShowsVoteButtons_likeReachesServer_completionShowsRatio() throws Exception {
        String user = newUser();
        String video = server.getBaseUrl() + "video/101.mp4";
        // Registers the video URL with ShadowMediaPlayer as a 1000 ms clip with no preparation
        // delay, so that the player can start and complete under the shadow.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(1000, 0));
        View row = row(openSubject("1", ""), 1);
        View votes = row.findViewById(R.id.dingcai);
        ProgressBar bar = row.findViewById(R.id.dingcai_progressbar);
        assertEquals(View.GONE, votes.getVisibility());

        ((JJPlayer) row.findViewById(R.id.jjPlayer)).getStartButton().performClick();
        // Idling runs the player start; the vote buttons appear while the ratio bar stays hidden.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, votes.getVisibility());
        assertEquals(View.GONE, bar.getVisibility());

        // The result view shows at once, before the server answers. The server then records vote
        // 1, and material 101's like count rises to 121.
        row.findViewById(R.id.ding).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.result).getVisibility());
        waitFor(() -> Integer.valueOf(1).equals(vote(user, "101")));
        assertEquals(121, server.materials.get("101").likenum);

        // Advancing 1100 ms passes the clip's 1000 ms end. On completion the vote buttons hide and
        // the bar shows likes*100/(likes+dislikes), truncated: 121*100/129 = 93.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(View.GONE, votes.getVisibility());
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(121 * 100 / 129, bar.getProgress());
        // Releases the static player state so that it does not carry into the next test.
        JJPlayer.releaseAllVideos();
    }

    @Test
    public void subjectMaterials_moreSheetUnsubscribesAndSubscribes_andBroadcastsTheState() throws Exception {
        // Starts already following subject 1 with push on, so the sheet offers unsubscribe first.
        String user = newUser("1");
        List<Intent> broadcasts = collectBroadcasts();
        RecyclerView list = openSubject("1", "");
        Activity activity = (Activity) list.getContext();

        activity.findViewById(R.id.img_more).performClick();
        sheetItem("取消订阅").performClick();
        waitFor(() -> broadcasts.size() == 1);
        // Unsubscribing removes the follow entry, so needPush reads null, and the broadcast
        // carries focus 0 and push 0.
        assertNull(needPush(user, "1"));
        assertBroadcast(broadcasts.get(0), "1", 0, 0);
        waitFor(() -> row(list, 0).findViewById(R.id.img_subscribe).getVisibility() == View.VISIBLE);

        activity.findViewById(R.id.img_more).performClick();
        sheetItem("订阅").performClick();
        waitFor(() -> broadcasts.size() == 2);
        assertEquals(Integer.valueOf(1), needPush(user, "1"));
        assertBroadcast(broadcasts.get(1), "1", 1, 1); // needPush 取自服务器的回答
    }

    @Test
    public void subjectHeader_reboundInPlace_followHidesSubscribe_pushSentOnlyOnTap() throws Exception {
        // Tests the adapter alone in a bare host activity. The guide preference is switched off so
        // that the header binds without it, and the listener records each needPush that would be
        // sent.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        host.setContentView(list);
        PreferenceManager.getDefaultSharedPreferences(host).edit().putBoolean("SUBJECT_MATERIAL_GUIDE", false).commit();
        SubjectMaterialsAdapter adapter = new SubjectMaterialsAdapter(host);
        List<Integer> sent = new ArrayList<>();
        adapter.setOnPushTypeModifyListener((subjectId, userId, needPush) -> sent.add(needPush));
        list.setAdapter(adapter);
        MaterialBean material = new MaterialBean();
        material.materialname = "十分钟搞定番茄炒蛋";
        material.ordertime = "2026-01-01 08:00:00";
        adapter.addAll(Arrays.asList(material));
        SubjectBean subject = new SubjectBean();
        subject.subjectName = "美食厨房";
        adapter.setSubject(subject);
        // Two children means the header and the one material are laid out.
        waitFor(() -> list.getChildCount() == 2);
        View head = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(View.VISIBLE, head.findViewById(R.id.img_subscribe).getVisibility());

        // 订阅后表头在原地重绑（如翻页时）：订阅按钮藏起，推送开关出现，不发请求
        subject.isfocus = 1;
        subject.needPush = 1;
        adapter.notifyDataSetChanged();
        waitFor(() -> !list.isLayoutRequested());
        // assertSame proves that the header view was rebound in place, not recreated, which is the
        // paging case the change must handle.
        assertSame(head, list.findViewHolderForAdapterPosition(0).itemView);
        assertEquals(View.GONE, head.findViewById(R.id.img_subscribe).getVisibility());
        assertEquals(View.VISIBLE, head.findViewById(R.id.push_container).getVisibility());

        // 关掉推送之后再重绑：只有那一次点击发出请求
        head.findViewById(R.id.checkbox).performClick();
        adapter.notifyDataSetChanged();
        waitFor(() -> !list.isLayoutRequested());
        // Only the tap sent a request; neither rebind fired the listener.
        assertEquals(Arrays.asList(0), sent);
    }

    @Test
    public void subjectMaterials_backLeavesFullScreenFirst() throws Exception {
        newUser();
        RecyclerView list = openSubject("1", "");
        Activity activity = (Activity) list.getContext();
        JJPlayer player = row(list, 1).findViewById(R.id.jjPlayer);
        View content = activity.findViewById(android.R.id.content);

        // Full screen moves the player into the activity's content view. The first back press
        // takes it out again without finishing, and the second one finishes.
        player.getFullscreenButton().performClick();
        assertSame(content, player.getParent());
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertNotSame(content, player.getParent());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareSubject_sharesSubjectNameAndDescriptionWithTheFirstMaterialsLink() throws Exception {
        newUser();
        RecyclerView list = openSubject("1", "");
        ((Activity) list.getContext()).findViewById(R.id.img_share).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(visibleTexts(dialog.getWindow().getDecorView()).contains("分享主题"));
        dialog.findViewById(R.id.qq).performClick();

        // The subject share uses a "推荐关注:" prefix on the subject name, the subject description as
        // text, and the first material's share link (101). The dialog closes after the pick.
        Platform.ShareParams qq = shared(QQ.NAME);
        assertEquals(Arrays.asList("推荐关注:美食厨房", shareUrl("101"), "家常菜到异国料理，一看就会的做法"),
                Arrays.asList(qq.getTitle(), qq.getTitleUrl(), qq.getText()));
        assertFalse(dialog.isShowing());
    }

    // ---------------- share ----------------

    @Test
    public void share_eachTargetSharesTheMaterialToItsOwnPlatform() throws Exception {
        newUser();
        View row = row(openSubject("1", ""), 2);
        BackendServer.Material material = server.materials.get("102");
        String link = shareUrl("102");
        // Each pass reopens the share dialog from the row and picks one target, and each target
        // must close the dialog.
        for (int target : new int[]{R.id.qq, R.id.qq_zone, R.id.weixin, R.id.weixin_pyq, R.id.weibo}) {
            row.findViewById(R.id.tv_share).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog instanceof CustomShareDialog);
            assertTrue(visibleTexts(dialog.getWindow().getDecorView()).contains("分享视频"));
            dialog.findViewById(target).performClick();
            assertFalse(dialog.isShowing());
        }
        List<String> expected = Arrays.asList(material.materialname, link, material.materialdescription);
        Platform.ShareParams qq = shared(QQ.NAME);
        // QQ and QZone carry the link as titleUrl; WeChat and Moments carry it as url.
        assertEquals(expected, Arrays.asList(qq.getTitle(), qq.getTitleUrl(), qq.getText()));
        Platform.ShareParams qzone = shared(QZone.NAME);
        assertEquals(expected, Arrays.asList(qzone.getTitle(), qzone.getTitleUrl(), qzone.getText()));
        Platform.ShareParams wechat = shared(Wechat.NAME);
        assertEquals(expected, Arrays.asList(wechat.getTitle(), wechat.getUrl(), wechat.getText()));
        Platform.ShareParams moments = shared(WechatMoments.NAME);
        assertEquals(expected, Arrays.asList(moments.getTitle(), moments.getUrl(), moments.getText()));
        Platform.ShareParams weibo = shared(SinaWeibo.NAME);
        assertEquals(material.materialname, weibo.getTitle());
        // Weibo has no link field here: the link is appended to the description after a space.
        assertEquals(material.materialdescription + " " + link, weibo.getText());
    }

    // ---------------- my subscribe ----------------

    @Test
    public void mySubscribe_listsFollowedSubjectsPaged_pushAndUnsubscribeReachServer() throws Exception {
        // All twelve subjects are followed with push on; subject 2 is then switched off on the
        // server.
        String user = newUser("1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12");
        setPush(user, "2", 0);
        List<Intent> broadcasts = collectBroadcasts();
        RecyclerView list = launch(MySubscribeActivity.class, null).findViewById(R.id.recyclerView);
        // The first page holds 10 rows; scrolling to row 9 loads page 2, giving 12.
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        list.scrollToPosition(9);
        waitFor(() -> list.getAdapter().getItemCount() == 12);
        assertEquals(Arrays.asList("美食厨房", "家常菜到异国料理，一看就会的做法"), visibleTexts(row(list, 0)));
        // img_push shows only when push is off: row 0 (on) hides it and row 1 (off) shows it.
        assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.img_push).getVisibility());
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.img_push).getVisibility());

        swipe(row(list, 0));
        // Swiping exposes the push and unsubscribe actions ahead of the row's own texts.
        assertEquals(Arrays.asList("关闭推送", "取消订阅", "美食厨房", "家常菜到异国料理，一看就会的做法"), visibleTexts(row(list, 0)));
        row(list, 0).findViewById(R.id.tv_push).performClick();
        waitFor(() -> Integer.valueOf(0).equals(needPush(user, "1")));
        assertEquals("开启推送", text(row(list, 0), R.id.tv_push));

        swipe(row(list, 1));
        assertEquals("开启推送", text(row(list, 1), R.id.tv_push));
        // Unsubscribing from the list removes the row (12 to 11) and broadcasts focus 0 and push
        // 0. The following subject moves up into position 1.
        row(list, 1).findViewById(R.id.tv_focus).performClick();
        waitFor(() -> broadcasts.size() == 1);
        assertEquals(11, list.getAdapter().getItemCount());
        assertNull(needPush(user, "2"));
        assertBroadcast(broadcasts.get(0), "2", 0, 0);
        assertEquals("萌宠乐园", text(row(list, 1), R.id.tv_title));
    }

    @Test
    public void mySubscribe_showsEmptyViewWhenNothingFollowed() throws Exception {
        newUser();
        Activity activity = launch(MySubscribeActivity.class, null);
        waitFor(() -> visibleTexts(activity.getWindow().getDecorView()).contains(activity.getString(R.string.no_subscribe)));
    }

    @Test
    public void mySubscribe_unsubscribeWhileNextPageLoads_appendsThatPageOnce() throws Exception {
        newUser("1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12");
        List<Intent> broadcasts = collectBroadcasts();
        MySubscribeActivity activity = launch(MySubscribeActivity.class, null);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        // The page-2 request and the unsubscribe both wait on the server lock. Once it is released
        // they can finish in either order, and the page must still be appended only once, so no id
        // may repeat.
        synchronized (server) { // 第 2 页的请求还在路上时取消第 1 行
            list.scrollToPosition(9);
            shadowOf(Looper.getMainLooper()).idle();
            swipe(row(list, 0));
            row(list, 0).findViewById(R.id.tv_focus).performClick();
        }
        waitFor(() -> broadcasts.size() == 1);
        settle();
        List<String> ids = new ArrayList<>();
        for (SubjectBean subject : ((MySubscribeAdapter) list.getAdapter()).getSubjectList()) {
            ids.add(subject.id);
        }
        assertEquals(new HashSet<>(ids).size(), ids.size());
    }

    @Test
    public void mySubscribe_showsNoNetError_tapRetries() throws Exception {
        newUser("1");
        // Port 0 takes any free port. Stopping the server leaves a base URL whose connections are
        // refused.
        BackendServer stopped = BackendServer.start(0); // 已停止的服务器: 连接被拒绝
        stopped.stop();
        System.setProperty("valsatra.server.url", stopped.getBaseUrl());
        Activity activity = launch(MySubscribeActivity.class, null);
        View error = activity.findViewById(R.id.noNetError);
        waitFor(() -> error.getVisibility() == View.VISIBLE);

        System.setProperty("valsatra.server.url", server.getBaseUrl());
        error.performClick();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(View.GONE, error.getVisibility());

        // 断网时改推送：请求失败，应用不崩溃（手机上主线程未捕获的异常会结束应用）
        List<Throwable> crashes = new ArrayList<>();
        // Robolectric runs the main looper on the test thread, so an exception the app leaves
        // uncaught there reaches this handler instead of ending the test run.
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        System.setProperty("valsatra.server.url", stopped.getBaseUrl());
        swipe(row(list, 0));
        row(list, 0).findViewById(R.id.tv_push).performClick();
        settle();
        // Clears the handler again, so that later tests are unaffected.
        Thread.currentThread().setUncaughtExceptionHandler(null);
        assertEquals(new ArrayList<Throwable>(), crashes);
    }

    @Test
    public void mySubscribe_followsSubjectStateBroadcast() throws Exception {
        newUser("1", "2");
        Activity activity = launch(MySubscribeActivity.class, null);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("关闭推送", text(row(list, 0), R.id.tv_push));

        // The four-argument form sets focus 1 and push 0: the label switches to turning push on,
        // and the push-off icon appears.
        BroadcastAction.sendSubjectStatusBroadCastAction(activity, "1", 1, 0);
        waitFor(() -> "开启推送".equals(text(row(list, 0), R.id.tv_push)));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.img_push).getVisibility());

        // The three-argument form with 0 means unsubscribed: the row leaves the list.
        BroadcastAction.sendSubjectStatusBroadCastAction(activity, "2", 0);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("美食厨房", text(row(list, 0), R.id.tv_title));

        // 别的页面取消了最后一个：空视图出现
        BroadcastAction.sendSubjectStatusBroadCastAction(activity, "1", 0);
        waitFor(() -> list.getAdapter().getItemCount() == 0);
        assertTrue(visibleTexts(activity.getWindow().getDecorView()).contains(activity.getString(R.string.no_subscribe)));
    }

    // ---------------- my like ----------------

    @Test
    public void myLike_listsLikedMaterialsPaged_tapOpensSubjectWithThatMaterialFirst() throws Exception {
        String user = newUser();
        for (int id = 101; id <= 112; id++) {
            // Twelve likes are seeded in id order. The list is expected to put the last seeded
            // (112) first and the first (101) at row 11, with the dislike on 201 left out.
            setVote(user, String.valueOf(id), 1);
        }
        setVote(user, "201", -1); // 踩过的不算喜欢
        Activity activity = launch(MyLikeActivity.class, null);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        list.scrollToPosition(9);
        waitFor(() -> list.getAdapter().getItemCount() == 12);
        BackendServer.Material last = server.materials.get("112"); // 最近赞的在前
        // Row 0 shows the name, the description and a date taken from the material.
        assertEquals(Arrays.asList(last.materialname, last.materialdescription, "2017-05-19"), visibleTexts(row(list, 0)));
        assertEquals("十分钟搞定番茄炒蛋", text(row(list, 11), R.id.tv_title));

        // Tapping a liked material opens its subject with SUBJECT_ID and MATERIAL_ID set. The
        // opened list then shows material 112 directly under the header.
        row(list, 0).performClick();
        Intent next = shadowOf(activity).peekNextStartedActivity();
        assertEquals(SubjectMaterialsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra(SubjectMaterialsActivity.SUBJECT_ID));
        assertEquals("112", next.getStringExtra(SubjectMaterialsActivity.MATERIAL_ID));
        RecyclerView materials = launchNext(activity).findViewById(R.id.recyclerView);
        waitFor(() -> materials.getAdapter().getItemCount() > 1);
        assertEquals(last.materialname, text(row(materials, 1), R.id.tv_materialname));
    }

    @Test
    public void myLike_showsEmptyViewWhenNothingLiked() throws Exception {
        newUser();
        Activity activity = launch(MyLikeActivity.class, null);
        waitFor(() -> visibleTexts(activity.getWindow().getDecorView()).contains(activity.getString(R.string.no_like)));
    }

    // ---------------- 规则: 赞踩比例条 ----------------

    @Test
    public void voteBar_isLikeShareTruncated_halfWhenNoVotes_halfOnFirstRowWhileGuidePending() throws Exception {
        String user = newUser();
        // Sets 1 like and 2 dislikes on 102 (1*100/3 = 33) and no votes on 103, which shows 50.
        setCounts("102", 1, 2);
        setCounts("103", 0, 0);
        RecyclerView list = openSubject("1", "");
        assertEquals(50, progress(row(list, 1))); // 引导未关闭: 第一个素材固定为 50 (否则 120/128)
        assertEquals(33, progress(row(list, 2)));
        assertEquals(50, progress(row(list, 3)));

        View row = row(list, 2);
        row.findViewById(R.id.cai).performClick();
        // Disliking 102 changes the counts to 1 and 3 at once, so 1*100/4 = 25 before the server
        // answers; the server's dislike count reaches 3.
        assertEquals(25, progress(row)); // 1 赞 3 踩
        waitFor(() -> Integer.valueOf(-1).equals(vote(user, "102")));
        assertEquals(3, server.materials.get("102").dislikenum);
    }

    @Test
    public void voteBar_firstRowShowsTheRatioOnceGuideDismissed() throws Exception {
        newUser();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("SUBJECT_MATERIAL_GUIDE", false).commit();
        // With the guide dismissed, row 1 shows the real share 120*100/128 = 93 instead of the
        // fixed 50.
        assertEquals(120 * 100 / 128, progress(row(openSubject("1", ""), 1)));
    }

    // ---------------- 规则: 分页不越过 pageCount ----------------

    @Test
    public void paging_subjectMaterialsLoadsPage2_butNothingPastPageCount() throws Exception {
        newUser();
        RecyclerView list = openSubject("1", "");
        list.scrollToPosition(10);
        // 13 is the header plus two pages of materials. Materials added after this may not cause a
        // further load once the page count is reached.
        waitFor(() -> list.getAdapter().getItemCount() == 13);
        for (int i = 0; i < 9; i++) { // 若再请求, 第 3 页会有 1 个
            BackendServer.Material m = new BackendServer.Material();
            m.id = "90" + i;
            m.subjectId = "1";
            m.materialname = "extra" + i;
            m.ordertime = "2000-01-01 00:00:0" + i;
            synchronized (server) {
                server.materials.put(m.id, m);
            }
        }
        // Scrolls to the last row, which would trigger another load. settle gives any such request
        // time to land.
        list.scrollToPosition(12);
        settle();
        assertEquals(13, list.getAdapter().getItemCount());
    }

    @Test
    public void paging_myLikeLoadsPage2_butNothingPastPageCount() throws Exception {
        String user = newUser();
        for (int id = 101; id <= 111; id++) {
            setVote(user, String.valueOf(id), 1);
        }
        RecyclerView list = launch(MyLikeActivity.class, null).findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        list.scrollToPosition(9);
        // Eleven likes fill page 1 with 10 and page 2 with 1; later likes must not be fetched past
        // the page count.
        waitFor(() -> list.getAdapter().getItemCount() == 11);
        for (String id : new String[]{"201", "202", "301", "302", "401", "402", "501", "502", "601", "602"}) {
            setVote(user, id, 1); // 若再请求, 第 3 页会有 1 个
        }
        list.scrollToPosition(10);
        settle();
        assertEquals(11, list.getAdapter().getItemCount());
    }

    // ---------------- 小工具 ----------------

    /** 服务器上的一个临时用户 (本机的 TEMP_USER_ID), 订阅给定栏目并开启推送 */
    private String newUser(String... followed) {
        BackendServer.User user = new BackendServer.User();
        Map<String, Integer> follows = new LinkedHashMap<>();
        for (String id : followed) {
            follows.put(id, 1);
        }
        synchronized (server) {
            // The id is 10001 plus the number of users already on the server, so the first call
            // gives 10001.
            user.id = String.valueOf(10001 + server.users.size());
            server.users.put(user.id, user);
            server.follows.put(user.id, follows);
        }
        // Storing the id as TEMP_USER_ID makes the app send its requests as this user.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("TEMP_USER_ID", user.id).commit();
        return user.id;
    }

    private Integer needPush(String user, String subjectId) {
        synchronized (server) {
            // Returns null when the user does not follow the subject, which is how the unsubscribe
            // checks read a removed follow.
            return server.follows.get(user).get(subjectId);
        }
    }

    private void setPush(String user, String subjectId, int needPush) {
        synchronized (server) {
            server.follows.get(user).put(subjectId, needPush);
        }
    }

    private Integer vote(String user, String materialId) {
        synchronized (server) {
            Map<String, Integer> likes = server.likes.get(user);
            // Returns null both when the user has no votes and when the material has no vote.
            return likes == null ? null : likes.get(materialId);
        }
    }

    private void setVote(String user, String materialId, int vote) {
        synchronized (server) {
            if (!server.likes.containsKey(user)) {
                // The per-user map is created on first use. A LinkedHashMap keeps the votes in the
                // order they were set.
                server.likes.put(user, new LinkedHashMap<>());
            }
            server.likes.get(user).put(materialId, vote);
        }
    }

    private void setCounts(String materialId, int likes, int dislikes) {
        synchronized (server) {
            server.materials.get(materialId).likenum = likes;
            server.materials.get(materialId).dislikenum = dislikes;
        }
    }

    private String shareUrl(String materialId) {
        // The share link the app is expected to build from the backend base URL and the material
        // id.
        return server.getBaseUrl() + "material/share.shtml?id=" + materialId;
    }

    /** 像应用里的列表那样用 startToSubjectMaterialActivity 打开栏目页, 等第一页显示 */
    private static RecyclerView openSubject(String subjectId, String materialId) throws Exception {
        // Starts the subject page the way the app's lists do: from a host activity, through the
        // static starter. launchNext then creates the activity that was started.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SubjectMaterialsActivity.startToSubjectMaterialActivity(host, subjectId, materialId);
        RecyclerView list = launchNext(host).findViewById(R.id.recyclerView);
        // Waits for data beyond the header and at least two laid-out children, so that row 1 can
        // be read.
        waitFor(() -> list.getAdapter().getItemCount() > 1 && list.getChildCount() > 1);
        return list;
    }

    /** 滚到该位置后的行 */
    private static View row(RecyclerView list, int position) {
        // Scrolls and idles first because a holder exists only for a laid-out position; without
        // this step findViewHolderForAdapterPosition gives null.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** 左滑打开一行, 露出推送和取消订阅 */
    private static void swipe(View row) {
        ((SwipeLayout) row).open(false);
        // Idling lets the open take effect so that the revealed actions can be read and tapped.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int progress(View row) {
        return ((ProgressBar) row.findViewById(R.id.dingcai_progressbar)).getProgress();
    }

    private static Platform.ShareParams shared(String platform) {
        return ShareSDK.getPlatform(RuntimeEnvironment.getApplication(), platform).getLastShareParams();
    }

    /** 最近弹出的 ActionSheetDialog 中文字为 text 的选项 */
    private static View sheetItem(String text) {
        // Searches the latest dialog's whole view tree. The result is null if no option has that
        // text.
        return findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    private static View findText(View view, String text) {
        // Depth-first search that returns the first TextView whose text equals the text given.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static List<Intent> collectBroadcasts() {
        final List<Intent> received = new ArrayList<>();
        // Registers on the local broadcast manager for subject-state changes only. Delivery is
        // posted to the main looper, which is why callers wait on the list's size.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter(BroadcastAction.ACTION_SUBJECT_STATE_CHANGE));
        return received;
    }

    private static void assertBroadcast(Intent intent, String subjectId, int isfocus, int needPush) {
        // -1 is the default for a missing extra, so an absent state fails the comparison.
        assertEquals(Arrays.asList(subjectId, isfocus, needPush), Arrays.asList(
                intent.getStringExtra(BroadcastAction.SUBJECT_ID),
                intent.getIntExtra(BroadcastAction.SUBJECT_SUBSCRIBE_STATE, -1),
                intent.getIntExtra(BroadcastAction.SUBJECT_PUSH_STATE, -1)));
    }

    /** 给不该发生的请求留出时间 (本机请求只需几毫秒) */
    private static void settle() throws InterruptedException {
        // Idles the main looper 25 times at 20 ms intervals, about 500 ms in all.
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
