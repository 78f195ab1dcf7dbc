/*
 * Keeps the app's ledger in a local SQLite database named TRANS, with tables for transactions,
 * accounts, income and expense categories, and a rated flag. SQLiteOpenHelper calls onCreate on
 * first open to build the four tables and seed 24 default categories, and calls onUpgrade to
 * migrate older schemas step by step. Most public methods open the database through the helper,
 * run one query or write, close it again, and map cursor rows into Account, Transaction or
 * Category objects. Month and day transaction queries are limited to the current saving account
 * read from PrefHelper, and deleteTransaction sets PrefHelper's data-changed flag.
 */
package com.velvomex.hisabkitab.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.velvomex.hisabkitab.R;
import com.velvomex.hisabkitab.entitiy.Account;
import com.velvomex.hisabkitab.entitiy.Category;
import com.velvomex.hisabkitab.entitiy.Transaction;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Transact keeps amounts, dates and the account and category links as text columns, so callers
 * pass and receive these values as strings.
 */
public class DBHelper extends SQLiteOpenHelper {


    /**
     * Raising this makes the helper call onUpgrade with the stored version as oldVersion. Each
     * schema step there is guarded by oldVersion < N, so a version-3 database runs both the
     * below-4 and the below-5 blocks in order.
     */
    public static final int DATABASE_VERSION = 5;
    public static final String DATABASE_NAME = "TRANS";

    public static final String TABLE_TRANSACTION = "Transact";
    public static final String TABLE_ACCOUNT = "Account";
    public static final String TABLE_CATEGORY = "Category";
    public static final String TABLE_USER_PREFS = "UserPreferences";

    /**
     * Kept to reach PrefHelper and to resolve the database file path.
     */
    private Context context;

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * Rebuilds Category by copying only categoryID, name, type and iconId into a fresh table, so
     * any other column of the old table, such as color, is dropped. Copying categoryID explicitly
     * keeps every id, so categoryID values stored in Transact still point at the same rows. It
     * needs type and iconId to exist already, which is why onUpgrade calls it after adding them.
     * The rebuilt table has no iconName column and no UNIQUE on name.
     */
    private void removeOldColorColumn(SQLiteDatabase db) {
        // Create a new table without the color column
        db.execSQL("CREATE TABLE new_Category (categoryID INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, " +
                "type TEXT DEFAULT 'Expense', iconId INTEGER DEFAULT 0)");

        // Copy data from old table to new table
        db.execSQL("INSERT INTO new_Category (categoryID, name, type, iconId) " +
                "SELECT categoryID, name, type, iconId FROM Category");

        // Drop old table and rename new table to original name
        db.execSQL("DROP TABLE Category");
        // The rename can only come after the drop, because the name Category is still taken until
        // then.
        db.execSQL("ALTER TABLE new_Category RENAME TO Category");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Dates are kept as text. The sort in fetchTransactionsMonthYearWise parses them as
        // MM/dd/yyyy, and fetchTrans matches them as exact strings.
        db.execSQL("Create table Transact (id INTEGER PRIMARY KEY AUTOINCREMENT , accountID varchar(50), date varchar(10),Inward varchar(50),Outward varchar(50),description varchar(10), categoryID varchar(10))");
        db.execSQL("Create table Account (accountID INTEGER PRIMARY KEY AUTOINCREMENT , name varchar(50))");
        // On a fresh install, name is UNIQUE, so inserting a second row with the same name fails
        // instead of adding a duplicate.
        db.execSQL("CREATE TABLE Category (categoryID INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT UNIQUE, " +
                "iconId INTEGER DEFAULT 0, " +
                "type TEXT DEFAULT 'Expense', " +
                "iconName TEXT DEFAULT 'ic_add_icon');");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_USER_PREFS + " (hasRated INTEGER DEFAULT 0)");
        // Seeding must use the db handle onCreate received, because getWritableDatabase cannot be
        // called while the helper is still creating the database.
        insertDefaultCategories(db);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // On API 28 and later, this returns the database to a rollback journal, so committed data
        // lives in the single file whose path getDatabasePath reports, with no separate WAL file
        // beside it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            db.disableWriteAheadLogging();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs for databases older than version 4. The steps are ordered because each one needs
        // the columns added by the steps before it. For example, type must exist before the Salary
        // and Investment updates, and both type and iconId must exist before removeOldColorColumn
        // copies them.
        if (oldVersion < 4) {
            // Add type column and update default categories
            db.execSQL("ALTER TABLE Category ADD COLUMN type TEXT DEFAULT 'Expense'");

            // Set specific categories as Income
            db.execSQL("UPDATE Category SET type = 'Income' WHERE name = 'Salary'");
            db.execSQL("UPDATE Category SET type = 'Income' WHERE name = 'Investment'");

            // Add iconId column
            db.execSQL("ALTER TABLE Category ADD COLUMN iconId INTEGER DEFAULT 0");

            // Rebuild the Category table without the old color column
            removeOldColorColumn(db);

            // Update existing categories with iconId values
            db.execSQL("UPDATE Category SET iconId = " + R.drawable.ic_fuel + " WHERE name = 'Fuel'");
            db.execSQL("UPDATE Category SET iconId = " + R.drawable.ic_clothes + " WHERE name = 'Clothing'");
            db.execSQL("UPDATE Category SET iconId = " + R.drawable.ic_drinks + " WHERE name = 'Drinks'");
            db.execSQL("UPDATE Category SET iconId = " + R.drawable.ic_food + " WHERE name = 'Food'");
            db.execSQL("UPDATE Category SET iconId = " + R.drawable.ic_hospital + " WHERE name = 'Hospital'");
            db.execSQL("UPDATE Category SET iconId = " + R.drawable.ic_movie + " WHERE name = 'Movie'");
            db.execSQL("UPDATE Category SET iconId = " + R.drawable.ic_education + " WHERE name = 'Education'");
            db.execSQL("UPDATE Category SET iconId = " + R.drawable.ic_credit_card + " WHERE name = 'Credit Card EMI'");
            db.execSQL("UPDATE Category SET iconId = " + R.drawable.ic_salary + " WHERE name = 'Salary'");
            db.execSQL("UPDATE Category SET iconId = " + R.drawable.ic_investment + " WHERE name = 'Investment'");
            db.execSQL("UPDATE Category SET iconId = " + R.drawable.ic_freelancing + " WHERE name = 'Freelancing'");
            db.execSQL("UPDATE Category SET iconId = " + R.drawable.ic_rent + " WHERE name = 'Rent'");
            // Any category still at the column default 0, such as one the user created, falls back
            // to the add icon.
            db.execSQL("UPDATE Category SET iconId = " + R.drawable.ic_add_icon + " WHERE iconId = 0");
        }
        // Also runs for databases just migrated by the block above. It must come after
        // removeOldColorColumn, whose rebuilt table has no iconName column.
        if (oldVersion < 5) {
            // Existing rows take the column default ic_add_icon, and the updates below then
            // overwrite it for known names.
            db.execSQL("ALTER TABLE Category ADD COLUMN iconName TEXT DEFAULT 'ic_add_icon'");

            // Update existing default categories with their corresponding image names
            db.execSQL("UPDATE Category SET iconName = 'ic_fuel' WHERE name = 'Fuel'");
            db.execSQL("UPDATE Category SET iconName = 'ic_clothes' WHERE name = 'Clothing'");
            db.execSQL("UPDATE Category SET iconName = 'ic_drinks' WHERE name = 'Drinks'");
            db.execSQL("UPDATE Category SET iconName = 'ic_food' WHERE name = 'Food'");
            db.execSQL("UPDATE Category SET iconName = 'ic_hospital' WHERE name = 'Hospital'");
            db.execSQL("UPDATE Category SET iconName = 'ic_movie' WHERE name = 'Movie'");
            db.execSQL("UPDATE Category SET iconName = 'ic_education' WHERE name = 'Education'");
            db.execSQL("UPDATE Category SET iconName = 'ic_credit_card' WHERE name = 'Credit Card EMI'");
            db.execSQL("UPDATE Category SET iconName = 'ic_salary' WHERE name = 'Salary'");
            db.execSQL("UPDATE Category SET iconName = 'ic_investment' WHERE name = 'Investment'");
            db.execSQL("UPDATE Category SET iconName = 'ic_freelancing' WHERE name = 'Freelancing'");
            db.execSQL("UPDATE Category SET iconName = 'ic_rent' WHERE name = 'Rent'");
            // These six names only match rows that already exist. For a database below version 4,
            // those rows are inserted later by insertNewCategoriesForExistingUsers, which sets
            // iconName directly.
            db.execSQL("UPDATE Category SET iconName = 'ic_groceries' WHERE name = 'Groceries'");
            db.execSQL("UPDATE Category SET iconName = 'ic_electricity' WHERE name = 'Electricity'");
            db.execSQL("UPDATE Category SET iconName = 'ic_internet' WHERE name = 'Internet'");
            db.execSQL("UPDATE Category SET iconName = 'ic_maid_salary' WHERE name = 'Maid Salary'");
            db.execSQL("UPDATE Category SET iconName = 'ic_beauty_hair_cut' WHERE name = 'Beauty/Haircut'");
            db.execSQL("UPDATE Category SET iconName = 'ic_gift' WHERE name = 'Gift'");
            db.execSQL("UPDATE Category SET iconName = 'ic_business' WHERE name = 'Business'");

            // Handle any categories without icon names (set to default)
            db.execSQL("UPDATE Category SET iconName = 'ic_add_icon' WHERE iconName IS NULL OR iconName = ''");
        }
        // Add new categories for users from before version 4, once the iconName column they fill
        // exists.
        if (oldVersion < 4) {
            // Skips any name already present, so a category the user created under the same name
            // keeps its own type and icons.
            insertNewCategoriesForExistingUsers(db);
        }
        // Ensure the table exists for all other upgrades
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_USER_PREFS + " (hasRated INTEGER DEFAULT 0)");
    }

    /**
     * Builds the default list of 19 Expense and 5 Income categories, each carrying both a drawable
     * id and the drawable's name, and inserts them into the given handle. It does not close db,
     * because onCreate still owns it.
     */
    public void insertDefaultCategories(SQLiteDatabase db) {
        ArrayList<Category> categories = new ArrayList<>();
        // Add default categories with proper types
        Category fuel = new Category(); fuel.setName("Fuel"); fuel.setIcon(R.drawable.ic_fuel); fuel.setIconName("ic_fuel"); fuel.setType("Expense"); categories.add(fuel);
        Category clothing = new Category(); clothing.setName("Clothing"); clothing.setIcon(R.drawable.ic_clothes); clothing.setIconName("ic_clothes"); clothing.setType("Expense"); categories.add(clothing);
        Category drinks = new Category(); drinks.setName("Drinks"); drinks.setIcon(R.drawable.ic_drinks); drinks.setIconName("ic_drinks"); drinks.setType("Expense"); categories.add(drinks);
        Category food = new Category(); food.setName("Food"); food.setIcon(R.drawable.ic_food); food.setIconName("ic_food"); food.setType("Expense"); categories.add(food);
        Category hospital = new Category(); hospital.setName("Hospital"); hospital.setIcon(R.drawable.ic_hospital); hospital.setIconName("ic_hospital"); hospital.setType("Expense"); categories.add(hospital);
        Category movie = new Category(); movie.setName("Movie"); movie.setIcon(R.drawable.ic_movie); movie.setIconName("ic_movie"); movie.setType("Expense"); categories.add(movie);
        Category education = new Category(); education.setName("Education"); education.setIcon(R.drawable.ic_education); education.setIconName("ic_education"); education.setType("Expense"); categories.add(education);
        Category creditCardEmi = new Category(); creditCardEmi.setName("Credit Card EMI"); creditCardEmi.setIcon(R.drawable.ic_credit_card); creditCardEmi.setIconName("ic_credit_card"); creditCardEmi.setType("Expense"); categories.add(creditCardEmi);
        Category salary = new Category(); salary.setName("Salary"); salary.setIcon(R.drawable.ic_salary); salary.setIconName("ic_salary"); salary.setType("Income"); categories.add(salary);
        Category investment = new Category(); investment.setName("Investment"); investment.setIcon(R.drawable.ic_investment); investment.setIconName("ic_investment"); investment.setType("Income"); categories.add(investment);
        Category business = new Category(); business.setName("Business"); business.setIcon(R.drawable.ic_business); business.setIconName("ic_business"); business.setType("Income"); categories.add(business);
        Category freelancing = new Category(); freelancing.setName("Freelancing"); freelancing.setIcon(R.drawable.ic_freelancing); freelancing.setIconName("ic_freelancing"); freelancing.setType("Income"); categories.add(freelancing);
        Category rent = new Category(); rent.setName("Rent"); rent.setIcon(R.drawable.ic_rent); rent.setIconName("ic_rent"); rent.setType("Income"); categories.add(rent);
        Category groceries = new Category(); groceries.setName("Groceries"); groceries.setIcon(R.drawable.ic_groceries); groceries.setIconName("ic_groceries"); groceries.setType("Expense"); categories.add(groceries);
        Category electricity = new Category(); electricity.setName("Electricity"); electricity.setIcon(R.drawable.ic_electricity); electricity.setIconName("ic_electricity"); electricity.setType("Expense"); categories.add(electricity);
        Category internet = new Category(); internet.setName("Internet"); internet.setIcon(R.drawable.ic_internet); internet.setIconName("ic_internet"); internet.setType("Expense"); categories.add(internet);
        Category maidSalary = new Category(); maidSalary.setName("Maid Salary"); maidSalary.setIcon(R.drawable.ic_maid_salary); maidSalary.setIconName("ic_maid_salary"); maidSalary.setType("Expense"); categories.add(maidSalary);
        Category beautyHaircut = new Category(); beautyHaircut.setName("Beauty/Haircut"); beautyHaircut.setIcon(R.drawable.ic_beauty_hair_cut); beautyHaircut.setIconName("ic_beauty_hair_cut"); beautyHaircut.setType("Expense"); categories.add(beautyHaircut);
        Category gift = new Category(); gift.setName("Gift"); gift.setIcon(R.drawable.ic_gift); gift.setIconName("ic_gift"); gift.setType("Expense"); categories.add(gift);
        Category gas = new Category(); gas.setName("Gas"); gas.setIcon(R.drawable.ic_category_gas); gas.setIconName("ic_category_gas"); gas.setType("Expense"); categories.add(gas);
        Category mobileRecharge = new Category(); mobileRecharge.setName("Mobile Recharge/Bill"); mobileRecharge.setIcon(R.drawable.ic_category_mobile_recharge); mobileRecharge.setIconName("ic_category_mobile_recharge"); mobileRecharge.setType("Expense"); categories.add(mobileRecharge);
        Category restaurant = new Category(); restaurant.setName("Restaurant"); restaurant.setIcon(R.drawable.ic_category_restaurant); restaurant.setIconName("ic_category_restaurant"); restaurant.setType("Expense"); categories.add(restaurant);
        Category toll = new Category(); toll.setName("Toll/Tollway Charges"); toll.setIcon(R.drawable.ic_category_toll); toll.setIconName("ic_category_toll"); toll.setType("Expense"); categories.add(toll);
        Category gym = new Category(); gym.setName("Gym / Fitness Center"); gym.setIcon(R.drawable.ic_category_gym); gym.setIconName("ic_category_gym"); gym.setType("Expense"); categories.add(gym);

        // There is no existence check here. On the fresh table's UNIQUE name, a repeated call
        // makes db.insert return -1 for each name instead of adding duplicates.
        for (Category category : categories) {
            ContentValues values = new ContentValues();
            values.put("name", category.getName());
            values.put("type", category.getType());
            values.put("iconId", category.getIcon());
            values.put("iconName", category.getIconName()); // Add icon name
            db.insert("Category", null, values);
        }
    }

    /**
     * Inserts on a new background thread and returns at once, so the caller must not expect the
     * row to exist when this method returns. The new account's name is the only value written, and
     * accountID comes from AUTOINCREMENT.
     */
    public void insertAccount(Account account, DatabaseCallback callback) {
        new Thread(() -> {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("name", account.getName());
            long insertedId = db.insert("Account", null, values);
            // Post callback to main thread
            if (callback != null) {
                // Posting to the main looper makes onInsertComplete run on the main thread instead
                // of the worker. The id is -1 when the insert failed.
                new Handler(Looper.getMainLooper()).post(() -> callback.onInsertComplete(insertedId));
            }
        }).start();
    }


    /**
     * Writes one Transact row from the transaction's fields, while id is assigned by
     * AUTOINCREMENT.
     */
    public void insertTransaction(Transaction transaction) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("accountID", transaction.getAccountId());
        values.put("date", transaction.getDate());
        values.put("Inward", transaction.getInward());
        values.put("Outward", transaction.getOutward());
        values.put("description", transaction.getDescription());
        values.put("categoryID", transaction.getCategoryId());

        // Inserting Row
        db.insert("Transact", null, values);

        // The database is closed after each write, and the next helper call opens it again.
        if (db.isOpen()) {
            db.close();
        }
    }

    /**
     * Overwrites every stored field of the row whose id matches the transaction's id. If no row
     * has that id, nothing changes.
     */
    public void updateTransaction(Transaction transaction) {
        SQLiteDatabase db = this.getWritableDatabase();

        String strFilter = "id=?";
        String[] args = new String[]{String.valueOf(transaction.getId())};

        ContentValues values = new ContentValues();
        values.put("accountID", transaction.getAccountId());
        values.put("date", transaction.getDate());
        values.put("Inward", transaction.getInward());
        values.put("Outward", transaction.getOutward());
        values.put("description", transaction.getDescription());
        values.put("categoryID", transaction.getCategoryId());

        // Updating Row
        db.update("Transact", values, strFilter, args);

        if (db.isOpen()) {
            db.close();
        }
    }

    public void deleteTransaction(String id) {
        // The flag is set before the delete and is set even when no row has that id.
        PrefHelper.getInstance(context).setDataChanged(true);
        SQLiteDatabase db = this.getWritableDatabase();
        // Delete row
        db.delete("Transact", "id=?", new String[]{id});

        if (db.isOpen()) {
            db.close();
        }
    }

    /**
     * Deletes the account and then every transaction whose accountID equals the same id, so no
     * transaction is left under a removed account.
     */
    public void deleteAccount(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Delete row
        db.delete("Account", "accountID=?", new String[]{String.valueOf(id)});
        db.delete("Transact", "accountID = ?", new String[]{String.valueOf(id)});

        if (db.isOpen()) {
            db.close();
        }
    }

    public ArrayList<Account> fetchAccount() {
        SQLiteDatabase database = this.getReadableDatabase();

        // The WHERE clause tests accountID as a truth value, so any row with a nonzero id passes,
        // which covers every AUTOINCREMENT id starting from 1.
        Cursor cursor = database.rawQuery("select * from Account where  accountID", null);
        ArrayList<Account> list = new ArrayList<>();

        // An empty table skips the loop and yields an empty list.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Account account = new Account();
                account.setId(cursor.getInt(cursor.getColumnIndexOrThrow("accountID")));
                account.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
                list.add(account);
                cursor.moveToNext();
            }
        }
        cursor.close();

        if (database.isOpen()) {
            database.close();
        }

        return list;
    }

    /**
     * Matches dt after a slash in the date text, so "1/2024" matches "5/1/2024" but not
     * "5/11/2024", and "2024" returns every date of that year. Results are limited to the current
     * saving account from PrefHelper.
     */
    public ArrayList<Transaction> fetchTransactionsMonthYearWise(String dt) {
        SQLiteDatabase database = this.getReadableDatabase();

        String strFilter = "date LIKE ? and accountID=?";
        // The second argument is the current saving account id from PrefHelper, compared as text
        // against the stored accountID.
        Cursor cursor = database.query(TABLE_TRANSACTION, null, strFilter, new String[]{"%/" + dt + "%",
                PrefHelper.getInstance(context).getCurrentSavingAccount()}, null, null, null);
        ArrayList<Transaction> list = new ArrayList<>();

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Transaction transaction = new Transaction();
                transaction.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
                transaction.setDate(cursor.getString(cursor.getColumnIndexOrThrow("date")));
                transaction.setInward(cursor.getString(cursor.getColumnIndexOrThrow("Inward")));
                transaction.setOutward(cursor.getString(cursor.getColumnIndexOrThrow("Outward")));
                transaction.setDescription(cursor.getString(cursor.getColumnIndexOrThrow("description")));
                transaction.setCategoryId(cursor.getString(cursor.getColumnIndexOrThrow("categoryID")));
                transaction.setAccountId(cursor.getString(cursor.getColumnIndexOrThrow("accountID")));

                list.add(transaction);
                cursor.moveToNext();
            }
        }
        cursor.close();
        if (database.isOpen()) {
            database.close();
        }

        // Sorts newest date first by comparing o2 against o1. For example, 01/05/2024 comes before
        // 01/02/2024. Any date that does not parse as MM/dd/yyyy throws IllegalArgumentException
        // and aborts the whole fetch.
        Collections.sort(list, new Comparator<Transaction>() {
            // A new formatter is made for each sort and used only by this comparator on the
            // calling thread.
            DateFormat f = new SimpleDateFormat("MM/dd/yyyy");

            @Override
            public int compare(Transaction o1, Transaction o2) {
                try {
                    return f.parse(o2.getDate()).compareTo(f.parse(o1.getDate()));
                } catch (ParseException e) {
                    throw new IllegalArgumentException(e);
                }
            }
        });
        return list;
    }

    /**
     * Returns the current account's transactions whose stored date text equals trDate exactly, so
     * trDate must use the same format as the stored dates. The rows come back in query order, not
     * sorted.
     */
    public ArrayList<Transaction> fetchTrans(String trDate) {
        SQLiteDatabase database = this.getReadableDatabase();

        Cursor cursor = database.rawQuery("SELECT * FROM Transact WHERE date=? and accountID=?", new String[]{trDate,
                PrefHelper.getInstance(context).getCurrentSavingAccount()});
        ArrayList<Transaction> list = new ArrayList<>();

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {

                Transaction transaction = new Transaction();
                transaction.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
                transaction.setAccountId(cursor.getString(cursor.getColumnIndexOrThrow("accountID")));
                transaction.setDate(cursor.getString(cursor.getColumnIndexOrThrow("date")));
                transaction.setInward(cursor.getString(cursor.getColumnIndexOrThrow("Inward")));
                transaction.setOutward(cursor.getString(cursor.getColumnIndexOrThrow("Outward")));
                transaction.setDescription(cursor.getString(cursor.getColumnIndexOrThrow("description")));
                transaction.setCategoryId(cursor.getString(cursor.getColumnIndexOrThrow("categoryID")));

                list.add(transaction);
                cursor.moveToNext();
            }
        }
        cursor.close();

        return list;
    }

    /**
     * Empties only Account and Transact. Categories, the rated flag and the schema stay as they
     * are.
     */
    public void deleteDatabase() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM Account");
        db.execSQL("DELETE FROM Transact");
    }

    /**
     * Resolves the file named TRANS in the app's database directory. The path is returned even if
     * the file has not been created yet.
     */
    public String getDatabasePath() {
        File file = context.getDatabasePath(DATABASE_NAME);
        return file.getAbsolutePath();
    }

    /**
     * Sums every Inward and every Outward amount for the account and returns their difference as a
     * string. For example, rows (500, 0) and (0, 200) give inward 500 and outward 200, so the
     * result is "300". No rows give "0".
     */
    public String getBalanceAmount(String accountId) {
        SQLiteDatabase database = this.getReadableDatabase();
        // SQLite matches column names without regard to case, so accountId finds the accountID
        // column.
        Cursor cursor = database.query(TABLE_TRANSACTION, null, "accountId=?",
                new String[]{accountId}, null, null, null);

        long inward = 0;
        long outward = 0;
        long balance = 0;

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // Each amount is parsed with Integer.valueOf, so a null, empty or decimal value
                // throws NumberFormatException, and each single value must fit in an int. The
                // totals are kept in longs.
                inward += Integer.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("Inward")));
                outward += Integer.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("Outward")));
                cursor.moveToNext();
            }
        }
        cursor.close();
        balance = inward - outward;
        if (database.isOpen()) {
            database.close();
        }

        return String.valueOf(balance);
    }

    /**
     * Adds the category only when no row already has exactly that name. Otherwise the call does
     * nothing and does not report the skip.
     */
    public void insertCategory(Category category) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("name", category.getName());
        values.put("iconId", category.getIcon());
        values.put("type", category.getType());
        values.put("iconName", category.getIconName()); // Add icon name

        // Check if category already exists
        if (!isCategoryExists(db, category.getName())) {
            db.insert(TABLE_CATEGORY, null, values);
        }

        if (db.isOpen()) {
            db.close();
        }
    }

    /**
     * Overwrites name, type and both icon fields of the row whose categoryID matches the
     * category's id. Unlike insertCategory, it does not check for name clashes.
     */
    public void updateCategory(Category category) {
        SQLiteDatabase db = this.getWritableDatabase();

        String strFilter = "categoryID=?";
        String[] args = new String[]{String.valueOf(category.getId())};

        ContentValues values = new ContentValues();
        values.put("name", category.getName());
        values.put("type", category.getType());
        values.put("iconId", category.getIcon());
        values.put("iconName", category.getIconName()); // Add icon name

        // Updating Row
        db.update(TABLE_CATEGORY, values, strFilter, args);

        if (db.isOpen()) {
            db.close();
        }
    }

    /**
     * Removes the category's transactions first and then the category itself. Any exception is
     * swallowed, so a failure partway can leave the transactions deleted and the category still
     * present, with nothing reported to the caller.
     */
    public void deleteCategory(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Delete row
        try {
            db.delete("Transact", "categoryID = ?", new String[]{String.valueOf(id)});
            db.delete("Category", "categoryID = ?", new String[]{String.valueOf(id)});
        } catch (Exception ignored) {
        } finally {
            // Closing in finally means the database is closed whether or not a delete throws.
            db.close();
        }
    }

    /**
     * Looks up a single name by id.
     */
    public String getCategoryName(String categoryId) {
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query(
                "Category",
                new String[]{"name"},
                "categoryID = ?",
                new String[]{categoryId},
                null,
                null,
                null
        );

        // This value is returned when no category has the given id.
        String categoryName = "Unknown"; // default value

        if (cursor != null && cursor.moveToFirst()) {
            categoryName = cursor.getString(cursor.getColumnIndexOrThrow("name"));
        }
        if (cursor != null) {
            cursor.close();
        }

        if (db.isOpen()) {
            db.close();
        }

        return categoryName;
    }

    /**
     * Returns every category, ordered by name in ascending text order.
     */
    public ArrayList<Category> fetchCategory() {
        SQLiteDatabase database = this.getReadableDatabase();

        // If no columns selected, then select all
        Cursor cursor = database.query("Category", null, null, null, null, null, "name ASC");
        ArrayList<Category> list = new ArrayList<>();

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Category category = new Category();

                category.setId(cursor.getInt(cursor.getColumnIndexOrThrow("categoryID")));
                category.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
                category.setIcon(cursor.getInt(cursor.getColumnIndexOrThrow("iconId")));
                category.setIconName(cursor.getString(cursor.getColumnIndexOrThrow("iconName"))); // Fetch icon name
                category.setType(cursor.getString(cursor.getColumnIndexOrThrow("type")));

                list.add(category);
                cursor.moveToNext();
            }
        }

        cursor.close();

        if (database.isOpen()) {
            database.close();
        }

        return list;
    }

    /**
     * Checks for an exact name match on the caller's open handle and leaves it open, since
     * insertCategory and the upgrade path keep using it afterward.
     */
    private boolean isCategoryExists(SQLiteDatabase db, String name) {
        String query = "SELECT * FROM " + TABLE_CATEGORY + " WHERE name=?";
        Cursor cursor = db.rawQuery(query, new String[]{name});
        boolean exists = (cursor.getCount() > 0);
        cursor.close();
        return exists;
    }

    /**
     * Holds nine of the defaults: six Expense and three Income (Business, Rent, Freelancing). It
     * inserts each one whose name is missing, using the upgrade's handle without closing it. Gas,
     * Mobile Recharge/Bill, Restaurant, Toll/Tollway Charges and Gym / Fitness Center are inserted
     * only by insertDefaultCategories.
     */
    public void insertNewCategoriesForExistingUsers(SQLiteDatabase db) {
        List<Category> newCategories = new ArrayList<>();

        Category groceries = new Category();
        groceries.setName("Groceries");
        groceries.setIcon(R.drawable.ic_groceries);
        groceries.setIconName("ic_groceries");
        groceries.setType("Expense");

        Category electricity = new Category();
        electricity.setName("Electricity");
        electricity.setIcon(R.drawable.ic_electricity);
        electricity.setIconName("ic_electricity");
        electricity.setType("Expense");

        Category internet = new Category();
        internet.setName("Internet");
        internet.setIcon(R.drawable.ic_internet);
        internet.setIconName("ic_internet");
        internet.setType("Expense");

        Category maidSalary = new Category();
        maidSalary.setName("Maid Salary");
        maidSalary.setIcon(R.drawable.ic_maid_salary);
        maidSalary.setIconName("ic_maid_salary");
        maidSalary.setType("Expense");

        Category beautyHaircut = new Category();
        beautyHaircut.setName("Beauty/Haircut");
        beautyHaircut.setIcon(R.drawable.ic_beauty_hair_cut);
        beautyHaircut.setIconName("ic_beauty_hair_cut");
        beautyHaircut.setType("Expense");

        Category gift = new Category();
        gift.setName("Gift");
        gift.setIcon(R.drawable.ic_gift);
        gift.setIconName("ic_gift");
        gift.setType("Expense");

        Category business = new Category();
        business.setName("Business");
        business.setIcon(R.drawable.ic_business);
        business.setIconName("ic_business");
        business.setType("Income");

        Category rent = new Category();
        rent.setName("Rent");
        rent.setIcon(R.drawable.ic_rent);
        rent.setIconName("ic_rent");
        rent.setType("Income");

        Category freelancing = new Category();
        freelancing.setName("Freelancing");
        freelancing.setIcon(R.drawable.ic_freelancing);
        freelancing.setIconName("ic_freelancing");
        freelancing.setType("Income");

        newCategories.add(groceries);
        newCategories.add(electricity);
        newCategories.add(internet);
        newCategories.add(maidSalary);
        newCategories.add(beautyHaircut);
        newCategories.add(gift);
        newCategories.add(business);
        newCategories.add(rent);
        newCategories.add(freelancing);

        for (Category category : newCategories) {
            // Check if category already exists to avoid duplicates
            if (!isCategoryExists(db, category.getName())) {
                ContentValues values = new ContentValues();
                values.put("name", category.getName());
                values.put("iconId", category.getIcon());
                values.put("type", category.getType());
                values.put("iconName", category.getIconName()); // Add icon name
                db.insert("Category", null, values);
            }
        }
    }

    /**
     * Writes a row with hasRated set to 1. The table has no key column, and hasUserRatedApp reads
     * only the first row the query returns.
     */
    public void setUserRatedApp() {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("hasRated", 1);
        db.insertWithOnConflict(TABLE_USER_PREFS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Returns false when the table has no rows, which is its state after onCreate until
     * setUserRatedApp runs. Otherwise it returns true only when the first row read holds 1.
     */
    public boolean hasUserRatedApp() {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT hasRated  FROM " + TABLE_USER_PREFS, null);
        boolean hasRated = false;
        if (cursor.moveToFirst()) {
            hasRated = cursor.getInt(0) == 1;
            cursor.close();
        } else {
            cursor.close();
        }
        return hasRated;
    }

    // Method to fetch categories by type ("Income" or "Expense")
    public ArrayList<Category> fetchCategoriesByType(String type) {
        SQLiteDatabase database = this.getReadableDatabase();
        // The type must equal the stored text exactly, for example "Income". There is no ORDER BY,
        // so the rows come back in whatever order SQLite returns.
        Cursor cursor = database.query(TABLE_CATEGORY, null, "type=?", new String[]{type}, null, null, null);
        ArrayList<Category> list = new ArrayList<>();

        // moveToNext starts from before the first row, so this loop reads every match and skips
        // straight to close when there are none.
        while (cursor.moveToNext()) {
            Category category = new Category();
            category.setId(cursor.getInt(cursor.getColumnIndexOrThrow("categoryID")));
            category.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
            category.setIcon(cursor.getInt(cursor.getColumnIndexOrThrow("iconId")));
            category.setIconName(cursor.getString(cursor.getColumnIndexOrThrow("iconName"))); // Fetch icon name
            category.setType(cursor.getString(cursor.getColumnIndexOrThrow("type")));
            list.add(category);
        }
        cursor.close();
        return list;
    }
}
