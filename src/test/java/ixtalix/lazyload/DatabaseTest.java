/*
 * Robolectric tests of the local Database helper's table rules; each test creates the tables it
 * uses, then checks counts and rows through the helper's own queries. They cover the save toggle,
 * the one-row reminder upsert and delete, counter and settings rows that survive re-creation, and
 * hint and notified-pair tables that store each entry once.
 */
package ixtalix.lazyload;

import static org.junit.Assert.*;

import android.database.Cursor;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The local table rules that saving, reminders, settings and notifications rest on. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
    private final Database db = new Database(RuntimeEnvironment.getApplication());

    @Test
    public void saveTogglesPerBrochure() {
        db.KaydedilenTblEkle();
        // Kaydeteklekaldir toggles: it returns true when it adds a row, and false when the id was
        // already saved and is removed.
        assertTrue(db.Kaydeteklekaldir("2030-01-01", "2030-01-07", 5, "Bim", "A", "1", "3"));
        assertTrue(db.Kaydeteklekaldir("2030-01-01", "2030-01-07", 6, "Bim", "B", "1", "3"));
        assertEquals(1, db.rtnKaydet("5"));
        assertFalse(db.Kaydeteklekaldir("2030-01-01", "2030-01-07", 5, "Bim", "A", "1", "3"));
        assertEquals(0, db.rtnKaydet("5"));
        assertEquals(1, db.rtnKaydetum());
    }

    @Test
    public void reminderUpsertKeepsOneRowAndDeleteRemovesIt() {
        db.HatirTblEkle();
        db.HatirEkle("01.01.2030", "10:00", "not", 1, 5, 2, "Bim", "A", "1", "3", "2030-01-01", "2030-01-07");
        // A second HatirEkle for brochure 5 replaces the first, leaving one row that holds the new
        // values.
        db.HatirEkle("02.01.2030", "11:30", "yeni", 0, 5, 0, "Bim", "A", "1", "3", "2030-01-01", "2030-01-07");
        assertEquals(1, db.rtnHatirtum());
        Map r = (Map) db.rtnhatir("5").get(0);
        assertEquals("02.01.2030 11:30 yeni 0 0", r.get("TARIH") + " " + r.get("SAAT") + " " + r.get("NOTU")
                + " " + r.get("SAYFA") + " " + r.get("SID"));
        // HatirEkle2 takes no date range, yet the row keeps the earlier TARIHBAS and TARIHBIT, so
        // it updates the row rather than replacing it.
        db.HatirEkle2("03.01.2030", "12:00", "iki", 1, 5, 1, "Bim", "A", "1", "3");
        Cursor c = db.getReadableDatabase().rawQuery("select TARIH,TARIHBAS,TARIHBIT from hatirlatici", null);
        assertTrue(c.moveToFirst());
        assertEquals("03.01.2030 2030-01-01 2030-01-07", c.getString(0) + " " + c.getString(1) + " " + c.getString(2));
        c.close();
        assertFalse(db.Hatireklekaldir("5"));
        assertEquals(0, db.Hatirvarmi("5"));
        assertTrue(db.rtnhatir("5").isEmpty());
    }

    @Test
    public void counterAndSettingsAreSeededOnceAndKeepChanges() {
        // The table is created twice, yet the counter starts at 1 and each sayacg call returns the
        // next value.
        db.SayacTblEkle();
        db.SayacTblEkle();
        assertEquals(1, (int) db.sayacg());
        assertEquals(2, (int) db.sayacg());

        db.BkapakTblEkle();
        assertTrue(db.Bkapak());
        db.Bkapakdegis(false);
        // Re-creating the table keeps the changed false, so the default is seeded only once.
        db.BkapakTblEkle();
        assertFalse(db.Bkapak());

        db.BildAyarTblEkle();
        // All four flags start true; after USES is turned off only index 2 reads false, and that
        // holds after re-creation too.
        for (int i = 0; i < 4; i++) assertTrue(db.BildirimKontrol(i));
        db.BildirimAyar("USES", false);
        db.BildAyarTblEkle();
        assertTrue(db.BildirimKontrol(1));
        assertFalse(db.BildirimKontrol(2));
        assertTrue(db.BildirimKontrol(3));
    }

    @Test
    public void hintsAndNotifiedPairsAreStoredOnce() {
        db.talimatEkle("6");
        db.talimatEkle("6");
        assertEquals(1, db.rtnTalimat("6"));
        db.talimatSil("6");
        assertEquals(0, db.rtnTalimat("6"));

        db.bildEkle("1", "2");
        db.bildEkle("1", "2");
        assertEquals(1, db.rtnfrbbak("1", "2"));
        assertEquals(0, db.rtnfrbbak("1", "3"));
        // The raw insert lists firm 2 in BildirimFirma without going through bildEkle.
        db.getWritableDatabase().execSQL("insert into BildirimFirma(FID) values (2)");
        assertEquals(-1, db.rtnfrbbak("2", "3")); // a listed firm: -1, not the last call's 0
    }
}
