/*
 * Robolectric tests for the reminders screen. Each test writes reminder rows straight into the
 * local Database with ekle, opens the Hatirlatici list with ac, and then drives its rows, the edit
 * popup and the delete dialogs. Dates are built relative to today by gun, so dun is always past
 * and yarin always upcoming, and that decides each row's bell icon and background. Dialog button
 * taps are handed on through the main looper, so tamam idles it before toasts or the database are
 * read. List reloads are awaited with Ortam.bekle.
 */
package ixtalix.ahmetyuzlu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ixtalix.lazyload.Database;

@RunWith(RobolectricTestRunner.class)
public class HatirlaticiTest {
    /**
     * Rows written through this instance are the ones the screen is expected to list.
     */
    private final Database db = new Database(RuntimeEnvironment.getApplication());
    /**
     * Yesterday and tomorrow in dd.MM.yyyy, the date format the reminder rows store.
     */
    private final String dun = gun(-1), yarin = gun(1);
    private Hatirlatici a;
    private ListView list;

    @Test
    public void listMarksPastAndOpensTheRemindedPage() throws Exception {
        Ortam.sunucular();
        // Session count before the detail opens, so oturumlarDoner can later check that the
        // detail's server session has ended.
        int oturum = Ortam.oturumlar();
        ekle(1, dun, 1, 2);      // past, page 3 only
        ekle(2, yarin, 0, 0);    // active, whole brochure
        // Two rows are awaited, and the active reminder is expected at position 0 although it was
        // inserted second, so upcoming reminders are listed ahead of past ones.
        ac(2);
        View aktif = list.getChildAt(0), gecmis = list.getChildAt(1);
        assertEquals(R.drawable.ic_notificationsr, Ortam.resim(aktif.findViewById(R.id.alrm)));
        assertEquals(R.drawable.ic_notifications_off, Ortam.resim(gecmis.findViewById(R.id.alrm)));
        assertEquals(R.drawable.roundbrosurlist, arka(aktif));
        assertEquals(R.drawable.roundbrosurlgrld, arka(gecmis));
        assertEquals(dun + " 10:00", Ortam.yazi(gecmis, R.id.HTarih));
        assertEquals("Bim - Brosur1", Ortam.yazi(gecmis, R.id.FirmaBad));

        gecmis.findViewById(R.id.tblrw3).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(BrosurDetayH.class.getName(), i.getComponent().getClassName());
        // The extras trace ekle's arguments: brid 1, then the firm and brochure names, sf the
        // page-only flag 1, sfs the page index 2, then fid "1" and ss "3".
        assertEquals("1 Bim Brosur1 1 2 1 3", i.getStringExtra("brid") + " " + i.getStringExtra("fad") + " "
                + i.getStringExtra("bad") + " " + i.getStringExtra("sf") + " " + i.getStringExtra("sfs") + " "
                + i.getStringExtra("fid") + " " + i.getStringExtra("ss"));
        BrosurDetayH d = Robolectric.buildActivity(BrosurDetayH.class, i).setup().get();
        ViewPager pager = d.findViewById(R.id.view_pager);
        // With ss giving three pages and page index 2, the pager is expected to hold three pages
        // and stand on the third.
        Ortam.bekle(() -> pager.getAdapter().getCount() == 3 && pager.getCurrentItem() == 2);
        Ortam.oturumlarDoner(oturum); // its session on the server has ended

        a.findViewById(R.id.uyari).performClick();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .contains("güç tasarrufu"));
    }

    @Test
    public void editRefusesPastTimeThenUpdates() throws Exception {
        ekle(1, dun, 1, 2);
        ac(1);
        list.getChildAt(0).findViewById(R.id.gunc).performClick();
        // The popup is a private field of the list adapter, so it is read by reflection, and the
        // adapter must be a HatirlaticiListesi for f.get to succeed.
        Field f = HatirlaticiListesi.class.getDeclaredField("mPopupWindow");
        f.setAccessible(true);
        PopupWindow p = (PopupWindow) f.get(list.getAdapter());
        View v = p.getContentView();
        assertEquals("Güncelle", Ortam.yazi(v, R.id.btnekle));
        assertEquals(dun + " 10:00 not1", Ortam.yazi(v, R.id.tarihtxt) + " " + Ortam.yazi(v, R.id.txtsaat) + " " + Ortam.yazi(v, R.id.txtnot));
        ToggleButton sfekle = v.findViewById(R.id.sfekle);
        // The toggle is checked because the row was stored page-only, and its label shows page
        // index 2 one-based as "Sayfa: 3".
        assertTrue(sfekle.isChecked() && sfekle.getText().toString().contains("Sayfa: 3"));

        // Saving the unchanged values is refused because the stored date is yesterday, and the
        // popup stays open for the edits that follow.
        v.findViewById(R.id.btnekle).performClick();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .startsWith("Hatırlatma zamanı şimdiki zamandan önce olmamalı"));

        v.findViewById(R.id.tarihtxt).performClick();
        DatePickerDialog dp = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, 1);
        // Picks tomorrow; tamam has to follow so that the dialog's listener writes the date into
        // the popup.
        dp.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        tamam(dp);
        v.findViewById(R.id.txtsaat).performClick();
        TimePickerDialog tp = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Hour 9 and minute 5 are expected back as "09:05" in the saved row.
        tp.updateTime(9, 5);
        tamam(tp);
        ((TextView) v.findViewById(R.id.txtnot)).setText("Ekmek");
        // Unchecking the page toggle makes the update store SAYFA 0, as the row check below
        // expects.
        sfekle.performClick();
        v.findViewById(R.id.btnekle).performClick();

        assertFalse(p.isShowing());
        assertEquals("Hatırlatma güncellendi.", ShadowToast.getTextOfLatestToast());
        Map r = (Map) db.rtnhatir("1").get(0);
        assertEquals(yarin + " 09:05 Ekmek 0", r.get("TARIH") + " " + r.get("SAAT") + " " + r.get("NOTU") + " " + r.get("SAYFA"));
        // The list reloads asynchronously, so the new date is awaited rather than read at once;
        // the bell then shows active because the time is tomorrow.
        Ortam.bekle(() -> Ortam.yazi(list.getChildAt(0), R.id.HTarih).equals(yarin + " 09:05"));
        assertEquals(R.drawable.ic_notificationsr, Ortam.resim(list.getChildAt(0).findViewById(R.id.alrm)));
    }

    @Test
    public void deleteAsksThenRemovesUntilEmpty() throws Exception {
        ekle(1, yarin, 0, 0);
        ekle(2, yarin, 0, 0);
        ac(2);
        // Deletes the first row, which is brochure 2's reminder, since the row left afterwards
        // ends in Brosur1.
        list.getChildAt(0).findViewById(R.id.sil).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Hatırlatma silinsin mi?", shadowOf(d).getMessage().toString());
        tamam(d);
        assertEquals("Hatırlatma silindi.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, db.Hatirvarmi("2"));
        Ortam.bekle(() -> list.getChildCount() == 1 && Ortam.yazi(list.getChildAt(0), R.id.FirmaBad).endsWith("Brosur1"));

        // Deleting the last reminder gives a different toast and shows the nofavor empty view.
        list.getChildAt(0).findViewById(R.id.sil).performClick();
        tamam(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Tüm hatırlatmalar silindi. ", ShadowToast.getTextOfLatestToast());
        assertEquals(0, db.rtnHatirtum());
        assertEquals(View.VISIBLE, a.findViewById(R.id.nofavor).getVisibility());
    }

    /** Stores a reminder as the detail's popup does: dd.MM.yyyy, HH:mm, page-only flag and page index. */
    private void ekle(int bid, String tarih, int sadeceSayfa, int sayfa) {
        // The three table calls run before every insert, so they are expected to tolerate tables
        // that already exist.
        db.HatirTblEkle();
        db.HatirBildTblEkle();
        db.KaydedilenTblEkle();
        db.HatirEkle(tarih, "10:00", "not" + bid, sadeceSayfa, bid, sayfa, "Bim", "Brosur" + bid, "1", "3",
                "2030-01-01 00:00:00.0", "2030-01-07 00:00:00.0");
    }

    private void ac(int satir) {
        // Waits until the list has laid out the given number of rows, because later getChildAt
        // calls read the laid-out children.
        a = Robolectric.buildActivity(Hatirlatici.class).setup().get();
        list = a.findViewById(R.id.BrosurListview);
        Ortam.bekle(() -> list.getChildCount() == satir);
    }

    /** Taps a dialog's positive button; the dialog hands the tap on through the main looper. */
    private static void tamam(AlertDialog d) {
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Without this idle, the button's listener would not have run when the next assertion
        // reads the toast or the database.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Offsets today by whole days through Calendar.add, which rolls month and year over as needed.
     */
    private static String gun(int fark) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, fark);
        return new SimpleDateFormat("dd.MM.yyyy").format(c.getTime());
    }

    /**
     * The drawable resource behind a row's ListRow background, which tells an active row from a
     * past one.
     */
    private static int arka(View satir) {
        return shadowOf(satir.findViewById(R.id.ListRow).getBackground()).getCreatedFromResId();
    }
}
