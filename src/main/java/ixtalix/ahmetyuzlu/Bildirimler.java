/*
 * Screen for the notification settings and the brochure cover display setting. onCreate binds the
 * views and starts a thread that only posts getOrders back to the UI thread. getOrders reads the
 * saved flags from the BildirimAyar row with ID 1, sets the switches, and then attaches the change
 * listeners. From then on, every toggle is written through DB.BildirimAyar or DB.Bkapakdegis. The
 * main switch and the option switches turn each other on and off, and the sadece flag stops that
 * cascade from looping back. The back arrow and the system back key both leave through cikis.
 */
package ixtalix.ahmetyuzlu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.SwitchCompat;
import android.text.Html;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import ixtalix.lazyload.Database;

public class Bildirimler extends Activity {
    private Context context;
    public Database DB;
    private SwitchCompat swtum, swses, swuyses, swtit, swbkap;
    private TextView tumbildir, bildses, bilduyses, biltit, bkapak;
    /**
     * The background thread does no work itself; it posts getOrders(0) to the UI thread, so the
     * database read and the view updates both run there.
     */
    private Runnable viewOrders;
    // Set when a single option switch turns the main switch on, so the main switch does not toggle the other options
    private boolean sadece = false;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bildirimler);
        context = this;
        DB = new Database(context.getApplicationContext());
        swtum  = findViewById(R.id.swtum);
        swses = findViewById(R.id.swses);
        swuyses = findViewById(R.id.swuyses);
        swtit = findViewById(R.id.swtit);
        swbkap = findViewById(R.id.swbkap);
        tumbildir = findViewById(R.id.tumbildir);
        bildses = findViewById(R.id.bildses);
        bilduyses = findViewById(R.id.bilduyses);
        biltit = findViewById(R.id.biltit);
        bkapak = findViewById(R.id.bkapak);

        viewOrders = new Runnable(){
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        getOrders(0);
                    }
                });
            }
        };
        // The thread BildirimBackground hands the settings read to the UI thread, which owns the
        // switches and labels.
        Thread thread =  new Thread(null, viewOrders, "BildirimBackground");
        thread.start();

        final AppCompatImageView geri = findViewById(R.id.geri);
        geri.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                cikis();
            }
        });
        final AppCompatImageView uyari = findViewById(R.id.uyari);
        uyari.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // gvers equal to 0 selects the Google Play services message. Otherwise the
                // power-saving and internet message is shown, and replaceAll turns each literal
                // backslash-n pair in it into a real line break.
                if(MainActivity.gvers==0) uyar("Cihazınız yeni broşür eklendiğinde bildirim alma özelliğini desteklememektedir. Bildirim almak için Google Play servis uygulaması yüklemeniz, yüklü ise etkinleştirmeniz gerekmektedir.");
                else uyar("\\n- Cihazınız güç tasarrufu modunda ise yeni broşür eklendiğinde bildirim alamayabilirsiniz.\\n- Yeni broşür eklendiğinde bildirim almak için internet bağlantısı gerekir.".replaceAll("\\\\n", "\n"));
            }
        });
    }
    /**
     * Loads the saved flags into the switches first and attaches the listeners afterwards. This
     * order keeps the initial setChecked calls from writing the same values back to the database.
     */
    private void getOrders(int skip){
        try {
            SQLiteDatabase db = DB .getReadableDatabase();
            Cursor cr = db.rawQuery("select BILDIRIM,SES,USES,TITRESIM from BildirimAyar where ID=1", null);
            // If the query returns more than one row, the last row wins. If it returns none, every
            // switch stays off and each label keeps its layout text.
            if (cr.moveToFirst()){
                do {
                    // Only the off case rewrites the label; the on case relies on the switch state
                    // alone and keeps the layout's label text.
                    if(cr.getInt(0)>0) swtum.setChecked(true);
                    else tumbildir.setText("Bildirimler kapalı");
                    if(cr.getInt(1)>0) swses.setChecked(true);
                    else bildses.setText("Bildirim sesi kapalı");
                    if(cr.getInt(2)>0) swuyses.setChecked(true);
                    else bilduyses.setText("Telefon bildirim tonu kullan");
                    if(cr.getInt(3)>0) swtit.setChecked(true);
                    else biltit.setText("Bildirim titreşimi kapalı");
                } while (cr.moveToNext());
            }
            cr.close();
            db.close();

            swtum.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    // The main switch turned on persists BILDIRIM. Unless sadece is set, it also
                    // turns on sound, app tone and vibration, each persisted and shown.
                    if(isChecked) {
                        DB.BildirimAyar("BILDIRIM", true);
                        tumbildir.setText("Bildirimler açık");
                        // Example: the user turns on sound while the main switch is off. The sound
                        // listener sets sadece and checks the main switch, which runs this
                        // listener at once. Here sadece is seen, so the other options stay as they
                        // are and sadece is cleared.
                        if(!sadece) {
                            DB.BildirimAyar("SES", true);
                            bildses.setText("Bildirim sesi açık");
                            swses.setChecked(true);
                            DB.BildirimAyar("USES", true);
                            bilduyses.setText("Uygulama bildirim tonu kullan");
                            swuyses.setChecked(true);
                            DB.BildirimAyar("TITRESIM", true);
                            biltit.setText("Bildirim titreşimi açık");
                            swtit.setChecked(true);
                        }
                        else sadece = false;
                    }
                    else{
                        // The main switch turned off clears every option. Each option switch then
                        // runs its own off branch, which writes its flag again and resets sadece.
                        DB.BildirimAyar("BILDIRIM", false);
                        tumbildir.setText("Bildirimler kapalı");
                        if(!sadece) {
                            DB.BildirimAyar("SES", false);
                            bildses.setText("Bildirim sesi kapalı");
                            swses.setChecked(false);
                            DB.BildirimAyar("USES", false);
                            bilduyses.setText("Telefon bildirim tonu kullan");
                            swuyses.setChecked(false);
                            DB.BildirimAyar("TITRESIM", false);
                            biltit.setText("Bildirim titreşimi kapalı");
                            swtit.setChecked(false);
                        }
                        else sadece = false;
                    }

                }

            });
            swses.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    if(isChecked){
                        DB.BildirimAyar("SES", true);
                        bildses.setText("Bildirim sesi açık");
                        // An option turned on forces the main switch on. sadece is set just before
                        // that, so the main switch does not turn the other options on as well.
                        if(!swtum.isChecked()) { sadece=true; swtum.setChecked(true); }
                        else sadece = false;
                    }
                    else{
                        DB.BildirimAyar("SES", false);
                        bildses.setText("Bildirim sesi kapalı");
                        // Clearing sadece here also resets any value left over from the main
                        // switch's off cascade.
                        sadece = false;
                    }
                }
            });
            swuyses.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    if(isChecked) {
                        DB.BildirimAyar("USES", true);
                        bilduyses.setText("Uygulama bildirim tonu kullan");
                        if(!swtum.isChecked()) { sadece=true; swtum.setChecked(true); }
                        else sadece = false;
                        // Choosing the app's own tone needs sound on, so the sound switch is
                        // turned on as well. Its listener then sees the main switch already
                        // checked and only clears sadece.
                        if(!swses.isChecked()) swses.setChecked(true);
                    }
                    else{
                        DB.BildirimAyar("USES", false);
                        bilduyses.setText("Telefon bildirim tonu kullan");
                        sadece = false;
                    }
                }
            });
            swtit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    if(isChecked) {
                        DB.BildirimAyar("TITRESIM", true);
                        biltit.setText("Bildirim titreşimi açık");
                        if(!swtum.isChecked()) { sadece=true; swtum.setChecked(true); }
                        else sadece = false;
                    }
                    else{
                        DB.BildirimAyar("TITRESIM", false);
                        biltit.setText("Bildirim titreşimi kapalı");
                        sadece = false;
                    }
                }
            });
            // Mirrors the cover choice into the static MainActivity.broskapak for other screens
            // and saves it with Bkapakdegis.
            swbkap.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    if(isChecked){
                        // Setting the switch to the state it already has does not fire this
                        // listener again, so there is no recursion.
                        swbkap.setChecked(true);
                        bkapak.setText(Html.fromHtml("<b>Broşür kapaklarını göster</b>"));
                        MainActivity.broskapak=true;
                        DB.Bkapakdegis(true);
                    }
                    else{
                        swbkap.setChecked(false);
                        bkapak.setText(Html.fromHtml("<b>Bim logosunu göster</b><br><i><small>Veri tasarrufu sağlar</small></i>".replaceAll("\\\\n", "\n")));
                        MainActivity.broskapak=false;
                        DB.Bkapakdegis(false);
                    }
                }
            });
            // Runs after the cover listener is attached. When the saved value is true, checking
            // the switch fires that listener, which saves the same true value again. When it is
            // false, the switch is already unchecked, so nothing fires.
            if(DB.Bkapak()){
                swbkap.setChecked(true);
                bkapak.setText(Html.fromHtml("<b>Broşür kapaklarını göster</b>"));
                MainActivity.broskapak=true;
            }
            else{
                swbkap.setChecked(false);
                bkapak.setText(Html.fromHtml("<b>Bim logosunu göster</b><br><i><small>Veri tasarrufu sağlar</small></i>".replaceAll("\\\\n", "\n")));
                MainActivity.broskapak=false;
            }
        } catch (Exception e) { }
    }

    @Override
    public void onBackPressed() {
        cikis();
    }
    /**
     * overridePendingTransition comes right after finish so that the closing uses the
     * left_to_right and right_to_left animations instead of the default.
     */
    public void cikis(){
        finish();
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
    }
    /**
     * Shows mesaj in a cancelable dialog with one button that only closes it. An exception while
     * building or showing the dialog is silently dropped.
     */
    public void uyar(String mesaj)
    {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(mesaj)
                    .setCancelable(true)
                    .setNegativeButton("Tamam", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }
        catch (Exception e) { }
    }
}
