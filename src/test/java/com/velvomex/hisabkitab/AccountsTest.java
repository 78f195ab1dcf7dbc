/*
 * Runs the accounts screen end to end. It starts signed in with one Wallet account holding a
 * single expense, opens Accounts from the menu, adds Bank through the dialog, taps Bank to make it
 * current, and then deletes both accounts. The checks read DBHelper and PrefHelper as well as the
 * list.
 */
package com.velvomex.hisabkitab;

import static com.velvomex.hisabkitab.TestSupport.click;
import static com.velvomex.hisabkitab.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;

import com.velvomex.hisabkitab.database.DBHelper;
import com.velvomex.hisabkitab.database.PrefHelper;
import com.velvomex.hisabkitab.entitiy.Account;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    @Test
    public void addAccountChooseItAsCurrentAndDeleteAnotherWithItsEntries() throws Exception {
        String walletId = TestSupport.signedInWithAccount("Wallet");
        // A 100 expense on Wallet this month, used at the end to show that its entries went with
        // the account.
        TestSupport.entry(walletId, TestSupport.thisMonth(2), "0", "100", "Tea", 1);
        DBHelper dbHelper = new DBHelper(RuntimeEnvironment.getApplication());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.menu_accounts);
        idle();

        click(activity.findViewById(R.id.btn_add_account));
        androidx.appcompat.app.AlertDialog addDialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        TestSupport.first(addDialog.getWindow().getDecorView(), EditText.class).setText("Bank");
        click(addDialog.getButton(DialogInterface.BUTTON_POSITIVE));
        ListView list = activity.findViewById(R.id.list_accounts);
        // The list is rebuilt in the insert callback, so the test idles until the list shows two
        // rows.
        TestSupport.idleUntil(() -> list.getAdapter().getCount() == 2);
        ArrayList<Account> accounts = dbHelper.fetchAccount();
        assertEquals("Bank", accounts.get(1).getName());

        // Rows exist as children only once the list is laid out.
        TestSupport.laidOut(list);
        click(list.getChildAt(1));
        PrefHelper prefs = PrefHelper.getInstance(activity);
        assertEquals(String.valueOf(accounts.get(1).getId()), prefs.getCurrentSavingAccount());
        assertEquals("Bank", prefs.getCurrentSavingAccountName());

        // Removes Wallet, at index 0, while Bank is current.
        click(list.getChildAt(0).findViewById(R.id.img_delete));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        click(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
        accounts = dbHelper.fetchAccount();
        assertEquals(1, accounts.size());
        assertEquals("Bank", accounts.get(0).getName());
        assertEquals(1, list.getAdapter().getCount());
        click(TestSupport.laidOut(list).getChildAt(0).findViewById(R.id.img_delete));
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        // With the current account deleted, the stored current id reads as empty.
        assertEquals("", prefs.getCurrentSavingAccount());
        // The month fetch takes no account id, so Wallet's id is set as current again before
        // asking for its entries, which must now be gone.
        prefs.setCurrentSavingAccount(walletId);
        assertTrue(dbHelper.fetchTransactionsMonthYearWise(TestSupport.monthKey()).isEmpty());
    }
}
