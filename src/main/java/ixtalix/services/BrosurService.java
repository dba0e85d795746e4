/*
 * Runs as a scheduled job that checks a remote SQL Server table for active brochure rows, records
 * any row not yet stored in the local Database, and shows one notification for them. The check
 * runs only while notifications are enabled and the local time is from 11:00:00 up to but not
 * including 20:00:00. onStartJob takes a partial wake lock through WakeBrosur and returns true.
 * Each branch then calls jobFinished and releases that lock, either at once or after the
 * background Listele task ends in onPostExecute. The job parameters, application context and
 * Database pass between these steps through instance fields set in onStartJob.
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
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.StrictMode;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import ixtalix.R;
import ixtalix.ahmetyuzlu.MainActivity;
import ixtalix.lazyload.Database;
import ixtalix.lazyload.WakeBrosur;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Random;

public class BrosurService extends JobService {

    static Connection con;
    private String un,pass,db,ip;

    /**
     * Firm id and name from the last row that was new in the current Listele pass;
     * sendNotification reads them only when at least one such row was found.
     */
    private String fid2;
    private String fad2;
    public CharSequence appname;
    private Database BrDB;
    private String apname;
    Context srvctx;
    /**
     * Two-digit hour, minute and second strings built in onStartJob to form the HH:mm:ss text that
     * is checked against the time window.
     */
    private String saat;
    private String dak;
    private String san;

    /**
     * Kept so Listele's onPostExecute can call jobFinished for the same job that started it.
     */
    private JobParameters Job;

    /**
     * Returns true so the job stays active while the work continues on the Listele task; the job
     * ends only through the jobFinished calls below.
     */
    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        Job=jobParameters;
        srvctx=getApplicationContext();
        WakeBrosur.acquire(srvctx);
        BrDB=new Database(srvctx);
        // Keeps this service component enabled in the package manager so the system can still
        // start it.
        setBootReceiverEnabled(PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
        // Flag 0 in the local settings gates the whole check; when it is off the job ends at once
        // without touching the network.
        if (BrDB.BildirimKontrol(0)){
            try {
                Calendar cal = Calendar.getInstance();
                // Zero-padding is needed because isTimeBetweenTwoTime accepts only two-digit
                // fields: at 9:05:07 the parts become 09, 05 and 07, giving 09:05:07, whereas
                // 9:5:7 would fail the pattern and count as outside the window.
                if (cal.get(Calendar.HOUR_OF_DAY)<10){saat="0" + cal.get(Calendar.HOUR_OF_DAY);} else {saat=String.valueOf(cal.get(Calendar.HOUR_OF_DAY));}
                if (cal.get(Calendar.MINUTE)<10){dak="0" + cal.get(Calendar.MINUTE);} else {dak=String.valueOf(cal.get(Calendar.MINUTE));}
                if (cal.get(Calendar.SECOND)<10){san="0" + cal.get(Calendar.SECOND);} else {san=String.valueOf(cal.get(Calendar.SECOND));}

                // The window start is inclusive and the end exclusive, so 11:00:00 and 19:59:59
                // pass, while 20:00:00 and 10:59:59 do not.
                boolean iscont=isTimeBetweenTwoTime("11:00:00","20:00:00",saat + ":" + dak + ":" + san);
                if (iscont) {
                    // The network query runs on the AsyncTask background thread; this branch
                    // leaves jobFinished and the wake lock release to Listele.onPostExecute.
                    new Listele().execute("0");

                } else {
                    jobFinished(Job,false);
                    WakeBrosur.WakeBrosurrelease();
                }

            } catch (ParseException e) {
                // A ParseException here can only come from isTimeBetweenTwoTime; the job is ended
                // and the lock released as in the other branches.
                jobFinished(Job,false);
                WakeBrosur.WakeBrosurrelease();
            }
        }else {
            jobFinished(Job,false);
            WakeBrosur.WakeBrosurrelease();
        }
        return true;
    }

    /**
     * Background task that fetches the active rows for FID 1 from the remote table and keeps only
     * those whose FID and BID pair is not yet stored locally.
     */
    public class Listele extends AsyncTask<String,String,Long> {
        Long result=null;
        Boolean isSuccess=false;

        @Override
        protected void onPreExecute() {

        }
        @Override
        protected Long doInBackground(String... strings) {
            // This local connection shadows the static con field and is closed in the finally
            // block whatever happens.
            Connection con = null;
            try
            {
                con=connectionclass();
                // connectionclass returns null on any connection failure, and then nothing is
                // queried and no notification is shown.
                if (con != null) {
                    String query = "SELECT * FROM BROSUR_BILDIRIM WHERE FID=1 and DURUM=1";

                    Statement stmt=con.createStatement();
                    ResultSet rs = stmt.executeQuery(query);
                    String id="";
                    int cnt=0;

                    // Every row is checked, but only the FID and firm name of the last new row
                    // survive in fid2 and fad2. With three rows of which the second and third are
                    // new, cnt becomes 2 and the notification names the third row's firm.
                    while (rs.next())
                    {
                        id=rs.getString("FID");
                        String fad=rs.getString("FIRMA");
                        String bid=rs.getString("BID");
                        // rtncount returns -1 when the local lookup throws, so such a row counts
                        // as already seen and is neither stored nor counted.
                        if (rtncount(id,bid)==0) {
                            fid2 = rs.getString("FID");
                            fad2 = rs.getString("FIRMA");
                            // The pair is stored before any notification is sent, so later runs
                            // skip it whatever happens in sendNotification.
                            BrDB.bildEkle(id, bid);
                            cnt++;
                        }
                    }
                    rs.close();
                    // A single notification covers all the new rows of this pass, not one per row.
                    if (cnt>0) {
                        sendNotification(fid2,fad2);
                    }
                    isSuccess=true;
                }
            }
            catch (Exception ex)
            {
            }
            finally
            {
                // Close errors are ignored so they cannot escape the task; all exceptions from the
                // query were already caught above.
                try { if (con != null) con.close(); } catch (Exception ex) { }
            }
            // The result is always null and unused; onPostExecute ends the job whether the query
            // succeeded or not.
            return null;
        }

        @Override
        protected void onPostExecute(Long aLong) {
            // Runs on the main thread after doInBackground returns, so the job is finished and the
            // wake lock released at the end of each task.
            jobFinished(Job,false);
            WakeBrosur.WakeBrosurrelease();
        }
    }

    /**
     * Builds a jTDS SQL Server URL from a host, taken from the system property sunucu with a fixed
     * fallback, and from fixed instance and login values. It returns the opened connection, or
     * null if any step throws.
     */
    public Connection connectionclass()
    {
        ip=System.getProperty("sunucu", "203.0.113.10");
        db="DB_NAME";
        un="DB_USER";
        pass="DB_PASSWORD";
        // Permitting all StrictMode actions on the current thread lets network access run even
        // when this is called from the main thread; from Listele it already runs on a background
        // thread.
        StrictMode.ThreadPolicy policy=new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        Connection connection = null;
        String connectionURL=null;
        try{
            // Loading the driver class registers it with DriverManager so that the jdbc:jtds URL
            // can be resolved.
            Class.forName("net.sourceforge.jtds.jdbc.Driver");
            connectionURL="jdbc:jtds:sqlserver://" + ip + "; instance=" + db + ";user=" + un +";" + "password=" + pass + ";";
            connection= DriverManager.getConnection(connectionURL);
        }
        catch (Exception ex){
        }
        return connection;
    }

    /**
     * Returns how many local records match the FID and BID pair, or -1 if the lookup throws;
     * callers treat only 0 as a new row.
     */
    public Integer rtncount(String fid,String bid) throws SQLException {
        int count=-1;
        try {
            count=BrDB.rtnfrbbak(fid,bid);
        }catch (Exception e){}
        return count;

    }
    /**
     * Tests start <= current < end for HH:mm:ss strings, returning false without parsing if any of
     * the three fails the 00:00:00 to 23:59:59 pattern. All three parse onto the same base day, so
     * only the time of day is compared. When the end sorts before the start, the end and the
     * current time are both moved one day later before the comparison.
     */
    public static boolean isTimeBetweenTwoTime(String initialTime, String finalTime,
                                               String currentTime) throws ParseException {
        String reg = "^([0-1][0-9]|2[0-3]):([0-5][0-9]):([0-5][0-9])$";
        if (initialTime.matches(reg) && finalTime.matches(reg) && currentTime.matches(reg)) {
            boolean valid = false;
            //Start Time
            java.util.Date inTime = new SimpleDateFormat("HH:mm:ss").parse(initialTime);
            Calendar calendar1 = Calendar.getInstance();
            calendar1.setTime(inTime);

            //Current Time
            java.util.Date checkTime = new SimpleDateFormat("HH:mm:ss").parse(currentTime);
            Calendar calendar3 = Calendar.getInstance();
            calendar3.setTime(checkTime);

            //End Time
            java.util.Date finTime = new SimpleDateFormat("HH:mm:ss").parse(finalTime);
            Calendar calendar2 = Calendar.getInstance();
            calendar2.setTime(finTime);

            // A plain string comparison orders these values like times because every field has two
            // digits, so 08:00:00 sorts before 20:00:00.
            if (finalTime.compareTo(initialTime) < 0) {
                calendar2.add(Calendar.DATE, 1);
                calendar3.add(Calendar.DATE, 1);
            }

            java.util.Date actualTime = calendar3.getTime();
            // At exactly the start time, after() is false but compareTo returns 0, so the start is
            // included; before() keeps the end excluded.
            if ((actualTime.after(calendar1.getTime()) ||
                    actualTime.compareTo(calendar1.getTime()) == 0)
                    && actualTime.before(calendar2.getTime())) {
                valid = true;
            }
            return valid;
        } else {
            return false;
        }
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // Returning true asks the dispatcher to retry the job when the system stops it before
        // jobFinished is called.
        return true;
    }

    /**
     * Builds and posts one notification that opens MainActivity with the firm id and name as
     * extras; flags 1 and 3 from the local settings switch sound and vibration on.
     */
    public void sendNotification(String yfid,String yfad) {

        apname = "Aktüel Broşürler";

        String long_message = yfad + " - Yeni broşürü yayınlandı.";

        boolean getnotificationsound = BrDB.BildirimKontrol(1);
        boolean getvibertion = BrDB.BildirimKontrol(3);
        appname = srvctx.getString(R.string.app_name);

        Intent resultIntent = new Intent(srvctx, MainActivity.class);

        resultIntent.putExtra("fid",yfid);
        resultIntent.putExtra("fad",yfad);

        Random rand = new Random();
        // The request code runs from 1 to 100; with FLAG_UPDATE_CURRENT, a code that is already in
        // use gets its extras replaced instead of a second intent being created.
        int requestId = rand.nextInt(100)+1;

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(srvctx);

        // Adds the back stack for the Intent (but not the Intent itself)
        stackBuilder.addParentStack(MainActivity.class);

        // Adds the Intent that starts the Activity to the top of the stack
        stackBuilder.addNextIntent(resultIntent);
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(requestId, PendingIntent.FLAG_UPDATE_CURRENT);

        Bitmap icon = BitmapFactory.decodeResource(srvctx.getResources(), R.drawable.ic_launcher_96);
        // parseInt throws for a non-numeric id, and Listele's catch absorbs that. Because the
        // query selects only FID 1, each new notification replaces the previous one with id 1.
        int notificationId = Integer.parseInt(yfid);

        // Android O and later need a channel. HatirService uses the same channel id my_channel_01,
        // so both share one set of channel settings, and the system applies the sound, lights and
        // vibration given here only when the channel is first created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH; //Set the importance level
            NotificationManager nManager = (NotificationManager)srvctx.getSystemService(NOTIFICATION_SERVICE);
            NotificationChannel mChannel = new NotificationChannel("my_channel_01", appname, importance);
            mChannel.setDescription(long_message);
            mChannel.setLightColor(Color.parseColor("#B13039"));
            mChannel.canShowBadge();
            mChannel.setShowBadge(true);
            mChannel.enableLights(true);
            mChannel.enableVibration(getvibertion);
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            // The sound is a raw resource addressed by an android.resource URI built from the
            // package name and the resource id.
            if (getnotificationsound) {
                try {
                    mChannel.setSound(Uri.parse("android.resource://" + srvctx.getPackageName() + "/" + R.raw.sarsilmaz),null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            nManager.createNotificationChannel(mChannel);
            Notification notification = new Notification.Builder(srvctx,"my_channel_01")
                    .setContentTitle(apname)
                    .setContentText(long_message)
                    .setStyle(new Notification.BigTextStyle()
                            .bigText(long_message))
                    .setNumber(5)
                    .setSmallIcon(R.drawable.notification)
                    .setAutoCancel(true).setLargeIcon(icon)
                    .setContentIntent(resultPendingIntent).build();
            nManager.notify(notificationId,notification);
        } else {
            // On versions before O the channel id is not used, so sound, vibration and lights are
            // set on the notification itself.
            NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(srvctx,"my_channel_01");
            // Where the device supports it, the light blinks in the given colour for 2000 ms on
            // and 5000 ms off.
            mNotifyBuilder.setAutoCancel(true).setWhen(System.currentTimeMillis()).setSmallIcon(R.drawable.notification)
                    .setTicker(appname)
                    .setContentTitle(apname)
                    .setContentText(long_message)
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(long_message))
                    .setAutoCancel(true).setLargeIcon(icon)
                    .setLights(Color.parseColor("#B13039"), 2000, 5000);
            if (getnotificationsound) {
                try {
                    mNotifyBuilder.setSound(Uri.parse("android.resource://" + srvctx.getPackageName() + "/" + R.raw.sarsilmaz));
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
            NotificationManager mNotificationManager =
                    (NotificationManager) srvctx.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.notify(notificationId, mNotifyBuilder.build());
        }
    }

    /**
     * Sets this service's own component state; DONT_KILL_APP keeps the app process running while
     * the state changes.
     */
    private void setBootReceiverEnabled(int state) {

        ComponentName receiver = new ComponentName(srvctx, BrosurService.class);
        srvctx.getPackageManager().setComponentEnabledSetting(receiver, state, PackageManager.DONT_KILL_APP);
    }
}
