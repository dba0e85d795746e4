/*
 * Robolectric tests of MainActivity's first launch: the start popup, the tables the app creates in
 * its database, and where each drawer item leads. Before each test, setUp prepares the servers
 * through Ortam.sunucular and clears MainActivity's static yenilik flag. ac() builds the activity
 * and returns once the splash view is gone and five rows are in the list. popup() advances the
 * main looper's clock and reads the popup from a private field. sorgu() runs SQL on
 * MainActivity.DB and joins the first column of every row.
 */
package ixtalix.ahmetyuzlu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import ixtalix.lazyload.Database;

@RunWith(RobolectricTestRunner.class)
public class AcilisTest {
    @Before
    public void setUp() throws Exception {
        Ortam.sunucular();
        // Static fields keep their values between tests that share a class loader, so the flag is
        // set to the same value before every test.
        ReflectionHelpers.setStaticField(MainActivity.class, "yenilik", false); // a process-wide flag
    }

    // MainActivity as a user starts it: the splash hides and the first page of brochures is in.
    private static MainActivity ac() {
        // setup() runs create, start, resume and visible in one call, but the rows arrive later,
        // so the condition below is polled.
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = a.findViewById(R.id.BrosurListview);
        Ortam.bekle(() -> a.findViewById(R.id.giris).getVisibility() == View.GONE
                && list.getAdapter().getCount() == 5);
        return a;
    }

    // The start popup, once its delay has passed (null when none showed).
    private static PopupWindow popup(MainActivity a) {
        // Advances the main looper's clock by five seconds, so a popup posted with a shorter delay
        // has already run; with a longer delay the field would still be null here.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // The popup is not in the activity's view tree, so it is read from the private field.
        return ReflectionHelpers.getField(a, "mPopupWindow");
    }

    private static String sorgu(String sql) {
        // try-with-resources closes the cursor even if reading fails. Each first-column value is
        // followed by a space and trim drops the last one, so rows "a" and "b" give "a b" and no
        // rows gives "".
        try (Cursor c = MainActivity.DB.getReadableDatabase().rawQuery(sql, null)) {
            StringBuilder s = new StringBuilder();
            while (c.moveToNext()) s.append(c.getString(0)).append(' ');
            return s.toString().trim();
        }
    }

    @Test
    public void firstStart() {
        MainActivity a = ac();
        for (int id : new int[] {R.id.drawerLayout, R.id.nav_view, R.id.appbar, R.id.toolbar, R.id.containerView,
                R.id.linearLayout, R.id.giris, R.id.adView}) assertNotNull(a.findViewById(id));
        // The expected names must stay in ORDER BY name order; the query leaves out Android's
        // bookkeeping tables and the three tables named in its NOT IN list.
        assertEquals("BildirimAyar Bkapak FirmaEklemeKontrol HatirBildirim Surum brosurgoruldu hatirlatici "
                + "kaydedilenler sayac", sorgu("SELECT name FROM sqlite_master WHERE type='table' AND name NOT IN "
                + "('android_metadata','sqlite_sequence','BildirimFirma','FirmaBrosur','Talimat') ORDER BY name"));
        // The pairs that BROSUR_BILDIRIM holds now are recorded, so they will not notify.
        Ortam.bekle(() -> sorgu("SELECT FID || '-' || BID FROM FirmaBrosur ORDER BY BID").equals("1-1 1-2 1-3"));

        PopupWindow p = popup(a);
        assertTrue(p.isShowing());
        // A missing srmkitkat view shows that the first-start layout was inflated, not the update
        // layout checked in the next test.
        assertNull(p.getContentView().findViewById(R.id.srmkitkat)); // acilisbilgi_frame
        // Clicking htkpt dismisses the popup and records instruction 6, which rtnTalimat then
        // reports as 1.
        p.getContentView().findViewById(R.id.htkpt).performClick();
        assertFalse(p.isShowing());
        assertEquals(1, MainActivity.DB.rtnTalimat("6"));

        // A second activity in the same test reads that record, so popup() finds no popup.
        assertNull(popup(ac())); // not again on the next start
    }

    @Test
    public void updateFromVersion2ShowsTheUpdatePopup() {
        // Storing "2" before launch makes the app treat this start as an upgrade. It shows the
        // layout that has srmkitkat and records instruction 22 instead of 6.
        new Database(RuntimeEnvironment.getApplication()).FirmaKontrolEkle("2");
        MainActivity a = ac();
        PopupWindow p = popup(a);
        assertTrue(p.isShowing());
        assertNotNull(p.getContentView().findViewById(R.id.srmkitkat)); // guncelleme_frame
        p.getContentView().findViewById(R.id.htkpt).performClick();
        assertFalse(p.isShowing());
        assertEquals(1, MainActivity.DB.rtnTalimat("22"));
        assertEquals(0, MainActivity.DB.rtnTalimat("6"));
    }

    @Test
    public void drawerItemsLeadWhereTheyShould() {
        MainActivity a = ac();
        Object[][] ekranlar = {{R.id.nav_kaydet, Kaydedilen.class}, {R.id.nav_hatirlat, Hatirlatici.class},
                {R.id.nav_ayar, Bildirimler.class}, {R.id.nav_hakkinda, Hakkinda.class},
                {R.id.nav_iletisim, Iletisim.class}};
        for (Object[] e : ekranlar) {
            // performIdentifierAction runs the item's handler as a tap would.
            // getNextStartedActivity removes the intent from the queue of started intents, so each
            // check sees only this item's intent.
            a.navigationView.getMenu().performIdentifierAction((int) e[0], 0);
            assertEquals(((Class<?>) e[1]).getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
        a.navigationView.getMenu().performIdentifierAction(R.id.nav_diger, 0);
        Intent diger = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, diger.getAction());
        assertEquals("http://play.google.com/store/apps/developer?id=Example+Developer", diger.getDataString());

        a.navigationView.getMenu().performIdentifierAction(R.id.nav_tavsiye, 0);
        // The recommend item wraps an ACTION_SEND in a chooser, so the share intent is read from
        // EXTRA_INTENT. Its text must end with a newline followed by the store link.
        Intent secici = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, secici.getAction());
        Intent paylas = secici.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, paylas.getAction());
        assertTrue(paylas.getStringExtra(Intent.EXTRA_TEXT).endsWith(
                "\nhttps://play.google.com/store/apps/details?id=ixtalix.exampledev"));
    }
}
