/*
 * Runs as a scheduled job that walks every stored reminder and posts a notification for each one
 * whose minute has arrived and that has no notification record yet. It records each such reminder
 * so later runs skip it. onStartJob takes a partial wake lock through WakeHatir, keeps the job
 * parameters and Database in fields, and hands the scan to the Listele background task. Listele's
 * onPostExecute finishes the job and releases the lock. When no reminder is still ahead and every
 * reminder parsed, the scan asks MainActivity to run its reminder stop action.
 */
package ixtalix.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import ixtalix.R;
import ixtalix.ahmetyuzlu.MainActivity;
import ixtalix.lazyload.Database;
import ixtalix.lazyload.WakeHatir;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class HatirService extends JobService {

    private Database HtDB;
    public CharSequence appname;
    private String apname;
    Context srvctx;
    private JobParameters Job;
    /**
     * Sound URI chosen in sendNotification: either the app's raw resource or the default
     * notification sound.
     */
    private Uri uri;

    /**
     * Returns true so the job stays open until Listele calls jobFinished.
     */
    @Override
    public boolean onStartJob(JobParameters params) {
        srvctx=getApplicationContext();
        Job = params;
        WakeHatir.acquire(srvctx);
        this.setBootReceiverEnabled(PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
        HtDB = new Database(srvctx);
        new Listele().execute("0");
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning true asks the dispatcher to retry the job if it is stopped before jobFinished.
        return true;
    }

    /**
     * Background scan of every reminder, newest BID first, that posts the due notifications and
     * decides whether the reminder checks can stop.
     */
    public class Listele extends AsyncTask<String,String,Long> {
        Long result=null;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(Long aLong) {
            // doInBackground catches all its exceptions, so this runs after each scan and always
            // finishes the job and releases the wake lock.
            jobFinished(Job,false);
            WakeHatir.WakeHatirrelease();
        }

        @Override
        protected Long doInBackground(String... strings) {
            try
            {
                // yeni counts reminders whose time is still ahead or whose date text fails to
                // parse; due reminders are not counted, whether or not they were already notified.
                int yeni=0;
                SQLiteDatabase db = HtDB.getReadableDatabase();
                Cursor c=db.rawQuery("SELECT TARIH,SAAT,NOTU,SAYFA,BID,SID,FIRMA,BROSURAD FROM hatirlatici ORDER BY BID DESC ",null);
                String strDate,strTime;
                if(c.moveToFirst()){
                    do {
                        strDate = c.getString(0);
                        strTime = c.getString(1);

                        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy HH:mm");
                        DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm");

                        try {
                            // Because the current time is cut to the minute, a reminder at 08:15
                            // is due from 08:15:00 on, when the difference drops to 0.
                            Date date1 = format.parse(strDate + " " + strTime);
                            Calendar cal = Calendar.getInstance();
                            String tarih = dateFormat.format(cal.getTime());
                            Date date2 = format.parse(tarih);
                            long sonuc = trhgecmismi(date2,date1);
                            if (sonuc>0) {//saatinin geçmemiş;
                                yeni++;
                            } else { // saati geçmiş bildirim gitmiş mi giitmemiş mi kontrol edeceğiz
                                // Recording the BID before sending means the reminder is not
                                // notified again on a later run, even if building the notification
                                // throws. The columns passed are BID, FIRMA, NOTU, TARIH,
                                // BROSURAD, SAYFA and SID, in that order.
                                if (HtDB.rtnHatirBild(c.getString(4))==0) {
                                    HtDB.HatirbildEkle(c.getString(4));
                                    sendNotification(c.getString(4),c.getString(6),c.getString(2),c.getString(0),c.getString(7),c.getString(3),c.getString(5));
                                }
                            }
                        } catch (ParseException e) {
                            yeni++;
                        }
                    } while(c.moveToNext());
                }
                c.close();
                HtDB.close();
                // Stops only when nothing is pending; this goes through MainActivity.mcontext, and
                // any exception there is caught by the catch below.
                if (yeni==0) {MainActivity.mcontext.runOnUiThread(MainActivity.hatirdurdur);}
            }
            catch (Exception ex)
            {
            }
            return null;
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
     * Posts one reminder notification that opens MainActivity with the reminder's BID, firm, date,
     * brochure name, page and SID as extras. Flags 1, 2 and 3 from the local settings select
     * sound, the custom sound and vibration.
     */
    public void sendNotification(String hatid,String hatfir,String hatnnt,String hattar,String hatban,String hatsyf,String hatsid) {
        apname = "Aktüel Broşürler Hatırlatma";
        String long_message;
        // A non-empty note is cut to 100 characters plus two dots, so a 150-character note shows
        // as 102 characters.
        if (hatnnt.length()>0) {
            String hatnntkisa;
            hatnntkisa=hatnnt;
            if (hatnnt.length()>100) {hatnntkisa=hatnntkisa.substring(0,100) + "..";}
            // The Java string holds a backslash followed by n, not a newline; every display call
            // below turns that pair into a real line break with replaceAll.
            long_message = hatfir + " - " + hatban + "\\nNot: " + hatnntkisa;
        } else {
            long_message = hatfir + " - " + hatban;
        }

        boolean getnotificationsound=HtDB.BildirimKontrol(1);
        boolean getnotificationcustomsound =HtDB.BildirimKontrol(2);
        boolean getvibertion=HtDB.BildirimKontrol(3);
        appname = srvctx.getString(R.string.app_name);

        Intent resultIntent;
        resultIntent = new Intent(srvctx, MainActivity.class);
        resultIntent.putExtra("bid",hatid);
        resultIntent.putExtra("fad",hatfir);
        resultIntent.putExtra("tar",hattar);
        resultIntent.putExtra("bad", hatban);
        resultIntent.putExtra("sf",hatsyf);
        resultIntent.putExtra("sfs",hatsid);

        // The BID serves as both the notification id and the PendingIntent request code, so each
        // reminder gets its own notification and tap intent, and a repeat for the same BID
        // replaces both.
        int notificationId = Integer.parseInt(hatid);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(srvctx);

        // Adds the back stack for the Intent (but not the Intent itself)
        stackBuilder.addParentStack(MainActivity.class);

        // Adds the Intent that starts the Activity to the top of the stack
        stackBuilder.addNextIntent(resultIntent);
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(notificationId, PendingIntent.FLAG_UPDATE_CURRENT);
        Bitmap icon = BitmapFactory.decodeResource(srvctx.getResources(), R.drawable.ic_launcher_96);

        // This channel id is shared with BrosurService; the system applies the sound, lights and
        // vibration of a channel only when it is first created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH; //Set the importance level
            NotificationManager nManager = (NotificationManager)srvctx.getSystemService(NOTIFICATION_SERVICE);
            NotificationChannel mChannel = new NotificationChannel("my_channel_01", appname, importance);
            mChannel.setDescription(long_message.replaceAll("\\\\n", "\n"));
            mChannel.setLightColor(Color.parseColor("#B13039"));
            mChannel.canShowBadge();
            mChannel.setShowBadge(true);
            mChannel.enableLights(true);
            mChannel.enableVibration(getvibertion);
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

            if (getnotificationsound) {
                try {
                    // Flag 2 selects the app's raw sound; otherwise the system default
                    // notification sound is used.
                    if (getnotificationcustomsound) {
                        uri = Uri.parse("android.resource://" + srvctx.getPackageName() + "/" + R.raw.sarsilmaz);
                    } else {
                        uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    }
                    mChannel.setSound(uri,null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            nManager.createNotificationChannel(mChannel);
            Notification notification = new Notification.Builder(srvctx,"my_channel_01")
                    .setContentTitle(apname)
                    .setContentText(long_message.replaceAll("\\\\n", "\n"))
                    .setStyle(new Notification.BigTextStyle()
                            .bigText(long_message.replaceAll("\\\\n", "\n")))
                    .setNumber(5)
                    .setSmallIcon(R.drawable.notification)
                    .setAutoCancel(true).setLargeIcon(icon)
                    .setContentIntent(resultPendingIntent).build();
            nManager.notify(notificationId,notification);
        } else {
            // On versions before O the channel id is not used, so sound, vibration and lights are
            // set on the notification itself.
            NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(srvctx,"my_channel_01");
            mNotifyBuilder.setWhen(System.currentTimeMillis()).setSmallIcon(R.drawable.notification)
                    .setTicker(appname)
                    .setContentTitle(apname)
                    .setContentText(long_message.replaceAll("\\\\n", "\n"))
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(long_message.replaceAll("\\\\n", "\n")))
                    .setAutoCancel(true).setLargeIcon(icon)
                    .setLights(Color.parseColor("#B13039"), 2000, 5000);

            if (getnotificationsound) {
                try {
                    if (getnotificationcustomsound) {
                        uri = Uri.parse("android.resource://" + srvctx.getPackageName() + "/" + R.raw.sarsilmaz);
                    } else {
                        uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    }
                    mNotifyBuilder.setSound(uri);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (getvibertion) {
                // The pattern starts with a 1000 ms delay, then vibrates for 1000 ms and pauses
                // for 1000 ms.
                mNotifyBuilder.setVibrate(new long[]{1000, 1000, 1000});
            }
            mNotifyBuilder.setContentIntent(resultPendingIntent);
            NotificationManager mNotificationManager =  (NotificationManager) srvctx.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.notify(notificationId, mNotifyBuilder.build());
        }
    }

    /**
     * Keeps this service component enabled; DONT_KILL_APP keeps the app process running while the
     * state changes.
     */
    private void setBootReceiverEnabled(int state) {
        ComponentName receiver = new ComponentName(srvctx, HatirService.class);
        srvctx.getPackageManager().setComponentEnabledSetting(receiver, state, PackageManager.DONT_KILL_APP);
    }
}
