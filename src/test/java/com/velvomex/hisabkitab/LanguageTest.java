/*
 * Checks that a language picked in the sign-in screen's first-run dialog applies at once and still
 * applies on a later start in English. After the next start, the home title, the income button and
 * the balance label must all show the Hindi texts.
 */
package com.velvomex.hisabkitab;

import static com.velvomex.hisabkitab.TestSupport.idle;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.velvomex.hisabkitab.activity.GoogleSignActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LanguageTest {
    /**
     * Read once when the class loads, so restoreLocale can undo each test's change to the JVM-wide
     * default locale before the next test in the same JVM runs.
     */
    private static final Locale START = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(START);
    }

    @Test
    public void choosingHindiShowsTheSignInScreenAndLaterHomeInHindi() throws Exception {
        TestSupport.freshPrefs();
        ActivityController<GoogleSignActivity> controller = Robolectric.buildActivity(GoogleSignActivity.class).setup();
        ListView languages = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        TestSupport.laidOut(languages);
        // Position 1 is the second row of the language list; getChildAt(1) needs child views,
        // which is why the list is laid out first.
        languages.performItemClick(languages.getChildAt(1), 1, 1);
        idle();
        GoogleSignActivity signIn = controller.get();
        assertEquals("Google से साइन इन करें", ((TextView) signIn.findViewById(R.id.sign_in_button)).getText().toString());

        // A later start: a new process begins in the device's language.
        TestSupport.signedInWithAccount("बचत");
        // Setting both the default locale and the resource qualifiers to English mimics a new
        // process, so the Hindi assertions can pass only if the stored choice is applied again.
        Locale.setDefault(Locale.ENGLISH);
        RuntimeEnvironment.setQualifiers("en");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        assertEquals("हिसाब किताब", home.getTitle().toString());
        assertEquals("आय", ((TextView) home.findViewById(R.id.btn_inward)).getText().toString());
        // The balance label has no id of its own, so it is reached as the first child of the
        // balance value's parent.
        assertEquals("शेष राशि", ((TextView) ((android.view.ViewGroup) home.findViewById(R.id.txt_balance).getParent()).getChildAt(0)).getText().toString());
    }
}
