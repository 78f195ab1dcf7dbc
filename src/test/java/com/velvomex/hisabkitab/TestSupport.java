/*
 * Helpers shared by the Robolectric tests. freshPrefs clears kept singletons so that preferences
 * bind to the current test's application. serverAndNetwork starts the local HTTPS replacement
 * server once, empties its folder and reports a Wi-Fi network. Other helpers seed a signed-in
 * account and transactions through DBHelper and drive the UI: click idles the main looper after
 * each tap, and idleUntil adds real sleeps for callbacks that come from background threads. Tests
 * call freshPrefs, directly or through signedInWithAccount, before they build an activity.
 */
package com.velvomex.hisabkitab;

import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;

import com.velvomex.hisabkitab.database.DBHelper;
import com.velvomex.hisabkitab.database.PrefHelper;
import com.velvomex.hisabkitab.entitiy.Account;
import com.velvomex.hisabkitab.entitiy.Category;
import com.velvomex.hisabkitab.entitiy.Transaction;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import server.ReplacementServer;

import java.io.File;
import java.lang.reflect.Field;
import java.net.BindException;
import java.time.Duration;
import java.util.Calendar;

/** Shared steps of the tests: a fresh PrefHelper, a signed-in user and entries of this month. */
public final class TestSupport {
    private TestSupport() {
    }

    /**
     * A relative path, so it resolves against the working directory of the test run; the key store
     * is read from the same target/stub-server folder.
     */
    public static final File SERVER_FOLDER = new File("target/stub-server/data");
    private static boolean serverStarted;

    /**
     * PrefHelper and WorkManager keep their first instance, which would hold an earlier test's
     * application.
     */
    public static PrefHelper freshPrefs() throws Exception {
        // Each pair names a class and the static field that holds its kept instance.
        for (String[] holder : new String[][]{{PrefHelper.class.getName(), "mInstance"},
                {"androidx.work.impl.WorkManagerImpl", "sDelegatedInstance"}, {"androidx.work.impl.WorkManagerImpl", "sDefaultInstance"}}) {
            Field instance = Class.forName(holder[0]).getDeclaredField(holder[1]);
            instance.setAccessible(true);
            // The null target is allowed because the field is static, so the next getInstance call
            // has to build a new instance.
            instance.set(null, null);
        }
        // This runs after the reset, so the instance is built on the current test's application.
        return PrefHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Starts the replacement server once, with an empty folder for each test, and a network. */
    public static File serverAndNetwork() throws Exception {
        // The flag only stops a second start from this same class. Another start that already
        // holds port 443 makes start throw BindException, and that is taken to mean the server is
        // up.
        if (!serverStarted) {
            try {
                ReplacementServer.start(SERVER_FOLDER, new File("target/stub-server/server.jks"), "changeit");
            } catch (BindException startedInAnotherSandbox) {
                // The same folder is served either way.
            }
            // The flag is set after a BindException too, so later calls don't try to start the
            // server again.
            serverStarted = true;
        }
        // Each test begins with no dbs files, no appversion.json and no uploads left over from an
        // earlier test.
        deleteTree(SERVER_FOLDER);
        SERVER_FOLDER.mkdirs();
        // Gives the active network a Wi-Fi transport in Robolectric's connectivity shadow, so code
        // that reads NetworkCapabilities sees a network.
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        return SERVER_FOLDER;
    }

    /**
     * Children are deleted first because File.delete fails on a directory that is not empty.
     * listFiles gives null for a plain file or a missing path, which ends the recursion.
     */
    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        // The result is ignored, so a missing folder is not an error.
        file.delete();
    }

    public static void idle() {
        // Five rounds of 50 ms advance the looper clock by 250 ms in all. Tasks posted during one
        // round can run in a later round.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Waits for work that a background thread posts back to the main thread. */
    public static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        // The loop gives up after 100 rounds without failing: about 5 s of real sleep and 25 s of
        // looper time. Callers must check the outcome themselves.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
    }

    /** Signs in with a new current account and returns its id. */
    public static String signedInWithAccount(String name) throws Exception {
        // Starting from a fresh PrefHelper replaces any sign-in the test set earlier.
        PrefHelper prefs = freshPrefs();
        prefs.setLoggedIn(true);
        prefs.setLastAppUpdateDate(com.velvomex.hisabkitab.utility.AppUtil.getCurrentDate());
        Account account = new Account();
        account.setName(name);
        // The one-element array lets the callback write the id, because a local captured by a
        // lambda must be effectively final.
        long[] rowId = {0};
        new DBHelper(RuntimeEnvironment.getApplication()).insertAccount(account, id -> rowId[0] = id);
        // Waits until the callback has set a non-zero id. If it never does, the account id stays 0
        // and "0" is stored and returned.
        idleUntil(() -> rowId[0] != 0);
        prefs.setCurrentSavingAccount(String.valueOf(rowId[0]));
        // StartTest expects this name to appear in txt_account_name on the home screen.
        prefs.setCurrentSavingAccountName(name);
        return String.valueOf(rowId[0]);
    }

    /** This month's key, "m/yyyy", as the pagers use it. */
    public static String monthKey() {
        Calendar now = Calendar.getInstance();
        // Calendar.MONTH runs from 0 to 11, so the +1 gives 1 to 12 with no leading zero: month
        // index 2 and year Y give "3/Y".
        return (now.get(Calendar.MONTH) + 1) + "/" + now.get(Calendar.YEAR);
    }

    public static String thisMonth(int day) {
        // thisMonth(5) gives "5/3/Y" in that month, a d/m/yyyy date with no zero padding.
        return day + "/" + monthKey();
    }

    /** The category with that name, or null when there is none. */
    public static Category category(String name) {
        // Names are compared exactly, case included. When two categories share a name, the first
        // one fetched wins.
        for (Category category : new DBHelper(RuntimeEnvironment.getApplication()).fetchCategory()) {
            if (category.getName().equals(name)) {
                return category;
            }
        }
        return null;
    }

    /**
     * Amounts and ids are passed as text, and categoryId is turned into text. The insert takes no
     * callback, and nothing here waits on it.
     */
    public static Transaction entry(String accountId, String date, String inward, String outward, String description, int categoryId) {
        Transaction transaction = new Transaction();
        transaction.setAccountId(accountId);
        transaction.setDate(date);
        transaction.setInward(inward);
        transaction.setOutward(outward);
        transaction.setDescription(description);
        transaction.setCategoryId(String.valueOf(categoryId));
        new DBHelper(RuntimeEnvironment.getApplication()).insertTransaction(transaction);
        return transaction;
    }

    public static void click(View view) {
        // The click handler runs first, then idle lets the work it posts, such as fragment changes
        // and dialogs, run before the caller checks.
        view.performClick();
        idle();
    }

    /** The first view of the given type in a view tree, depth first. */
    public static <T extends View> T first(View root, Class<T> type) {
        // The root is checked before its children, so a matching ViewGroup is returned over any
        // match inside it. The result is null when nothing in the tree matches.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                T found = first(((android.view.ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Lays out a list or grid so that its rows exist as child views. */
    public static <T extends android.view.ViewGroup> T laidOut(T list) {
        // MeasureSpec value 0 means UNSPECIFIED with size 0. layout then fixes a 1000 by 5000 box,
        // and only the rows that fit in it become child views.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        return list;
    }

    /** Taps the icon at the position in the open icon picker. */
    public static void pickIcon(int position) {
        android.app.Dialog picker = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // position indexes the laid-out children. A position with no child gives null, and click
        // then throws.
        click(laidOut((android.view.ViewGroup) picker.findViewById(R.id.recyclerViewIcons)).getChildAt(position));
    }

    /** Opens the form's category chooser and returns its grid, laid out. */
    public static androidx.recyclerview.widget.RecyclerView openChooser(MainActivity activity) {
        // The form has to be the fragment in the container. click idles the looper, so the dialog
        // fragment has been added before it is looked up by tag.
        click(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container).requireView().findViewById(R.id.categoryLayout));
        androidx.fragment.app.DialogFragment chooser = (androidx.fragment.app.DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("CategorySelectionDialog");
        return chooser.requireView().findViewById(R.id.recycler_categories);
    }

    public static java.util.ArrayList<String> names(androidx.recyclerview.widget.RecyclerView grid) {
        // The list follows child order, which covers only the rows that fit the laid-out box.
        laidOut(grid);
        java.util.ArrayList<String> names = new java.util.ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(((android.widget.TextView) grid.getChildAt(i).findViewById(R.id.txt_category_name)).getText().toString());
        }
        return names;
    }

    public static void pickCategory(MainActivity activity, String name) {
        androidx.recyclerview.widget.RecyclerView grid = openChooser(activity);
        // indexOf gives -1 for a name that is not among the rows, and getChildAt(-1) gives null,
        // so click throws.
        click(grid.getChildAt(names(grid).indexOf(name)));
    }

    public static void fillForm(MainActivity activity, String date, String amount, String description) {
        // The values are written straight into the views of the fragment in the container, without
        // opening the date picker or a keyboard.
        View form = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container).requireView();
        ((android.widget.TextView) form.findViewById(R.id.txtDatePicker)).setText(date);
        ((android.widget.EditText) form.findViewById(R.id.txt_amount)).setText(amount);
        ((android.widget.EditText) form.findViewById(R.id.edt_description)).setText(description);
    }
}
