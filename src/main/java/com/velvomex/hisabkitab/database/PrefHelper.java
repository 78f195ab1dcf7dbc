/*
 * Stores the app's settings in one private SharedPreferences file: login state, e-mail address,
 * current saving account, launch and data-changed flags, language, last update-check date and a
 * cash in/out counter. Each setter writes through a single shared editor with apply, so changes
 * reach memory at once and disk asynchronously. Getters return a fixed default for keys never
 * written.
 */
package com.velvomex.hisabkitab.database;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefHelper {
    private static final String PREF_NAME = "hisab_kitab";

    private static final String IS_LOGGED_IN = "is_user_logged_in";
    private static final String EMAIL_ADDRESS = "email_address";
    private static final String CURRENT_SAVING_ACCOUNT = "current_saving_account";
    private static final String CURRENT_SAVING_ACCOUNT_NAME = "current_saving_account_name";
    private static final String LAST_APP_UPDATE_CHECK_DATE = "last_aap_update_check_date";
    private static final String IS_FIRST_LAUNCH = "is_first_launch";
    private static final String CASH_IN_OUT_COUNT = "cash_in_out_count";

    private static final String IS_DATA_UPDATED = "is_data_updated";

    private static final String SELECTED_LANGUAGE = "selected_language";


    private SharedPreferences sharedPreferences;
    /**
     * Created once and reused by every setter; each apply commits whatever that editor holds.
     */
    private SharedPreferences.Editor editor;

    /**
     * Process-wide instance handed out by getInstance.
     */
    private static PrefHelper mInstance;

    public PrefHelper(Context context) {
        sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
    }

    /**
     * The first call's context is the one kept; later calls return the same object whatever
     * context they pass.
     */
    public static PrefHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new PrefHelper(context);
        }
        return mInstance;
    }

    public void setLoggedIn(boolean isLoggedIn) {
        editor.putBoolean(IS_LOGGED_IN, isLoggedIn).apply();
    }

    public boolean getLoggedIn() {
        return sharedPreferences.getBoolean(IS_LOGGED_IN, false);
    }

    public void setEmailAddress(String emailAddress) {
        editor.putString(EMAIL_ADDRESS, emailAddress).apply();
    }

    public String getEmailAddress() {
        return sharedPreferences.getString(EMAIL_ADDRESS, "");
    }

    public void setCurrentSavingAccount(String accountId) {
        editor.putString(CURRENT_SAVING_ACCOUNT, accountId).apply();
    }

    public void setCurrentSavingAccountName(String accountName) {
        editor.putString(CURRENT_SAVING_ACCOUNT_NAME, accountName).apply();
    }

    public String getCurrentSavingAccount() {
        return sharedPreferences.getString(CURRENT_SAVING_ACCOUNT, "");
    }

    public String getCurrentSavingAccountName() {
        return sharedPreferences.getString(CURRENT_SAVING_ACCOUNT_NAME, "");
    }

    public void setFirstLaunch(boolean isFirstLaunch) {
        editor.putBoolean(IS_FIRST_LAUNCH, isFirstLaunch).apply();
    }

    public boolean getFirstLaunch() {
        // Reads true until setFirstLaunch(false) is stored, so a fresh install counts as a first
        // launch.
        return sharedPreferences.getBoolean(IS_FIRST_LAUNCH, true);
    }

    /**
     * Increments from the stored value: on a fresh install the read default is 1, so the first
     * call stores 2.
     */
    public void setCashInOutCount() {
        int cashInOutCount = getCashInOutCount() + 1;
        editor.putInt(CASH_IN_OUT_COUNT, cashInOutCount).apply();
    }

    public int getCashInOutCount() {
        // The default of 1 applies only before any write; after resetCashInOutCount the stored 0
        // is returned.
        return sharedPreferences.getInt(CASH_IN_OUT_COUNT, 1);
    }

    public void resetCashInOutCount() {
        editor.putInt(CASH_IN_OUT_COUNT, 0).apply();
    }


    public void setDataChanged(boolean isDataUpdated) {
        editor.putBoolean(IS_DATA_UPDATED, isDataUpdated).apply();
    }

    public boolean checkDataChanged() {
        return sharedPreferences.getBoolean(IS_DATA_UPDATED, false);
    }

    public void setSelectedLanguage(String selectedLanguage) {
        editor.putString(SELECTED_LANGUAGE, selectedLanguage).apply();
    }

    public String getSelectedLanguage() {
        // Falls back to "en" when no language has been chosen.
        return sharedPreferences.getString(SELECTED_LANGUAGE, "en");
    }

    public void setLastAppUpdateDate(String date) {
        editor.putString(LAST_APP_UPDATE_CHECK_DATE, date).apply();
    }

    public String getLastAppUpdateDate() {
        return sharedPreferences.getString(LAST_APP_UPDATE_CHECK_DATE, "");
    }

    /**
     * Uses its own editor and removes every key, so all getters fall back to their defaults.
     */
    public void clearAllPreferences() {
        sharedPreferences.edit().clear().apply();
    }
}
