/*
 * Runs sign-in, backup restore, background upload, update check, rate prompt and daily reminder
 * against the directory that TestSupport.serverAndNetwork returns, which stands in as the server.
 * Tests put a backup under dbs/<email> and a version file in appversion.json, and read uploads
 * from uploads/. signInAs answers the account chooser and waits for an outcome. homeAfter checks
 * the handoff and builds MainActivity, and the launch helpers count dialogs over repeated starts.
 * The application Context, the PrefHelper instance and the database file are shared and are reset
 * per test by freshPrefs or signedInWithAccount.
 */
package com.velvomex.hisabkitab;

import static com.velvomex.hisabkitab.TestSupport.click;
import static com.velvomex.hisabkitab.TestSupport.idle;
import static com.velvomex.hisabkitab.TestSupport.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.velvomex.hisabkitab.activity.GoogleSignActivity;
import com.velvomex.hisabkitab.database.DBHelper;
import com.velvomex.hisabkitab.database.PrefHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
    /**
     * Used both as the chooser's answer and as the backup file name under dbs/.
     */
    private static final String EMAIL = "asha@example.com";
    private Context context;
    private File server;

    @Before
    public void serverUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = TestSupport.serverAndNetwork();
    }

    /** Signs in on the sign-in screen, the host's account chooser answering with the e-mail. */
    private GoogleSignActivity signInAs(String email) throws Exception {
        GoogleSignActivity activity = Robolectric.buildActivity(GoogleSignActivity.class).setup().get();
        click(activity.findViewById(R.id.sign_in_button));
        // The chooser is the first activity started for a result; its intent is kept so the result
        // can be delivered to it.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Discards the next plain started-activity entry, so homeAfter's getNextStartedActivity
        // sees only what is queued after the result.
        shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra(GoogleSignIn.EXTRA_EMAIL, email));
        // Waits until either a next activity is queued (success) or a toast appears (failure), so
        // one helper serves both kinds of test.
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null);
        return activity;
    }

    /**
     * Robolectric does not launch a started activity itself, so after checking the queued intent
     * and that sign-in is finishing, MainActivity is built here.
     */
    private MainActivity homeAfter(GoogleSignActivity signIn) {
        assertEquals(MainActivity.class.getName(), shadowOf(signIn).getNextStartedActivity().getComponent().getClassName());
        assertTrue(signIn.isFinishing());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aStoredBackupIsRestoredAndItsAccountShownOnHome() throws Exception {
        String accountId = TestSupport.signedInWithAccount("Savings");
        // Category id 13 is passed directly; with 7000 in and 0 out, the restored balance is
        // 7,000.
        TestSupport.entry(accountId, TestSupport.thisMonth(1), "7000", "0", "Rent in", 13);
        new File(server, "dbs").mkdirs();
        // The local database file becomes the stored backup for the e-mail. Deleting the database
        // and clearing preferences next means "Savings" and 7,000 can only come from the download.
        Files.copy(context.getDatabasePath(DBHelper.DATABASE_NAME).toPath(), new File(server, "dbs/" + EMAIL).toPath());
        context.deleteDatabase(DBHelper.DATABASE_NAME);
        TestSupport.freshPrefs().clearAllPreferences();

        MainActivity main = homeAfter(signInAs(EMAIL));
        assertEquals(EMAIL, PrefHelper.getInstance(context).getEmailAddress());
        assertEquals("Savings", text(main, R.id.txt_account_name));
        assertEquals("7,000", text(main, R.id.txt_balance));
    }

    @Test
    public void withNoBackupTheDefaultAccountIsMadeCurrent() throws Exception {
        TestSupport.freshPrefs();
        MainActivity main = homeAfter(signInAs(EMAIL));
        assertEquals(context.getString(R.string.default_salary_account), text(main, R.id.txt_account_name));
        assertEquals(1, new DBHelper(context).fetchAccount().size());
    }

    @Test
    public void aServerErrorKeepsTheSignInScreenWithItsToast() throws Exception {
        TestSupport.freshPrefs();
        new File(server, "dbs/" + EMAIL).mkdirs();
        GoogleSignActivity signIn = signInAs(EMAIL);
        assertEquals("Download failed: Internal Server Error", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(signIn).getNextStartedActivity());
        assertFalse(signIn.isFinishing());
        assertFalse(PrefHelper.getInstance(context).getLoggedIn());
    }

    @Test
    public void signInScreenAsksTheLanguageOnceAndRefusesCancelledOrOfflineSignIn() throws Exception {
        TestSupport.freshPrefs();
        GoogleSignActivity first = Robolectric.buildActivity(GoogleSignActivity.class).setup().get();
        Dialog languages = ShadowDialog.getLatestDialog();
        assertTrue(languages.isShowing());
        click(first.findViewById(R.id.txtTermAndCondition));
        assertEquals(context.getString(R.string.terms_condition_url), shadowOf(first).getNextStartedActivity().getDataString());

        GoogleSignActivity again = Robolectric.buildActivity(GoogleSignActivity.class).setup().get();
        // The second start shows no new language dialog, so the latest dialog is still the first
        // one.
        assertSame(languages, ShadowDialog.getLatestDialog());
        click(again.findViewById(R.id.sign_in_button));
        shadowOf(again).receiveResult(shadowOf(again).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        shadowOf(again).getNextStartedActivity();
        idle();
        assertNull(shadowOf(again).getNextStartedActivity());
        assertFalse(again.isFinishing());

        // Passing null capabilities for the active network makes it look offline. The next sign-in
        // tap must then show the no_internet toast and start nothing.
        shadowOf(context.getSystemService(android.net.ConnectivityManager.class)).setNetworkCapabilities(
                context.getSystemService(android.net.ConnectivityManager.class).getActiveNetwork(), null);
        click(again.findViewById(R.id.sign_in_button));
        assertEquals(context.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void aSavedEntryIsBackedUpWhenTheAppGoesToTheBackground() throws Exception {
        TestSupport.signedInWithAccount("Wallet");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        idle();
        click(main.findViewById(R.id.btn_outward));
        TestSupport.pickCategory(main, "Food");
        TestSupport.fillForm(main, TestSupport.thisMonth(8), "120", "Snacks");
        click(main.findViewById(R.id.btnsave));
        PrefHelper prefs = PrefHelper.getInstance(context);
        // A saved entry must set the data-changed flag that the upload later clears.
        assertTrue(prefs.checkDataChanged());

        // Pausing and stopping the only activity sends the app to the background. The test waits
        // for the flag to clear, then compares the uploaded bytes with the local database file.
        controller.pause().stop();
        File upload = new File(server, "uploads/" + DBHelper.DATABASE_NAME);
        idleUntil(() -> !prefs.checkDataChanged());
        assertFalse(prefs.checkDataChanged());
        assertArrayEquals(Files.readAllBytes(context.getDatabasePath(DBHelper.DATABASE_NAME).toPath()), Files.readAllBytes(upload.toPath()));
    }

    /** Launches Home with no update check made today, and waits for the check to end. */
    private Dialog launchAndCheckForUpdate(int versionCode) throws Exception {
        Files.write(new File(server, "appversion.json").toPath(),
                ("{\"versionCode\": " + versionCode + ", \"notes\": \"Faster reports\"}").getBytes(StandardCharsets.UTF_8));
        Robolectric.buildActivity(MainActivity.class).setup();
        Dialog progress = ShadowDialog.getLatestDialog();
        idleUntil(() -> !progress.isShowing() && ShadowDialog.getLatestDialog() != progress);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void updateCheckShowsNotesOfAHigherVersionOnlyAndAsksOncePerDay() throws Exception {
        TestSupport.signedInWithAccount("Wallet");
        PrefHelper.getInstance(context).setLastAppUpdateDate("");
        // Version code 2 must show a dialog whose message is the notes text.
        Dialog update = launchAndCheckForUpdate(2);
        assertTrue(update.isShowing());
        assertEquals("Faster reports", ((TextView) update.findViewById(android.R.id.message)).getText().toString());

        int shown = ShadowDialog.getShownDialogs().size();
        // A second launch after that check must show no dialog at all, not even the progress one.
        Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());

        PrefHelper.getInstance(context).setLastAppUpdateDate("");
        Dialog none = launchAndCheckForUpdate(1);
        assertFalse(none.isShowing());
        // With version code 1 the returned dialog is not showing, and the one extra shown dialog
        // is the progress dialog.
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
    }

    /** Launches Home until the rate prompt shows, at most ten times; returns the launch count. */
    private int launchesUntilRatePrompt() {
        for (int launch = 1; launch <= 10; launch++) {
            Robolectric.buildActivity(MainActivity.class).setup();
            idle();
            Dialog latest = ShadowDialog.getLatestDialog();
            if (latest != null && latest.isShowing() && latest.findViewById(R.id.txt_rate) != null) {
                return launch;
            }
        }
        return 0;
    }

    @Test
    public void ratePromptShowsOnTheFourthLaunchLaterRestartsTheCountAndRateEndsIt() throws Exception {
        TestSupport.signedInWithAccount("Wallet");
        assertEquals(4, launchesUntilRatePrompt());
        // "Later" restarts the count, so the prompt comes again on the fourth of the following
        // launches.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.txt_rate_later));
        assertEquals(4, launchesUntilRatePrompt());
        Dialog prompt = ShadowDialog.getLatestDialog();
        // Rating must close the prompt and stop it for good; ten more launches then return 0.
        click(prompt.findViewById(R.id.txt_rate));
        assertFalse(prompt.isShowing());
        assertEquals(0, launchesUntilRatePrompt());
    }

    @Test
    public void theDailyReminderIsEnqueuedAtStartAndPostsItsNotification() throws Exception {
        TestSupport.signedInWithAccount("Wallet");
        Robolectric.buildActivity(MainActivity.class).setup();
        // Starting Home must enqueue exactly one piece of unique work named "daily_reminder", and
        // the test waits until that work posts its notification.
        List<WorkInfo> work = WorkManager.getInstance(context).getWorkInfosForUniqueWork("daily_reminder").get();
        assertEquals(1, work.size());
        NotificationManager notifications = context.getSystemService(NotificationManager.class);
        idleUntil(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
        Notification reminder = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Add today's expenses", reminder.extras.getString(Notification.EXTRA_TITLE));
    }
}
