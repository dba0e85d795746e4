/*
 * Drives the notification settings screen Bildirimler through its five switches, whose states
 * durum() reads as a five-character string of 1s and 0s. The test covers how the main switch and
 * the options turn each other on and off, what survives closing and reopening the screen, and the
 * static MainActivity.broskapak cover flag. ac() assigns the field a, so it must run before sw()
 * or durum().
 */
package ixtalix.ahmetyuzlu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.SwitchCompat;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import ixtalix.lazyload.Database;

@RunWith(RobolectricTestRunner.class)
public class BildirimlerTest {
    private Bildirimler a;

    @Test
    public void switchesCascadeAndAreReadBack() throws Exception {
        Database db = new Database(RuntimeEnvironment.getApplication());
        // Creates the settings and cover tables before the screen opens, because the screen reads
        // them while it is being created.
        db.BildAyarTblEkle();
        db.BkapakTblEkle();
        ac();
        assertEquals("11111", durum());
        sw(R.id.swtum).performClick();
        assertEquals("00001", durum());
        sw(R.id.swtum).performClick();
        assertEquals("11111", durum());
        sw(R.id.swtum).performClick();
        // After the main switch is turned off, turning swtit on gives "10011": only swtit and the
        // main switch come on, and swbkap keeps its own state.
        sw(R.id.swtit).performClick();   // an option turns the main switch on, and only that option
        assertEquals("10011", durum());
        sw(R.id.swbkap).performClick();
        assertFalse(MainActivity.broskapak);
        a.finish();

        // The flag is set to true before reopening. The stored setting overrides it, so the cover
        // switch shows off and broskapak is false again.
        MainActivity.broskapak = true;
        ac();
        assertEquals("10010", durum());
        assertFalse(MainActivity.broskapak);
        assertEquals("Bildirim sesi kapalı", ((TextView) a.findViewById(R.id.bildses)).getText().toString());
        // Turning swuyses on also turns swses on, which gives "11110", and both BildirimKontrol(1)
        // and BildirimKontrol(2) are then stored.
        sw(R.id.swuyses).performClick(); // the app tone needs sound
        assertEquals("11110", durum());
        assertTrue(db.BildirimKontrol(1) && db.BildirimKontrol(2));
        sw(R.id.swbkap).performClick();
        assertTrue(MainActivity.broskapak && db.Bkapak());

        // The uyari view shows a different warning for gvers 0 than for gvers 1.
        MainActivity.gvers = 0;
        a.findViewById(R.id.uyari).performClick();
        assertTrue(mesaj().contains("Google Play"));
        MainActivity.gvers = 1;
        a.findViewById(R.id.uyari).performClick();
        assertTrue(mesaj().contains("güç tasarrufu"));
    }

    /** Opens the screen; the stored settings are applied on BildirimBackground before it shows. */
    private void ac() throws InterruptedException {
        ActivityController<Bildirimler> c = Robolectric.buildActivity(Bildirimler.class).create();
        // Joining the BildirimBackground thread, for up to 10 s, before start() lets the switches
        // show their stored states first. If no thread has that name, nothing is waited for.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().equals("BildirimBackground")) t.join(10000);
        }
        a = c.start().resume().visible().get();
    }

    private SwitchCompat sw(int id) {
        return a.findViewById(id);
    }

    /** swtum, swses, swuyses, swtit, swbkap as 1 (on) or 0. */
    private String durum() {
        String s = "";
        // The order of these ids fixes the positions in the string: swtum first, swbkap last.
        for (int id : new int[] {R.id.swtum, R.id.swses, R.id.swuyses, R.id.swtit, R.id.swbkap}) {
            s += sw(id).isChecked() ? "1" : "0";
        }
        return s;
    }

    private static String mesaj() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }
}
