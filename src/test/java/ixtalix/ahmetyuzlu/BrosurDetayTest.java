/*
 * Robolectric tests of the brochure detail screen BrosurDetay: paging with the next and previous
 * buttons and the spinner, double-tap zoom, sharing a downloaded page, and adding, updating and
 * deleting a reminder through the reminder popup. Every test except the first opens the screen
 * through detay(). detay() prepares tables through KaydedilenTest.tablolar and passes the same
 * extras that a list row click would. The static helpers locate the visible page, read its zoom,
 * send a double tap, open the reminder popup, read a stored reminder, and read the latest dialog
 * message. The tests also change shared static fields such as BrosurDetay.shareurl and
 * MainActivity.gvers.
 */
package ixtalix.ahmetyuzlu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.support.design.widget.Snackbar;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.github.chrisbanes.photoview.PhotoView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import ixtalix.lazyload.Database;

@RunWith(RobolectricTestRunner.class)
public class BrosurDetayTest {

    @Test
    public void detailFromListShowsPagesAndMarksSeen() throws Exception {
        Ortam.sunucular();
        // The count taken here is compared with Ortam.oturumlarDoner at the end of the test.
        int oturum = Ortam.oturumlar();
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = m.findViewById(R.id.BrosurListview);
        Ortam.bekle(() -> list.getAdapter().getCount() > 0);
        // A tap on row 0 starts BrosurDetay. That started intent, with its extras, is used to
        // build the detail activity.
        list.getAdapter().getView(0, null, list).findViewById(R.id.ListRow).performClick();
        Intent i = shadowOf(m).getNextStartedActivity();
        BrosurDetay d = Robolectric.buildActivity(BrosurDetay.class, i).setup().get();
        ViewPager pager = d.findViewById(R.id.view_pager);
        Spinner sec = d.findViewById(R.id.say_sec);
        Ortam.bekle(() -> pager.getAdapter().getCount() == 3);
        assertEquals(Arrays.asList("Bim - Broşürü", " / 3"), Arrays.asList(Ortam.yazi(pager.getRootView(), R.id.FirmaAd), Ortam.yazi(pager.getRootView(), R.id.say)));
        assertEquals(3, sec.getCount());
        Database db = new Database(d);
        // Opening the detail marks brochure 1 as seen, so rtngoruldu(1) returns 1.
        assertEquals(1, db.rtngoruldu(1));
        // Three taps on next from page 0 go to 1, then 2, then stay at 2, because index 2 is the
        // last of three pages. The spinner follows the pager after every tap.
        for (int s : new int[]{1, 2, 2}) {
            d.findViewById(R.id.sonraki).performClick();
            Ortam.bekle(() -> pager.getCurrentItem() == s && sec.getSelectedItemPosition() == s);
        }
        d.findViewById(R.id.onceki).performClick();
        Ortam.bekle(() -> pager.getCurrentItem() == 1);
        // Choosing spinner position 0 moves the pager to page 0, so the link works in both
        // directions.
        sec.setSelection(0);
        Ortam.bekle(() -> pager.getCurrentItem() == 0);
        // The hint snackbar is read from a private field. Once it is shown, instruction 60 is
        // recorded.
        Snackbar ipucu = ReflectionHelpers.getField(d, "snackbar1");
        Ortam.bekle(() -> ipucu.isShown());
        assertEquals(1, db.rtnTalimat("60"));
        Ortam.oturumlarDoner(oturum); // the list's and the detail's sessions have ended
    }

    @Test
    public void doubleTapZoomsThePage() throws Exception {
        BrosurDetay d = detay("1");
        ViewPager pager = d.findViewById(R.id.view_pager);
        // PhotoView sets up its matrix only once it has a drawable and a width, so all three
        // conditions are awaited before the fitted scale is read.
        Ortam.bekle(() -> sayfa(pager) != null && sayfa(pager).getDrawable() != null && sayfa(pager).getWidth() > 0);
        PhotoView p = sayfa(pager);
        float sigdir = olcek(p);
        long t = SystemClock.uptimeMillis();
        // Each double tap moves the zoom to 3×, then 5×, then back to 1× of the fitted scale. t
        // moves forward 1000 ms each round, so a round starts well after the previous round's last
        // event at t+140.
        for (float kat : new float[]{3f, 5f, 1f}) {
            ciftDokun(pager, t);
            t += 1000;
            assertEquals(sigdir * kat, olcek(p), 0.01f);
        }
    }

    @Test
    public void shareSendsTheDownloadedPageAndLeavingDeletesIt() throws Exception {
        BrosurDetay d = detay("2");
        ViewPager pager = d.findViewById(R.id.view_pager);
        Ortam.bekle(() -> pager.getAdapter().getCount() == 3);
        d.findViewById(R.id.sonraki).performClick();
        Ortam.bekle(() -> pager.getCurrentItem() == 1);
        d.findViewById(R.id.paylas).performClick();
        // The array lets the lambda store the intent it polls for. The chooser starts only after
        // the page has been downloaded.
        Intent[] secici = new Intent[1];
        Ortam.bekle(() -> (secici[0] = shadowOf(d).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_CHOOSER, secici[0].getAction());
        Intent gonder = secici[0].getParcelableExtra(Intent.EXTRA_INTENT);
        File f = new File(((Uri) gonder.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        File paylasilan = new File(d.getExternalFilesDir(null), "shared");
        // The page is written as s2.jpg in the "shared" folder under the external files dir, byte
        // for byte the same as the stub image.
        assertEquals(new File(paylasilan, "s2.jpg"), f);
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/images/files/brosur/2/s2.jpg")), Files.readAllBytes(f.toPath()));

        // With shareurl pointing at a file that is not there, the share shows an error dialog and
        // starts no activity.
        BrosurDetay.shareurl = "http://flyers.example/files/brosur/2/yok.jpg";
        d.findViewById(R.id.paylas).performClick();
        Ortam.bekle(() -> mesaj().startsWith("İşlem gerçekleştirilemedi"));
        assertNull(shadowOf(d).getNextStartedActivity());

        // Leaving through geri empties the shared folder and finishes the activity.
        d.findViewById(R.id.geri).performClick();
        Ortam.bekle(() -> paylasilan.listFiles().length == 0);
        assertTrue(d.isFinishing());
    }

    @Test
    public void reminderRefusalsStoreNothing() throws Exception {
        BrosurDetay d = detay("4");
        View p = hatirlatici(d);
        TextView tarih = p.findViewById(R.id.tarihtxt), saat = p.findViewById(R.id.txtsaat);
        // 01.01.2030 is the start date passed as the tar extra in detay().
        assertEquals("01.01.2030", tarih.getText().toString());
        Date simdi = new Date();
        // Each case gives a date, a time and the expected message. The cases are: no date; a date
        // but no time; and the current minute, which is no longer in the future by the time of the
        // click. In every case the button stays enabled and no reminder is stored.
        String[][] durumlar = {
                {"", "", "Hatırlatma tarihi seçin."},
                {"01.01.2030", "", "Hatırlatma saati seçin."},
                {new SimpleDateFormat("dd.MM.yyyy").format(simdi), new SimpleDateFormat("HH:mm").format(simdi),
                        "Hatırlatma zamanı şimdiki zamandan önce olmamalı. Lütfen hatırlatma zamanını ileri bir zamana ayarlayın."}};
        for (String[] durum : durumlar) {
            tarih.setText(durum[0]);
            saat.setText(durum[1]);
            p.findViewById(R.id.btnekle).performClick();
            assertEquals(durum[2], mesaj());
            assertTrue(p.findViewById(R.id.btnekle).isEnabled());
        }
        assertEquals(0, new Database(d).Hatirvarmi("4"));
    }

    @Test
    public void withoutPlayServicesTheReminderPopupWarnsOnce() throws Exception {
        int gvers = MainActivity.gvers;
        MainActivity.gvers = 0;
        try {
            BrosurDetay d = detay("5");
            // Deleting instruction 50 lets the warning show again. After
            // ShadowAlertDialog.reset(), the second opening shows no dialog, so mesaj() returns
            // "".
            new Database(d).talimatSil("50");
            hatirlatici(d);
            assertTrue(mesaj().startsWith("Cihazınız hatırlatma özelliğini desteklememektedir."));
            ShadowAlertDialog.reset();
            hatirlatici(d);
            assertEquals("", mesaj());
        } finally {
            MainActivity.gvers = gvers;
        }
    }

    @Test
    public void reminderAddUpdateDelete() throws Exception {
        BrosurDetay d = detay("3");
        ViewPager pager = d.findViewById(R.id.view_pager);
        Ortam.bekle(() -> pager.getAdapter().getCount() == 3);
        d.findViewById(R.id.sonraki).performClick();
        Ortam.bekle(() -> pager.getCurrentItem() == 1);
        View p = hatirlatici(d);
        // Using tomorrow keeps 09:05 in the future whatever time the test runs.
        Calendar yarin = Calendar.getInstance();
        yarin.add(Calendar.DAY_OF_MONTH, 1);
        String gun = new SimpleDateFormat("dd.MM.yyyy").format(yarin.getTime());
        p.findViewById(R.id.tarihtxt).performClick();
        // The date and time pickers are AlertDialog subclasses, so ShadowAlertDialog returns them.
        // Their positive button writes the formatted value into the popup's field.
        DatePickerDialog tp = (DatePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
        tp.updateDate(yarin.get(Calendar.YEAR), yarin.get(Calendar.MONTH), yarin.get(Calendar.DAY_OF_MONTH));
        tp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ortam.bekle(() -> Ortam.yazi(p, R.id.tarihtxt).equals(gun));
        p.findViewById(R.id.txtsaat).performClick();
        TimePickerDialog sp = (TimePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
        sp.updateTime(9, 5);
        sp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ortam.bekle(() -> Ortam.yazi(p, R.id.txtsaat).equals("09:05"));
        ((EditText) p.findViewById(R.id.txtnot)).setText("Süt al");
        // Turning sfekle on stores "1" as the fourth value; after the toggle is turned off in the
        // update, it becomes "0".
        p.findViewById(R.id.sfekle).performClick();
        p.findViewById(R.id.btnekle).performClick();
        assertEquals("Hatırlatma eklendi.", ShadowToast.getTextOfLatestToast());
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        Database db = new Database(d);
        assertEquals(Arrays.asList(gun, "09:05", "Süt al", "1", "1"), kayit(db, "3"));
        // The bell icon becomes ic_notifications once a reminder exists, and returns to
        // ic_notificationsr after the reminder is deleted.
        assertEquals(R.drawable.ic_notifications, Ortam.resim(d.findViewById(R.id.hatir)));

        // Reopening the popup shows update mode, with the title and button changed and the stored
        // values filled in.
        View g = hatirlatici(d);
        assertEquals(Arrays.asList("Hatırlatma Güncelle", "Güncelle", gun, "09:05", "Süt al"), Arrays.asList(Ortam.yazi(g, R.id.htekle),
                Ortam.yazi(g, R.id.btnekle), Ortam.yazi(g, R.id.tarihtxt), Ortam.yazi(g, R.id.txtsaat), Ortam.yazi(g, R.id.txtnot)));
        assertTrue(((ToggleButton) g.findViewById(R.id.sfekle)).isChecked());
        ((EditText) g.findViewById(R.id.txtnot)).setText("Ekmek al");
        g.findViewById(R.id.sfekle).performClick();
        g.findViewById(R.id.btnekle).performClick();
        assertEquals("Hatırlatma güncellendi.", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(gun, "09:05", "Ekmek al", "0", "1"), kayit(db, "3"));
        assertEquals(1, db.Hatirvarmi("3"));

        hatirlatici(d).findViewById(R.id.btnsil).performClick();
        assertEquals("Hatırlatma silinsin mi?", mesaj());
        // Deleting needs the confirmation dialog. The toast appears later, so it is polled.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ortam.bekle(() -> "Hatırlatma silindi.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, db.Hatirvarmi("3"));
        assertEquals(R.drawable.ic_notificationsr, Ortam.resim(d.findViewById(R.id.hatir)));
    }

    static View hatirlatici(BrosurDetay d) {
        d.findViewById(R.id.hatir).performClick();
        // The application shadow's latest popup window is the reminder popup just opened by the
        // click.
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(p.isShowing());
        return p.getContentView();
    }

    static List<String> kayit(Database db, String bid) {
        // Only the first row returned by rtnhatir is read. An empty result throws instead of
        // returning values.
        HashMap<String, String> h = (HashMap<String, String>) db.rtnhatir(bid).get(0);
        return Arrays.asList(h.get("TARIH"), h.get("SAAT"), h.get("NOTU"), h.get("SAYFA"), h.get("SID"));
    }

    static String mesaj() {
        AlertDialog a = ShadowAlertDialog.getLatestAlertDialog();
        // Returns "" when no dialog has been shown, or after a reset. String.valueOf turns a null
        // message into "null".
        return a == null ? "" : String.valueOf(shadowOf(a).getMessage());
    }

    static void ciftDokun(View v, long t) {
        // Taps at the view's centre. The offsets 0, 20, 120 and 140 ms give two down–up pairs 100
        // ms apart.
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        int[] olay = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP};
        long[] an = {0, 20, 120, 140};
        for (int k = 0; k < 4; k++) {
            // All four events share downTime t; each event's time is t plus its offset, and
            // metaState is 0.
            MotionEvent e = MotionEvent.obtain(t, t + an[k], olay[k], x, y, 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    static PhotoView sayfa(ViewPager pager) {
        for (int k = 0; k < pager.getChildCount(); k++) {
            View c = pager.getChildAt(k);
            // The shown page is the PhotoView whose left edge equals the pager's scroll offset.
            // The other pages the pager keeps are a page width away. Before layout, no child
            // matches and null is returned.
            if (c instanceof PhotoView && c.getLeft() == pager.getScrollX()) return (PhotoView) c;
        }
        return null;
    }

    static float olcek(PhotoView p) {
        float[] v = new float[9];
        p.getImageMatrix().getValues(v);
        // MSCALE_X is the horizontal scale of the image matrix; with no rotation, it is the zoom
        // factor.
        return v[Matrix.MSCALE_X];
    }

    static BrosurDetay detay(String brid) throws Exception {
        KaydedilenTest.tablolar();
        // These extras describe brochure brid: start 2030-01-01, end 2030-01-07, three pages, firm
        // 1.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), BrosurDetay.class)
                .putExtra("brid", brid).putExtra("fad", "Bim").putExtra("tar", "2030-01-01 00:00:00.0")
                .putExtra("bad", "Broşür " + brid).putExtra("fid", "1").putExtra("ss", "3")
                .putExtra("tarb", "2030-01-07 00:00:00.0");
        return Robolectric.buildActivity(BrosurDetay.class, i).setup().get();
    }
}
