/*
 * Drives the app under Robolectric against the test server from AppTestCase, covering upgrade
 * download and install, push device ids and message routing, server error codes, the crash
 * handler, and taking over login data from an older package. Tests edit server.seed's "app" object
 * in place, so keepSeedApp saves a deep copy before each test and restoreSeedApp puts it back
 * afterwards. The helpers advance the main looper, through idleUntil or stepUntilToast, until the
 * state being checked appears, because server calls finish off the main thread and post their
 * results back to it. Shadow state such as started intents and the latest dialog or toast is read
 * and consumed as each test goes.
 */
package com.ralsatix.dyd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.StrictMode;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.dianyadian.consumer.R;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralsatix.dyd.activity.CashCouponActivity;
import com.ralsatix.dyd.activity.CommentListActivity;
import com.ralsatix.dyd.activity.HtmlPageLoaderActivity;
import com.ralsatix.dyd.activity.LoadingActivity;
import com.ralsatix.dyd.activity.LoginActivity;
import com.ralsatix.dyd.activity.MainActivity;
import com.ralsatix.dyd.activity.MessageCenterActivity;
import com.ralsatix.dyd.activity.MyBalanceActivity;
import com.ralsatix.dyd.activity.OrderDetailActivity;
import com.ralsatix.dyd.activity.SystemSettingActivity;
import com.ralsatix.dyd.applicationclass.Member;
import com.ralsatix.dyd.error.ErrorHandler;
import com.ralsatix.dyd.util.InstallUninstallReceiver;
import com.ralsatix.dyd.util.PreferenceUtil;
import com.ralsatix.dyd.util.XXPushMessageHandler;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import cn.jpush.android.api.JPushInterface;
import stubserver.AppCalls;

/**
 * J5 upgrade (dialogs, download, check before install), J6 push (device ids and messages), J7
 * server codes, crash handler and the older package's login migration.
 */
public class AppJobsTest extends AppTestCase {

    /**
     * The MIME type that marks an install request; nextInstall only accepts ACTION_VIEW intents
     * with this type.
     */
    private static final String INSTALL_TYPE = "application/vnd.android.package-archive";
    /**
     * Two different signatures: declareSigners always gives the installed app OWN_SIGNER, so an
     * archive signed with OTHER_SIGNER is the mismatch that the check before install must refuse.
     */
    private static final Signature OWN_SIGNER = new Signature("0a0b0c0d01");
    private static final Signature OTHER_SIGNER = new Signature("0a0b0c0d02");

    /**
     * Read by apkPath and by the expected texts, so they see the seed as it was before a test
     * edited it.
     */
    private JsonObject seedApp;

    @Before
    public void keepSeedApp() {
        // Takes a deep copy because a plain reference would follow the in-place edits, and
        // restoreSeedApp would then put back the edited object.
        seedApp = server.seed.getAsJsonObject("app").deepCopy();
    }

    /**
     * The phone's storage as Android lays it out (Robolectric keeps two folders): the public folders
     * lie in it. Each test has new folders, so FileProvider forgets the roots it kept.
     */
    @Before
    public void publicFoldersInExternalStorage() throws Exception {
        // Roots external storage at the parent of the public folders, so the "download" folder
        // lies inside the storage that FileProvider serves from.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // The cache is a private static map, so it is opened by reflection and read with a null
        // target.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @After
    public void restoreSeedApp() {
        // Replaces the whole "app" member with the saved copy, undoing addProperty calls such as
        // ForcedUpdate and versionCode.
        server.seed.add("app", seedApp);
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    // ---- J5 upgrade

    /** Where XDownloadUtilV2 puts the seed's package file. */
    private String apkPath() {
        // Keeps the doubled slash, so this string is spelled the same way as the path the download
        // writes to.
        return Environment.getExternalStoragePublicDirectory("download").getAbsolutePath() + "//"
                + seedApp.get("apkName").getAsString();
    }

    /**
     * The phone's part of the check: the installed app is signed by OWN_SIGNER, and the package
     * manager reads this app's package signed by signer from the file at path.
     */
    private static void declareSigners(String path, Signature signer) {
        ShadowPackageManager pm = shadowOf(app().getPackageManager());
        // Edits the installed package's info in place, so the check reads OWN_SIGNER as this app's
        // own signer.
        pm.getInternalMutablePackageInfo(app().getPackageName()).signatures = new Signature[]{OWN_SIGNER};
        PackageInfo archive = new PackageInfo();
        archive.packageName = app().getPackageName();
        archive.signatures = new Signature[]{signer};
        // Registered under both the raw path and File's normalized absolute path (File folds the
        // doubled slash), so a lookup with either spelling finds the archive.
        pm.setPackageArchiveInfo(path, archive);
        pm.setPackageArchiveInfo(new File(path).getAbsolutePath(), archive);
    }

    /** Starts MainActivity and returns it once the upgrade dialog shows. */
    private static MainActivity mainWithUpgradeDialog() {
        MainActivity main = startMain().get();
        // The dialog comes after an asynchronous version call, so the looper runs until a showing
        // dialog carries the upgrade title.
        idleUntil(() -> upgradeDialog() != null);
        return main;
    }

    private static AlertDialog upgradeDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The latest dialog may be another one or already dismissed, so both showing state and
        // title are checked.
        boolean upgrade = dialog != null && dialog.isShowing()
                && app().getString(R.string.tip_upgrade_title).equals(String.valueOf(shadowOf(dialog).getTitle()));
        return upgrade ? dialog : null;
    }

    /**
     * Runs the main looper a task at a time until the toast says toast, and returns the texts of
     * the download notification seen on the way.
     */
    private static Set<String> stepUntilToast(String toast) {
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        Set<String> texts = new LinkedHashSet<>();
        // Allows 20 seconds in all; the assertion fails with the awaited text if it is never
        // shown.
        long end = System.nanoTime() + 20_000_000_000L;
        while (!toast.equals(ShadowToast.getTextOfLatestToast())) {
            assertTrue("timed out waiting for " + toast, System.nanoTime() < end);
            // The download runs off the main thread and posts progress back, so an idle looper
            // only means the next post has not arrived yet.
            if (looper.isIdle()) {
                sleep(5);
            } else {
                // One task at a time, so a notification that is posted and then replaced before
                // the toast is still sampled.
                looper.runOneTask();
            }
            // A LinkedHashSet keeps distinct texts in order, so repeated posts of one percentage
            // count once.
            shadowOf(nm).getAllNotifications().forEach(n -> texts.add(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT))));
        }
        return texts;
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Wrapped as unchecked so callers inside the polling loop need no throws clause.
            throw new RuntimeException(e);
        }
    }

    private static Intent nextInstall(Activity from) {
        Intent next;
        // getNextStartedActivity removes each intent it returns, so intents that are not installs
        // are dropped; null means none is left.
        while ((next = shadowOf(from).getNextStartedActivity()) != null) {
            if (Intent.ACTION_VIEW.equals(next.getAction()) && INSTALL_TYPE.equals(next.getType())) {
                return next;
            }
        }
        return null;
    }

    @Test
    public void newerVersionDownloadsWithProgressAndInstallsOwnPackage() throws Exception {
        // Set before starting, because the signer check runs only after the download ends.
        declareSigners(apkPath(), OWN_SIGNER);
        MainActivity main = mainWithUpgradeDialog();
        AlertDialog dialog = upgradeDialog();
        assertEquals(seedApp.get("updateDesc").getAsString(), shadowOf(dialog).getMessage().toString());
        // A normal upgrade offers a cancel button; the forced case expects it GONE.
        assertEquals(View.VISIBLE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // the VM policy that Android sets for an app that targets 24 or later: a file:// Uri handed on throws
        StrictMode.enableDeathOnFileUriExposure();
        Set<String> progress;
        // finally turns the policy off even on a timeout, so it does not leak into later tests.
        try {
            progress = stepUntilToast("下载完成");
        } finally {
            StrictMode.disableDeathOnFileUriExposure();
        }
        // More than two distinct texts shows intermediate progress, not just a start and an end,
        // for example 0%, 40% and 100% give three.
        assertTrue(progress.toString(), progress.size() > 2 && progress.contains("已下载 100%"));
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The progress notification is expected to be gone once the download completes.
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());

        // With no earlier file present, the download must ask for the whole file, so no Range
        // header is sent.
        assertNull(server.lastRequest("/apk/dyd-342.apk").header("Range"));
        assertArrayEquals(AppCalls.apk("dyd-342.apk"), Files.readAllBytes(new File(apkPath()).toPath()));
        Intent install = nextInstall(main);
        assertNotNull(install);
        // Reading the data through the ContentResolver proves it is a content Uri that the
        // receiver can be granted read access to; a file Uri would have thrown under the death
        // policy.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (InputStream in = app().getContentResolver().openInputStream(install.getData())) {
            assertArrayEquals(AppCalls.apk("dyd-342.apk"), in.readAllBytes());
        }
    }

    @Test
    public void forcedUpdateHasOneButtonResumesChecksTheSignerAndTakes416AsDone() throws Exception {
        // Changes the live seed; restoreSeedApp undoes it after the test.
        server.seed.getAsJsonObject("app").addProperty("ForcedUpdate", true);
        // half of the file is there from an earlier try; its signer is not this app's
        byte[] full = AppCalls.apk("dyd-342-full.apk");
        File file = new File(apkPath());
        file.getParentFile().mkdirs();
        // Half the bytes, e.g. 1000 → 500, so the resumed request must send Range "bytes=500-".
        Files.write(file.toPath(), Arrays.copyOf(full, full.length / 2));
        // The finished file is signed by OTHER_SIGNER, so the expected outcome is the failure
        // toast and no install intent.
        declareSigners(apkPath(), OTHER_SIGNER);

        MainActivity main = mainWithUpgradeDialog();
        AlertDialog dialog = upgradeDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        stepUntilToast("下载失败，请重试...");
        assertEquals("bytes=" + full.length / 2 + "-", server.lastRequest("/apk/dyd-342-full.apk").header("Range"));
        // After the resume the file is whole: the server's remaining bytes were appended to the
        // kept half.
        assertArrayEquals(full, Files.readAllBytes(file.toPath()));
        assertNull(nextInstall(main));

        // once more with the whole file there: the server's 416 counts as done, and the own package installs
        declareSigners(apkPath(), OWN_SIGNER);
        MainActivity again = mainWithUpgradeDialog();
        upgradeDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        stepUntilToast("应用已下载，无需重新下载...");
        // A Range starting at the file's length asks for nothing more; the server's 416 answer is
        // taken as already downloaded.
        assertEquals("bytes=" + full.length + "-", server.lastRequest("/apk/dyd-342-full.apk").header("Range"));
        assertNotNull(nextInstall(again));
    }

    @Test
    public void settingsCheckShowsNewestOrNewVersionDialog() {
        // With 341 seeded the check is expected to report the newest version; with 342 the upgrade
        // dialog shows the seed's description.
        server.seed.getAsJsonObject("app").addProperty("versionCode", 341);
        SystemSettingActivity settings = Robolectric.buildActivity(SystemSettingActivity.class).setup().get();
        settings.findViewById(R.id.llt_check_new_version).performClick();
        idleUntil(() -> dialogSays(settings.getString(R.string.tip_current_is_newest)));

        server.seed.getAsJsonObject("app").addProperty("versionCode", 342);
        settings.findViewById(R.id.llt_check_new_version).performClick();
        idleUntil(() -> dialogSays(seedApp.get("updateDesc").getAsString()));
        assertEquals(settings.getString(R.string.tip_get_upgrade_version),
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
    }

    private static boolean dialogSays(String message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() && message.equals(String.valueOf(shadowOf(dialog).getMessage()));
    }

    // ---- J6 push

    /** The device id that the stand-in holds for phone, once it differs from before. */
    private static String awaitDeviceId(String phone, String before) {
        idleUntil(() -> {
            // Assumes loginAs created the user record; "" as before means any first id is
            // accepted.
            JsonObject user = server.users.get(phone);
            return user.has("pushSerial") && !user.get("pushSerial").getAsString().equals(before);
        });
        return server.users.get(phone).get("pushSerial").getAsString();
    }

    private static Intent nextStarted() {
        // Peeks first so the wait does not consume the intent, then takes it.
        idleUntil(() -> shadowOf(app()).peekNextStartedActivity() != null);
        return shadowOf(app()).getNextStartedActivity();
    }

    private static void assertOpens(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // These screens are started from a non-Activity context, which Android requires to add
        // NEW_TASK.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    private static Intent openJPush(String alert, int act, String params) {
        // PARAMS is placed inside quotes unescaped, so params must not contain a quote; e.g. act 1
        // and "D1001" give {"ACT":1,"PARAMS":"D1001"}.
        JPushInterface.openNotificationForTest(app(), alert, "{\"ACT\":" + act + ",\"PARAMS\":\"" + params + "\"}");
        return nextStarted();
    }

    @Test
    public void jPushIdReachesTheServerAndMessagesOpenTheirScreens() {
        String phone = "13900100601";
        loginAs(phone);
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        // Starting from the launcher intent is what registers for push and reports the id.
        Robolectric.buildActivity(LoadingActivity.class, launch).setup();
        String id = awaitDeviceId(phone, "");
        assertEquals(JPushInterface.getRegistrationID(app()), id);
        // Expects this push client to be reported as origin 1.
        assertEquals(1, server.users.get(phone).get("pushOrigin").getAsInt());
        // Drains the screen that LoadingActivity opens, so each later nextStarted returns the
        // intent a push message opened.
        nextStarted();  // the start's next screen

        // ACT selects the screen: 0 messages, 1 order detail with orderNo, 2 coupons, 3 web page
        // with url and the alert as title, 4 balance, 5 comments with tid.
        assertOpens(MessageCenterActivity.class, openJPush("新消息", 0, ""));
        Intent order = openJPush("订单已送达", 1, "D1001");
        assertOpens(OrderDetailActivity.class, order);
        assertEquals("D1001", order.getStringExtra("orderNo"));
        assertOpens(CashCouponActivity.class, openJPush("送您一张券", 2, ""));
        Intent page = openJPush("周末特惠", 3, "http://127.0.0.1/page/invite.html");
        assertOpens(HtmlPageLoaderActivity.class, page);
        assertEquals("http://127.0.0.1/page/invite.html", page.getStringExtra("url"));
        assertEquals("周末特惠", page.getStringExtra("title"));
        assertOpens(MyBalanceActivity.class, openJPush("余额变动", 4, ""));
        Intent comment = openJPush("商家回复了评价", 5, "T77");
        assertOpens(CommentListActivity.class, comment);
        assertEquals("T77", comment.getStringExtra("tid"));
    }

    @Test
    public void miPushGetuiAndBaiduHandTheirIdsAndMessagesOn() {
        String phone = "13900100602";
        loginAs(phone);
        XXPushMessageHandler.initMiPush();
        String miPushId = awaitDeviceId(phone, "");
        assertEquals(DydApplication.sPushClientId, miPushId);
        MiPushClient.clickNotificationForTest(app(), "余额变动", "充值到账", "{\"ACT\":4,\"PARAMS\":\"\"}");
        assertOpens(MyBalanceActivity.class, nextStarted());

        XXPushMessageHandler.initGetuiPush();
        // Passing the previous id as before makes each wait last until the next client has
        // reported its own, different id.
        String getuiId = awaitDeviceId(phone, miPushId);
        com.igexin.sdk.PushManager.sendMessageForTest(app(),
                "{\"ACT\":1,\"PARAMS\":\"D2002\"}".getBytes(StandardCharsets.UTF_8));
        Intent order = nextStarted();
        assertOpens(OrderDetailActivity.class, order);
        assertEquals("D2002", order.getStringExtra("orderNo"));

        XXPushMessageHandler.initBaiduPush();
        String baiduId = awaitDeviceId(phone, getuiId);
        assertEquals(DydApplication.sPushClientId, baiduId);
    }

    // ---- J7 server codes, crash handler, migration

    /** Opens the balance screen, whose wallet call the stand-in answers with code, until done. */
    private static MyBalanceActivity balanceAnswering(int code, BooleanSupplier done) {
        // Queued before the activity starts, so the wallet call made during setup receives the
        // code.
        AppCalls.answerNext("/Wallet/FGetWalletbalance", code);
        MyBalanceActivity balance = Robolectric.buildActivity(MyBalanceActivity.class).setup().get();
        idleUntil(done);
        return balance;
    }

    @Test
    public void serverCodesLogOutOpenLoginFinishAllAndClearOrRefresh() throws Exception {
        Application app = app();
        loginAs("13900100701");
        // Each code is checked by its visible effect: -910 marks the home page for refresh, -907
        // empties the cached cart, -908 clears the image disk cache, -909 deletes webview.db.
        balanceAnswering(-910, () -> PreferenceUtil.getMemberInfo().shouldRefreshHomePage());

        DydApplication.updateShopCart("app-jobs-shop", goods("a", false, 1));
        balanceAnswering(-907, () -> DydApplication.getCachedCart("app-jobs-shop").isEmpty());

        String image = "http://127.0.0.1/img/123456.png";
        // An entry is put in the disk cache first, so its removal by -908 can be seen.
        ImageLoader.getInstance().getDiskCache().save(image, new ByteArrayInputStream(new byte[]{1, 2, 3}), null);
        assertNotNull(ImageLoader.getInstance().getDiskCache().get(image));
        balanceAnswering(-908, () -> ImageLoader.getInstance().getDiskCache().get(image) == null);

        // Creates the database file, so its deletion by -909 can be seen.
        app.openOrCreateDatabase("webview.db", Context.MODE_PRIVATE, null).close();
        balanceAnswering(-909, () -> !app.getDatabasePath("webview.db").exists());

        // Opened with a normal answer; -906 must finish this earlier screen as well as the one
        // that got the code.
        MyBalanceActivity first = Robolectric.buildActivity(MyBalanceActivity.class).setup().get();
        MyBalanceActivity last = balanceAnswering(-906, () -> true);
        idleUntil(() -> first.isFinishing() && last.isFinishing());

        MyBalanceActivity removed = balanceAnswering(-904, () -> PreferenceUtil.getMemberInfo() == null);
        // -904 clears the member but opens no screen, in contrast to -905, which also opens
        // LoginActivity.
        assertNull(shadowOf(removed).getNextStartedActivity());

        // Logs in again because -904 cleared the stored member.
        loginAs("13900100701");
        MyBalanceActivity relogin = balanceAnswering(-905, () -> PreferenceUtil.getMemberInfo() == null);
        assertEquals(LoginActivity.class.getName(), shadowOf(relogin).getNextStartedActivity().getComponent().getClassName());
    }

    /** Stops the crash handler at its restart, before the System.exit that would end the test JVM. */
    private static class StopBeforeExit extends RuntimeException {
    }

    @Test
    public void crashIsReportedAndMainActivityRestarted() {
        ErrorHandler handler = ErrorHandler.getInstance();
        // getInstance is expected to already be the default handler once the app has started.
        assertSame(handler, Thread.getDefaultUncaughtExceptionHandler());
        List<Intent> started = new ArrayList<>();
        // The wrapper records the restart intent and throws, so uncaughtException is left before
        // the exit that follows the restart.
        handler.init(new ContextWrapper(app()) {
            @Override
            public void startActivity(Intent intent) {
                started.add(intent);
                throw new StopBeforeExit();
            }
        });
        Throwable crash = new IllegalStateException("crash for the test");
        try {
            handler.uncaughtException(Thread.currentThread(), crash);
            fail("the handler went on to exit");
        } catch (StopBeforeExit expected) {
            // the restart was asked for; System.exit(-1) would follow
        } finally {
            // Reset to the real application so later crashes restart through the normal context.
            handler.init(app());
        }
        // The same Throwable instance must be logged under the StatService tag, showing it was
        // reported.
        assertTrue(ShadowLog.getLogsForTag("StatService").stream().anyMatch(log -> log.throwable == crash));
        assertEquals(1, started.size());
        assertOpens(MainActivity.class, started.get(0));
    }

    /** The older package's UpgradeContentProvider, answering what it served there. */
    private static class OlderPackageProvider extends QueryProvider {
        /**
         * Rows copied from this app's own provider, served unchanged for the older authority.
         */
        private final MatrixCursor mServed;

        OlderPackageProvider(MatrixCursor served) {
            mServed = served;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Only the member path has data; any other path gets null.
            return "/member".equals(uri.getPath()) ? mServed : null;
        }
    }

    /**
     * Copies rows into memory so the served data no longer depends on this app's stored member,
     * which the test clears before the takeover; integer columns stay Integer and all others are
     * read as strings.
     */
    private static MatrixCursor copy(Cursor cursor) {
        MatrixCursor copy = new MatrixCursor(cursor.getColumnNames());
        while (cursor.moveToNext()) {
            Object[] row = new Object[cursor.getColumnCount()];
            for (int i = 0; i < row.length; i++) {
                row[i] = cursor.getType(i) == Cursor.FIELD_TYPE_INTEGER ? (Object) cursor.getInt(i) : cursor.getString(i);
            }
            copy.addRow(row);
        }
        return copy;
    }

    @Test
    public void olderPackagesMemberIsTakenOverAtStart() {
        Member old = loginAs("13900100801");
        Cursor served = app().getContentResolver().query(
                Uri.parse("content://com.dianyadian.consumer.upgrade.provider/member"), null, null, null, null);
        // Exactly one member row is expected from the logged-in state.
        assertEquals(1, served.getCount());
        // Registers under the older package's authority, and adding the package below makes it
        // appear installed.
        ShadowContentResolver.registerProviderInternal("com.brivevel.dyd.shz.activity.upgrade.provider",
                new OlderPackageProvider(copy(served)));
        shadowOf(app().getPackageManager()).addPackage("com.brivevel.dyd.shz.activity");
        // With no member stored, only the takeover at start can set one.
        PreferenceUtil.saveMemberInfo(null);

        Robolectric.buildActivity(LoadingActivity.class).setup();
        Member taken = PreferenceUtil.getMemberInfo();
        assertEquals(old.getPhoneNumber(), taken.getPhoneNumber());
        assertEquals(old.getToken(), taken.getToken());
        assertEquals(old.getExpireDate(), taken.getExpireDate());
    }

    @Test
    public void olderPackageUninstallsItselfWhenTheNewerAsks() {
        // Names this app as the newer package, which the receiver compares with its context's
        // package name.
        Intent ask = new Intent(InstallUninstallReceiver.ACTION_REMOVE_SELF).putExtra("key_pkg_newer", app().getPackageName());
        // this package is the newer one: it stays
        app().sendBroadcast(ask);
        // Lets the broadcast be delivered; a receiver in the newer package itself must start
        // nothing.
        idleUntil(() -> true);
        assertNull(shadowOf(app()).getNextStartedActivity());

        List<Intent> started = new ArrayList<>();
        // Called directly with a context that reports the older package's name and records started
        // intents instead of launching them.
        new InstallUninstallReceiver().onReceive(new ContextWrapper(app()) {
            @Override
            public String getPackageName() {
                return "com.brivevel.dyd.shz.activity";
            }

            @Override
            public void startActivity(Intent intent) {
                started.add(intent);
            }
        }, ask);
        // The uninstall is requested with ACTION_DELETE and a package: Uri naming the receiving
        // package.
        assertEquals(Intent.ACTION_DELETE, started.get(0).getAction());
        assertEquals("package:com.brivevel.dyd.shz.activity", started.get(0).getDataString());
    }
}
