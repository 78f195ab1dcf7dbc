package com.velvomex.hisabkitab;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.velvomex.hisabkitab.activity.GoogleSignActivity;
import com.velvomex.hisabkitab.database.PrefHelper;
import com.velvomex.hisabkitab.fragment.HomeFragment;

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
}
