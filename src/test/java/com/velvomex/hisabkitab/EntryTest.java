/*
 * Exercises entries through MainActivity under Robolectric, with each test signed in with one
 * Wallet account and the categories DBHelper already holds. Entries are seeded through TestSupport
 * or typed into the forms. Results are read from the rows of this month's page on Home as well as
 * from DBHelper. The tests cover the balance and row layout, form validation, editing and deleting
 * from a row, the chooser's search, creating a category from a form, and forms given an empty
 * arguments Bundle.
 */
package com.velvomex.hisabkitab;

import static com.velvomex.hisabkitab.TestSupport.click;
import static com.velvomex.hisabkitab.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.velvomex.hisabkitab.database.DBHelper;
import com.velvomex.hisabkitab.entitiy.Transaction;
import com.velvomex.hisabkitab.fragment.FragmentInward;
import com.velvomex.hisabkitab.fragment.FragmentMonthlyTransaction;
import com.velvomex.hisabkitab.fragment.FragmentOutward;
import com.velvomex.hisabkitab.fragment.HomeFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class EntryTest {
    private String accountId;
    private DBHelper dbHelper;
    private MainActivity activity;

    @Before
    public void signIn() throws Exception {
        accountId = TestSupport.signedInWithAccount("Wallet");
        dbHelper = new DBHelper(RuntimeEnvironment.getApplication());
    }

    /**
     * Tests that seed entries do so before this call, so Home reads them when it is first built.
     */
    private void launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    /**
     * The fragment now in the container, used to tell Home from the forms.
     */
    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** The rows of this month's page on Home: each row's texts, the footer last. */
    private ArrayList<String> thisMonthRows() {
        String key = TestSupport.monthKey();
        // Month pages are child fragments of Home's pager. Only the page whose MONTH_YEAR argument
        // equals this month's key is read, and the test fails if no such page exists.
        for (Fragment page : shown().getChildFragmentManager().getFragments()) {
            if (page instanceof FragmentMonthlyTransaction && key.equals(page.requireArguments().getString("MONTH_YEAR"))) {
                // Holds one row per entry, with a Total footer last.
                LinearLayout rows = page.requireView().findViewById(R.id.main_lin);
                ArrayList<String> texts = new ArrayList<>();
                for (int i = 0; i < rows.getChildCount(); i++) {
                    texts.add(rowText(rows.getChildAt(i)));
                }
                return texts;
            }
        }
        throw new AssertionError("no page for " + key);
    }

    /**
     * Each row is a LinearLayout of TextViews. Their texts are joined with a bar after each one,
     * so an empty cell shows as two bars together, as in date|Petrol||1,200|.
     */
    private static String rowText(View row) {
        StringBuilder text = new StringBuilder();
        LinearLayout layout = (LinearLayout) row;
        for (int i = 0; i < layout.getChildCount(); i++) {
            text.append(((TextView) layout.getChildAt(i)).getText()).append('|');
        }
        return text.toString();
    }

    @Test
    public void homeShowsBalanceAndThisMonthsEntriesWithTotals() {
        TestSupport.entry(accountId, TestSupport.thisMonth(3), "25000", "0", "Pay", TestSupport.category("Salary").getId());
        TestSupport.entry(accountId, TestSupport.thisMonth(5), "0", "1200", "Petrol", TestSupport.category("Fuel").getId());
        launch();
        // 25000 in less 1200 out gives 23,800, formatted with a grouping comma.
        assertEquals("23,800", ((TextView) activity.findViewById(R.id.txt_balance)).getText().toString());
        ArrayList<String> rows = thisMonthRows();
        // Two entries and the footer.
        assertEquals(3, rows.size());
        // The later day comes first: the 5th above the 3rd.
        assertEquals(TestSupport.thisMonth(5) + "|Petrol||1,200|", rows.get(0));
        assertEquals(TestSupport.thisMonth(3) + "|Pay|25,000||", rows.get(1));
        assertEquals("Total|25,000|1,200|", rows.get(2));
    }

    @Test
    public void incomeAndExpenseFormsSaveValidEntriesAndRefuseAnEmptyField() {
        launch();
        click(activity.findViewById(R.id.btn_inward));
        assertTrue(shown() instanceof FragmentInward);
        TestSupport.pickCategory(activity, "Salary");
        // An empty amount is refused with a toast, and the form stays shown.
        TestSupport.fillForm(activity, TestSupport.thisMonth(1), "", "Pay");
        click(activity.findViewById(R.id.btnsave));
        assertEquals(activity.getString(R.string.enter_amount), ShadowToast.getTextOfLatestToast());
        assertTrue(shown() instanceof FragmentInward);
        TestSupport.fillForm(activity, TestSupport.thisMonth(1), "30000", "Pay");
        click(activity.findViewById(R.id.btnsave));
        // A valid save returns to Home through the back stack.
        assertTrue(shown() instanceof HomeFragment);

        click(activity.findViewById(R.id.btn_outward));
        assertTrue(shown() instanceof FragmentOutward);
        TestSupport.pickCategory(activity, "Food");
        // Here the date is empty, and the toast names the date.
        TestSupport.fillForm(activity, "", "450", "Lunch");
        click(activity.findViewById(R.id.btnsave));
        assertEquals(activity.getString(R.string.enter_date), ShadowToast.getTextOfLatestToast());
        TestSupport.fillForm(activity, TestSupport.thisMonth(2), "450", "Lunch");
        click(activity.findViewById(R.id.btnsave));
        assertTrue(shown() instanceof HomeFragment);

        // 30000 less 450 gives 29,550.
        assertEquals("29,550", ((TextView) activity.findViewById(R.id.txt_balance)).getText().toString());
        ArrayList<String> rows = thisMonthRows();
        assertEquals(TestSupport.thisMonth(2) + "|Lunch||450|", rows.get(0));
        assertEquals(TestSupport.thisMonth(1) + "|Pay|30,000||", rows.get(1));
        // The fetch lists later days first, like the rows, so index 0 is Lunch on the 2nd.
        Transaction lunch = dbHelper.fetchTransactionsMonthYearWise(TestSupport.monthKey()).get(0);
        assertEquals(String.valueOf(TestSupport.category("Food").getId()), lunch.getCategoryId());
        assertEquals(accountId, lunch.getAccountId());
    }

    @Test
    public void anEntryOpenedFromHomeIsEditedAndAnotherDeleted() {
        TestSupport.entry(accountId, TestSupport.thisMonth(4), "0", "800", "Shirt", TestSupport.category("Clothing").getId());
        TestSupport.entry(accountId, TestSupport.thisMonth(6), "0", "300", "Movie night", TestSupport.category("Movie").getId());
        launch();
        LinearLayout rows = (LinearLayout) activity.findViewById(R.id.main_lin);
        // Row 0 is the later Movie night, so row 1 is Shirt. Tapping it opens the expense form
        // filled from that entry.
        click(rows.getChildAt(1));
        assertTrue(shown() instanceof FragmentOutward);
        assertEquals("800", ((EditText) activity.findViewById(R.id.txt_amount)).getText().toString());
        assertEquals("Clothing", ((TextView) activity.findViewById(R.id.txt_selected_category)).getText().toString());
        ((EditText) activity.findViewById(R.id.txt_amount)).setText("950");
        click(activity.findViewById(R.id.btnsave));
        ArrayList<Transaction> entries = dbHelper.fetchTransactionsMonthYearWise(TestSupport.monthKey());
        // Still two entries, so saving an opened entry changes it rather than adding another.
        // Shirt is at index 1, behind Movie night.
        assertEquals(2, entries.size());
        assertEquals("950", entries.get(1).getOutward());

        rows = (LinearLayout) activity.findViewById(R.id.main_lin);
        click(rows.getChildAt(0));
        // Deleting goes through the options menu and a confirm dialog, after which Home is shown
        // again.
        shadowOf(activity).clickMenuItem(R.id.action_delete);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        click(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(shown() instanceof HomeFragment);
        ArrayList<Transaction> left = dbHelper.fetchTransactionsMonthYearWise(TestSupport.monthKey());
        assertEquals(1, left.size());
        assertEquals("Shirt", left.get(0).getDescription());
    }

    @Test
    public void chooserSearchNarrowsTheGridAndATapFillsTheFormsCategory() {
        launch();
        click(activity.findViewById(R.id.btn_inward));
        RecyclerView grid = TestSupport.openChooser(activity);
        // The income form's chooser lists five income categories.
        assertEquals(5, TestSupport.names(grid).size());
        EditText search = ((View) grid.getParent()).findViewById(R.id.edt_search_category);
        search.setText("LAN");
        assertEquals(java.util.Collections.singletonList("Freelancing"), TestSupport.names(grid));
        // With the filter applied, cell 0 is Freelancing.
        click(grid.getChildAt(0));
        assertEquals("Freelancing", ((TextView) activity.findViewById(R.id.txt_selected_category)).getText().toString());
        // The search box still reaches the adapter after the dialog closes, and emptying it brings
        // back all five.
        search.setText("");
        assertEquals(5, TestSupport.names(grid).size());
    }

    @Test
    public void aCategoryMadeInAFormWithNoneOfItsTypeCanBePicked() {
        // Removes every category, so each form starts with none of its type.
        for (com.velvomex.hisabkitab.entitiy.Category category : dbHelper.fetchCategory()) {
            dbHelper.deleteCategory(category.getId());
        }
        launch();
        for (int form : new int[]{R.id.btn_inward, R.id.btn_outward}) {
            // Bonus is made from the income form and Snacks from the expense form.
            String name = form == R.id.btn_inward ? "Bonus" : "Snacks";
            click(activity.findViewById(form));
            click(activity.findViewById(R.id.txt_new_category));
            androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.userInputDialog)).setText(name);
            ((RadioButton) dialog.findViewById(form == R.id.btn_inward ? R.id.radioIncome : R.id.radioExpense)).setChecked(true);
            // The icon chooser opens from the dialog, and an icon is picked before saving.
            click(dialog.findViewById(R.id.selectIconButton));
            TestSupport.pickIcon(7);
            click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
            // The new category is offered at once in that form's chooser.
            TestSupport.pickCategory(activity, name);
            assertEquals(name, ((TextView) activity.findViewById(R.id.txt_selected_category)).getText().toString());
            // Pops the form so that the next loop starts from Home.
            activity.getSupportFragmentManager().popBackStackImmediate();
        }
        // Bonus is the only income category, and its icon is stored by drawable entry name.
        assertEquals("ic_salary", dbHelper.fetchCategoriesByType("Income").get(0).getIconName());
    }

    @Test
    public void aFormGivenArgumentsWithoutFromSavesANewEntry() {
        launch();
        for (Fragment form : new Fragment[]{new FragmentInward(), new FragmentOutward()}) {
            // An empty Bundle rather than no arguments at all.
            form.setArguments(new android.os.Bundle());
            activity.replaceGivenFragment(form);
            idle();
            // Salary for the income form, Food for the expense form.
            TestSupport.pickCategory(activity, form instanceof FragmentInward ? "Salary" : "Food");
            TestSupport.fillForm(activity, TestSupport.thisMonth(1), "500", "Tip");
            click(activity.findViewById(R.id.btnsave));
            assertTrue(shown() instanceof HomeFragment);
        }
        // Both saves added new entries.
        assertEquals(2, dbHelper.fetchTransactionsMonthYearWise(TestSupport.monthKey()).size());
    }
}
