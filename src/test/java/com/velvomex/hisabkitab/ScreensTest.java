/*
 * Drives MainActivity's category list, monthly report and graph screens from the options menu,
 * with a signed-in account and entries seeded through TestSupport. It checks both what the views
 * show and what is stored. signIn gives each test a new activity and database helper.
 * thisMonthsPage and categoryRow find views inside the month pager and the category list. The
 * report test also opens the exported spreadsheet with jxl and reads its cells.
 */
package com.velvomex.hisabkitab;

import static com.velvomex.hisabkitab.TestSupport.click;
import static com.velvomex.hisabkitab.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.velvomex.hisabkitab.database.DBHelper;
import com.velvomex.hisabkitab.entitiy.Category;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;

import jxl.Sheet;
import jxl.Workbook;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * All three fields are set again in signIn before every test, so no state carries over between
     * tests.
     */
    private String accountId;
    private DBHelper dbHelper;
    private MainActivity activity;

    @Before
    public void signIn() throws Exception {
        accountId = TestSupport.signedInWithAccount("Wallet");
        dbHelper = new DBHelper(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    /** Opens a screen from the menu and returns this month's page of its pager. */
    private View thisMonthsPage(int menuItem) {
        shadowOf(activity).clickMenuItem(menuItem);
        idle();
        Fragment pager = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        for (Fragment page : pager.getChildFragmentManager().getFragments()) {
            if (TestSupport.monthKey().equals(page.requireArguments().getString("MONTH_YEAR"))) {
                return page.requireView();
            }
        }
        throw new AssertionError("no page for this month");
    }

    /**
     * Searches only the rows the list has laid out; rows with no txt_category_name view, such as
     * section headings, are skipped by the null check. The name is the AssertionError message when
     * no row matches.
     */
    private View categoryRow(ListView list, String name) {
        TestSupport.laidOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.txt_category_name);
            if (title != null && title.getText().toString().equals(name)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(name);
    }

    @Test
    public void categoryIsEditedAndAnotherDeletedWithItsEntriesAfterALongPress() {
        TestSupport.entry(accountId, TestSupport.thisMonth(1), "0", "90", "Cola", TestSupport.category("Drinks").getId());
        shadowOf(activity).clickMenuItem(R.id.menu_categories);
        idle();
        ListView list = activity.findViewById(R.id.list_categories);
        // The first child is a heading, read as a plain TextView, which shows that the Income
        // section comes first.
        assertEquals("Income", ((TextView) TestSupport.laidOut(list).getChildAt(0)).getText().toString());

        int movieId = TestSupport.category("Movie").getId();
        click(categoryRow(list, "Movie"));
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.userInputDialog)).setText("Cinema");
        ((RadioButton) edit.findViewById(R.id.radioIncome)).setChecked(true);
        click(edit.findViewById(R.id.selectIconButton));
        TestSupport.pickIcon(3);
        click(edit.getButton(DialogInterface.BUTTON_POSITIVE));
        Category cinema = TestSupport.category("Cinema");
        assertEquals(movieId, cinema.getId());
        assertEquals("Income", cinema.getType());
        // Icon position 3 is expected to be stored under the name ic_food.
        assertEquals("ic_food", cinema.getIconName());
        categoryRow(list, "Cinema");
        // Fuel's dialog is opened and an icon picked, but the negative button discards it.
        // Reopening Fuel and saving unchanged must leave its icon as ic_fuel.
        click(categoryRow(list, "Fuel"));
        AlertDialog cancelled = (AlertDialog) ShadowDialog.getLatestDialog();
        click(cancelled.findViewById(R.id.selectIconButton));
        TestSupport.pickIcon(3);
        click(cancelled.getButton(DialogInterface.BUTTON_NEGATIVE));
        click(categoryRow(list, "Fuel"));
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("ic_fuel", TestSupport.category("Fuel").getIconName());

        categoryRow(list, "Drinks").performLongClick();
        idle();
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(null, TestSupport.category("Drinks"));
        assertTrue(dbHelper.fetchTransactionsMonthYearWise(TestSupport.monthKey()).isEmpty());
    }

    @Test
    public void monthlyReportShowsRowsAndTotalsAndExportsTheMonthByEmail() throws Exception {
        TestSupport.entry(accountId, TestSupport.thisMonth(2), "5000", "0", "Pay", TestSupport.category("Salary").getId());
        TestSupport.entry(accountId, TestSupport.thisMonth(9), "0", "1250", "Books", TestSupport.category("Education").getId());
        View page = thisMonthsPage(R.id.menu_monthly_report);
        LinearLayout rows = page.findViewById(R.id.main_lin);
        // Two entries plus one totals row give three children. Books is child 0 and the totals row
        // is child 2.
        assertEquals(3, rows.getChildCount());
        assertEquals("Books", ((TextView) rows.getChildAt(0).findViewById(R.id.txtdescription)).getText().toString());
        assertEquals("5,000", ((TextView) rows.getChildAt(2).findViewById(R.id.txtInwardValue)).getText().toString());
        assertEquals("1,250", ((TextView) rows.getChildAt(2).findViewById(R.id.totalOutwardValue)).getText().toString());

        click(page.findViewById(R.id.txt_export_to_xls));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri stream = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals("com.velvomex.hisabkitab.provider", stream.getAuthority());
        // monthKey's first part is a 1-based month number and its second part the year. For a key
        // whose first part is 3, the file name is month_array[2], then the year, then ".xls".
        String month = activity.getResources().getStringArray(R.array.month_array)[Integer.parseInt(TestSupport.monthKey().split("/")[0]) - 1];
        assertTrue(stream.getPath().endsWith("/" + month + TestSupport.monthKey().split("/")[1] + ".xls"));

        // A content URI cannot be opened as a File, so its last path segment is looked up under
        // "Hisab Kitab" in the app's external files directory.
        File xls = new File(activity.getExternalFilesDir(android.os.Environment.getExternalStorageState()), "Hisab Kitab/" + new File(stream.getPath()).getName());
        Sheet sheet = Workbook.getWorkbook(xls).getSheet(0);
        // One header row plus two entry rows. Cell (1,1) is the first entry's description and cell
        // (2,2) is the second entry's amount column.
        assertEquals(3, sheet.getRows());
        assertEquals("Date", sheet.getCell(0, 0).getContents());
        assertEquals("Books", sheet.getCell(1, 1).getContents());
        assertEquals("5000", sheet.getCell(2, 2).getContents());
    }

    @Test
    public void graphShowsOneBarPerExpenseCategoryWithItsShare() {
        // Food totals 250 + 500 = 750 and Fuel 250, so expenses total 1000, giving 75.00% and
        // 25.00%. The 9000 Salary income must produce no bar.
        TestSupport.entry(accountId, TestSupport.thisMonth(3), "0", "250", "Dinner", TestSupport.category("Food").getId());
        TestSupport.entry(accountId, TestSupport.thisMonth(4), "0", "500", "Lunches", TestSupport.category("Food").getId());
        TestSupport.entry(accountId, TestSupport.thisMonth(5), "0", "250", "Petrol", TestSupport.category("Fuel").getId());
        TestSupport.entry(accountId, TestSupport.thisMonth(6), "9000", "0", "Pay", TestSupport.category("Salary").getId());
        RecyclerView bars = TestSupport.laidOut((RecyclerView) thisMonthsPage(R.id.menu_graph).findViewById(R.id.recycler_graph));
        ArrayList<String> texts = new ArrayList<>();
        for (int i = 0; i < bars.getChildCount(); i++) {
            texts.add(((TextView) bars.getChildAt(i).findViewById(R.id.txt_category_name)).getText() + " "
                    + ((TextView) bars.getChildAt(i).findViewById(R.id.txt_total_cost_progress)).getText());
        }
        // Sorting makes the check ignore the order in which the bars appear.
        texts.sort(null);
        assertEquals(java.util.Arrays.asList("Food : Rs 750 75.00%", "Fuel : Rs 250 25.00%"), texts);
    }
}
