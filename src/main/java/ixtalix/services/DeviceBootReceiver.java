/*
 * Handles a broadcast by re-enabling itself and both job services. On boot completion it asks
 * MainActivity, when an instance exists, to start the brochure job, then scans the stored
 * reminders on a background task. Hatirbak counts the reminders that still need attention and then
 * runs either the reminder stop action or the start action on MainActivity's UI thread, so that
 * step also depends on an instance existing. The context is kept in a static field that
 * setBootReceiverEnabled reads, so it must be set before that call.
 */
package ixtalix.services;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import ixtalix.ahmetyuzlu.MainActivity;
import ixtalix.lazyload.Database;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DeviceBootReceiver extends BroadcastReceiver {
    private DeviceBootReceiver btcntx ;
    public Database DB;
    private static Context bootcontext;
    @Override
    public void onReceive(Context context, Intent intent)
    {
        bootcontext = context;
        DB=new Database(bootcontext);
        btcntx=this;
        // Every broadcast, not only boot completion, re-enables the three components.
        this.setBootReceiverEnabled(PackageManager.COMPONENT_ENABLED_STATE_ENABLED);

        if(intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED))
        {
            if (MainActivity.getInstace() != null) {
                MainActivity.getInstace().runOnUiThread(MainActivity.brosurkontroljobbaslat);
            }
            new Hatirbak().execute("0");
        }
    }

    /**
     * A reminder counts as pending when its time lies in the future, when its time has passed but
     * no notification record exists for its BID, or when its date and time text cannot be parsed.
     */
    public class Hatirbak extends AsyncTask<String,String,Long> {
        Long result=null;
        int yeni=0;
        @Override
        protected void onPreExecute() {
        }
        @Override
        protected Long doInBackground(String... strings) {
            try
            {
                SQLiteDatabase db=DB.getReadableDatabase();
                Cursor c=db.rawQuery("SELECT TARIH,SAAT,BID FROM hatirlatici ORDER BY BID DESC ",null);
                String strDate,strTime;

                if(c.moveToFirst()){
                    do {
                        strDate=c.getString(0);
                        strTime=c.getString(1);

                        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy HH:mm");
                        DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm");

                        try {
                            // The current time is formatted and parsed back through the same
                            // minute pattern, which drops the seconds. For a reminder at 14:30, a
                            // check at 14:29:45 gives +60000 ms and the reminder stays pending; a
                            // check at 14:30:10 gives 0 and goes on to the notification-record
                            // check.
                            Date date1=format.parse(strDate + " " +strTime);
                            Calendar cal = Calendar.getInstance();
                            String tarih = dateFormat.format(cal.getTime());
                            Date date2 = format.parse(tarih);
                            long sonuc = trhgecmismi (date2,date1) ;
                            if (sonuc>0) {//saatinin geçmemiş;
                                yeni+=1;
                            } else { // saati geçmiş bildirim gitmiş mi giitmemiş mi kontrol edeceğiz
                                if (DB.rtnHatirBild(c.getString(2))==0) {
                                    yeni+=1;
                                }
                            }
                        } catch (ParseException e) {
                            yeni+=1;
                        }
                    } while(c.moveToNext());
                }
                c.close();
                DB.close();
                // With no pending reminders the stop action runs, otherwise the start action runs;
                // both are skipped when MainActivity has no instance or when an exception was
                // thrown above.
                if (yeni==0) {
                    if (MainActivity.getInstace() != null) {
                        MainActivity.getInstace().runOnUiThread(MainActivity.hatirdurdur);
                    }
                } else {
                    if (MainActivity.getInstace() != null) {
                        MainActivity.getInstace().runOnUiThread(MainActivity.hatirbaslat);
                    }
                }
            }
            catch (Exception ex)
            {
            }
            return result;
        }

        @Override
        protected void onPostExecute(Long aLong) {

        }
    }

    /**
     * Returns trh minus current in milliseconds, which is positive while trh is still ahead.
     */
    public long trhgecmismi (Date current, Date trh) {
        long trhkontrol = current.getTime();
        long milliSec = trh.getTime() - trhkontrol;
        return milliSec;
    }

    /**
     * Enables this receiver, BrosurService and HatirService through the static context stored in
     * onReceive; DONT_KILL_APP keeps the process running while the states change.
     */
    private void setBootReceiverEnabled(int state) {

        ComponentName receiver = new ComponentName(bootcontext, DeviceBootReceiver.class);
        bootcontext.getPackageManager().setComponentEnabledSetting(receiver, state, PackageManager.DONT_KILL_APP);

        ComponentName receiver2 = new ComponentName(bootcontext, BrosurService.class);
        bootcontext.getPackageManager().setComponentEnabledSetting(receiver2, state, PackageManager.DONT_KILL_APP);

        ComponentName receiver3 = new ComponentName(bootcontext, HatirService.class);
        bootcontext.getPackageManager().setComponentEnabledSetting(receiver3, state, PackageManager.DONT_KILL_APP);
    }
}
