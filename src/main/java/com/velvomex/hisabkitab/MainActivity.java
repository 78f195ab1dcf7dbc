package com.velvomex.hisabkitab;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.velvomex.hisabkitab.activity.GoogleSignActivity;
import com.velvomex.hisabkitab.database.PrefHelper;
import com.velvomex.hisabkitab.fragment.AccountFragment;
import com.velvomex.hisabkitab.fragment.CategoryFragment;
import com.velvomex.hisabkitab.fragment.HomeFragment;
import com.velvomex.hisabkitab.fragment.MonthlyPagerFragment;

/**
 * The launcher. A user who has not signed in is sent to the sign-in screen; otherwise the
 * fragment container opens on Home.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!PrefHelper.getInstance(this).getLoggedId()) {
            startActivity(new Intent(this, GoogleSignActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new HomeFragment()).commit();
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
