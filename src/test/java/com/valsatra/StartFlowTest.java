/*
 * Drives the app's start path under Robolectric against the test backend in `server`: the
 * application storing a push device id, SplashActivity's timed hand-off, SelectSubjectActivity
 * creating a temp user and following the chosen subjects, and MainActivity's tabs and double-back
 * exit. Two unit-level checks follow, on SelectSubjectAdapter's id string and on which user id the
 * follows are sent under. Steps share state that the app reads: default SharedPreferences keys
 * such as TEMP_USER_ID, ALI_DEVICE_ID and START_APP_FIRST, the system property
 * valsatra.server.url, and the server's maps. The steps inside each test therefore depend on their
 * order. Access to the server's maps is mostly wrapped in synchronized (server).
 */
package com.valsatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.valsatra.activity.MainActivity;
import com.valsatra.activity.SelectSubjectActivity;
import com.valsatra.activity.SplashActivity;
import com.valsatra.adapter.SelectSubjectAdapter;
import com.valsatra.base.DjlApplication;
import com.valsatra.bean.SubjectBean;
import com.valsatra.server.BackendServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * App start, splash, subject selection, main tabs; then SelectSubjectAdapter's id list and
 * PreferencesUtils.getUserId's login/temp choice.
 */
public class StartFlowTest extends AppTestBase {

    /** Nothing listens here: requests to it fail at once. */
    private static final String DEAD_URL = "http://127.0.0.1:1/";

    // ---------------- App start ----------------

    @Test
    public void appStartStoresPushDeviceId() {
        // Checks that the application object is DjlApplication, so its start-up ran before the
        // device id check below.
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof DjlApplication);
        // The id read back from the push service must be non-empty and equal to the ALI_DEVICE_ID
        // preference, which shows that application start wrote it.
        String deviceId = PushServiceFactory.getCloudPushService().getDeviceId();
        assertFalse(deviceId.isEmpty());
        assertEquals(deviceId, prefs().getString("ALI_DEVICE_ID", null));
    }

    // ---------------- Launch ----------------

    @Test
    public void splashOpensSubjectSelectionFirstThenMain() {
        SplashActivity splash = launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        ShadowActivity shadow = shadowOf(splash);
        // The splash hand-off fires between 1900 and 2000 ms of main-looper time: nothing is
        // started after 1900 ms, and an activity is started after 100 ms more.
        idleFor(1900);
        assertNull(shadow.peekNextStartedActivity());
        idleFor(100);
        // Subject selection is started for a result. The splash stays open until that result
        // arrives, and a RESULT_CANCELED result is still enough to finish it.
        ShadowActivity.IntentForResult next = shadow.getNextStartedActivityForResult();
        assertEquals(SelectSubjectActivity.class.getName(), next.intent.getComponent().getClassName());
        assertFalse(splash.isFinishing());
        shadow.receiveResult(next.intent, Activity.RESULT_CANCELED, null);
        assertTrue(splash.isFinishing());

        // 选过栏目之后直接进入主界面
        prefs().edit().putBoolean("START_APP_FIRST", false).commit();
        // With START_APP_FIRST now false, the same 2000 ms delay leads straight to MainActivity.
        SplashActivity again = launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        idleFor(2000);
        assertEquals(MainActivity.class.getName(), startedClass(again));
    }

    // ---------------- Subject selection ----------------

    @Test
    public void selectSubjectsFollowsThemAndOpensMain() {
        // A null intent is enough. Creating the activity makes the app create a temp user on the
        // server and then load the subject grid.
        SelectSubjectActivity activity = launch(SelectSubjectActivity.class, null);
        RecyclerView grid = grid(activity);
        waitForRows(grid, 16);
        // The stored TEMP_USER_ID must name a server user flagged as temp, and the server must map
        // this device's push id to that user.
        String userId = prefs().getString("TEMP_USER_ID", null);
        synchronized (server) {
            assertTrue(server.users.get(userId).isTemp());
            assertEquals(userId, server.deviceUsers.get(prefs().getString("ALI_DEVICE_ID", null)));
        }

        TextView confirm = activity.findViewById(R.id.tv_confirm);
        // Confirm needs at least two selected rows. Trace: tap row 0 (one selected, disabled), tap
        // row 3 (two, enabled), tap row 0 again (deselects, one, disabled), tap row 5 (rows 3 and
        // 5, enabled).
        assertFalse(confirm.isEnabled());
        tapRow(grid, 0);
        assertFalse(confirm.isEnabled()); // 只选一个还不能确定
        assertEquals(activity.getString(R.string.select_some_subject), confirm.getText().toString());
        tapRow(grid, 3);
        assertTrue(confirm.isEnabled());
        assertEquals(activity.getString(R.string.select_subject_complete), confirm.getText().toString());
        tapRow(grid, 0); // 再点一次取消
        assertFalse(confirm.isEnabled());
        tapRow(grid, 5);
        assertTrue(confirm.isEnabled());

        // 服务器拒绝这次提交（栏目已下线）：留在本页，恢复后可以再点确定
        BackendServer.Subject gone;
        synchronized (server) {
            // Removes row 5's subject from the server so that the next submit is rejected. The id
            // comes from a name lookup because rows show only names.
            gone = server.subjects.remove(subjectId(grid, 5));
        }
        confirm.performClick();
        // The app reports the rejection as a toast carrying the missing subject's id, and the page
        // must stay open.
        waitFor(() -> ("栏目不存在: " + gone.id).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        synchronized (server) {
            // Puts the same object back, so its id matches row 5 again and the second submit
            // succeeds.
            server.subjects.put(gone.id, gone);
        }
        confirm.performClick();
        waitFor(activity::isFinishing);
        synchronized (server) {
            // Exactly rows 3 and 5 end up followed; the rejected first submit left no extra entry.
            assertEquals(new HashSet<>(Arrays.asList(subjectId(grid, 3), subjectId(grid, 5))),
                    server.follows.get(userId).keySet());
        }
        // A successful submit clears START_APP_FIRST, so later launches of the splash go straight
        // to MainActivity.
        assertFalse(prefs().getBoolean("START_APP_FIRST", true));
        assertEquals(MainActivity.class.getName(), startedClass(activity));
    }

    @Test
    public void failedUserCreationShowsRetryDialog() {
        // The app reads the backend base URL from this property, so it must be set before launch
        // for the first request to fail.
        System.setProperty("valsatra.server.url", DEAD_URL);
        SelectSubjectActivity activity = launch(SelectSubjectActivity.class, null);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(visibleTexts(dialog.getWindow().getDecorView()).contains("创建用户失败，点击确定重试"));
        // A failed creation must store no TEMP_USER_ID.
        assertNull(prefs().getString("TEMP_USER_ID", null));

        // The real URL is restored before tapping retry, so that the retried creation reaches the
        // server.
        System.setProperty("valsatra.server.url", server.getBaseUrl());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForRows(grid(activity), 16);
        assertNotNull(server.users.get(prefs().getString("TEMP_USER_ID", null)));

        // 还没有推送设备号：服务器拒绝创建，同样给出重试对话框
        String deviceId = prefs().getString("ALI_DEVICE_ID", null);
        // Without ALI_DEVICE_ID the server refuses creation. The key is restored only after the
        // new dialog shows, so the retry then succeeds.
        prefs().edit().remove("ALI_DEVICE_ID").commit();
        SelectSubjectActivity again = launch(SelectSubjectActivity.class, null);
        // Waits for a dialog other than the one from the first launch, so the check does not pass
        // on the old dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());
        prefs().edit().putString("ALI_DEVICE_ID", deviceId).commit();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForRows(grid(again), 16);
    }

    @Test
    public void failedSubjectLoadShowsNoNetErrorAndTapRetries() {
        SelectSubjectActivity activity;
        // 服务器先挂起用户创建的请求，其间把地址指向无人监听的端口，于是随后的栏目请求失败
        synchronized (server) {
            // Launching while holding the server lock keeps user creation pending, so the URL
            // switch lands before the subject request is sent.
            activity = launch(SelectSubjectActivity.class, null);
            System.setProperty("valsatra.server.url", DEAD_URL);
        }
        final View noNetError = activity.findViewById(R.id.noNetError);
        waitFor(() -> noNetError.getVisibility() == View.VISIBLE);
        RecyclerView grid = grid(activity);
        assertEquals(0, grid.getAdapter().getItemCount());
        // User creation succeeded, so a temp id is stored even though the subject load failed.
        assertNotNull(prefs().getString("TEMP_USER_ID", null));

        System.setProperty("valsatra.server.url", server.getBaseUrl());
        // Tapping the no-network view retries the subject load against the restored URL.
        noNetError.performClick();
        waitForRows(grid, 16);
        assertEquals(View.GONE, noNetError.getVisibility());

        // 服务器不认识保存的登录用户：回答失败，同样显示 noNetError，点击重试
        prefs().edit().putBoolean("USER_IS_LOGIN", true).putString("USER_ID", "20001").commit();
        // Logged in as 20001, a user the server does not have: the load fails until that user is
        // added below.
        SelectSubjectActivity again = launch(SelectSubjectActivity.class, null);
        final View error = again.findViewById(R.id.noNetError);
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        BackendServer.User login = new BackendServer.User();
        login.id = "20001";
        synchronized (server) {
            server.users.put(login.id, login);
        }
        error.performClick();
        waitForRows(grid(again), 16);
    }

    // ---------------- Main tabs ----------------

    @Test
    public void mainTabsShowTheirContainerAndBackTwiceExits() {
        MainActivity activity = launch(MainActivity.class, new Intent());
        ViewGroup tabs = activity.findViewById(R.id.tabLayout);
        // The tab bar's children are indexed 0 to 2 in the order shown here.
        assertEquals(Arrays.asList("推荐", "订阅", "我的"), visibleTexts(tabs));
        // The containers are switched by visibility, and tapping the tabs in the order 2, 1, 0
        // checks that each tab maps to its own container.
        assertVisibleContainer(activity, R.id.container1);
        tabs.getChildAt(2).performClick();
        assertVisibleContainer(activity, R.id.container3);
        tabs.getChildAt(1).performClick();
        assertVisibleContainer(activity, R.id.container2);
        tabs.getChildAt(0).performClick();
        assertVisibleContainer(activity, R.id.container1);

        // The first back press only shows the click-again toast; the second one finishes the
        // activity.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.click_again_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pushExtraOpensSubscribeTab() {
        // OPEN_PUSH_SELECT_SUBSCRIBE opens on the second tab: container2 is shown and tab 1 is
        // selected.
        Intent intent = new Intent().putExtra(MainActivity.OPEN_PUSH_SELECT_SUBSCRIBE, true);
        MainActivity activity = launch(MainActivity.class, intent);
        assertVisibleContainer(activity, R.id.container2);
        assertTrue(((ViewGroup) activity.findViewById(R.id.tabLayout)).getChildAt(1).isSelected());
    }

    // ---------------- SelectSubjectAdapter ----------------

    @Test
    public void focusIdsFollowTapOrderAndDropDeselected() {
        Context context = RuntimeEnvironment.getApplication();
        SelectSubjectAdapter adapter = new SelectSubjectAdapter(context);
        List<SubjectBean> list = new ArrayList<>();
        for (String id : new String[]{"3", "7", "12"}) {
            SubjectBean bean = new SubjectBean();
            bean.id = id;
            bean.subjectname = "subject " + id;
            list.add(bean);
        }
        adapter.setSubjectList(list);
        RecyclerView view = new RecyclerView(context);
        view.setLayoutManager(new LinearLayoutManager(context));
        view.setAdapter(adapter);
        // A measure and layout pass creates the view holders that tapRow needs; 2000 px is tall
        // enough for all three rows.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 2000);

        // The id string is built in tap order, with a comma after each id. Taps on rows 2, 0, 1
        // give "12,3,7,", and tapping row 0 again drops "3," to give "12,7,".
        assertEquals("", adapter.getFocusSubjectIds());
        tapRow(view, 2);
        tapRow(view, 0);
        tapRow(view, 1);
        assertEquals("12,3,7,", adapter.getFocusSubjectIds());
        tapRow(view, 0);
        assertEquals("12,7,", adapter.getFocusSubjectIds());
        assertEquals(2, adapter.getSelectedSize());
        assertTrue(list.get(2).isSelect);
        assertFalse(list.get(0).isSelect);
    }

    // ---------------- PreferencesUtils.getUserId ----------------

    @Test
    public void loggedInUserFollowsUnderLoginId() {
        BackendServer.User login = new BackendServer.User();
        synchronized (server) {
            login.id = "10001";
            login.mobile = "13800000000";
            login.loggedIn = true;
            server.users.put(login.id, login);
        }
        prefs().edit().putBoolean("USER_IS_LOGIN", true).putString("USER_ID", login.id).commit();

        SelectSubjectActivity activity = launch(SelectSubjectActivity.class, null);
        RecyclerView grid = grid(activity);
        waitForRows(grid, 16);
        String tempId = prefs().getString("TEMP_USER_ID", null);
        // A temp user is still created when logged in; the follows must still go under the login
        // id.
        assertEquals("10002", tempId);
        tapRow(grid, 1);
        tapRow(grid, 2);
        activity.findViewById(R.id.tv_confirm).performClick();
        waitFor(activity::isFinishing);
        synchronized (server) {
            assertNull(server.follows.get(tempId));
            assertEquals(2, server.follows.get(login.id).size());
        }
    }

    // ---------------- helpers ----------------

    private static SharedPreferences prefs() {
        // This is the same default preference store that the app reads its keys from.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static void idleFor(long ms) {
        // Advances the main looper's clock and runs every message that falls due within ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String startedClass(Activity activity) {
        // getNextStartedActivity consumes the intent, so each started activity can be read only
        // once; the method returns null when nothing was started.
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    private static RecyclerView grid(Activity activity) {
        return activity.findViewById(R.id.recyclerView);
    }

    private static void waitForRows(final RecyclerView grid, final int count) {
        // Also waits for the holder at position 5, because the tests tap row 5 and read its name;
        // the row count alone does not mean it is laid out.
        waitFor(() -> grid.getAdapter().getItemCount() == count && grid.findViewHolderForAdapterPosition(5) != null);
    }

    private static View row(RecyclerView grid, int position) {
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void tapRow(RecyclerView grid, int position) {
        // Taps the row's img_subscribe child, which toggles the selection, rather than the row
        // itself.
        row(grid, position).findViewById(R.id.img_subscribe).performClick();
    }

    private static String rowName(RecyclerView grid, int position) {
        return ((TextView) row(grid, position).findViewById(R.id.text)).getText().toString();
    }

    /** The id of the subject shown in the row, found by its name in the server's data. */
    private String subjectId(RecyclerView grid, int position) {
        // Rows show only names, so the id is found by the first server subject with that name; an
        // AssertionError follows if there is none.
        String name = rowName(grid, position);
        synchronized (server) {
            for (BackendServer.Subject s : server.subjects.values()) {
                if (s.subjectname.equals(name)) {
                    return s.id;
                }
            }
        }
        throw new AssertionError("no subject named " + name);
    }

    private static void assertVisibleContainer(Activity activity, int visibleId) {
        for (int id : new int[]{R.id.container1, R.id.container2, R.id.container3}) {
            // Hidden containers must be INVISIBLE, not GONE.
            assertEquals(id == visibleId ? View.VISIBLE : View.INVISIBLE, activity.findViewById(id).getVisibility());
        }
    }
}
