/*
 * Checks DBHelper against the database file. One test seeds entries in three months of one year
 * and asks for month and year keys. The other writes a version-3 schema by hand and checks that
 * opening DBHelper upgrades the Category table and its rows.
 */
package com.velvomex.hisabkitab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velvomex.hisabkitab.database.DBHelper;
import com.velvomex.hisabkitab.entitiy.Category;
import com.velvomex.hisabkitab.entitiy.Transaction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

    @Test
    public void aMonthKeyMatchesOnlyThatMonthAndAYearKeyTheWholeYear() throws Exception {
        String accountId = TestSupport.signedInWithAccount("Wallet");
        TestSupport.entry(accountId, "5/1/2026", "100", "0", "January", 1);
        // 5/11/2026 ends with the text 1/2026, so this entry shows that the January key is not
        // matched as a bare suffix.
        TestSupport.entry(accountId, "5/11/2026", "200", "0", "November", 1);
        TestSupport.entry(accountId, "15/12/2026", "300", "0", "December", 1);
        DBHelper dbHelper = new DBHelper(RuntimeEnvironment.getApplication());

        ArrayList<Transaction> january = dbHelper.fetchTransactionsMonthYearWise("1/2026");
        assertEquals(1, january.size());
        assertEquals("January", january.get(0).getDescription());
        assertEquals(0, dbHelper.fetchTransactionsMonthYearWise("2/2026").size());
        // A key with no month part covers every month of that year.
        assertEquals(3, dbHelper.fetchTransactionsMonthYearWise("2026").size());
    }

    @Test
    public void aVersion3DatabaseIsUpgradedWithTypesIconsAndTheNineNewCategories() {
        Context context = RuntimeEnvironment.getApplication();
        // Creates the databases folder so that the old file can be written where DBHelper will
        // open it.
        context.getDatabasePath(DBHelper.DATABASE_NAME).getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(DBHelper.DATABASE_NAME), null);
        old.execSQL("CREATE TABLE Transact (id INTEGER PRIMARY KEY AUTOINCREMENT, accountID varchar(50), date varchar(10), Inward varchar(50), Outward varchar(50), description varchar(10), categoryID varchar(10))");
        old.execSQL("CREATE TABLE Account (accountID INTEGER PRIMARY KEY AUTOINCREMENT, name varchar(50))");
        old.execSQL("CREATE TABLE Category (categoryID INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT UNIQUE, color TEXT)");
        // One known income name, one known expense name, and one that the upgrade has no icon for.
        old.execSQL("INSERT INTO Category (name, color) VALUES ('Fuel', '#FF0000'), ('Salary', '#00FF00'), ('Pets', '#0000FF')");
        // A stored version of 3 makes DBHelper's open run its upgrade instead of creating the
        // tables.
        old.setVersion(3);
        old.close();

        DBHelper dbHelper = new DBHelper(context);
        Cursor columns = dbHelper.getReadableDatabase().rawQuery("SELECT * FROM Category", null);
        // The exact order shows that color is gone and that type, iconId and iconName were added.
        assertEquals(Arrays.asList("categoryID", "name", "type", "iconId", "iconName"), Arrays.asList(columns.getColumnNames()));
        columns.close();

        HashMap<String, Category> byName = new HashMap<>();
        for (Category category : dbHelper.fetchCategory()) {
            byName.put(category.getName(), category);
        }
        assertEquals("Income", byName.get("Salary").getType());
        assertEquals("ic_salary", byName.get("Salary").getIconName());
        assertEquals("Expense", byName.get("Fuel").getType());
        // Pets gets the fallback icon name.
        assertEquals("ic_add_icon", byName.get("Pets").getIconName());
        List<String> added = Arrays.asList("Groceries", "Electricity", "Internet", "Maid Salary", "Beauty/Haircut", "Gift", "Business", "Rent", "Freelancing");
        assertTrue(byName.keySet().containsAll(added));
        // The three kept rows plus the nine added, none duplicated.
        assertEquals(3 + added.size(), byName.size());
        assertEquals("ic_groceries", byName.get("Groceries").getIconName());
        // The added Rent is typed Income.
        assertEquals("Income", byName.get("Rent").getType());
    }
}
