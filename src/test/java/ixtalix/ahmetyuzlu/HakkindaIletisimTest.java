/*
 * Robolectric tests for the about screen's version label and the contact screen's rows. Each row
 * tap is checked by reading, from the activity's shadow, the next intent it started. The web row
 * gives a view intent and the two mail rows give a chooser wrapping a send intent. The Instagram
 * row gives an app-targeted intent when the package manager resolves one, and otherwise a plain
 * web intent.
 */
package ixtalix.ahmetyuzlu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class HakkindaIletisimTest {
    @Test
    public void aboutShowsTheVersionName() {
        Hakkinda a = Robolectric.buildActivity(Hakkinda.class).setup().get();
        assertEquals("Versiyon 3.0", ((TextView) a.findViewById(R.id.appvers)).getText().toString());
    }

    @Test
    public void contactRowsOpenWebInstagramAndMail() {
        Iletisim a = Robolectric.buildActivity(Iletisim.class).setup().get();
        ShadowActivity s = shadowOf(a);
        a.findViewById(R.id.web).performClick();
        assertEquals("http://www.flyerapp.example", s.getNextStartedActivity().getDataString());
        a.findViewById(R.id.info).performClick();
        assertEquals("info@flyerapp.example", mailTo(s.getNextStartedActivity()));
        a.findViewById(R.id.kurumsal).performClick();
        assertEquals("kurumsal@flyerapp.example", mailTo(s.getNextStartedActivity()));

        // No Instagram app: startActivity throws and the web page opens instead.
        shadowOf(a.getApplication()).checkActivities(true);
        // With activity checking on, only a browser handler for the public profile URL is
        // registered, so the tap's app-targeted attempt finds no match and the web intent is what
        // gets recorded.
        kuran(new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/flyerapp")), "browser");
        a.findViewById(R.id.insta).performClick();
        Intent web = s.getNextStartedActivity();
        assertEquals("http://instagram.com/flyerapp", web.getDataString());
        // A null package shows that the recorded intent is the generic web fallback, not one aimed
        // at the app.
        assertNull(web.getPackage());

        // Registering a handler for the exact app intent, with the same URI and package, lets the
        // tap's first attempt succeed, so the app intent is recorded this time.
        kuran(new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/_u/flyerapp"))
                .setPackage("com.instagram.android"), "com.instagram.android");
        a.findViewById(R.id.insta).performClick();
        Intent app = s.getNextStartedActivity();
        assertEquals("com.instagram.android", app.getPackage());
        assertEquals("http://instagram.com/_u/flyerapp", app.getDataString());
    }

    /**
     * Unwraps a chooser: the real mail intent is its EXTRA_INTENT, and only the first recipient in
     * EXTRA_EMAIL is returned.
     */
    private static String mailTo(Intent chooser) {
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        return mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0];
    }

    /** Installs an app that handles the intent. */
    private static void kuran(Intent intent, String paket) {
        // The shadow package manager resolves an intent through a ResolveInfo whose activityInfo
        // carries a package and class name.
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = paket;
        ri.activityInfo.name = paket + ".Main";
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(intent, ri);
    }
}
