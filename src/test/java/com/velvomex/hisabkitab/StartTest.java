/*
 * Checks where MainActivity goes at start under Robolectric. With no sign-in it starts
 * GoogleSignActivity and finishes itself. After signedInWithAccount it shows HomeFragment in the
 * fragment container, with the account's name in txt_account_name.
 */
package com.velvomex.hisabkitab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.velvomex.hisabkitab.activity.GoogleSignActivity;
import com.velvomex.hisabkitab.fragment.HomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void signedOutStartOpensSignInAndSignedInStartOpensHome() throws Exception {
        // This drops the PrefHelper kept from an earlier test, so the first activity reads
        // preferences of this test's application, where no sign-in has been set.
        TestSupport.freshPrefs();
        MainActivity signedOut = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(signedOut).getNextStartedActivity();
        assertEquals(GoogleSignActivity.class.getName(), next.getComponent().getClassName());
        // The sign-in screen is started in place of MainActivity rather than on top of it.
        assertTrue(signedOut.isFinishing());

        TestSupport.signedInWithAccount("Wallet");
        MainActivity signedIn = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Posted main-thread work has to run before the fragment and the name are checked.
        TestSupport.idle();
        assertTrue(signedIn.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof HomeFragment);
        assertEquals("Wallet", ((TextView) signedIn.findViewById(R.id.txt_account_name)).getText().toString());
    }
}
