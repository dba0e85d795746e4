/*
 * Robolectric tests for the background jobs: HatirService for reminders and BrosurService for new
 * brochures, both started by alarms that MainActivity arms. kurulu reads which services the armed
 * alarms would start, and playServisleri installs a package named com.google.android.gms.
 * yenidenBaslat mimics a reboot by dropping the alarms and clearing MainActivity's static state
 * before sending BOOT_COMPLETED. calistir runs one job and waits until its wake lock is released.
 * saat shifts the default time zone to choose the local hour, and saatiGeriAl restores it after
 * each test.
 */
package ixtalix.ahmetyuzlu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.provider.Settings;

import ixtalix.lazyload.Database;
import ixtalix.services.BrosurService;
import ixtalix.services.HatirService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.stream.Collectors;

/** Jobs 7, 8, 9: reminder notifications, new-brochure notifications, scheduling and boot. */
@RunWith(RobolectricTestRunner.class)
public class ServislerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private final ShadowAlarmManager alarms = shadowOf(am);
    private final ShadowNotificationManager bildirimler = shadowOf(nm);
    private final TimeZone tz = TimeZone.getDefault();
    /**
     * Sorted by class name, matching kurulu's sorted output, so that equals compares in order.
     */
    private static final List<String> IKISI = Arrays.asList(BrosurService.class.getName(), HatirService.class.getName());

    @Test
    public void playServicesArmJobsAndARebootKeepsThem() throws Exception {
        Ortam.sunucular();
        hatirEkle(1);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for the giris view to hide; with no gms package installed, no alarm is expected.
        Ortam.bekle(() -> a.findViewById(R.id.giris).getVisibility() == android.view.View.GONE);
        assertEquals(List.of(), kurulu());

        playServisleri();
        Robolectric.buildActivity(MainActivity.class).setup();
        // A second start after the gms package appears arms both jobs.
        Ortam.bekle(() -> kurulu().containsAll(IKISI));

        yenidenBaslat();
        // After the reboot both alarms are back, each only once, since equals is used rather than
        // containsAll.
        Ortam.bekle(() -> kurulu().equals(IKISI));

        hatirEkle(-1); // its time has passed and it has notified: none pending, the next start stops the job
        // Marks brochure 2's reminder as notified, so no reminder is left pending.
        new Database(app).HatirbildEkle("2");
        Robolectric.buildActivity(MainActivity.class).setup();
        Ortam.bekle(() -> kurulu().equals(List.of(BrosurService.class.getName())));
        yenidenBaslat();
        Ortam.bekle(() -> kurulu().equals(List.of(BrosurService.class.getName())));
    }

    /** A reboot: the alarms are dropped, the app is not running (a fresh process), BOOT_COMPLETED comes. */
    private void yenidenBaslat() {
        // Cancels each alarm by its PendingIntent, as a reboot clears them.
        alarms.getScheduledAlarms().forEach(al -> am.cancel(al.operation));
        // Clearing the static instance and context makes the boot receiver see no running app.
        ReflectionHelpers.setStaticField(MainActivity.class, "mainActivityRunningInstance", null);
        MainActivity.mcontext = null;
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
    }

    @Test
    public void dueReminderNotifiesOnceOpensItsPageAndStopsTheJob() throws Exception {
        Ortam.sunucular();
        playServisleri();
        hatirEkle(-1);
        Robolectric.buildActivity(MainActivity.class).setup();
        Ortam.bekle(() -> kurulu().contains(HatirService.class.getName()));
        // USES is turned off before the alarm, and the channel is then expected to use the default
        // notification sound and vibrate.
        new Database(app).BildirimAyar("USES", false);

        // Fires the reminder job's alarm; the shadow only records the service start, so the
        // recorded intent is run by hand next.
        alarms.fireAlarm(alarms.getScheduledAlarms().stream().filter(al ->
                servis(al).equals(HatirService.class.getName())).findFirst().get());
        Intent baslat = shadowOf(app).getNextStartedService();
        Robolectric.buildService(HatirService.class, baslat).create().startCommand(0, 1);
        // One notification and no armed reminder alarm: the job notified the single due reminder
        // and stopped itself.
        Ortam.bekle(() -> bildirimler.size() == 1 && !kurulu().contains(HatirService.class.getName()));
        Notification n = bildirimler.getAllNotifications().get(0);
        assertEquals("Bim - Mutfak Gereçleri\nNot: Sayfa 2", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        NotificationChannel kanal = nm.getNotificationChannel(n.getChannelId());
        assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI, kanal.getSound());
        assertTrue(kanal.shouldVibrate());

        // The content intent holds a stack of intents, and the last opens MainActivity, which is
        // expected to pass straight on to the page detail. There sf and sfs are the page-only flag
        // 1 and page index 1 from hatirEkle.
        Intent[] yigin = shadowOf(n.contentIntent).getSavedIntents();
        MainActivity m = Robolectric.buildActivity(MainActivity.class, yigin[yigin.length - 1]).setup().get();
        Intent detay = shadowOf(m).getNextStartedActivity();
        assertEquals(BrosurDetayH.class.getName(), detay.getComponent().getClassName());
        assertEquals(Arrays.asList("2", "Bim", "1", "1"), Arrays.asList(detay.getStringExtra("brid"),
                detay.getStringExtra("fad"), detay.getStringExtra("sf"), detay.getStringExtra("sfs")));

        nm.cancelAll();
        // A second run after clearing posts nothing, because the reminder was recorded as
        // notified.
        calistir(HatirService.class);
        assertEquals(0, bildirimler.size());
    }

    @Test
    public void brochureJobNotifiesNewBrochuresInsideHoursWhenSwitchedOn() throws Exception {
        Ortam.sunucular();
        Database db = new Database(app);
        db.BildAyarTblEkle();
        // Local hour 3 falls outside the job's notification hours and hour 15 inside them.
        saat(3);
        calistir(BrosurService.class);
        assertEquals(0, bildirimler.size());

        saat(15);
        // With BILDIRIM off, nothing is posted even inside the hours.
        db.BildirimAyar("BILDIRIM", false);
        calistir(BrosurService.class);
        assertEquals(0, bildirimler.size());

        db.BildirimAyar("BILDIRIM", true);
        db.BildirimAyar("TITRESIM", false); // vibration off, app tone (USES) left on
        calistir(BrosurService.class);
        assertEquals(1, bildirimler.size());
        Notification n = bildirimler.getAllNotifications().get(0);
        assertEquals("Bim - Yeni broşürü yayınlandı.", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        NotificationChannel kanal = nm.getNotificationChannel(n.getChannelId());
        // With USES on, the channel sound is the app's raw tone resource, given as an
        // android.resource URI.
        assertEquals("android.resource://" + app.getPackageName() + "/" + ixtalix.R.raw.sarsilmaz, String.valueOf(kanal.getSound()));
        assertFalse(kanal.shouldVibrate());

        nm.cancelAll();
        // A second run after clearing posts nothing, so the firm and brochure pair is expected to
        // be remembered.
        calistir(BrosurService.class);
        assertEquals(0, bildirimler.size());
    }

    @Test
    public void firstStartRecordsTheBrochuresAlreadyOut() throws Exception {
        Ortam.sunucular();
        Robolectric.buildActivity(MainActivity.class).setup();
        Database db = new Database(app);
        // The first start is expected to record firm 1 with brochure 3 as already out, so the job
        // at hour 15 has nothing new to post.
        Ortam.bekle(() -> db.rtnfrbbak("1", "3") == 1);
        saat(15);
        calistir(BrosurService.class);
        assertEquals(0, bildirimler.size());
    }

    @After
    public void saatiGeriAl() {
        // TimeZone.setDefault is JVM-wide, so the zone that saat changed would otherwise carry
        // into later tests.
        TimeZone.setDefault(tz);
    }

    private void playServisleri() {
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        gms.versionCode = 1;
        // Installing a package under this name is what makes the app arm jobs in the first test.
        shadowOf(app.getPackageManager()).installPackage(gms);
    }

    /** A reminder for brochure 2, page 2 (SID 1), the given number of days from now. */
    private void hatirEkle(int gun) {
        Database db = new Database(app);
        db.HatirTblEkle();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, gun);
        // Arguments after date, time and note: page-only flag 1, brochure 2, page index 1, firm
        // and brochure names, fid "1", ss "3", and a null date range.
        db.HatirEkle(new SimpleDateFormat("dd.MM.yyyy").format(c.getTime()), "10:00", "Sayfa 2", 1, 2, 1,
                "Bim", "Mutfak Gereçleri", "1", "3", null, null);
    }

    /** The services that armed alarms start. */
    private List<String> kurulu() {
        // Sorted so that the comparisons do not depend on the order in which alarms were set.
        return alarms.getScheduledAlarms().stream().map(this::servis).sorted().collect(Collectors.toList());
    }

    private String servis(ShadowAlarmManager.ScheduledAlarm al) {
        // Each alarm's PendingIntent keeps the intent it would send, whose component names the
        // service.
        return shadowOf(al.operation).getSavedIntent().getComponent().getClassName();
    }

    /** One run of the job, until it releases its wake lock. */
    private void calistir(Class<? extends android.app.Service> job) {
        Robolectric.buildService(job, new Intent()).create().startCommand(0, 1);
        // The run counts as over when the most recently created wake lock is no longer held.
        Ortam.bekle(() -> !ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    /** Sets the default time zone so that the local hour is now the given one. */
    private static void saat(int yerel) {
        // Hours to add to UTC to reach the wanted local hour, folded into 0..23 and then into
        // -11..+12. For example, at 20 UTC saat(3) gives -17 % 24 = -17, plus 24 = 7, and 7 % 24 =
        // 7, so the zone is GMT+07:00.
        int fark = ((yerel - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY)) % 24 + 24) % 24;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", fark > 12 ? fark - 24 : fark)));
    }
}
