/*
 * Robolectric tests that drive the account screens, the address picker and two BkUtils helpers
 * through their views. They check the results in three places: the server object inherited from
 * AppTestBase, default SharedPreferences keys such as USER_IS_LOGIN, USER_ID, USER_NAME,
 * USER_AVATAR and TEMP_USER_ID, and the intents, toasts and dialogs Robolectric records. Each test
 * seeds users with addUser and login state with storeLogin before launching a screen, then polls
 * asynchronous outcomes with waitFor conditions. Rx computation work runs on a TestScheduler
 * installed before each test and removed after it, so countdowns and delayed replies move only
 * when tick or seconds advance it and idle the main looper.
 */
package com.valsatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsatra.activity.FeedbackActivity;
import com.valsatra.activity.FindPasswordActivity;
import com.valsatra.activity.LoginActivity;
import com.valsatra.activity.MainActivity;
import com.valsatra.activity.MyLikeActivity;
import com.valsatra.activity.MySubscribeActivity;
import com.valsatra.activity.PhoneLoginActivity;
import com.valsatra.activity.RegisterActivity;
import com.valsatra.activity.SettingActivity;
import com.valsatra.activity.WebViewActivity;
import com.valsatra.broadcast.BroadcastAction;
import com.valsatra.dialog.AddressSelectDialog;
import com.valsatra.server.BackendServer;
import com.valsatra.utils.BkUtils;
import com.valsatra.widget.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import rx.Scheduler;
import rx.functions.Func1;
import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

/**
 * The account screens: Mine tab, login (third party and phone), register, find password, settings,
 * feedback, the web page and the address picker; then the BkUtils rules they rest on.
 */
public class AccountTest extends AppTestBase {

    /**
     * Eleven digits with a mobile prefix, one of the values isPhoneNumber must accept; most tests
     * register it as the user's mobile.
     */
    private static final String PHONE = "13800138000";
    /**
     * Extra keys of the intent that requests runtime permissions; answerPermissions reads the
     * names from that intent and sends the results back under these two keys.
     */
    private static final String PERMISSION_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    private static final String PERMISSION_RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";

    /** Countdowns and the feedback reply run on Rx's computation scheduler: this clock drives them. */
    private final TestScheduler clock = new TestScheduler();
    /**
     * Hook found before each test, put back in useRealClock so later tests see the computation
     * scheduler as it was.
     */
    private Func1<Scheduler, Scheduler> realClock;

    @Before
    public void useTestClock() {
        realClock = RxJavaHooks.getOnComputationScheduler();
        // Every computation scheduler lookup now returns the same clock, so nothing timed on it
        // runs until tick advances it.
        RxJavaHooks.setOnComputationScheduler(s -> clock);
    }

    @After
    public void useRealClock() {
        RxJavaHooks.setOnComputationScheduler(realClock);
    }

    // ---------------- Mine tab ----------------

    @Test
    public void mineTabLoggedOutOpensLoginAndEntriesThenShowsTheUser() throws Exception {
        // No login is stored yet, so the Mine tab shows the logged-out name, the default avatar
        // and no edit icon.
        MainActivity main = launch(MainActivity.class, null);
        View mine = openMineTab(main);
        TextView name = mine.findViewById(R.id.tv_nickname);
        assertEquals(main.getString(R.string.click_login), name.getText().toString());
        assertEquals(R.drawable.ic_avatar_default,
                shadowOf(((ImageView) mine.findViewById(R.id.img_avatar)).getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, mine.findViewById(R.id.img_edit).getVisibility());
        // Drops intents started during launch, so each getNextStartedActivity below returns the
        // one started by the matching click.
        shadowOf(main).clearNextStartedActivities();

        // Parallel arrays: clicking entries[i] must start screens[i], and intents are taken one
        // per click in this order.
        int[] entries = {R.id.tv_nickname, R.id.mySubscribe, R.id.myLike, R.id.setting, R.id.feedback};
        Class<?>[] screens = {LoginActivity.class, MySubscribeActivity.class, MyLikeActivity.class,
                SettingActivity.class, FeedbackActivity.class};
        for (int i = 0; i < entries.length; i++) {
            mine.findViewById(entries[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }

        // the avatar opens login too; it logs in and answers 101
        mine.findViewById(R.id.img_avatar).performClick();
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The user and its login are stored before result 101 arrives, so the refresh it triggers
        // finds USER_ID and shows the server's nickname rather than the stored one.
        BackendServer.User user = addUser(PHONE, "secret", "老王");
        user.picLink = "avatar/wang.png";
        storeLogin(user, "旧名字");
        shadowOf(main).receiveResult(login, 101, null);
        waitFor(() -> "老王".equals(name.getText().toString()));
        assertEquals(View.VISIBLE, mine.findViewById(R.id.img_edit).getVisibility());
        // The stored avatar is the user's picLink appended to the server's base URL.
        assertEquals(server.getBaseUrl() + "avatar/wang.png", prefs().getString("USER_AVATAR", ""));
    }

    @Test
    public void mineTabEditsNicknameButSendsNoEmptyOrUnchangedOne() {
        BackendServer.User user = addUser(PHONE, "secret", "老王");
        // The stored name differs from the server's, which lets the wait below see the refresh
        // happen.
        storeLogin(user, "旧名字");
        View mine = openMineTab(launch(MainActivity.class, null));
        TextView name = mine.findViewById(R.id.tv_nickname);
        EditText edit = mine.findViewById(R.id.edit_nickname);
        waitFor(() -> "老王".equals(name.getText().toString())); // refreshed from the server

        mine.findViewById(R.id.img_edit).performClick();
        assertEquals("老王", edit.getText().toString());
        edit.setText("  "); // blank
        // A blank name closes the editor without a request; committing the unchanged text does the
        // same, and neither case shows any dialog.
        mine.findViewById(R.id.img_commit).performClick();
        assertEquals(View.GONE, edit.getVisibility());
        mine.findViewById(R.id.img_edit).performClick();
        mine.findViewById(R.id.img_commit).performClick(); // unchanged
        assertEquals(View.VISIBLE, name.getVisibility());
        assertTrue(ShadowDialog.getShownDialogs().isEmpty()); // no "正在修改昵称" request

        mine.findViewById(R.id.img_edit).performClick();
        edit.setText("小王");
        mine.findViewById(R.id.img_commit).performClick();
        // A changed, non-blank name sends a request and shows a ProgressDialog; the label, the
        // server user and USER_NAME all end up with the new value.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        waitFor(() -> "小王".equals(name.getText().toString()));
        synchronized (server) {
            assertEquals("小王", user.nickName);
        }
        assertEquals("小王", prefs().getString("USER_NAME", ""));
        assertEquals(View.GONE, edit.getVisibility());
    }

    @Test
    public void mineTabChangesAvatarFromCameraOrGallery() throws Exception {
        BackendServer.User user = addUser(PHONE, "secret", "老王");
        storeLogin(user, "老王");
        MainActivity main = launch(MainActivity.class, null);
        View mine = openMineTab(main);
        shadowOf(main).clearNextStartedActivities();

        // Camera item with the permission denied: only a toast, and no capture intent is started.
        chooseAvatarSource(main, mine, 0, false);
        assertEquals("#CAREMA 权限获取失败,暂时无法更新头像", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        // Registered under the media authority before the granted camera path runs, because that
        // path needs it for the capture intent's output.
        Robolectric.setupContentProvider(MediaStandIn.class, MediaStore.AUTHORITY);
        chooseAvatarSource(main, mine, 0, true);
        Intent capture = shadowOf(main).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The camera returns OK without data; the app then starts a crop of the photo file it
        // chose in the public Pictures directory.
        shadowOf(main).receiveResult(capture, Activity.RESULT_OK, null);
        Intent crop = shadowOf(main).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        File photo = new File(crop.getData().getPath()); // the camera's picture
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), photo.getParentFile());
        // the crop app writes the square picture where it was asked to
        File cropped = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // The output directory may not exist in the test's file system, so it is created before
        // writing.
        cropped.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cropped)) {
            // An 8 by 8 PNG is enough for the app to decode the crop result and upload it.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(main).receiveResult(crop, Activity.RESULT_OK, null);
        // The upload finishes asynchronously; once the avatar preference ends in .png, the server
        // holds the picture under the user's picLink.
        waitFor(() -> prefs().getString("USER_AVATAR", "").endsWith(".png"));
        synchronized (server) {
            assertTrue(server.avatars.containsKey(user.picLink));
            assertEquals(server.getBaseUrl() + user.picLink, prefs().getString("USER_AVATAR", ""));
        }

        // Gallery item with the permission granted: a pick intent whose returned uri goes
        // unchanged into the crop intent.
        chooseAvatarSource(main, mine, 1, true);
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        Intent cropPicked = shadowOf(main).getNextStartedActivity();
        assertEquals(picked, cropPicked.getData());

        // the crop app answers OK but writes no picture: an error toast, no upload
        ShadowBitmapFactory.setAllowInvalidImageData(false); // as on a phone, no picture decodes to null
        // The earlier PNG must be gone, otherwise the crop output would still decode and be
        // uploaded again; a false result from delete fails the test here.
        assertTrue(cropped.delete());
        shadowOf(main).receiveResult(cropPicked, Activity.RESULT_OK, null);
        assertEquals("#更新头像发生错误!", ShadowToast.getTextOfLatestToast());
    }

    // ---------------- Login ----------------

    @Test
    public void loginThroughQqWechatWeiboOrPhoneOrLater() throws Exception {
        // The temp user, without a mobile, gets id 10001 because addUser numbers users from 10001
        // by map size; the later sign-ins create 10002 and 10003.
        BackendServer.User temp = addUser(null, null, null);
        prefs().edit().putString("TEMP_USER_ID", temp.id).commit();
        List<Intent> userInits = listenUserInit();
        // A fresh LoginActivity per platform; each one must finish with result code 101 after its
        // sign-in.
        for (int button : new int[]{R.id.qq_login, R.id.weixin_login, R.id.weibo_login}) {
            LoginActivity login = launch(LoginActivity.class, null);
            login.findViewById(button).performClick();
            waitFor(login::isFinishing);
            assertEquals(101, shadowOf(login).getResultCode());
        }
        synchronized (server) {
            assertEquals("qq", temp.platform); // the first sign-in takes the temp user over
            assertEquals("qq_standin_user", temp.platformUserId);
            // Only the first sign-in reuses the temp user; the next two create new users that
            // record their platform.
            assertEquals("wechat", server.users.get("10002").platform);
            assertEquals("weibo", server.users.get("10003").platform);
        }
        assertTrue(prefs().getBoolean("USER_IS_LOGIN", false));
        // The preferences hold the last sign-in, the Weibo one, with id 10003.
        assertEquals("10003", prefs().getString("USER_ID", ""));
        assertEquals("SinaWeibo用户", prefs().getString("USER_NAME", ""));
        // One user-init broadcast per sign-in, so three in all.
        waitFor(() -> userInits.size() == 3);

        LoginActivity login = launch(LoginActivity.class, null);
        login.findViewById(R.id.phone_login).performClick();
        Intent phone = shadowOf(login).getNextStartedActivity();
        assertEquals(PhoneLoginActivity.class.getName(), phone.getComponent().getClassName());
        // A 101 from the phone login screen is passed on: LoginActivity finishes with 101 as well.
        shadowOf(login).receiveResult(phone, 101, null);
        assertTrue(login.isFinishing());
        assertEquals(101, shadowOf(login).getResultCode());

        LoginActivity later = launch(LoginActivity.class, null);
        // Choosing to log in later finishes the screen with RESULT_CANCELED.
        later.findViewById(R.id.login_later).performClick();
        assertTrue(later.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(later).getResultCode());
    }

    // ---------------- Phone login ----------------

    @Test
    public void phoneLoginNeedsValidPhoneAndPermission() {
        BackendServer.User user = addUser(PHONE, "secret", "老王");
        // Starts logged out, so the final assertion shows that the login reached the server.
        user.loggedIn = false;
        PhoneLoginActivity activity = launch(PhoneLoginActivity.class, null);
        View login = activity.findViewById(R.id.btn_login);
        type(activity, R.id.edit_password, "secret");
        type(activity, R.id.edit_phone, "12800138000"); // no such mobile prefix
        assertFalse(login.isEnabled());
        type(activity, R.id.edit_phone, PHONE);
        // A password together with a valid phone enables the login button.
        assertTrue(login.isEnabled());

        activity.findViewById(R.id.tv_register).performClick();
        assertEquals(RegisterActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.tv_find_password).performClick();
        assertEquals(FindPasswordActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        login.performClick();
        // The first tap asks for READ_PHONE_STATE, and a denial ends with this toast.
        answerPermissions(activity, false);
        assertEquals("#READ_PHONE_STATE 权限获取失败,暂时无法登陆", ShadowToast.getTextOfLatestToast());

        // Granted on the application, so the second tap goes on to log in without any permission
        // intent being answered.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        login.performClick();
        waitFor(activity::isFinishing);
        // Success finishes with 101, stores the login state, and leaves the server user marked
        // logged in.
        assertEquals(101, shadowOf(activity).getResultCode());
        assertTrue(prefs().getBoolean("USER_IS_LOGIN", false));
        assertEquals(user.id, prefs().getString("USER_ID", ""));
        assertEquals("老王", prefs().getString("USER_NAME", ""));
        synchronized (server) {
            assertTrue(user.loggedIn);
        }
    }

    // ---------------- Register ----------------

    @Test
    public void registerWithSmsCodeLogsInAsTheTempUser() {
        BackendServer.User temp = addUser(null, null, null);
        prefs().edit().putString("TEMP_USER_ID", temp.id).commit();
        // Granted up front; this test answers no permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        RegisterActivity activity = launch(RegisterActivity.class, null);
        TextView getCode = activity.findViewById(R.id.tv_getverify);
        View register = activity.findViewById(R.id.btn_register);
        // Ten digits leave the code button disabled.
        type(activity, R.id.edit_phone, "1380013800");
        assertFalse(getCode.isEnabled());
        type(activity, R.id.edit_phone, PHONE);
        assertTrue(getCode.isEnabled());

        getCode.performClick();
        // tick(0) runs the countdown's first step, which is due at once, and idling then shows 59
        // seconds left.
        tick(0, TimeUnit.SECONDS);
        assertEquals("59秒后重新获取", getCode.getText().toString());
        waitFor(() -> server.smsCode(PHONE) != null);
        // After 58 more one-second steps the label reads 1 second; the next step restores the
        // button's text and enables it, 59 seconds after the tap.
        seconds(58);
        getCode.performClick(); // ignored while counting down
        tick(0, TimeUnit.SECONDS);
        assertEquals("1秒后重新获取", getCode.getText().toString());
        seconds(1);
        assertEquals(activity.getString(R.string.get_verify_code), getCode.getText().toString());
        assertTrue(getCode.isEnabled());

        // Read once the SMS has reached the server; both the wrong and the right input are built
        // from it.
        String code = server.smsCode(PHONE);
        type(activity, R.id.edit_password, "secret");
        // The register button stays disabled until the verify field is filled.
        assertFalse(register.isEnabled());
        // Changing only the first character always gives a different code of the same length: a
        // code starting with 0 gets 1, any other gets 0.
        type(activity, R.id.edit_verify, (code.charAt(0) == '0' ? "1" : "0") + code.substring(1)); // wrong code
        assertTrue(register.isEnabled());
        register.performClick();
        // The wrong code leaves the screen open and the login state unchanged.
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        assertFalse(prefs().getBoolean("USER_IS_LOGIN", false));

        type(activity, R.id.edit_verify, code);
        register.performClick();
        waitFor(activity::isFinishing);
        assertEquals(101, shadowOf(activity).getResultCode());
        assertTrue(prefs().getBoolean("USER_IS_LOGIN", false));
        // Registration fills in the temp user, so its id is kept, and the name is a fixed prefix
        // followed by the phone number.
        assertEquals(temp.id, prefs().getString("USER_ID", ""));
        assertEquals("用户_" + PHONE, prefs().getString("USER_NAME", ""));
        synchronized (server) {
            assertEquals(PHONE, temp.mobile);
            assertEquals("secret", temp.password);
        }

        activity.findViewById(R.id.tv_copyright).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(activity.getString(R.string.app_copyright), page.getStringExtra("TITLE"));
    }

    // ---------------- Find password ----------------

    @Test
    public void findPasswordResetsItWithSmsCode() {
        BackendServer.User user = addUser(PHONE, "old", "老王");
        FindPasswordActivity activity = launch(FindPasswordActivity.class, null);
        TextView getCode = activity.findViewById(R.id.tv_getverify);
        type(activity, R.id.edit_phone, PHONE);
        getCode.performClick();
        // Same countdown as registration: 59 left after the first step, 1 left after 58 more, and
        // the default label after one more.
        tick(0, TimeUnit.SECONDS);
        assertEquals("59秒后重新获取", getCode.getText().toString());
        seconds(58);
        assertEquals("1秒后重新获取", getCode.getText().toString());
        seconds(1);
        assertEquals(activity.getString(R.string.get_verify_code), getCode.getText().toString());
        assertTrue(getCode.isEnabled());

        // The SMS code reaches the server asynchronously, so it is read only after it has arrived.
        waitFor(() -> server.smsCode(PHONE) != null);
        type(activity, R.id.edit_verify, server.smsCode(PHONE));
        type(activity, R.id.edit_password, "new-secret");
        // A matching code and a new password finish the screen and overwrite the server user's
        // password.
        activity.findViewById(R.id.btn_findpwd).performClick();
        waitFor(activity::isFinishing);
        synchronized (server) {
            assertEquals("new-secret", user.password);
        }
    }

    // ---------------- Settings ----------------

    @Test
    public void settingsPagesUpdateCheckAndLogout() throws Exception {
        // With no login stored, the exit button is hidden.
        SettingActivity loggedOut = launch(SettingActivity.class, null);
        assertEquals(View.GONE, loggedOut.findViewById(R.id.exit).getVisibility());

        // Ids are 10001 for the temp user and 10002 for the logged-in one; logging out below
        // creates 10003.
        BackendServer.User temp = addUser(null, null, null);
        BackendServer.User user = addUser(PHONE, "secret", "老王");
        prefs().edit().putString("TEMP_USER_ID", temp.id).commit();
        storeLogin(user, "老王");
        List<Intent> userInits = listenUserInit();
        SettingActivity activity = launch(SettingActivity.class, null);

        activity.findViewById(R.id.copyright).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(activity.getString(R.string.app_copyright), page.getStringExtra("TITLE"));

        // the server's versionNo is not the app's versionName: the market opens once it has arrived
        String market = "market://details?id=" + activity.getPackageName();
        // Each attempt clicks update again and takes the next started intent; attempts repeat
        // until a click after the version has arrived opens the market page.
        waitFor(() -> {
            activity.findViewById(R.id.update).performClick();
            Intent next = shadowOf(activity).getNextStartedActivity();
            return next != null && market.equals(next.getDataString());
        });
        // With the installed versionName equal to the server's versionNo, the same click only
        // shows a toast and starts nothing.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionName = server.versionNo;
        activity.findViewById(R.id.update).performClick();
        assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        assertEquals(View.VISIBLE, activity.findViewById(R.id.exit).getVisibility());
        // Logging out marks the server user logged out, creates a new temp user and sends one
        // user-init broadcast.
        activity.findViewById(R.id.exit).performClick();
        waitFor(activity::isFinishing);
        String newTemp = prefs().getString("TEMP_USER_ID", "");
        synchronized (server) {
            assertFalse(user.loggedIn);
            assertEquals("10003", newTemp);
            assertTrue(server.users.get(newTemp).isTemp());
        }
        // The true default proves the flag is stored as false; the null defaults below prove
        // USER_ID and USER_NAME hold empty strings rather than being removed.
        assertFalse(prefs().getBoolean("USER_IS_LOGIN", true));
        assertEquals("", prefs().getString("USER_ID", null));
        assertEquals("", prefs().getString("USER_NAME", null));
        waitFor(() -> userInits.size() == 1);
    }

    // ---------------- Feedback ----------------

    @Test
    public void feedbackSendsTheTextAndGetsAReply() {
        BackendServer.User temp = addUser(null, null, null);
        BackendServer.User earlier = addUser(PHONE, "secret", "老王");
        // logged out: the temp user is the sender, not the id left from an earlier login
        prefs().edit().putString("TEMP_USER_ID", temp.id).putString("USER_ID", earlier.id).commit();
        FeedbackActivity activity = launch(FeedbackActivity.class, null);
        View list = activity.findViewById(R.id.recyclerView);
        // Runs pending main-thread work so the list shows its opening reply.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(activity.getString(R.string.feedback_reply_0)), visibleTexts(list));

        activity.findViewById(R.id.btn).performClick(); // empty: nothing
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, visibleTexts(list).size());

        // Sending clears the field at once, and the suggestion reaches the server with the temp
        // user's id.
        type(activity, R.id.edittext, "想看做菜视频");
        activity.findViewById(R.id.btn).performClick();
        assertEquals("", ((TextView) activity.findViewById(R.id.edittext)).getText().toString());
        waitFor(() -> {
            synchronized (server) {
                return server.suggestions.size() == 1;
            }
        });
        synchronized (server) {
            assertEquals(temp.id, server.suggestions.get(0).userId);
            assertEquals("想看做菜视频", server.suggestions.get(0).content);
        }
        // The sent text becomes the second row, after the opening reply.
        assertEquals("想看做菜视频", visibleTexts(list).get(1));
        // On the test clock the reply is due 600 ms after sending: at 599 ms there are still two
        // rows, and one more millisecond adds the third.
        tick(599, TimeUnit.MILLISECONDS);
        assertEquals(2, visibleTexts(list).size());
        tick(1, TimeUnit.MILLISECONDS);
        List<String> replies = new ArrayList<>();
        // The reply may be any of these six strings, so the test only checks that it is one of
        // them.
        for (int id : new int[]{R.string.feedback_reply_1, R.string.feedback_reply_2, R.string.feedback_reply_3,
                R.string.feedback_reply_4, R.string.feedback_reply_5, R.string.feedback_reply_6}) {
            replies.add(activity.getString(id));
        }
        List<String> texts = visibleTexts(list);
        assertEquals(3, texts.size());
        assertTrue(replies.contains(texts.get(2)));
    }

    // ---------------- Web page ----------------

    @Test
    public void webPageShowsTitleLoadsUrlAndCloses() throws Exception {
        // The settings screen opens the disclaimer without any login.
        SettingActivity settings = launch(SettingActivity.class, null);
        settings.findViewById(R.id.disclaimer).performClick();
        // launchNext brings up the activity that the disclaimer click started.
        Activity page = launchNext(settings);
        assertEquals(settings.getString(R.string.disclaimer),
                ((TextView) page.findViewById(R.id.action_bar_title)).getText().toString());
        // The page shows the clicked entry's title in its action bar and loads the fixed
        // disclaimer URL.
        assertEquals("http://www.sample-host.example/pages/disclaimer1.jsp",
                shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        // The navigation icon closes the page.
        page.findViewById(R.id.navigation_icon).performClick();
        assertTrue(page.isFinishing());
    }

    // ---------------- Address picker ----------------

    @Test
    public void addressPickerCascadesWheelsAndDismisses() {
        // A bare activity serves only as the dialog's host.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AddressSelectDialog dialog = new AddressSelectDialog.Builder(host).create();
        dialog.show();
        // Idling lets the dialog fill its three wheels before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        WheelView province = dialog.findViewById(R.id.wheelView_province);
        WheelView city = dialog.findViewById(R.id.wheelView_city);
        WheelView county = dialog.findViewById(R.id.wheelView_county);
        // Initial state: the first province, its cities, and the first city's counties.
        assertEquals(Arrays.asList("浙江省", "江苏省", "广东省", "四川省"), rows(province));
        assertEquals(Arrays.asList("杭州市", "宁波市", "温州市"), rows(city));
        assertEquals(Arrays.asList("上城区", "西湖区", "滨江区"), rows(county));

        // Picking the third city replaces only the county wheel.
        pick(city, 2);
        assertEquals(Arrays.asList("鹿城区", "龙湾区"), rows(county));
        pick(province, 1); // cities and counties both start over, at the new province's first city
        assertEquals(Arrays.asList("南京市", "苏州市", "无锡市"), rows(city));
        assertEquals(Arrays.asList("玄武区", "秦淮区", "鼓楼区"), rows(county));
        // Picking a city of the new province updates the counties in the same way.
        pick(city, 1);
        assertEquals(Arrays.asList("姑苏区", "吴中区"), rows(county));

        // Cancel and confirm both dismiss the dialog.
        dialog.findViewById(R.id.tv_cancel).performClick();
        assertFalse(dialog.isShowing());
        AddressSelectDialog again = new AddressSelectDialog.Builder(host).create();
        again.show();
        again.findViewById(R.id.tv_confirm).performClick();
        assertFalse(again.isShowing());
    }

    // ---------------- BkUtils rules ----------------

    @Test
    public void isPhoneNumberAcceptsElevenDigitMobilesOnly() {
        // Valid: eleven digits starting with 13, 15 or 19.
        for (String ok : new String[]{"13800138000", "15912345678", "19900000000"}) {
            assertTrue(ok, BkUtils.isPhoneNumber(ok));
        }
        // Rejected: null and empty, the 12 and 23 prefixes, ten and twelve digits, a letter, and a
        // leading space, which shows the input is not trimmed.
        for (String bad : new String[]{null, "", "12800138000", "23800138000", "1380013800", "138001380001",
                "1380013800a", " 13800138000"}) {
            assertFalse(bad, BkUtils.isPhoneNumber(bad));
        }
    }

    @Test
    public void diffOfCurrentDataAtItsBoundaries() {
        // Units are whole and rounded down: under a minute gives the just-happened text, 3570 s is
        // still 59 minutes, 86370 s is still 23 hours, and 86400 s is one day.
        assertEquals("刚刚", BkUtils.getDiffOfCurrentData(ago(30)));
        assertEquals("1分钟前", BkUtils.getDiffOfCurrentData(ago(60)));
        assertEquals("59分钟前", BkUtils.getDiffOfCurrentData(ago(60 * 60 - 30)));
        assertEquals("1小时前", BkUtils.getDiffOfCurrentData(ago(60 * 60)));
        assertEquals("23小时前", BkUtils.getDiffOfCurrentData(ago(24 * 60 * 60 - 30)));
        assertEquals("1天前", BkUtils.getDiffOfCurrentData(ago(24 * 60 * 60)));
        assertEquals("3天前", BkUtils.getDiffOfCurrentData(ago(3 * 24 * 60 * 60)));
        // An empty string gives an empty result, and text that is not a timestamp comes back
        // unchanged.
        assertEquals("", BkUtils.getDiffOfCurrentData(""));
        assertEquals("昨天", BkUtils.getDiffOfCurrentData("昨天"));
    }

    // ---------------- helpers ----------------

    /**
     * Stand-in for the system's media provider, which Robolectric lacks: for a target SDK below 30 the
     * platform scans a camera intent's file output into a content uri through it.
     */
    public static class MediaStandIn extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded; the remaining methods return null or
            // 0.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static SharedPreferences prefs() {
        // The tests seed and read the app's login state in the application's default preferences.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** A user in the stand-in's state; a temp one when mobile is null. */
    private BackendServer.User addUser(String mobile, String password, String nickName) {
        synchronized (server) {
            BackendServer.User user = new BackendServer.User();
            // Ids follow the map size: the first user added in a test is 10001 and the second
            // 10002, as long as no user is removed.
            user.id = String.valueOf(10001 + server.users.size());
            user.mobile = mobile;
            user.password = password;
            user.nickName = nickName;
            // Users with a mobile start logged in; temp users do not.
            user.loggedIn = mobile != null;
            server.users.put(user.id, user);
            return user;
        }
    }

    /** The preferences a login leaves behind. */
    private static void storeLogin(BackendServer.User user, String name) {
        // commit writes synchronously, so the state is in place before the next screen launches
        // and reads it.
        prefs().edit().putBoolean("USER_IS_LOGIN", true).putString("USER_ID", user.id)
                .putString("USER_NAME", name).commit();
    }

    private static List<Intent> listenUserInit() {
        final List<Intent> received = new ArrayList<>();
        // Collects every ACTION_USER_INIT intent sent through the app's LocalBroadcastManager into
        // the returned list, which tests check by size.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter(BroadcastAction.ACTION_USER_INIT));
        return received;
    }

    /**
     * setText notifies the field's TextWatcher listeners as typing does.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private void tick(long time, TimeUnit unit) {
        // Advancing the clock fires the Rx actions now due, and idling then runs what they posted
        // to the main thread, such as a label change.
        clock.advanceTimeBy(time, unit);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the countdown clock run, a second at a time as the screen sees it. */
    private void seconds(int count) {
        // One second per step, so each countdown emission is handled and shown before the next.
        for (int i = 0; i < count; i++) {
            tick(1, TimeUnit.SECONDS);
        }
    }

    /** Taps the Mine tab and returns the fragment's view. */
    private static View openMineTab(MainActivity main) {
        ((ViewGroup) main.findViewById(R.id.tabLayout)).getChildAt(2).performClick();
        // Child 2 is the third tab; its container must be visible before the fragment's view is
        // taken.
        assertEquals(View.VISIBLE, main.findViewById(R.id.container3).getVisibility());
        return main.getSupportFragmentManager().findFragmentById(R.id.container3).getView();
    }

    /** Taps the avatar, picks camera (0) or gallery (1), and answers the permission request. */
    private static void chooseAvatarSource(MainActivity main, View mine, int item, boolean grant) {
        mine.findViewById(R.id.img_avatar).performClick();
        // In the dialog, item 0 is camera and item 1 is gallery.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        answerPermissions(main, grant);
    }

    /** Answers the activity's permission request as the system's permission screen does. */
    private static void answerPermissions(Activity activity, boolean grant) {
        // The request arrives as a started activity intent listing the permissions; every result
        // is set to the same grant or denial.
        Intent ask = shadowOf(activity).getNextStartedActivity();
        String[] names = ask.getStringArrayExtra(PERMISSION_NAMES);
        int[] results = new int[names.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // RESULT_OK with the names and results is what the activity's permission callback reads.
        shadowOf(activity).receiveResult(ask, Activity.RESULT_OK,
                new Intent().putExtra(PERMISSION_NAMES, names).putExtra(PERMISSION_RESULTS, results));
    }

    /** The wheel's item texts, without its blank padding rows. */
    private static List<String> rows(WheelView wheel) {
        return visibleTexts(wheel.getChildAt(0));
    }

    /** Scrolls the wheel to the row and lets go, as a finger does. */
    private static void pick(WheelView wheel, int row) {
        ViewGroup rows = (ViewGroup) wheel.getChildAt(0);
        // Real row n sits in the middle when the offset is n row heights, since two blank rows
        // lead; row 2 is reported to onSelected as index 4.
        wheel.scrollTo(0, row * rows.getChildAt(0).getLayoutParams().height);
        // ACTION_UP starts the wheel's 50 ms stop check, and 500 ms of main looper time covers
        // that check, the snap and the onSelected callback.
        wheel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static String ago(long seconds) {
        // Formats the moment that many seconds before now in the layout getDiffOfCurrentData
        // parses, using the default time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE)
                .format(new Date(System.currentTimeMillis() - seconds * 1000));
    }
}
