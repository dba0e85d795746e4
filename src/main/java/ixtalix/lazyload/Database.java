/*
 * Stores app data in one SQLite database through SQLiteOpenHelper. Four tables are made when the
 * database file is first created, and the others are made by the *TblEkle methods, which must run
 * before any method that reads or writes their table, or SQLite raises an error. Most methods open
 * a handle, run one query, and close it again before returning, so no connection is held between
 * calls. The methods follow a few patterns: counting rows that match a key, inserting only when no
 * row matches, toggling (insert when absent, delete when present), upserting by BID, and reading
 * or writing one settings row with ID 1.
 */
package ixtalix.lazyload;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class Database extends SQLiteOpenHelper {
    /**
     * The version stays 1 and onUpgrade is empty, so columns added after creation come only from
     * the explicit ALTER TABLE methods, never from the helper's upgrade hook.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "uye_database";
    /**
     * Written only by rtnfrbbak, which sets it anew on each call; the local rowCount variables in
     * the other methods hide this field.
     */
    int rowCount = -1;

    /**
     * The database file is not opened here; SQLiteOpenHelper opens it, and runs onCreate if the
     * file is new, on the first getReadableDatabase or getWritableDatabase call.
     */
    public Database(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file is first created. Because FirmalarVersTblEkle also uses
        // CREATE TABLE IF NOT EXISTS, the FirmaEklemeKontrol declaration made here, with VERSIYON
        // as NVARCHAR(30), is the one that stays in effect.
        db.execSQL("CREATE TABLE IF NOT EXISTS BildirimFirma(ID INTEGER PRIMARY KEY AUTOINCREMENT," +
                "FID INTEGER NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS FirmaBrosur(ID INTEGER PRIMARY KEY AUTOINCREMENT," +
                "FID INTEGER NULL,BID INTEGER NULL)");
	    db.execSQL("CREATE TABLE IF NOT EXISTS Talimat(ID INTEGER PRIMARY KEY AUTOINCREMENT," +
			    "TID INTEGER NULL)");
	    db.execSQL("CREATE TABLE IF NOT EXISTS FirmaEklemeKontrol(ID INTEGER PRIMARY KEY AUTOINCREMENT," +
			    "VERSIYON NVARCHAR(30) NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Must run before any kaydedilenler method; the IF NOT EXISTS clause makes repeated calls
     * harmless.
     */
    public void KaydedilenTblEkle(){
        SQLiteDatabase db=getWritableDatabase();
        db.execSQL("CREATE TABLE IF NOT EXISTS kaydedilenler(ID INTEGER PRIMARY KEY AUTOINCREMENT,"
                +"TARIH DATE NULL,TARIHBIT DATE NULL,SAYFAS INTEGER NULL,BID INTEGER NULL,"+
                                    "FIRMA NVARCHAR(35) NULL,BROSURAD NVARCHAR(75) NULL,FID INTEGER NULL)");
    }

    /**
     * SQLite rejects adding a column that already exists, and KaydedilenTblEkle's schema already
     * has TARIHBIT, so this succeeds only on a kaydedilenler table without that column; the
     * exception is not caught here.
     */
    public void KaydedilenColumnEkle() {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("ALTER TABLE kaydedilenler ADD COLUMN TARIHBIT DATE DEFAULT NULL");
    }
    /**
     * If TARIHBAS already exists, the first ALTER throws and the second never runs; HatirTblEkle's
     * schema already has both columns.
     */
    public void HatirColumnEkle() {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("ALTER TABLE hatirlatici ADD COLUMN TARIHBAS DATE DEFAULT NULL");
        db.execSQL("ALTER TABLE hatirlatici ADD COLUMN TARIHBIT DATE DEFAULT NULL");
    }

    /**
     * Toggles the kaydedilenler rows for bid and reports which way it went: true after inserting a
     * new row, false after deleting every row with that BID. The bid is joined into the SQL text,
     * so a null bid gives "BID=null", which matches nothing, and a row with a null BID is
     * inserted.
     */
    public boolean Kaydeteklekaldir(String tarih,String tarihbit,Integer bid,String firma,String brosurad,String fid,String sayfas){
        boolean eklendi=true;
        String sorgu = "select ID from kaydedilenler where BID="+bid;
        SQLiteDatabase db=this.getReadableDatabase();
        SQLiteDatabase db2=getWritableDatabase();
        SQLiteDatabase db3=getWritableDatabase();
        Cursor cursor = db.rawQuery(sorgu, null);
        // Example: with no row for BID 7 the count is 0, so a row is inserted and true is
        // returned; a second call with 7 finds it, deletes it and returns false.
        if (cursor.getCount()== 0){
            ContentValues cv = new ContentValues();
            cv.put("TARIH", tarih);
            cv.put("TARIHBIT", tarihbit);
            cv.put("BID", bid);
            cv.put("FIRMA", firma);
            cv.put("BROSURAD", brosurad);
            cv.put("FID", fid);
            cv.put("SAYFAS", sayfas);
            db2.insert("kaydedilenler", null, cv);
            db2.close();
        }
        else {
            eklendi=false;
            String where = "BID = ?";
            db3.delete("kaydedilenler", where, new String[] { String.valueOf(bid) });
            db3.close();
        }

        cursor.close();
        db.close();
        return eklendi;
    }
    /**
     * Same toggle as Kaydeteklekaldir, except that TARIHBIT is never written, so rows inserted
     * here leave it null.
     */
    public boolean Kaydeteklekaldir1(String tarih,Integer bid,String firma,String brosurad,String fid,String sayfas){
        boolean eklendi=false;
        String sorgu = "select ID from kaydedilenler where BID="+bid;
        SQLiteDatabase db=this.getReadableDatabase();
        SQLiteDatabase db2=getWritableDatabase();
        SQLiteDatabase db3=getWritableDatabase();
        Cursor cursor = db.rawQuery(sorgu, null);
        if (cursor.getCount()== 0){
            ContentValues cv = new ContentValues();
            cv.put("TARIH", tarih);
            cv.put("BID", bid);
            cv.put("FIRMA", firma);
            cv.put("BROSURAD", brosurad);
            cv.put("FID", fid);
            cv.put("SAYFAS", sayfas);
            db2.insert("kaydedilenler", null, cv);
            db2.close();
            eklendi=true;
        }
        else {
            eklendi=false;
            String where = "BID = ?";
            db3.delete("kaydedilenler", where, new String[] { String.valueOf(bid) });
            db3.close();
        }

        cursor.close();
        db.close();
        return eklendi;
    }
    /**
     * Inserts only; unlike the two toggle methods it never deletes. It returns true when a row was
     * added and false when a row with that BID already existed.
     */
    public boolean Kaydeteskiekle(String tarih,Integer bid,String firma,String brosurad,String fid,String sayfas){
        boolean eklendi=false;
        String sorgu = "select ID from kaydedilenler where BID="+bid;
        SQLiteDatabase db=this.getReadableDatabase();
        SQLiteDatabase db2=getWritableDatabase();
        Cursor cursor = db.rawQuery(sorgu, null);
        if (cursor.getCount()== 0){
            ContentValues cv = new ContentValues();
            cv.put("TARIH", tarih);
            cv.put("BID", bid);
            cv.put("FIRMA", firma);
            cv.put("BROSURAD", brosurad);
            cv.put("FID", fid);
            cv.put("SAYFAS", sayfas);
            db2.insert("kaydedilenler", null, cv);
            db2.close();
            eklendi=true;
        }
        cursor.close();
        db.close();
        return eklendi;
    }

    /**
     * Returns how many kaydedilenler rows have this BID, 0 when there are none. getCount always
     * overwrites the initial -1, so -1 is never returned.
     */
    public int rtnKaydet(String frm){
        Cursor cursor;
        int rowCount=-1;
        String sorgu = "select ID from kaydedilenler where BID=?";
        SQLiteDatabase db=this.getReadableDatabase();
        cursor = db.rawQuery(sorgu, new String[] { String.valueOf(frm) });
        rowCount = cursor.getCount();
        cursor.close();
        db.close();
        return rowCount;
    }

    /**
     * Counts every row in kaydedilenler, 0 for an empty table.
     */
    public int rtnKaydetum(){
        Cursor cursor;
        int rowCount=-1;
        String sorgu = "select ID from kaydedilenler";
        SQLiteDatabase db=this.getReadableDatabase();
        cursor = db.rawQuery(sorgu, null);
        rowCount = cursor.getCount();
        cursor.close();
        db.close();
        return rowCount;
    }

    /**
     * Must run before gorulduEkle or rtngoruldu.
     */
    public void gorulduTblEkle(){
        SQLiteDatabase db=getWritableDatabase();
        db.execSQL("CREATE TABLE IF NOT EXISTS brosurgoruldu(ID INTEGER PRIMARY KEY AUTOINCREMENT,"
                +"BID INTEGER NULL)");
    }

    /**
     * Adds a brosurgoruldu row for bid only when none exists, so repeated calls leave one row per
     * BID.
     */
    public void gorulduEkle(String bid){
        String sorgu = "select ID from brosurgoruldu where BID=?";
        SQLiteDatabase db=this.getReadableDatabase();
        SQLiteDatabase db2=getWritableDatabase();
        Cursor cursor = db.rawQuery(sorgu, new String[] { String.valueOf(bid) });
        if (cursor.getCount()== 0){
            ContentValues cv = new ContentValues();
            cv.put("BID", bid);
            db2.insert("brosurgoruldu", null, cv);
            db2.close();
        }
        cursor.close();
        db.close();
    }

    /**
     * Returns the number of brosurgoruldu rows for bid, which is at most 1 when rows are added
     * only through gorulduEkle.
     */
    public int rtngoruldu(int bid){
        Cursor cursor;
        int rowCount=-1;
        String sorgu = "select ID from brosurgoruldu where BID="+bid;
        SQLiteDatabase db=this.getReadableDatabase();
        cursor = db.rawQuery(sorgu, null);
        rowCount = cursor.getCount();
        cursor.close();
        db.close();
        return rowCount;
    }

    /**
     * Must run before the HatirBildirim methods below.
     */
    public void HatirBildTblEkle(){
        SQLiteDatabase db=getWritableDatabase();
        db.execSQL("CREATE TABLE IF NOT EXISTS HatirBildirim(ID INTEGER PRIMARY KEY AUTOINCREMENT,"
                +"BID INTEGER NULL)");
    }

    /**
     * Counts HatirBildirim rows for brs; 0 means none.
     */
    public int rtnHatirBild(String brs) {
        int rowCount = -1;
        String sorgu = "select ID from HatirBildirim where BID=?";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cur=db.rawQuery(sorgu,new String[] { String.valueOf(brs) });
        rowCount = cur.getCount();
        cur.close();
        db.close();
        return rowCount;
    }

    /**
     * Inserts only when no row with that BID exists, so HatirbildSil followed by HatirbildEkle
     * gives back exactly one row.
     */
    public void HatirbildEkle (String brsyr){
        String sorgu = "select ID from HatirBildirim where BID=?";
        SQLiteDatabase db=this.getReadableDatabase();
        SQLiteDatabase db2 = getWritableDatabase();
        Cursor cursor = db.rawQuery(sorgu, new String[] { String.valueOf(brsyr) });
        if (cursor.getCount()== 0){
            ContentValues cv = new ContentValues();
            cv.put("BID", brsyr);
            db2.insert("HatirBildirim", null, cv);
            db2.close();
        }
        cursor.close();
        db.close();
    }

    /**
     * Deletes every HatirBildirim row whose BID matches; nothing happens when none match.
     */
    public void HatirbildSil (String brsyr){
        SQLiteDatabase db2 = getWritableDatabase();
        String where = "BID = ?";
        db2.delete("HatirBildirim", where,new String[] { String.valueOf(brsyr) });
        db2.close();
    }

    /**
     * Must run before any hatirlatici method; its schema already includes TARIHBAS and TARIHBIT.
     */
    public void HatirTblEkle(){
        SQLiteDatabase db=getWritableDatabase();
        db.execSQL("CREATE TABLE IF NOT EXISTS hatirlatici(ID INTEGER PRIMARY KEY AUTOINCREMENT,"
                +"TARIH DATE NULL,SAAT DATE NULL,NOTU NVARCHAR(500) NULL,SAYFA BIT NULL,BID INTEGER NULL"+
                ",SID INTEGER NULL,FIRMA NVARCHAR(35) NULL,BROSURAD NVARCHAR(75) NULL,FID INTEGER NULL,"+
                "SAYFAS INTEGER NULL,TARIHBAS DATE NULL,TARIHBIT DATE NULL)");
    }

    /**
     * Returns the number of hatirlatici rows for frm, compared as a BID.
     */
    public int Hatirvarmi(String frm){
        Cursor cursor;
        int rowCount=-1;
        String sorgu = "select ID from hatirlatici where BID=?";
        SQLiteDatabase db=this.getReadableDatabase();
        cursor = db.rawQuery(sorgu, new String[] { String.valueOf(frm) });
        rowCount = cursor.getCount();
        cursor.close();
        db.close();
        return rowCount;
    }

    /**
     * Counts all hatirlatici rows.
     */
    public int rtnHatirtum(){
        Cursor cursor;
        int rowCount=-1;
        String sorgu = "select ID from hatirlatici";
        SQLiteDatabase db=this.getReadableDatabase();
        cursor = db.rawQuery(sorgu, null);
        rowCount = cursor.getCount();
        cursor.close();
        db.close();
        return rowCount;
    }

    /**
     * Toggle on hatirlatici keyed by BID only: when absent it inserts a row whose other columns
     * are null and returns true; when present it deletes every matching row and returns false.
     */
    public boolean Hatireklekaldir(String bids){
        boolean eklendi=true;
        String sorgu = "select ID from hatirlatici where BID=?";
        SQLiteDatabase db=this.getReadableDatabase();
        SQLiteDatabase db2=getWritableDatabase();
        SQLiteDatabase db3=getWritableDatabase();
        Cursor cursor = db.rawQuery(sorgu, new String[] { String.valueOf(bids) });
        if (cursor.getCount()== 0){
            ContentValues cv = new ContentValues();
            cv.put("BID", bids);
            db2.insert("hatirlatici", null, cv);
            db2.close();
        }
        else {
            eklendi=false;
            String where = "BID = ?";
            db3.delete("hatirlatici", where, new String[] { String.valueOf(bids) });
            db3.close();
        }
        cursor.close();
        db.close();
        return eklendi;
    }


    /**
     * Upserts by BID: inserts a new row when none matches, otherwise overwrites all twelve columns
     * in every row with that BID. The concatenated query turns a null bid into "BID=null", which
     * matches nothing, so a null bid always inserts.
     */
    public void HatirEkle(String tarih,String saat,String notu,Integer sayfa,Integer bid,Integer sid,String firma,
                          String brosurad,String fid,String sayfas,String tarihbas,String tarihbit){
        String sorgu = "select ID from hatirlatici where BID="+bid;
        SQLiteDatabase db=this.getReadableDatabase();
        SQLiteDatabase db2=getWritableDatabase();
        Cursor cursor = db.rawQuery(sorgu, null);
        if (cursor.getCount()== 0){
            ContentValues cv = new ContentValues();
            cv.put("TARIH", tarih);
            cv.put("SAAT", saat);
            cv.put("NOTU", notu);
            cv.put("SAYFA", sayfa);
            cv.put("BID", bid);
            cv.put("SID", sid);
            cv.put("FIRMA", firma);
            cv.put("BROSURAD", brosurad);
            cv.put("FID", fid);
            cv.put("SAYFAS", sayfas);
            cv.put("TARIHBAS", tarihbas);
            cv.put("TARIHBIT", tarihbit);
            db2.insert("hatirlatici", null, cv);
            db2.close();
        }
        else {
            ContentValues cv = new ContentValues();
            cv.put("TARIH", tarih);
            cv.put("SAAT", saat);
            cv.put("NOTU", notu);
            cv.put("SAYFA", sayfa);
            cv.put("BID", bid);
            cv.put("SID", sid);
            cv.put("FIRMA", firma);
            cv.put("BROSURAD", brosurad);
            cv.put("FID", fid);
            cv.put("SAYFAS", sayfas);
            cv.put("TARIHBAS", tarihbas);
            cv.put("TARIHBIT", tarihbit);
            String whereClause = "BID = ?";
            db2.update("hatirlatici", cv, whereClause,new String[] { String.valueOf(bid) });
            db2.close();
        }
        cursor.close();
        db.close();
    }
    /**
     * Same upsert as HatirEkle without TARIHBAS and TARIHBIT. An update leaves those two columns
     * as they were, and an insert leaves them null.
     */
    public void HatirEkle2(String tarih,String saat,String notu,Integer sayfa,Integer bid,Integer sid,String firma,
                          String brosurad,String fid,String sayfas){
        String sorgu = "select ID from hatirlatici where BID="+bid;
        SQLiteDatabase db=this.getReadableDatabase();
        SQLiteDatabase db2=getWritableDatabase();
        Cursor cursor = db.rawQuery(sorgu, null);
        if (cursor.getCount()== 0){
            ContentValues cv = new ContentValues();
            cv.put("TARIH", tarih);
            cv.put("SAAT", saat);
            cv.put("NOTU", notu);
            cv.put("SAYFA", sayfa);
            cv.put("BID", bid);
            cv.put("SID", sid);
            cv.put("FIRMA", firma);
            cv.put("BROSURAD", brosurad);
            cv.put("FID", fid);
            cv.put("SAYFAS", sayfas);
            db2.insert("hatirlatici", null, cv);
            db2.close();
        }
        else {
            ContentValues cv = new ContentValues();
            cv.put("TARIH", tarih);
            cv.put("SAAT", saat);
            cv.put("NOTU", notu);
            cv.put("SAYFA", sayfa);
            cv.put("BID", bid);
            cv.put("SID", sid);
            cv.put("FIRMA", firma);
            cv.put("BROSURAD", brosurad);
            cv.put("FID", fid);
            cv.put("SAYFAS", sayfas);
            String whereClause = "BID = ?";
            db2.update("hatirlatici", cv, whereClause,new String[] { String.valueOf(bid) });
            db2.close();
        }
        cursor.close();
        db.close();
    }
    /**
     * Returns a list with at most one map, built from the first matching row only; further rows
     * with the same BID are ignored. Each value is read with getString, so numbers come back as
     * text and SQL NULLs as null. When nothing matches, the list is empty.
     */
    public ArrayList rtnhatir(String bids){
        ArrayList retval=new ArrayList();
        Cursor cur;
        String sql = "select TARIH,SAAT,NOTU,SAYFA,BID,SID,FIRMA,BROSURAD,FID,SAYFAS from hatirlatici where BID=?";
        SQLiteDatabase mydatabase = this.getReadableDatabase();
        cur=mydatabase.rawQuery(sql,new String[] { String.valueOf(bids) });
        if(cur.moveToFirst()){
            HashMap rowRetVal=new HashMap();
            String strTARIH=cur.getString(0);
            rowRetVal.put("TARIH",strTARIH);
            String strSAAT=cur.getString(1);
            rowRetVal.put("SAAT",strSAAT);
            String strNOTU=cur.getString(2);
            rowRetVal.put("NOTU",strNOTU);
            String strSAYFA=cur.getString(3);
            rowRetVal.put("SAYFA",strSAYFA);
            String strBID=cur.getString(4);
            rowRetVal.put("BID",strBID);
            String strSID=cur.getString(5);
            rowRetVal.put("SID",strSID);
            String strFIRMA=cur.getString(6);
            rowRetVal.put("FIRMA",strFIRMA);
            String strBROSURAD=cur.getString(7);
            rowRetVal.put("BROSURAD",strBROSURAD);
            String strFID=cur.getString(8);
            rowRetVal.put("FID",strFID);
            String strSAYFAS=cur.getString(9);
            rowRetVal.put("SAYFAS",strSAYFAS);
            retval.add(rowRetVal);
        }
        cur.close();
        mydatabase.close();
        return retval;
    }

    /**
     * Creates the single-row counter table and seeds it with SAYC 0 when empty. On a new table
     * that seeded row gets ID 1, the row sayacg updates.
     */
    public void SayacTblEkle(){
        SQLiteDatabase db=getWritableDatabase();
        db.execSQL("CREATE TABLE IF NOT EXISTS sayac(ID INTEGER PRIMARY KEY AUTOINCREMENT,"
                +"SAYC INTEGER NULL)");
        SQLiteDatabase db2=this.getReadableDatabase();
        SQLiteDatabase db3=getWritableDatabase();
        Cursor cursor = db2.rawQuery("select ID from sayac",null);
        if (cursor.getCount()== 0){
            ContentValues cv = new ContentValues();
            cv.put("SAYC",0);
            db3.insert("sayac", null, cv);
        }
        cursor.close();
        db3.close();
        db2.close();
    }
    /**
     * Increments the counter and returns the new value: a stored 0 is written back as 1 and 1 is
     * returned. When the table has no row, nothing is written and 2 is returned. The value is read
     * from the first row returned but written to ID 1, so the two agree only while the seeded row
     * is the sole row.
     */
    public Integer sayacg() {
        String sQr = "select SAYC from sayac";
        Integer hsap = 2;
        SQLiteDatabase dbt = this.getReadableDatabase();
        SQLiteDatabase dbtm = getWritableDatabase();
        Cursor curt = dbt.rawQuery(sQr, null);
        if (curt.moveToFirst()) {
            ContentValues cv = new ContentValues();
            cv.put("SAYC", curt.getInt(0)+1);
            hsap= curt.getInt(0)+1;
            String where = "ID = ?";
            dbtm.update("sayac",cv, where, new String[]{"1"});
            dbtm.close();
        }
        curt.close();
        dbt.close();
        return hsap;
    }

    /**
     * Creates the one-row flag table and seeds KAPAK as 1 when empty, so Bkapak returns true until
     * Bkapakdegis changes it.
     */
    public void BkapakTblEkle(){
        SQLiteDatabase db=getWritableDatabase();
        db.execSQL("CREATE TABLE IF NOT EXISTS Bkapak(ID INTEGER PRIMARY KEY AUTOINCREMENT,"
                +"KAPAK BIT NULL)");
        SQLiteDatabase db2=this.getReadableDatabase();
        SQLiteDatabase db3=getWritableDatabase();
        Cursor cursor = db2.rawQuery("select ID from Bkapak",null);
        if (cursor.getCount()== 0){
            ContentValues cv = new ContentValues();
            cv.put("KAPAK",1);
            db3.insert("Bkapak", null, cv);
        }
        cursor.close();
        db3.close();
        db2.close();
    }
    /**
     * True only when the stored KAPAK is exactly 1; a 0, any other number, or an empty table gives
     * false.
     */
    public Boolean Bkapak() {
        String sQr = "select KAPAK from Bkapak";
        Boolean hsap = false;

        SQLiteDatabase dbt = this.getReadableDatabase();
        Cursor curt = dbt.rawQuery(sQr, null);
        if (curt.moveToFirst()) {
            hsap = (curt.getInt(0) == 1 ? true : false);
        }
        curt.close();
        dbt.close();
        return hsap;
    }
    /**
     * ContentValues binds a boolean as 1 or 0, which is what Bkapak compares against. Only the row
     * with ID 1 is changed, so nothing happens if that row is missing.
     */
    public void Bkapakdegis(boolean dpn) {
        SQLiteDatabase dbtm=getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("KAPAK", dpn);
        String where = "ID = ?";
        dbtm.update("Bkapak", cv, where, new String[]{"1"});
        dbtm.close();
    }

    /**
     * sayi is a column index into the select: 0 BILDIRIM, 1 SES, 2 USES, 3 TITRESIM, and any other
     * index falls outside the cursor's columns. The ID=1 filter yields at most one row, so the
     * loop runs once and the result is whether that column is above 0. It is false when the row is
     * missing.
     */
    public boolean BildirimKontrol(int sayi) {
        String sorgu="select BILDIRIM,SES,USES, TITRESIM from BildirimAyar where ID=1";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cur=db.rawQuery(sorgu,null);
        boolean retval=false;
        if(cur.moveToFirst()) {
            do{
                if(cur.getInt(sayi)>0) {
                    retval = true;
                }
                else {
                    retval = false;
                }
            }while(cur.moveToNext());
        }
        cur.close();
        db.close();
        return retval;
    }

    /**
     * dgr is used directly as the column name, so it must be one of BILDIRIM, SES, USES or
     * TITRESIM. The update happens only when row 1 exists; this method never creates it, which
     * leaves that to BildAyarTblEkle.
     */
    public void BildirimAyar(String dgr,boolean dpn){
        SQLiteDatabase db=this.getReadableDatabase();
        SQLiteDatabase db2=getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(dgr, dpn);
        Cursor cursor = db.rawQuery("select ID from BildirimAyar where ID=1",null);
        if (cursor.getCount()> 0){
            db.update("BildirimAyar",cv, "ID = ?", new String[]{"1"});
        }
        cursor.close();
        db.close();
        db2.close();
    }

    /**
     * Creates the settings table with every flag defaulting to 1, then inserts row 1 with all four
     * flags true if it is missing. Any exception from the seeding block is caught and dropped, so
     * a failed seed leaves the table empty without reporting it.
     */
    public void BildAyarTblEkle(){
        SQLiteDatabase db7 = getWritableDatabase();
        db7.execSQL("CREATE TABLE IF NOT EXISTS BildirimAyar(ID INTEGER PRIMARY KEY AUTOINCREMENT," +
                "BILDIRIM BIT DEFAULT 1,SES BIT DEFAULT 1,USES BIT DEFAULT 1,TITRESIM BIT DEFAULT 1)");
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            SQLiteDatabase db2 = getWritableDatabase();
            Cursor cursor = db.rawQuery("select ID from BildirimAyar where ID=1", null);
            if (cursor.getCount()== 0) {
                ContentValues cv = new ContentValues();
                cv.put("BILDIRIM", true);
                cv.put("SES", true);
                cv.put("USES", true);
                cv.put("TITRESIM", true);
                db2.insert("BildirimAyar", null, cv);
                db2.close();
            }
            cursor.close();
            db7.close();
            db.close();
        }catch(Exception ex){}
    }

    /**
     * Must run before SurumEkle.
     */
    public void SurumTblEkle(){
        SQLiteDatabase db=getWritableDatabase();
        db.execSQL("CREATE TABLE IF NOT EXISTS Surum(ID INTEGER PRIMARY KEY AUTOINCREMENT,"+"VERSIYON INTEGER NULL)");
    }

    /**
     * Records ver in Surum once; a version already present is not inserted again.
     */
    public void SurumEkle(int ver){
        String sorgu = "select ID from Surum where VERSIYON="+ver;
        SQLiteDatabase db=this.getReadableDatabase();
        SQLiteDatabase db2=getWritableDatabase();
        Cursor cursor = db.rawQuery(sorgu, null);
        if (cursor.getCount()== 0){
            ContentValues cv = new ContentValues();
            cv.put("VERSIYON", ver);
            db2.insert("Surum", null, cv);
            db2.close();
        }
        cursor.close();
        db.close();
    }

    /**
     * Reads the largest VERSIYON from FirmaEklemeKontrol, not from Surum, and returns 0 when that
     * table is empty. The order follows the column's declared type, which is NVARCHAR in onCreate.
     */
    public int SurumKontrol(){
        int verson;
        String sorgu = "select VERSIYON from FirmaEklemeKontrol order by VERSIYON desc limit 1";
        SQLiteDatabase db=this.getReadableDatabase();
        Cursor cursor = db.rawQuery(sorgu, null);
        if (cursor.moveToFirst()) {
            verson = cursor.getInt(0);
        }
        else{
            verson=0;
        }
        cursor.close();
        db.close();
        return verson;
    }
	/**
	 * Has no effect once onCreate has made FirmaEklemeKontrol, because of IF NOT EXISTS; the INT
	 * declaration here applies only if this runs first.
	 */
	public void FirmalarVersTblEkle(){
		SQLiteDatabase db=getWritableDatabase();
		db.execSQL("CREATE TABLE IF NOT EXISTS FirmaEklemeKontrol(ID INTEGER PRIMARY KEY AUTOINCREMENT," +
				"VERSIYON INT NULL)");
	}

	/**
	 * Counts the FirmaEklemeKontrol rows whose VERSIYON equals vers1; 0 means that version is not
	 * yet recorded.
	 */
	public int FirmaEkKontrol(String vers1){
		Cursor cursor;
		int rowCount=-1;
		String sorgu = "select ID from FirmaEklemeKontrol where VERSIYON=?";
		SQLiteDatabase db=this.getReadableDatabase();
		cursor = db.rawQuery(sorgu, new String[] { String.valueOf(vers1) });
		rowCount = cursor.getCount();
		cursor.close();
		db.close();
		return rowCount;
	}

	/**
	 * Inserts vers only when absent, so FirmaEkKontrol on the same value returns 1 afterwards.
	 */
	public void FirmaKontrolEkle(String vers){
		String sorgu = "select ID from FirmaEklemeKontrol where VERSIYON=?";
		SQLiteDatabase db=this.getReadableDatabase();
		SQLiteDatabase db2=getWritableDatabase();
		Cursor cursor = db.rawQuery(sorgu, new String[] { String.valueOf(vers) });
		if (cursor.getCount()== 0){
			ContentValues cv = new ContentValues();
			cv.put("VERSIYON", vers);
			db2.insert("FirmaEklemeKontrol", null, cv);
			db2.close();
		}
		cursor.close();
		db.close();
	}
	/**
	 * Counts Talimat rows with TID equal to bid.
	 */
	public int rtnTalimat(String bid){
		Cursor cursor;
		int rowCount=-1;
		String sorgu = "select ID from Talimat where TID=?";
		SQLiteDatabase db=this.getReadableDatabase();
		cursor = db.rawQuery(sorgu, new String[] { String.valueOf(bid) });
		rowCount = cursor.getCount();
		cursor.close();
		db.close();
		return rowCount;
	}
	/**
	 * Insert-if-absent on TID, so each TID appears at most once when added here.
	 */
	public void talimatEkle (String tids){
		String sorgu = "select ID from Talimat where TID=?";
		SQLiteDatabase db=this.getReadableDatabase();
		SQLiteDatabase db2 = getWritableDatabase();
		Cursor cursor = db.rawQuery(sorgu, new String[] { String.valueOf(tids) });
		if (cursor.getCount()== 0){
			ContentValues cv = new ContentValues();
			cv.put("TID", tids);
			db2.insert("Talimat", null, cv);
			db2.close();
		}
		cursor.close();
		db.close();
	}
	/**
	 * Deletes all Talimat rows with that TID; talimatEkle can add it again afterwards.
	 */
	public void talimatSil (String tids){
		SQLiteDatabase db2 = getWritableDatabase();
		String where = "TID = ?";
		db2.delete("Talimat", where,new String[] { String.valueOf(tids) });
		db2.close();
	}
    /**
     * Adds the (FID, BID) pair to FirmaBrosur only when that exact pair is absent. The same firm
     * may appear with many BIDs, but each pair appears once.
     */
    public void bildEkle(String frm,String brs){
        String sorgu = "select ID from FirmaBrosur where FID=? and BID=?";
        SQLiteDatabase db=this.getReadableDatabase();
        SQLiteDatabase db2=getWritableDatabase();
        Cursor cursor = db.rawQuery(sorgu, new String[] { String.valueOf(frm), String.valueOf(brs) });
        if (cursor.getCount()== 0){
            ContentValues cv = new ContentValues();
            cv.put("FID", frm);
            cv.put("BID", brs);
            db2.insert("FirmaBrosur", null, cv);
            db2.close();
        }
        cursor.close();
        db.close();
    }
    // Gives -1 when the firm has an entry in BildirimFirma.
    public int rtnfrbbak(String frm,String brs){
        // The first query decides the case. Example: if FID 5 has no BildirimFirma row and
        // FirmaBrosur holds one (5, 12) row, a call with ("5", "12") returns 1; with ("5", "13")
        // it returns 0.
        String sorgu = "select ID from BildirimFirma where FID=?";
        String sorgu2 = "select ID from FirmaBrosur where FID=? and BID=?";
        SQLiteDatabase db=this.getReadableDatabase();
        SQLiteDatabase db2=this.getReadableDatabase();
        Cursor cursor = db.rawQuery(sorgu, new String[] { String.valueOf(frm) });
        // Only this method writes the rowCount field, and each call starts it from -1.
        rowCount = -1;
        if (cursor.getCount()== 0){
            Cursor cursor2 = db2.rawQuery(sorgu2, new String[] { String.valueOf(frm), String.valueOf(brs) });
            rowCount = cursor2.getCount();
            cursor2.close();
        }
        cursor.close();
        db.close();
        db2.close();
        return rowCount;
    }
}
