/*
 * Robolectric tests for the saved-brochures screen. Rows are saved straight into the local
 * Database with kaydet, and satirlar reads the Kaydedilen list through its adapter as "id label"
 * strings. The list loads in pages of five, more rows arriving when surukle drags to its end, and
 * a swipe refresh reloads from the first page. Removal is tested both from the list and from the
 * BrosurDetay save button, which the open list is expected to follow. tablolar starts the servers
 * and creates the tables every test needs.
 */
package ixtalix.ahmetyuzlu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import ixtalix.lazyload.Database;

@RunWith(RobolectricTestRunner.class)
public class KaydedilenTest {

    @Test
    public void listsNewestFirstWithDateLabelsPagingAndRefresh() throws Exception {
        Database db = tablolar();
        // Each triple is id, start offset and end offset in days from today; for example {3, -5,
        // 1} started five days ago and ends tomorrow, which gives "Yarın Son".
        int[][] kayitlar = {{1, -10, -1}, {2, -6, 0}, {3, -5, 1}, {4, -4, 2}, {5, -1, 5}, {6, 0, 6}, {7, 1, 7}, {8, 4, 10}};
        for (int[] k : kayitlar) kaydet(db, k[0], k[1], k[2]);
        Kaydedilen k = Robolectric.buildActivity(Kaydedilen.class).setup().get();
        ListView list = k.findViewById(R.id.BrosurListview);
        // Only five rows load at first, and the enabled check waits for that load to finish before
        // the drag.
        Ortam.bekle(() -> list.getAdapter().getCount() == 5 && list.isEnabled());
        surukle(list);
        Ortam.bekle(() -> list.getAdapter().getCount() == 8 && list.isEnabled());
        // Newest start comes first. A future start counts the days until it begins, an end within
        // two days or a start today gets a wording, and an end already past gets "Süresi Dolmuş".
        // Id 5, which ends in five days, shows no label.
        assertEquals(Arrays.asList("8 Başlamasına 4 Gün", "7 Yarın Başlıyor", "6 Bugün Başladı", "5 ", "4 Son 2 Gün",
                "3 Yarın Son", "2 Son Gün", "1 Süresi Dolmuş"), satirlar(list));

        // Three more rows are saved while the screen stays open, so only a refresh can show them.
        for (int[] k2 : new int[][]{{9, 6, 12}, {10, -20, -15}, {11, -21, -16}}) kaydet(db, k2[0], k2[1], k2[2]);
        SwipeRefreshLayout swipe = k.findViewById(R.id.swipeLayout);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        Ortam.bekle(() -> list.getAdapter().getCount() == 5 && list.isEnabled());
        assertFalse(swipe.isRefreshing());
        assertEquals("9 Başlamasına 6 Gün", satirlar(list).get(0));
        for (int n : new int[]{10, 11}) { // the refresh counts the rows saved since: all 11 load
            // Each pass drags until the last row is visible, because a single drag may stop short
            // of the end. After the refresh loads five of eleven rows, the next page brings ten
            // and the one after that brings eleven.
            do surukle(list); while (list.getLastVisiblePosition() < list.getAdapter().getCount() - 1);
            Ortam.bekle(() -> list.getAdapter().getCount() == n && list.isEnabled());
        }
    }

    @Test
    public void removingRowsEndsInTheEmptyState() throws Exception {
        Database db = tablolar();
        kaydet(db, 1, 0, 6);
        kaydet(db, 2, 1, 7);
        Kaydedilen k = Robolectric.buildActivity(Kaydedilen.class).setup().get();
        ListView list = k.findViewById(R.id.BrosurListview);
        Ortam.bekle(() -> list.getAdapter().getCount() == 2);
        // getView builds a fresh row for position 0, so its delete button acts without waiting for
        // layout.
        list.getAdapter().getView(0, null, list).findViewById(R.id.sil).performClick();
        assertEquals("Broşür kaydedilenlerden kaldırıldı. ", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("1 Bugün Başladı"), satirlar(list));
        // The removed id 2 counts 0 and the total is 1, for the remaining id 1.
        assertEquals(Arrays.asList(0, 1), Arrays.asList(db.rtnKaydet("2"), db.rtnKaydetum()));
        assertEquals(View.GONE, k.findViewById(R.id.nofavor).getVisibility());
        list.getAdapter().getView(0, null, list).findViewById(R.id.sil).performClick();
        assertEquals("Tüm kaydedilen broşürler silindi. ", ShadowToast.getTextOfLatestToast());
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, db.rtnKaydetum());
        assertEquals(View.VISIBLE, k.findViewById(R.id.nofavor).getVisibility());
    }

    @Test
    public void rowOpensItsBrochureWhoseDetailSavesAndUnsaves() throws Exception {
        Database db = tablolar();
        // Brochure 5 starts today and 6 started yesterday, so 6 is expected in the second row.
        kaydet(db, 5, 0, 6);
        kaydet(db, 6, -1, 5);
        Kaydedilen k = Robolectric.buildActivity(Kaydedilen.class).setup().get();
        ListView list = k.findViewById(R.id.BrosurListview);
        Ortam.bekle(() -> list.getChildCount() == 2);
        list.getChildAt(1).findViewById(R.id.BrosurAd).performClick();
        Intent i6 = shadowOf(k).getNextStartedActivity();
        assertEquals("6", i6.getStringExtra("brid"));
        list.getChildAt(0).findViewById(R.id.BrosurAd).performClick();
        Intent i5 = shadowOf(k).getNextStartedActivity();
        assertEquals(BrosurDetay.class.getName(), i5.getComponent().getClassName());
        List<String> ek = new ArrayList<>();
        for (String a : new String[]{"brid", "fad", "tar", "bad", "fid", "ss", "tarb"}) ek.add(i5.getStringExtra(a));
        // tar and tarb are the start and end strings that kaydet stored, gun(0) and gun(6).
        assertEquals(Arrays.asList("5", "Bim", gun(0), "Broşür 5", "1", "3", gun(6)), ek);

        // The detail for 6 opens showing it saved; tapping unsaves it, and the open list is
        // expected to drop to one row.
        ImageView kaydet = kaydetDugmesi(i6);
        kaydet.performClick();
        assertEquals("Broşür kaydedilenlerden kaldırıldı. ", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_save, Ortam.resim(kaydet));
        Ortam.bekle(() -> list.getAdapter().getCount() == 1);
        // Unsaving 5 from its detail empties the list, and tapping the same button again saves it
        // back.
        kaydet = kaydetDugmesi(i5);
        kaydet.performClick();
        Ortam.bekle(() -> list.getAdapter().getCount() == 0);
        assertEquals(View.VISIBLE, k.findViewById(R.id.nofavor).getVisibility());
        kaydet.performClick();
        assertEquals("Broşür kaydedidildi. ", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_saved, Ortam.resim(kaydet));
        Ortam.bekle(() -> list.getAdapter().getCount() == 1);
        assertEquals(Arrays.asList("5 Bugün Başladı"), satirlar(list));
        assertEquals(View.GONE, k.findViewById(R.id.nofavor).getVisibility());
    }

    /** Opens the detail and returns its save button once it shows the brochure as saved. */
    static ImageView kaydetDugmesi(Intent i) {
        BrosurDetay d = Robolectric.buildActivity(BrosurDetay.class, i).setup().get();
        ImageView kaydet = d.findViewById(R.id.kaydet);
        // Waiting for the saved icon lets the detail finish loading before the caller taps.
        Ortam.bekle(() -> Ortam.resim(kaydet) == R.drawable.ic_saved);
        return kaydet;
    }

    static Database tablolar() throws Exception {
        // Starts the servers and the AsyncTask and Glide setup before the four tables the screens
        // read are created.
        Ortam.sunucular();
        Database db = new Database(RuntimeEnvironment.getApplication());
        db.KaydedilenTblEkle();
        db.HatirTblEkle();
        db.HatirBildTblEkle();
        db.gorulduTblEkle();
        return db;
    }

    static void kaydet(Database db, int bid, int basla, int bit) {
        // The toggle returns true only when it adds a row, so this asserts the id was not already
        // saved; saving the same id again would remove it.
        assertTrue(db.Kaydeteklekaldir(gun(basla), gun(bit), bid, "Bim", "Broşür " + bid, "1", "3"));
    }

    static String gun(int fark) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, fark);
        // Midnight of the offset day, so gun(0) gives today's yyyy-MM-dd followed by "
        // 00:00:00.0".
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()) + " 00:00:00.0";
    }

    /** "<BID> <date label>" of each row, the label empty when hidden. */
    static List<String> satirlar(ListView list) {
        List<String> s = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are inflated through getView, so rows off screen are read too, and the "Broşür
            // " prefix is stripped to leave the id.
            View r = list.getAdapter().getView(i, null, list);
            TextView t = r.findViewById(R.id.trhi);
            s.add(((TextView) r.findViewById(R.id.BrosurAd)).getText().toString().replace("Broşür ", "") + " "
                    + (t.getVisibility() == View.VISIBLE ? t.getText().toString() : ""));
        }
        return s;
    }

    /** A slow upward drag to the end of the list, as a finger does. */
    static void surukle(View v) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        int h = v.getHeight();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, h - 10, 0));
        for (int i = 1; i <= 20; i++) {
            // Twenty moves 100 ms apart rise from 10 px above the bottom toward the top; with h =
            // 420 each step rises 20 px, ending 10 px below the top.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, h - 10 - i * (h - 20) / 20f, 0));
        }
        // The release comes 200 ms after the last move, at 10 px from the top.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 2200, MotionEvent.ACTION_UP, x, 10, 0));
    }
}
