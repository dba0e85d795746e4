/*
 * Robolectric tests of the brochure list adapter BrosurListesi as MainActivity shows it. The tests
 * cover row contents and taps, the ad row, badges when covers are off, date labels, page loading
 * on scroll, back-to-top, pull-to-refresh, and how inactive rows, an unreachable server or a
 * failing query are handled. setUp prepares the servers before each test. ac() fills the fields a
 * and list, and sonaKaydir() and satir() need those fields. sonaKaydir() calls the list's own
 * scroll listener as a drag to the end would. Some tests change server tables through
 * Ortam.sunucuda or change static fields, and undo those changes in finally blocks.
 */
package ixtalix.ahmetyuzlu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class BrosurListesiTest {
    private MainActivity a;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        Ortam.sunucular();
    }

    // MainActivity as a user starts it, once its first page is in.
    private void ac() throws Exception {
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = a.findViewById(R.id.BrosurListview);
        // satir() reads laid-out children, so the wait also requires more than two children to be
        // bound.
        Ortam.bekle(() -> list.getAdapter().getCount() == 5 && list.getChildCount() > 2);
    }

    // A drag to the last row, as the list's scroll listener sees it; then n rows are in.
    private void sonaKaydir(int n) {
        // The listener is taken from ListView's private field so that reaching the end can be
        // simulated without a real drag.
        AbsListView.OnScrollListener kaydir = ReflectionHelpers.getField(list, "mOnScrollListener");
        int toplam = list.getAdapter().getCount();
        // With toplam 5, the first visible row is 2 and three rows are visible, so row 4, the
        // last, is on screen. The IDLE state that follows triggers the next page. A hidden footer
        // shows that loading has ended.
        kaydir.onScroll(list, toplam - 3, 3, toplam);
        kaydir.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        Ortam.bekle(() -> list.getAdapter().getCount() == n && a.findViewById(R.id.footer).getVisibility() == View.GONE);
    }

    // The row the list shows at this position (the rows bound by the list itself).
    private View satir(int pos) {
        // getChildAt counts from the first visible row, so the adapter position is offset by it.
        // This works only for rows on screen.
        return list.getChildAt(pos - list.getFirstVisiblePosition());
    }

    @Test
    public void rowsShowTheBrochuresAndOpenThem() throws Exception {
        ac();
        // Page 1 in order SIRA, ID DESC: 1, 2, the ad row 14, 3, 4.
        View r0 = satir(0);
        assertEquals("Bim", Ortam.yazi(r0, R.id.FirmaAd));
        assertEquals("Haftanın Fırsatları", Ortam.yazi(r0, R.id.BrosurAd));
        assertEquals("3 Sayfa", Ortam.yazi(r0, R.id.BrosurSay));
        assertEquals("Mutfak Gereçleri", Ortam.yazi(satir(1), R.id.BrosurAd));
        // Row 3 may not be laid out, so it is built through the adapter.
        assertEquals("Bahçe ve Kamp", Ortam.yazi(list.getAdapter().getView(3, null, list), R.id.BrosurAd));
        // Covers on: the cover comes from the picture host.
        ImageView kapak = r0.findViewById(R.id.Kapak);
        Ortam.bekle(() -> kapak.getDrawable() instanceof GlideBitmapDrawable);

        View reklam = satir(2);
        // The ad row uses the same layout as a brochure row, with ListRow hidden and listreklam
        // shown.
        assertEquals(View.GONE, reklam.findViewById(R.id.ListRow).getVisibility());
        assertEquals(View.VISIBLE, reklam.findViewById(R.id.listreklam).getVisibility());
        ImageView reklamres = reklam.findViewById(R.id.reklamres);
        Ortam.bekle(() -> reklamres.getDrawable() != null); // the ad image, from the picture host
        reklam.findViewById(R.id.listreklam).performClick();
        Intent git = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, git.getAction());
        assertEquals("https://www.flyerapp.example/kampanya", git.getDataString());

        satir(1).findViewById(R.id.ListRow).performClick();
        Intent detay = shadowOf(a).getNextStartedActivity();
        assertEquals(BrosurDetay.class.getName(), detay.getComponent().getClassName());
        assertEquals("2", detay.getStringExtra("brid"));
        assertEquals("Bim", detay.getStringExtra("fad"));
        assertEquals("Mutfak Gereçleri", detay.getStringExtra("bad"));
        assertEquals("1", detay.getStringExtra("fid"));
        assertEquals("3", detay.getStringExtra("ss"));
        // Only the date parts are compared; the end date is six days after the start.
        LocalDate tar = LocalDate.parse(detay.getStringExtra("tar").substring(0, 10)); // start
        assertEquals(tar.plusDays(6), LocalDate.parse(detay.getStringExtra("tarb").substring(0, 10))); // end
    }

    @Test
    public void badgesAndBundledLogoWhenCoversOff() throws Exception {
        ac();
        String yarin = LocalDate.now().plusDays(1).format(DateTimeFormatter.ofPattern("dd.MM.yyyy"));
        String dun = LocalDate.now().minusDays(1).format(DateTimeFormatter.ofPattern("dd.MM.yyyy"));
        // Seeds the data for the badges: brochure 1 seen and saved, a reminder for 1 tomorrow and
        // one for 2 yesterday. Covers are turned off, and getView with a null convertView builds
        // fresh rows.
        MainActivity.DB.gorulduEkle("1");
        MainActivity.DB.Kaydeteklekaldir("2026-01-01", "2026-01-08", 1, "Bim", "Haftanın Fırsatları", "1", "3");
        MainActivity.DB.HatirEkle(yarin, "10:00", "", 0, 1, 0, "Bim", "Haftanın Fırsatları", "1", "3", "", "");
        MainActivity.DB.HatirEkle(dun, "10:00", "", 0, 2, 0, "Bim", "Mutfak Gereçleri", "1", "3", "", "");
        MainActivity.broskapak = false;
        try {
            View r0 = list.getAdapter().getView(0, null, list);
            View r1 = list.getAdapter().getView(1, null, list);
            assertEquals(View.VISIBLE, r0.findViewById(R.id.grld).getVisibility());
            assertEquals(R.drawable.roundbrosurlgrld, shadowOf(r0.findViewById(R.id.ListRow).getBackground()).getCreatedFromResId());
            assertEquals(View.VISIBLE, r0.findViewById(R.id.kyd).getVisibility());
            assertEquals(View.VISIBLE, r0.findViewById(R.id.alrm).getVisibility());
            // The future reminder shows ic_notificationsr. With covers off, Kapak shows the
            // bundled z1 drawable instead of a downloaded cover.
            assertEquals(R.drawable.ic_notificationsr, Ortam.resim(r0.findViewById(R.id.alrm)));
            assertEquals(R.drawable.z1, Ortam.resim(r0.findViewById(R.id.Kapak)));

            assertEquals(View.GONE, r1.findViewById(R.id.grld).getVisibility());
            assertEquals(R.drawable.roundbrosurlist, shadowOf(r1.findViewById(R.id.ListRow).getBackground()).getCreatedFromResId());
            assertEquals(View.GONE, r1.findViewById(R.id.kyd).getVisibility());
            // The reminder that has passed shows ic_notifications_off.
            assertEquals(R.drawable.ic_notifications_off, Ortam.resim(r1.findViewById(R.id.alrm)));
        } finally {
            // Restores the static flag so later tests see covers on.
            MainActivity.broskapak = true;
        }
    }

    // Labels from start (TARIH) and end (TARIH2) against the server's now (SIMDI), days from today.
    @Test
    public void dateLabels() {
        // Each case is {start offset, end offset, expected label} in days from today. For example,
        // {-6, 2} ends in two days and gives "Son 3 Gün", and {-1, 3} has no label, so trhi must
        // be hidden.
        Object[][] durumlar = {
                {0, 6, "Bugün Başladı"}, {1, 7, "Yarın Başlıyor"}, {4, 10, "Başlamasına 4 Gün"},
                {-10, -1, "Süresi Dolmuş"}, {-6, 0, "Son Gün"}, {-6, 1, "Yarın Son"}, {-6, 2, "Son 3 Gün"},
                {-1, 3, null}};
        ArrayList<HashMap<String, String>> rows = new ArrayList<>();
        for (Object[] d : durumlar) {
            HashMap<String, String> m = new HashMap<>();
            m.put("ID", "1"); m.put("FAD", "Bim"); m.put("AD", "x"); m.put("SAY", "3"); m.put("FID", "1");
            m.put("REKLAM", "0"); m.put("UYG", "0");
            m.put("TARIH", LocalDate.now().plusDays((int) d[0]) + " 00:00:00.0");
            m.put("TARIH2", LocalDate.now().plusDays((int) d[1]) + " 00:00:00.0");
            // SIMDI uses Timestamp's "yyyy-mm-dd hh:mm:ss.f" text form, the same form as the dates
            // above.
            m.put("SIMDI", Timestamp.valueOf(LocalDateTime.now()).toString());
            rows.add(m);
        }
        // The adapter gets the maps directly, with null as its first argument, so no server is
        // involved.
        BrosurListesi adapter = new BrosurListesi(null, RuntimeEnvironment.getApplication(), rows);
        View v = null;
        for (int i = 0; i < durumlar.length; i++) {
            // Passing the previous view back as convertView checks that each case resets the label
            // and its visibility.
            v = adapter.getView(i, v, null); // one recycled view: no label may linger
            TextView trhi = v.findViewById(R.id.trhi);
            String beklenen = (String) durumlar[i][2];
            assertEquals(beklenen, trhi.getVisibility() == View.VISIBLE ? trhi.getText().toString() : null);
        }
    }

    @Test
    public void pagingRefreshAndBackToTop() throws Exception {
        int oturum = Ortam.oturumlar();
        ac();
        // The row count grows from 5 to 11 to 13, and the third scroll finds nothing more, so it
        // stays at 13.
        for (int n : new int[]{11, 13, 13}) sonaKaydir(n);
        // Page 2 starts with brochure 5 (the inactive 13 never shows), page 3 ends with 12.
        assertEquals("Temizlik Ürünleri", Ortam.yazi(list.getAdapter().getView(5, null, list), R.id.BrosurAd));
        assertEquals("İçecekler", Ortam.yazi(list.getAdapter().getView(12, null, list), R.id.BrosurAd));

        View pagetop = a.findViewById(R.id.pagetop);
        assertEquals(View.VISIBLE, pagetop.getVisibility());
        list.setSelection(12);
        Ortam.bekle(() -> list.getFirstVisiblePosition() > 0);
        pagetop.performClick();
        Ortam.bekle(() -> list.getFirstVisiblePosition() == 0);

        SwipeRefreshLayout swipe = a.findViewById(R.id.swipeLayout);
        // SwipeRefreshLayout keeps its listener private. Calling it directly, as a pull would,
        // turns refreshing on at once, and the list then returns to the first page of 5.
        SwipeRefreshLayout.OnRefreshListener yenile = ReflectionHelpers.getField(swipe, "mListener");
        yenile.onRefresh();
        assertTrue(swipe.isRefreshing());
        Ortam.bekle(() -> !swipe.isRefreshing() && list.getAdapter().getCount() == 5);
        Ortam.oturumlarDoner(oturum); // each count's and page's session has ended
    }

    @Test
    public void inactiveBrochuresTakeNoPlaceOnAPage() throws Exception {
        // With IDs 1 to 5 inactive, a page still holds five active rows. The finally block undoes
        // the update so other tests see all brochures.
        Ortam.sunucuda("UPDATE BROSUR_BROSURLER SET DURUM=0 WHERE ID<=5");
        try {
            ac(); // the 8 active ones: 14 6 7 8 9 | 10 11 12
            assertEquals("Kahvaltılık", Ortam.yazi(list.getAdapter().getView(1, null, list), R.id.BrosurAd));
            sonaKaydir(8);
            assertEquals("İçecekler", Ortam.yazi(list.getAdapter().getView(7, null, list), R.id.BrosurAd));
        } finally {
            Ortam.sunucuda("UPDATE BROSUR_BROSURLER SET DURUM=1 WHERE ID<=5");
        }
    }

    @Test
    public void noBrochuresWhenTheServerCannotBeReachedOrItsQueriesFail() throws Exception {
        String sunucu = System.getProperty("sunucu");
        // The previous value of the sunucu property is put back in finally, even when the test
        // fails.
        System.setProperty("sunucu", "127.0.0.2"); // nothing listens there
        try {
            MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
            View nofavor = a.findViewById(R.id.nofavor);
            Ortam.bekle(() -> nofavor.getVisibility() == View.VISIBLE);
            assertEquals("Broşür bulunamadı.", Ortam.yazi(a.findViewById(R.id.nofavor), R.id.nofavoryazi));
            assertEquals(0, ((ListView) a.findViewById(R.id.BrosurListview)).getAdapter().getCount());
        } finally {
            System.setProperty("sunucu", sunucu);
        }
        // Renaming the table makes the queries fail while the server is still reachable. The list
        // is enabled again and the empty message shows; finally renames the table back.
        Ortam.sunucuda("ALTER TABLE BROSUR_FIRMA RENAME TO BROSUR_FIRMA_YOK");
        try {
            MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
            ListView list = a.findViewById(R.id.BrosurListview);
            Ortam.bekle(() -> a.findViewById(R.id.nofavor).getVisibility() == View.VISIBLE && list.isEnabled());
            assertEquals("Broşür bulunamadı.", Ortam.yazi(a.findViewById(R.id.nofavor), R.id.nofavoryazi));
        } finally {
            Ortam.sunucuda("ALTER TABLE BROSUR_FIRMA_YOK RENAME TO BROSUR_FIRMA");
        }
    }
}
