/*
 * Sets up the main screen: it creates the local Database tables, records the installed version
 * code, loads a banner ad, shows a TabFragment, wires the navigation drawer to other screens and,
 * when launched with a non-empty "bid" extra, forwards the launch extras to BrosurDetayH. The
 * firmaekle task runs the version checks on a background thread. On a version code not yet
 * recorded, it starts ilkbildirimekle, which reads active rows from a remote SQL Server table into
 * the local database. Its onPostExecute schedules the recurring jobs and, after delays, hides the
 * splash view and may show a one-time popup. Hatirbak decides from the stored reminder dates
 * whether the reminder job is scheduled or cancelled. The activity instance, the Database, the
 * dispatchers and the built jobs are static and are set in onCreate, so the job Runnables do
 * nothing useful before onCreate has built them.
 */
package ixtalix.ahmetyuzlu;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.multidex.MultiDex;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TableRow;
import android.widget.TextView;

import ixtalix.lazyload.Database;
import ixtalix.services.BrosurService;
import ixtalix.services.DeviceBootReceiver;
import ixtalix.services.HatirService;

import com.firebase.jobdispatcher.Constraint;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.Lifetime;
import com.firebase.jobdispatcher.RetryStrategy;
import com.firebase.jobdispatcher.Trigger;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class MainActivity extends AppCompatActivity {
    DrawerLayout drawerLayout;
    NavigationView navigationView;

    private static AdView mAdView;
    private static AdRequest adRequest;
    /**
     * mcontext, context and mainActivityRunningInstance all hold the same instance, assigned in
     * onCreate; static helpers such as TavsiyeEt and the Hatirbak task reach the activity through
     * context.
     */
    public static MainActivity mcontext;
    static MainActivity context;
    private static MainActivity mainActivityRunningInstance;
    public static Boolean adapbros=false;
    /**
     * Set to true by firmaekle when the current version code had no record; nothing in this class
     * sets it back to false.
     */
    public static Boolean markayenile=false;
    /**
     * Shared by the activity, its AsyncTasks and the static code; created once per onCreate from
     * the application context.
     */
    public static Database DB;
    /**
     * ip, db, un and pass are filled on each connectionclass call; the others hold the extras of
     * the launching intent.
     */
    private static String fid,fad,bad,un,pass,db, ip,brid,tar,sf,sfs;
    public static Connection con;
    /**
     * Stays 0 if the package lookup fails; firmaekle passes it, as a string, as the key for its
     * first-run check.
     */
    private static int versiyoncode;
    public static boolean broskapak=true;
    /**
     * Version code of the Google Play services package. It is 0 when that package is missing or
     * the job setup throws, and the jobs are built only when it is above 0.
     */
    public static int gvers=1;
    /**
     * Set in the background by firmaekle when rtnsurum returns 1 or 2. It is read later on the
     * main thread to choose between the update popup and the first-run popup.
     */
    private static Boolean yenilik=false;
    public static AppBarLayout appbar;
    /**
     * Minimum snackbar height in pixels, bucketed by screen height in onCreate.
     */
    private static int snheight=100;
    private PopupWindow mPopupWindow;
    private Snackbar snackbar, snackbar2;
    private LinearLayout giris,linearLayout;
    /**
     * The dispatcher cancels jobs by tag, so these must match the tags set on the built jobs.
     */
    public static final String brostag = "job_tag";
    public static final String hatirtag = "hatir_tag";
    private static FirebaseJobDispatcher BrosurJob;
    public static FirebaseJobDispatcher HatirJob;
    public static Job brosurjobbuild, hatirjobbuild;
    public static ArrayList<HashMap<String, String>> brosadap = new ArrayList<HashMap<String, String>>();

    FragmentManager FM;
    FragmentTransaction FT;
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * MultiDex.install has to run here, before onCreate, so that classes in secondary dex files
     * can be loaded by anything the activity touches.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    /**
     * Cancels and then reschedules the reminder job. Both jobs are built with
     * setReplaceCurrent(false), so scheduling an existing tag would not replace it, and the cancel
     * comes first. Each call is wrapped separately, so a null dispatcher (no Play services) makes
     * this a silent no-op.
     */
    public static Runnable hatirbaslat = new Runnable(){
        @Override
        public void run() {
            try {
                HatirJob.cancel(hatirtag);
            }
            catch (Exception e){}
            try {
                HatirJob.mustSchedule(hatirjobbuild);
            } catch (Exception e){}
        }
    };
    /**
     * Stops the reminder job; it is run when no stored reminder still needs it.
     */
    public static Runnable hatirdurdur = new Runnable(){
        @Override
        public void run() {
            try {
                HatirJob.cancel(hatirtag);
            }
            catch (Exception e){}
        }
    };

    /**
     * Same cancel-then-schedule pattern as hatirbaslat, for the hourly brochure job.
     */
    public static Runnable brosurkontroljobbaslat = new Runnable(){
        @Override
        public void run() {
            try {
                BrosurJob.cancel(brostag);
            }
            catch (Exception e){}
            try {
                BrosurJob.mustSchedule(brosurjobbuild);
            } catch (Exception e){}
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below; otherwise each lookup returns
        // null.
        setContentView(R.layout.activity_main);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        context=this;
        mcontext=this;
        mainActivityRunningInstance=this;

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

            // The table-creation calls run on every start, before the first query on those tables.
            DB = new Database(getApplicationContext());
            DB.FirmalarVersTblEkle();
            DB.SurumTblEkle();
            DB.BildAyarTblEkle();
            DB.KaydedilenTblEkle();
            DB.SayacTblEkle();
            DB.HatirTblEkle();
            DB.HatirBildTblEkle();
            DB.BkapakTblEkle();
            DB.gorulduTblEkle();

            // Caches the setting once per start, so a later change is picked up only on the next
            // onCreate.
            if (DB.Bkapak()) broskapak=true;
            else broskapak=false;
            giris = findViewById(R.id.giris);
            appbar=findViewById(R.id.appbar);

        //Önceki sürüm ise DB güncelleme.
        try{
            // Done before firmaekle is started on the next line, so its checks run after the
            // current version code has been read and passed to SurumEkle.
            versiyoncode = getPackageManager().getPackageInfo(getPackageName(), 0 ).versionCode;
            DB.SurumEkle(versiyoncode);
        }
        catch(PackageManager.NameNotFoundException e){ }

        // onPostExecute is delivered on the main thread only after onCreate returns, so
        // linearLayout, which is assigned further down, is already set when the task uses it.
        new firmaekle().execute();

        drawerLayout = findViewById(R.id.drawerLayout);
        navigationView =  findViewById(R.id.nav_view);
        mAdView = findViewById(R.id.adView);// Initialize the Google Mobile Ads SDK.
        try{
            // Any failure in ad setup is swallowed, and the screen simply has no ad.
            MobileAds.initialize(context, "YOUR_ADMOB_APP_ID");
            adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);}
        catch (Exception e) {
        }

        FM = getSupportFragmentManager();
        FT = FM.beginTransaction();
        // Replacing the fragment on every creation also swaps out the instance that a recreated
        // activity would restore.
        FT.replace(R.id.containerView, new TabFragment()).commit();

        // Each menu id is tested on its own, and the drawer is closed first so that it does not
        // stay open behind the new screen.
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                drawerLayout.closeDrawers();
                if (menuItem.getItemId() == R.id.nav_kaydet) {
                    startActivity(new Intent(MainActivity.this, Kaydedilen.class));
                    overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
                }
                if (menuItem.getItemId() == R.id.nav_hatirlat) {
                    startActivity(new Intent(MainActivity.this, Hatirlatici.class));
                    overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
                }
                if (menuItem.getItemId() == R.id.nav_hakkinda) {
                    startActivity(new Intent(MainActivity.this, Hakkinda.class));
                    overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
                }
                if (menuItem.getItemId() == R.id.nav_iletisim) {
                    startActivity(new Intent(MainActivity.this, Iletisim.class));
                    overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
                }
                if (menuItem.getItemId() == R.id.nav_diger) {
                    GitUrl(context,"http://play.google.com/store/apps/developer?id=Example+Developer");
                }

                if (menuItem.getItemId() == R.id.nav_tavsiye) {
                   TavsiyeEt();
                }
                if (menuItem.getItemId() == R.id.nav_ayar) {
                    startActivity(new Intent(MainActivity.this, Bildirimler.class));
                    overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
                }

                // Returning false leaves the tapped item unhighlighted in the drawer.
                return false;
            }
        });
        Toolbar toolbar=findViewById(R.id.toolbar);
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this,
                drawerLayout,toolbar,R.string.app_name, R.string.app_name);
        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        // Syncs the toolbar's drawer indicator with the drawer's current open or closed state.
        actionBarDrawerToggle.syncState();

        Intent intent = getIntent();
        fid = intent.getStringExtra("fid");
        fad = intent.getStringExtra("fad");
        tar = intent.getStringExtra("tar");
        brid = intent.getStringExtra("bid");
        bad = intent.getStringExtra("bad");
        sf = intent.getStringExtra("sf");
        sfs = intent.getStringExtra("sfs");

        // TextUtils.isEmpty treats null as empty, so the detail screen opens only when a "bid"
        // extra is present and non-empty; it is forwarded under the key "brid".
        if (!TextUtils.isEmpty(brid))
        {
            context.startActivity(new Intent(context,BrosurDetayH.class)
                    .putExtra("brid",brid)
                    .putExtra("fad",fad)
                    .putExtra("tar",tar)
                    .putExtra("bad",bad)
                    .putExtra("sf", sf)
                    .putExtra("sfs", sfs));

            overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
        }

        linearLayout= findViewById(R.id.linearLayout);
        // The Java literal "\\n" is a backslash followed by n. The regex "\\\\n" matches that
        // two-character pair and replaces it with a real newline, so the text is shown on separate
        // lines.
        snackbar = Snackbar.make(linearLayout, "- Bildirim ayarlarını ve veri tasarrufu için broşür kapaklarını gösterme özelliğini Ayarlar menüsünden değiştirebilirsiniz.\\n- Instagram Büyük Profil Fotoğrafları Görme - Fotoğraf & Video İndirme ve diğer marketleri içeren uygulamalarımız için Menü>Diğer Uygulamalar'ı tıklayabilirsiniz.\\n- Sayfaları yenilemek için ekranı aşağı doğru sürükleyip bırakın.".replaceAll("\\\\n", "\n"),
                Snackbar.LENGTH_INDEFINITE).setActionTextColor(getResources().getColor(R.color.colorPrimary)).setAction("Tamam", new View.OnClickListener() {
            @Override
            public void onClick(View view) { }
        });
        snackbar2 = Snackbar.make(linearLayout, "Güncelleme yenilikleri:\\n- Hatırlatma özelliği eklendi. Broşürleri istediğiniz tarihte hatırlatması için ayarlayabilirsiniz.\\n- Veri tasarrufu için broşür kapaklarını gösterme özelliği eklendi. Ayarlar menüsünden değiştirebilirsiniz.\\n- Performans ve görsel iyileştirmeleri yapıldı.".replaceAll("\\\\n", "\n"),
                Snackbar.LENGTH_INDEFINITE).setActionTextColor(getResources().getColor(R.color.colorPrimary)).setAction("Tamam", new View.OnClickListener() {
            @Override
            public void onClick(View view) { }
        });
        // Buckets by height in dp: for example, 800 dp gives 90 dp, which is 180 px at density
        // 2.0; 600 dp gives 60 dp; 400 dp or less gives 45 dp.
        final float density = context.getResources().getDisplayMetrics().density;
        if (getScreenHeightInDPs(context)>720){snheight=(int) (90 * density);}
        else if (getScreenHeightInDPs(context)>400 && getScreenHeightInDPs(context)<=720){snheight=(int) (60 * density);}
        else {snheight=(int) (45 * density);}

        View sbView = snackbar.getView();
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        // Raised to 16 lines so the long multi-line message is not cut off at the snackbar's
        // default line limit.
        textView.setMaxLines(16);
        textView.setTextColor(getResources().getColor(R.color.colorwhite));
        sbView.setMinimumHeight(snheight);
        // Minimum width is the full screen width in pixels, so the bar spans the display.
        sbView.setMinimumWidth(getScreenResolution(context,"w"));
        sbView.setPadding(0,20,0,20);
        sbView.setBackgroundColor(getResources().getColor(R.color.menu_background));

        View sbView2 = snackbar2.getView();
        TextView textView2 = sbView2.findViewById(R.id.snackbar_text);
        textView2.setMaxLines(16);
        textView2.setTextColor(getResources().getColor(R.color.colorwhite));
        sbView2.setMinimumHeight(snheight);
        sbView2.setMinimumWidth(getScreenResolution(context,"w"));
        sbView2.setPadding(0,20,0,20);
        sbView2.setBackgroundColor(getResources().getColor(R.color.menu_background));

        // Reset to 1 first, then overwritten by the package lookup. The boot receiver and the
        // services are enabled only when Play services is found.
        gvers=1;
        try{
            gvers = context.getPackageManager().getPackageInfo( "com.google.android.gms", 0 ).versionCode;
            setBootReceiverEnabled(PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
        }
        catch(PackageManager.NameNotFoundException e){ gvers=0; }
        if (gvers>0) {
            try {
                // Defines the reminder job: recurring, kept across reboots (Lifetime.FOREVER),
                // running every 60 to 65 seconds with exponential retry. It is only built here;
                // hatirbaslat schedules it.
                HatirJob = new FirebaseJobDispatcher(new GooglePlayDriver(context));
                hatirjobbuild = HatirJob.newJobBuilder()
                        .setService(HatirService.class)
                        .setLifetime(Lifetime.FOREVER)
                        .setRecurring(true)
                        .setTag(hatirtag)
                        .setTrigger(Trigger.executionWindow(60, 65))
                        .setRetryStrategy(RetryStrategy.DEFAULT_EXPONENTIAL)
                        .setReplaceCurrent(false)
                        .build();

                BrosurJob = new FirebaseJobDispatcher(new GooglePlayDriver(context));
                // The brochure job runs every 3600 to 3630 seconds, roughly hourly, and only when
                // some network is available; brosurkontroljobbaslat schedules it.
                brosurjobbuild = BrosurJob.newJobBuilder()
                        .setService(BrosurService.class)
                        .setLifetime(Lifetime.FOREVER)
                        .setRecurring(true)
                        .setTag(brostag)
                        .setTrigger(Trigger.executionWindow(3600, 3630))
                        .setRetryStrategy(RetryStrategy.DEFAULT_EXPONENTIAL)
                        .setReplaceCurrent(false)
                        .setConstraints(Constraint.ON_ANY_NETWORK)
                        .build();
            }
            catch (Exception e){
                // Marks the jobs as unavailable when building them fails.
                gvers=0;
            }
        }
    }

    //Uygulama ilk defa çalıştırıldığında gösterilecek pencere.
    private void uygulamaBilgi() {
        // Shows a full-screen, non-focusable popup. Both buttons dismiss it and call
        // talimatEkle("6"), the same key firmaekle checks with rtncount("6") before calling this
        // method. The download button also opens a store page. Any exception, such as a failed
        // inflate, just leaves no popup.
        try
        {
            LayoutInflater inflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View customView = inflater.inflate(R.layout.acilisbilgi_frame,null);
            mPopupWindow = new PopupWindow(customView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,false);
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
                mPopupWindow.setElevation(5.0f);
            }
            AppCompatImageView closeButton = customView.findViewById(R.id.htkpt);
            Button indir=customView.findViewById(R.id.btnindir);
            // The anchor must already be attached to a window. This method is called from a
            // postDelayed on linearLayout, which runs after the layout is attached.
            mPopupWindow.showAtLocation(linearLayout, Gravity.CENTER,0,0);
            //Pencere kapatma butonuna tıklandığında.
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPopupWindow.dismiss();
                    DB.talimatEkle("6");
                }
            });
            indir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPopupWindow.dismiss();
                    DB.talimatEkle("6");
                    GitUrl(context,"https://play.google.com/store/apps/details?id=indownload.exampledev");
                }
            });
            // The focusability change takes effect on the showing popup only after update().
            mPopupWindow.setFocusable(false);
            mPopupWindow.update();
        }
        catch (Exception e)  {
        }
    }

    //Güncelleme sonrası gösterilecek pencere.
    private void GuncellemeBilgi() {
        // Same popup flow as uygulamaBilgi, but it uses key "22", which firmaekle checks with
        // rtncount("22"). It also hides the srmkitkat row on platform versions before Lollipop.
        try{
            LayoutInflater inflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View customView = inflater.inflate(R.layout.guncelleme_frame,null);
            mPopupWindow = new PopupWindow(customView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,false);
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
                mPopupWindow.setElevation(5.0f);
            }
            AppCompatImageView closeButton = customView.findViewById(R.id.htkpt);
            Button indir=customView.findViewById(R.id.btnindir);
            mPopupWindow.showAtLocation(linearLayout, Gravity.CENTER,0,0);
            TableRow kitkat=customView.findViewById(R.id.srmkitkat);

            if(Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP) kitkat.setVisibility(View.GONE);

            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPopupWindow.dismiss();
                    DB.talimatEkle("22");
                }
            });
            indir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPopupWindow.dismiss();
                    DB.talimatEkle("22");
                    GitUrl(context,"https://play.google.com/store/apps/details?id=indownload.exampledev");
                }
            });
            mPopupWindow.setFocusable(false);
            mPopupWindow.update();
        }
        catch (Exception e)  {
        }
    }

    /**
     * Returns the last activity created, or null before the first onCreate.
     */
    public static MainActivity getInstace(){
        return mainActivityRunningInstance;
    }

    public static int getScreenHeightInDPs(Context context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        // Converts the pixel height to dp. For example, 1920 px at density 3.0 rounds to 640 dp.
        return Math.round(displayMetrics.heightPixels / displayMetrics.density);
    }

    public static boolean checkIsTablet(Context context) {
        // True for large and xlarge screen layouts, because the masked size constants increase
        // with screen size.
        return ((context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE);
    }

    //Ekran çözünürlüsü bilgilerini almak için metod.
    private static int getScreenResolution(Context context,String type)
    {
        int ww;
        int wh;
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        // onCreate passes the literal "w" and so gets the width in pixels; otherwise the height is
        // returned.
        ww=outMetrics.widthPixels;
        wh=outMetrics.heightPixels;
        if (type=="w"){ return ww; }
        else return wh;
    }

    //The method will return Surum Name.
    public static String getAppVersionName(Context context) {
        // Stays null when the package lookup fails, so callers may receive null.
        String versionName = null;
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionName;
    }

    public  Integer rtncount(String tilatim) throws SQLException
    {
        // Returns -1 when the database call throws. Callers only act on a result of 0, so a failed
        // lookup shows no popup. The method catches everything, so the declared SQLException never
        // actually reaches the caller.
        int count=-1;
        try
        {
            count = DB.rtnTalimat(tilatim);
        }
        catch (Exception ex)
        {

        }
        return count;
    }

    public  Integer rtnfirmc(String vers) throws SQLException
    {
        // Falls back to 0 on failure. firmaekle treats 0 as "version not recorded", so a failing
        // check reruns the first-run branch.
        int count=0;
        try
        {
            count = DB.FirmaEkKontrol(vers);
        }
        catch (Exception ex)
        {

        }
        return count;
    }

    public  Integer rtnsurum() throws SQLException
    {
        // Falls back to 0 on failure, which is outside the 1 to 2 range firmaekle uses, so the
        // upgrade steps are skipped.
        int count=0;
        try
        {
            count = DB.SurumKontrol();
        }
        catch (Exception ex)
        {

        }
        return count;
    }

    //İki tarih arasındaki farkı milisaniye cinsinden döndürür.
    public long trhgecmismi(Date tarih1,Date tarih2){
        // Positive when tarih2 is later. For example, tarih1 at 10:00 and tarih2 at 10:05 give
        // 300000 ms.
        return (tarih2.getTime()-tarih1.getTime());
    }

    public  Integer rtnbildcount(String fid,String bid) throws SQLException
    {
        // Returns -1 on failure, which ilkbildirimekle treats as "do not add", because it inserts
        // only on 0.
        int count=-1;
        try
        {
            count = DB.rtnfrbbak(fid,bid);
        }
        catch (Exception ex)
        {

        }
        return count;
    }

    public  class firmaekle extends AsyncTask<String,String,String> {
        String z = "yok";
        @Override
        protected void onPreExecute() {
        }
        @Override
        protected void onPostExecute(String s) {
            try {
                // The brochure job is (re)scheduled on every start. The reminder job is stopped
                // outright when rtnHatirtum reports none, and otherwise Hatirbak decides.
                runOnUiThread(brosurkontroljobbaslat);
                if (DB.rtnHatirtum()<=0){
                    runOnUiThread(hatirdurdur);
                }
                else {
                    new Hatirbak().execute("0");
                }
                // The splash view hides after 1.5 s, and a popup is considered 3 s later, about
                // 4.5 s after this runs. yenilik picks the update popup (key "22") over the
                // first-run popup (key "6"). talimatSil("66") runs whether or not the update popup
                // was shown.
                giris.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        giris.setVisibility(View.GONE);
                        linearLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (yenilik){
                                        if (rtncount("22") == 0)
                                            GuncellemeBilgi();
                                        DB.talimatSil("66");
                                    }
                                    else {
                                        if (rtncount("6") == 0)
                                            uygulamaBilgi();
                                    }
                                }
                                catch (SQLException ex){}
                            }
                        }, 3000);//3sn
                    }
                }, 1500);//1,5sn
            }
            catch (Exception ex)
            {
                // Even on an error, the splash view is hidden so the main screen is not blocked.
                giris.setVisibility(View.GONE);
            }
        }
        @Override
        protected String doInBackground(String... strings) {
            // When rtnfirmc returns 0 for the current version code, for example 25 with no record,
            // the first-run branch fetches remote rows, applies upgrade steps and records the
            // version, yielding "yok". Otherwise the result is "var". onPostExecute does not read
            // the result.
            try
            {
                if (rtnfirmc(String.valueOf(versiyoncode))==0) {
                    // execute uses AsyncTask's default serial executor, so this task starts only
                    // after the current doInBackground has returned.
                    new ilkbildirimekle().execute("0");
                    try
                    {
                        int surum = rtnsurum();
                        // Upgrade steps run only for a stored value of 1 or 2: surum 2 passes,
                        // while 0 or 3 does not. talimatSil("22") lets the update popup appear
                        // again later.
                        if ((surum>0) & (surum<=2))
                        {
                            DB.talimatSil("22");
                            yenilik=true;
                            DB.KaydedilenColumnEkle();
                            DB.HatirColumnEkle();
                        }
                    }
                    catch (Exception ex){}

                    // The version is recorded last, so any exception thrown before this line
                    // leaves the first-run branch to run again on the next start.
                    DB.FirmaKontrolEkle(String.valueOf(versiyoncode));
                    markayenile=true;
                    z = "yok";
                }
                else {
                    z = "var";
                }
            }
            catch (SQLException ex) {
                z = ex.getMessage();
            }
            return z;
        }
    }

    //İlk Yükleme.
    public  class ilkbildirimekle extends AsyncTask<String,String,String>{
        /**
         * The result is always "a". The useful work is the side effect of filling the local table
         * in doInBackground.
         */
        String sonuc = "a";
        @Override
        protected void onPreExecute() {    }
        @Override
        protected void onPostExecute(String s) { }
        @Override
        protected String doInBackground(String... strings) {
            Connection con = null;
            try{
                // connectionclass returns null on any failure, in which case nothing is fetched.
                con=connectionclass();
                if (con == null) {}
                else{
                    String querfaaliyet="SELECT * FROM BROSUR_BILDIRIM WHERE DURUM=1";
                    Statement stmtfaaliyet = con.createStatement();
                    ResultSet rsfaaliyet = stmtfaaliyet.executeQuery(querfaaliyet);
                    while (rsfaaliyet.next())
                    {
                        String firmaId = rsfaaliyet.getString("FID");
                        String bid = rsfaaliyet.getString("BID");
                        // Inserts only pairs that rtnbildcount reports as 0. Existing pairs and
                        // failed lookups (-1) are skipped, so repeated runs do not add duplicates
                        // through this path.
                        if (rtnbildcount(firmaId,bid)==0)
                            DB.bildEkle(firmaId,bid);
                    }
                    rsfaaliyet.close();
                }
            }
            catch (Exception ex)
            {
            }
            finally
            {
                // Closing in finally releases the connection even when the query or an insert
                // throws.
                try { if (con != null) con.close(); } catch (Exception ex) { }
            }
            return sonuc;
        }
    }

    public  class Hatirbak extends AsyncTask<String,String,Long> {
        /**
         * Always returns null; its effect is which Runnable it posts to the main thread.
         */
        Long sonuc = null;
        int yeni=0;
        @Override
        protected void onPreExecute() {    }
        @Override
        protected void onPostExecute(Long l) { }
        @Override
        protected Long doInBackground(String... strings) {
            try{
                // Row order does not matter, because every row is only counted.
                Cursor hatirlar = DB.getReadableDatabase().rawQuery("SELECT TARIH,SAAT,BID FROM hatirlatici ORDER BY BID DESC ", null);
                if (hatirlar.moveToFirst()){
                    do{
                        String t1 = hatirlar.getString(0);
                        String t2 = hatirlar.getString(1);
                        // TARIH and SAAT are joined with a space and parsed in the dd.MM.yyyy
                        // HH:mm format.
                        SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy HH:mm");
                        DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm");
                        try {
                            Date date1 = formatter.parse(t1+" "+t2);
                            // The current time is formatted and re-parsed so that both dates have
                            // minute precision, without seconds.
                            Date date2 = formatter.parse(dateFormat.format(Calendar.getInstance().getTime()));
                            // Reminder time minus now: positive means the reminder is still in the
                            // future.
                            long differenceDates = context.trhgecmismi(date2,date1);
                            // A row counts as pending when it is in the future, when it is past
                            // but rtnHatirBild returns 0 for its BID, or when its date cannot be
                            // parsed.
                            if (differenceDates>0) yeni++;
                            else if (DB.rtnHatirBild(hatirlar.getString(2))==0)
                                yeni++;
                        }
                        catch (ParseException pe){
                            yeni++;
                        }
                    }while (hatirlar.moveToNext());
                }
                hatirlar.close();
                DB.close();
                // With no pending reminders the job is cancelled, and otherwise it is rescheduled.
                // Both Runnables are posted to the main thread.
                if (yeni==0)
                    runOnUiThread(hatirdurdur);
                else
                    runOnUiThread(hatirbaslat);
            }
            catch (Exception ex)
            {
            }
            return sonuc;
        }
    }

    //Mail göndermek için hazırlanmış metot.
    public static void sendMail(Context context,String kime){
        // The chooser lets the user pick a mail app; the recipient and a fixed subject are
        // prefilled.
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("plain/text");
        sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {kime});
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Bim Aktüel Ürünler Uygulaması Hakkında");
        context.startActivity(Intent.createChooser(sendIntent, "E-Mail Gönder..."));
    }

    public static void GitUrl(Context context,String url){
        // Throws ActivityNotFoundException if no app can view the URL, because there is no
        // fallback here.
        Intent intent=new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        context.startActivity(intent);
    }

    public static void TavsiyeEt(){
        // Uses the static context set in onCreate, so it needs an activity to have been created
        // first. The same "\\n" replacement as the snackbars turns the text into two lines.
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, "Bim marketin indirimli aktüel ürünler broşürlerini takip edebileceğin güzel bir uygulama, denemeni tavsiye ederim.\\nhttps://play.google.com/store/apps/details?id=ixtalix.exampledev".replaceAll("\\\\n", "\n"));
        context.startActivity(Intent.createChooser(share, "Tavsiye Edin"));
    }

    public static void openInstagramIntent(Context context,String username) {
        // Tries the installed app first through setPackage. If that app is missing, the web
        // profile URL is opened without a package restriction.
        Uri uri = Uri.parse("http://instagram.com/_u/"+username);
        Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);
        likeIng.setPackage("com.instagram.android");
        try {
            context.startActivity(likeIng);
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://instagram.com/" + username)));
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer, and only leaves the screen when the drawer is already
        // closed.
        DrawerLayout drawer = findViewById(R.id.drawerLayout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public  Connection connectionclass()
    {
        // Values are reset on every call; "sunucu" is a system property that overrides the default
        // host.
        ip=System.getProperty("sunucu", "203.0.113.10");db ="EXAMPLE_DB";un ="EXAMPLE_USER";pass ="EXAMPLE_PASSWORD";
        // permitAll lifts StrictMode checks, including network-on-thread checks, for the calling
        // thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        Connection conn = null;
        String ConnName = "";
        try
        {
            Class.forName("net.sourceforge.jtds.jdbc.Driver");
            // jTDS URL with semicolon-separated properties, in which db is passed as the instance
            // property.
            ConnName = "jdbc:jtds:sqlserver://" + ip + "; instance=" + db + ";user=" + un + ";password=" + pass + ";";
            conn = DriverManager.getConnection(ConnName);
        }
        catch (Exception ex)
        {
        }
        // Returns null when loading the driver or connecting throws, so callers must check for
        // null.
        return conn;
    }

    private void setBootReceiverEnabled(int status) {
        // Enabling boot reciver to run on device start up.
        ComponentName receiver = new ComponentName(context, DeviceBootReceiver.class);
        // DONT_KILL_APP keeps the running process alive while each component state changes.
        context.getPackageManager().setComponentEnabledSetting(
                receiver,
                status,
                PackageManager.DONT_KILL_APP);
        // Enabling broşür job to run on device start up.
        ComponentName receiver2 = new ComponentName(context, BrosurService.class);
        context.getPackageManager().setComponentEnabledSetting(
                receiver2,
                status,
                PackageManager.DONT_KILL_APP);
        // Enabling hatır job to run on device start up.
        ComponentName receiver3 = new ComponentName(context, HatirService.class);
        context.getPackageManager().setComponentEnabledSetting(
                receiver3,
                status,
                PackageManager.DONT_KILL_APP);
    }
}
