package com.velvomex.hisabkitab;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.pm.PackageInfoCompat;
import androidx.fragment.app.Fragment;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.velvomex.hisabkitab.activity.GoogleSignActivity;
import com.velvomex.hisabkitab.database.DBHelper;
import com.velvomex.hisabkitab.database.DatabaseUploader;
import com.velvomex.hisabkitab.database.PrefHelper;
import com.velvomex.hisabkitab.entitiy.UpdateDetails;
import com.velvomex.hisabkitab.fragment.AccountFragment;
import com.velvomex.hisabkitab.fragment.CategoryFragment;
import com.velvomex.hisabkitab.fragment.HomeFragment;
import com.velvomex.hisabkitab.fragment.MonthlyPagerFragment;
import com.velvomex.hisabkitab.notification.DailyNotificationWorker;
import com.velvomex.hisabkitab.utility.ApiUtil;
import com.velvomex.hisabkitab.utility.AppRater;
import com.velvomex.hisabkitab.utility.AppUtil;
import com.velvomex.hisabkitab.utility.NetworkUtils;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * The launcher. A user who has not signed in is sent to the sign-in screen; otherwise the
 * fragment container opens on Home, and the rate prompt, the daily update check and the daily
 * reminder are started. Changed data is backed up when the app goes to the background.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadLocale();
        if (!PrefHelper.getInstance(this).getLoggedIn()) {
            startActivity(new Intent(this, GoogleSignActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        setTitle(getString(R.string.app_name));
        if (savedInstanceState != null) {
            return;
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new HomeFragment()).commit();
        // A launch, not a re-creation after a configuration change.
        AppRater.app_launched(this);
        checkForUpdateOncePerDay();
        WorkManager.getInstance(this).enqueueUniquePeriodicWork("daily_reminder", ExistingPeriodicWorkPolicy.KEEP,
                new PeriodicWorkRequest.Builder(DailyNotificationWorker.class, 1, TimeUnit.DAYS).build());
    }

    /**
     * Applies the language chosen on the sign-in screen before any content is inflated, as
     * GoogleSignActivity does.
     */
    private void loadLocale() {
        Locale locale = new Locale(PrefHelper.getInstance(this).getSelectedLanguage());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    private void checkForUpdateOncePerDay() {
        PrefHelper prefHelper = PrefHelper.getInstance(this);
        String today = AppUtil.getCurrentDate();
        if (today.equals(prefHelper.getLastAppUpdateDate())) {
            return;
        }
        prefHelper.setLastAppUpdateDate(today);
        ApiUtil.checkForUpdate(this, new Handler(Looper.getMainLooper(), msg -> {
            showUpdateDialog((UpdateDetails) msg.obj);
            return true;
        }));
    }

    private void showUpdateDialog(UpdateDetails updateDetails) {
        long versionCode;
        try {
            versionCode = PackageInfoCompat.getLongVersionCode(getPackageManager().getPackageInfo(getPackageName(), 0));
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        if (isFinishing() || updateDetails.getVersionCode() <= versionCode) {
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.update_available)
                .setMessage(updateDetails.getReleaseNotes())
                .setPositiveButton(R.string.update, (dialog, which) ->
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()))))
                .setNegativeButton(R.string.later, null)
                .show();
    }

    /**
     * Uploads the database when entries changed since the last backup and a network is there; the
     * flag is cleared only once the server has the file.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (PrefHelper.getInstance(this).checkDataChanged() && NetworkUtils.isNetworkAvailable(this)) {
            DatabaseUploader.uploadDatabase(this, DBHelper.DATABASE_NAME, new DatabaseUploader.UploadCallback() {
                @Override
                public void onUploadComplete() {
                    PrefHelper.getInstance(getApplicationContext()).setDataChanged(false);
                }

                @Override
                public void onUploadFailed(String error) {
                    Log.w("MainActivity", error);
                }
            });
        }
    }

    /**
     * Shows the fragment in the container and puts the change on the back stack, so that a form
     * can return with popBackStack once it has saved.
     */
    public void replaceGivenFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_home) {
            replaceGivenFragment(new HomeFragment());
        } else if (id == R.id.menu_accounts) {
            replaceGivenFragment(new AccountFragment());
        } else if (id == R.id.menu_categories) {
            replaceGivenFragment(new CategoryFragment());
        } else if (id == R.id.menu_monthly_report) {
            replaceGivenFragment(MonthlyPagerFragment.getInstance(false));
        } else if (id == R.id.menu_graph) {
            replaceGivenFragment(MonthlyPagerFragment.getInstance(true));
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
