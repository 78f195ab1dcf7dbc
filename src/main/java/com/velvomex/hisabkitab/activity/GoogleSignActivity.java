/*
 * Signs the user in with a Google account and prepares local data before opening MainActivity.
 * onCreate applies the saved language, routes the sign-in and terms views to onClick, and builds a
 * sign-in client that requests the email. When online, a tap on sign-in clears any earlier Google
 * session and starts the sign-in intent. handleSignInResult then stores the email and starts a
 * database download for it. The DownloadCallback methods finish the flow: a completed download, or
 * a first-time user's new default account, leads to setDefaultAccountAfterLogin and then
 * launchMainActivity.
 */
package com.velvomex.hisabkitab.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.velvomex.hisabkitab.MainActivity;
import com.velvomex.hisabkitab.R;
import com.velvomex.hisabkitab.database.DBHelper;
import com.velvomex.hisabkitab.database.DatabaseCallback;
import com.velvomex.hisabkitab.database.DatabaseDownloader;
import com.velvomex.hisabkitab.database.DownloadCallback;
import com.velvomex.hisabkitab.database.PrefHelper;
import com.velvomex.hisabkitab.entitiy.Account;
import com.velvomex.hisabkitab.utility.AppUtil;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import java.util.Locale;

public class GoogleSignActivity extends AppCompatActivity implements View.OnClickListener, DownloadCallback {
    /**
     * Links the intent started in signIn to the result checked in onActivityResult.
     */
    private static final int RC_SIGN_IN = 100;
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Created on the first sign-in attempt and reused after that; onActivityResult dismisses it.
     */
    private ProgressDialog progressDialog;

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException when sign-in fails or is cancelled, so the lines below
            // run only for a signed-in account.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            AppUtil.logFirebaseEvent("GOOGLE_SIGN_IN", account.getEmail(), this);
            PrefHelper.getInstance(this).setEmailAddress(account.getEmail());
            // The download key is read back from PrefHelper, so it is the address stored on the
            // line above.
            DatabaseDownloader.downloadDatabase(this, DBHelper.DATABASE_NAME, PrefHelper.getInstance(this).getEmailAddress(), this);
        } catch (ApiException e) {
            // A failed sign-in is only logged, and the user stays on this screen to try again.
            Log.w("Test", "signInResult:failed code=" + e.getStatusCode());
        }
    }

    /**
     * Reads the first-launch flag and clears it in the same call, so it returns true at most once;
     * a second call returns false.
     */
    private boolean isFirstLaunch() {
        boolean isFirstLaunch = PrefHelper.getInstance(this).getFirstLaunch();
        if (isFirstLaunch) {
            PrefHelper.getInstance(this).setFirstLaunch(false);
        }
        return isFirstLaunch;
    }

    /**
     * The logged-in flag is set before MainActivity starts, and finish removes this screen so Back
     * does not return to it.
     */
    private void launchMainActivity() {
        PrefHelper.getInstance(this).setLoggedIn(true);
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    private void setDefaultAccountAfterLogin() {
        DBHelper dbHelper = new DBHelper(this);
        // Expects fetchAccount to return at least one account; the one at index 0 is stored as the
        // current saving account, by id and by name.
        Account firstAccount = dbHelper.fetchAccount().get(0);
        PrefHelper.getInstance(this).setCurrentSavingAccount(String.valueOf(firstAccount.getId()));
        PrefHelper.getInstance(this).setCurrentSavingAccountName(firstAccount.getName());
        // The toast is posted with runOnUiThread, so this method can be called from any thread.
        this.runOnUiThread(() -> Toast.makeText(this, getString(R.string.account_setup_completed), Toast.LENGTH_LONG).show());
    }

    /**
     * Switches the app resources to the given language code and saves the code so loadLocale can
     * apply it again.
     */
    private void setLocale(String languageCode) {
        Locale locale = new Locale(languageCode);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        Resources resources = this.getResources();
        resources.updateConfiguration(config, resources.getDisplayMetrics());
        PrefHelper.getInstance(this).setSelectedLanguage(languageCode);
    }

    private void showLanguageSelectionDialog() {
        final String[] languages = new String[]{"English", "हिंदी", "मराठी"};
        (new AlertDialog.Builder(this)).setTitle("Select Language").setSingleChoiceItems(languages, -1, (dialog, which) -> {
            // Index follows the order of languages: 0 is en, 1 is hi, 2 is mr.
            switch(which) {
                case 0:
                    AppUtil.logFirebaseEvent("EN_LANGUAGE", "English Selected", this);
                    this.setLocale("en");
                    break;
                case 1:
                    AppUtil.logFirebaseEvent("HI_LANGUAGE", "Hindi Selected", this);
                    this.setLocale("hi");
                    break;
                case 2:
                    AppUtil.logFirebaseEvent("MR_LANGUAGE", "Marathi Selected", this);
                    this.setLocale("mr");
            }

            dialog.dismiss();
            // recreate runs onCreate again so the strings reload in the new locale; the dialog
            // does not return because isFirstLaunch has already cleared the flag.
            this.recreate();
        }).create().show();
    }

    private void showTermsAndCondition() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(this.getString(R.string.terms_condition_url)));
        this.startActivity(intent);
    }

    private void signIn() {
        if (this.progressDialog == null) {
            // Not cancelable, so the user cannot dismiss it while waiting for the sign-in screen.
            this.progressDialog = new ProgressDialog(this);
            this.progressDialog.setMessage("Loading");
            this.progressDialog.setCancelable(false);
        }

        this.progressDialog.show();
        // Signing out first clears the account the client remembers, so every attempt goes through
        // account selection; the sign-in intent starts only after the sign-out completes.
        this.mGoogleSignInClient.signOut().addOnCompleteListener(this, (task) -> this.startActivityForResult(this.mGoogleSignInClient.getSignInIntent(), RC_SIGN_IN));
    }

    @Override
    public void firstTimeUser(String emailAddress) {
        DBHelper dbHelper = new DBHelper(this);
        Account account = new Account();
        account.setName(getString(R.string.default_salary_account));
        account.setChecked(true);

        dbHelper.insertAccount(account, new DatabaseCallback() {
            @Override
            public void onInsertComplete(long rowId) {
                setDefaultAccountAfterLogin();
                launchMainActivity();
            }
        });
    }

    public void loadLocale() {
        this.setLocale(PrefHelper.getInstance(this).getSelectedLanguage());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Dismissed for every request code before the code is checked, so the dialog never stays
        // on screen after returning.
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }

        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            this.handleSignInResult(task);
        }

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.sign_in_button) {
            // Sign-in starts only when connected, because the Google sign-in and the download
            // after it both need the network.
            if (AppUtil.isInternetAvailable(this)) {
                this.signIn();
            } else {
                Toast.makeText(this, this.getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.txtTermAndCondition) {
            this.showTermsAndCondition();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied before setContentView so the inflated views use the saved language.
        this.loadLocale();
        this.setContentView(R.layout.activity_google_signin_activity);
        this.findViewById(R.id.sign_in_button).setOnClickListener(this);
        this.findViewById(R.id.txtTermAndCondition).setOnClickListener(this);

        GoogleSignInOptions options = (new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)).requestEmail().build();

        this.mGoogleSignInClient = GoogleSignIn.getClient(this, options);
        // The language picker appears only on the first launch.
        if (this.isFirstLaunch()) {
            this.showLanguageSelectionDialog();
        }

        this.setTitle(this.getString(R.string.app_name));
    }

    @Override
    public void onDownloadComplete() {
        // Toast, preference updates and navigation all run through runOnUiThread, whichever thread
        // reports completion.
        runOnUiThread(() -> {
            Toast.makeText(this, getString(R.string.setting_account_pls_wait), Toast.LENGTH_LONG).show();
            this.setDefaultAccountAfterLogin();
            this.launchMainActivity();
        });
    }

    @Override
    public void onDownloadFailed(String errorMessage) {
        runOnUiThread(() -> {
            Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
        });
    }
}
