/*
 * Shows a paged list of brochures read directly from a SQL Server database over jTDS, with
 * swipe-to-refresh, a loading footer and a back-to-top button. onCreateView sizes the views and
 * then starts the first load. A background thread posts a UI-thread step that clears the lists and
 * runs BrosurSayisis. That task stores the total row count in rownum and then starts BrosurTask
 * through getOrders. BrosurTask fetches one window of rows into brosurlerarray2, and its
 * onPostExecute copies them into brosurlerarray, the adapter's list. Scrolling to the end raises
 * expandapleInt to fetch the next window; refresh and YenidenSirala reset it to 0. All of this
 * state lives in static fields, so it is shared by every instance.
 */
package ixtalix.ahmetyuzlu;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatImageView;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import ixtalix.lazyload.Database;

import com.bumptech.glide.Glide;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class BrosurlerFragment extends Fragment {
    public static View view;
    /**
     * Keys under which each row's columns are stored in the per-brochure maps; the column each key
     * is read from is set in BrosurTask.
     */
    public static final String FIRMA_AD = "FAD";
    public static final String BROS_ID = "ID";
    public static final String BROS_AD = "AD";
    public static final String BROS_SAY = "SAY";
    public static final String BROS_KAPAK = "RESIM";
    public static final String UYG = "UYG";
    public static final String BROS_TARIH = "TARIH";
    public static final String BROS_TARIH2 = "TARIH2";
    public static final String BROS_FID = "FID";
    public static final String LINK = "LINK";
    public static final String SIMDI = "SIMDI";
    public static final String REKLAM = "REKLAM";
    private Context context;
    private static LinearLayout nofavor;
    private static TextView nofavoryazi;
    private static TableRow footer;
    private static AppCompatImageView pagetop;
    private RelativeLayout lnlyout;
    /**
     * True while a swipe refresh is in flight; BrosurTask's onPostExecute then runs refresh, which
     * clears it again.
     */
    private static Boolean rfrs = false;
    private static ListView listView;
    private static BrosurListesi adapter;
    /**
     * Rows per page: 5, or 8 when checkIsTablet reports a large or bigger screen.
     */
    private static int limit = 5;
    /**
     * Zero-based index of the page being loaded; it drives both the SQL row window and the
     * end-of-list check.
     */
    private static int expandapleInt;
    /**
     * The list the adapter displays. It is only changed on the UI thread and followed by
     * notifyDataSetChanged.
     */
    private static ArrayList<HashMap<String, String>> brosurlerarray = new ArrayList<HashMap<String, String>>();
    /**
     * Accumulates every row fetched since the last reset, so each later page is appended to the
     * earlier ones before being copied to brosurlerarray.
     */
    private static ArrayList<HashMap<String, String>> brosurlerarray2 = new ArrayList<HashMap<String, String>>();
    private static SwipeRefreshLayout swipeLayout;
    private static Boolean isSuccess = false;
    private static Runnable viewOrders;
    private int firstVisibleItem = 0;
    private int visibleItemCount = 0;
    private int totalItemCount = 0;
    /**
     * Pixel sizes for the swipe layout margin, back-to-top margin, footer margin, back-to-top
     * height and footer height; onCreateView replaces the defaults based on screen height.
     */
    private int pgtp =50,swp = 175,ftr = 175, pghtph=120,ldng=50;
    /**
     * rownum is the total brochure count from the COUNT query; bas and bit are the inclusive
     * ROW_NUMBER bounds of the current page.
     */
    private static int rownum,bas,bit;
    private static ProgressDialog pd;
    /**
     * Set when the latest BrosurTask read at least one row; on page 0 it decides whether the "not
     * found" panel is shown.
     */
    private static boolean verivar;

    /**
     * Loads one page of brochures off the main thread and then rebuilds the adapter's list on it.
     */
    private static class BrosurTask extends AsyncTask<Void, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... arg0) {
            // Reset first, so a failed connection or empty result counts as "no data".
            verivar=false;
            String z = null;
            Connection con = null;
            try {

                con = connectionclass();
                if (con != null) {

                    // Window for the current page. With limit 5, page 0 is rows 0..5, which yields
                    // ROW_NUMBER 1..5. Page 1 gives bas = 1*5+1 = 6 and bit = 11. Page 2 gives
                    // 12..17.
                    if (expandapleInt == 0) {
                        bas = 0;
                        bit = limit;
                    } else {
                        bas = (expandapleInt * limit) + expandapleInt;
                        bit = bas + limit;
                    }

                    // Numbers active brochures of firm 1 by SIRA then ID descending, keeps only
                    // the bas..bit window, joins the firm's name as FAD and adds the server's
                    // current time as simditrh.
                    String query =
                             "SELECT *,u.AD AS FAD,GETDATE() as simditrh FROM "
                            +"(SELECT ROW_NUMBER() OVER(ORDER BY SIRA ASC, ID DESC) AS rownum, ID, AD, FID, RESIM,BITIS,BITIS2, BILDIRIM, LINK, DURUM, SIRA, SAYFA, B "
                            +"FROM BROSUR_BROSURLER WHERE FID=1 AND DURUM=1) AS b "
                            +" left join BROSUR_FIRMA u on u.ID = b.FID "
                            + " WHERE (b.DURUM=1 and u.DURUM=1)"
                            + " AND rownum BETWEEN (" + bas + ") AND (" + bit + ")"
                            + " ORDER BY b.SIRA ASC, b.ID DESC";

                    Statement stmt1 = con.createStatement();
                    ResultSet rs1 = stmt1.executeQuery(query);
                    while (rs1.next()) {
                        HashMap<String, String> map1 = new HashMap<String, String>();
                        map1.put(BROS_ID, rs1.getString("ID"));
                        map1.put(BROS_AD, rs1.getString("AD"));
                        map1.put(FIRMA_AD, rs1.getString("FAD"));
                        map1.put(BROS_SAY, rs1.getString("SAYFA"));
                        map1.put(BROS_KAPAK, rs1.getString("RESIM"));
                        map1.put(REKLAM, rs1.getString("BILDIRIM"));
                        map1.put(LINK, rs1.getString("LINK"));
                        map1.put(UYG, rs1.getString("B"));
                        map1.put(BROS_TARIH, rs1.getString("BITIS"));
                        map1.put(BROS_TARIH2, rs1.getString("BITIS2"));
                        map1.put(BROS_FID, rs1.getString("FID"));
                        map1.put(SIMDI, rs1.getString("simditrh"));
                        // Appended rather than replacing, so the list keeps the pages that were
                        // fetched earlier.
                        brosurlerarray2.add(map1);
                        verivar = true;
                    }
                    rs1.close();
                    isSuccess = true;
                }
            } catch (Exception e) {
                // Any failure ends the loop early, keeps the rows already added and returns the
                // exception message as the task's result.
                z = e.getMessage();
            } finally {
                try { if (con != null) con.close(); } catch (Exception e) { }
            }
            return z;
        }

        @Override
        protected void onPostExecute(String result) {
            nofavor.setVisibility(View.GONE);
            // onPostExecute already runs on the main thread, so runOnUiThread runs this block
            // immediately. It rebuilds the visible list from the whole accumulated
            // brosurlerarray2.
            MainActivity.mcontext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    brosurlerarray.clear();
                    adapter.notifyDataSetChanged();
                    listView.setBackgroundResource(R.color.colorwhite);
                    for(int i=0;i<brosurlerarray2.size();i++){
                        brosurlerarray.add(brosurlerarray2.get(i));
                    }
                    adapter.notifyDataSetChanged();

                }
            });
            // The empty-state check applies only to the first page, because an empty later page
            // just means the end of the list.
            if(expandapleInt==0){
                footer.setVisibility(View.GONE);
                if(!verivar) {
                    nofavor.setVisibility(View.VISIBLE);
                    nofavoryazi.setText("Broşür bulunamadı.");
                }else{
                    nofavor.setVisibility(View.GONE);
                }
            }
            // After a swipe refresh, refresh also clears rfrs; otherwise the same controls are
            // re-enabled here directly.
            if(rfrs){
                MainActivity.mcontext.runOnUiThread(refresh);
            }else{
                footer.setVisibility(View.GONE);
                listView.setEnabled(true);
                swipeLayout.setRefreshing(false);
                swipeLayout.setEnabled(true);
            }
        }
    }

    /**
     * Empties both lists, turns off swipe refresh and shows the "not found" panel. It always posts
     * to the UI thread, so it can be run from any thread.
     */
    public static Runnable brosuryok = new Runnable() {
        @Override
        public void run() {
            MainActivity.mcontext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listView.setBackgroundResource(R.color.colorwhite);
                    brosurlerarray.clear();
                    brosurlerarray2.clear();
                    adapter.notifyDataSetChanged();
                    swipeLayout.setRefreshing(false);
                    swipeLayout.setEnabled(false);
                    nofavor.setVisibility(View.VISIBLE);
                    // The regex matches a literal backslash followed by n and turns it into a real
                    // line break.
                    nofavoryazi.setText("Broşür bulunamadı.".replaceAll("\\\\n", "\n"));
                }
            });

        }
    };

    /**
     * Redraws the list. Exceptions are swallowed, for example a NullPointerException when the
     * adapter has not been created yet.
     */
    public static Runnable listeyenile = new Runnable() {
        @Override
        public void run() {
            try {
                adapter.notifyDataSetChanged();
            }catch (Exception e){
            }
        }
    };

    /**
     * Re-runs the full load from page 0. It disables the list and swipe directly before starting
     * the thread, then posts the list clear and the count task back to the UI thread.
     */
    public static Runnable YenidenSirala = new Runnable() {
        @Override
        public void run() {
                listView.setEnabled(false);
                swipeLayout.setEnabled(false);
                viewOrders=new Runnable() {
                    @Override
                    public void run() {
                        expandapleInt=0;
                        MainActivity.mcontext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                brosurlerarray.clear();
                                brosurlerarray2.clear();
                                adapter.notifyDataSetChanged();
                                nofavor.setVisibility(View.GONE);
                                listView.setBackgroundResource(R.drawable.loading);
                                new BrosurSayisis().execute();
                            }});
                    }};
                Thread thread2 = new Thread(null, viewOrders, "BrosurlerBackground");
                thread2.start();
            }
    };

    /**
     * The page is read from expandapleInt inside BrosurTask, not from the argument.
     */
    private static void getOrders(int sayfa) {
        new BrosurTask().execute();
    }

    /**
     * Ends a swipe refresh: hides the footer, re-enables the list and swipe gesture, and clears
     * rfrs.
     */
    private static Runnable refresh = new Runnable() {
        @Override
        public void run() {
            footer.setVisibility(View.GONE);
            listView.setEnabled(true);
            swipeLayout.setRefreshing(false);
            swipeLayout.setEnabled(true);
            rfrs = false;
        }
    };

    public static Database BDB;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view = inflater.inflate(R.layout.fragment_brosurler, container, false);
        context = getActivity();
        BDB = new Database(context);
        swipeLayout = view.findViewById(R.id.swipeLayout);
        swipeLayout.setColorSchemeResources(R.color.colorPrimaryDark);
        listView = view.findViewById(R.id.BrosurListview);
        nofavor = view.findViewById(R.id.nofavor);
        nofavoryazi = view.findViewById(R.id.nofavoryazi);
        pd = new ProgressDialog(context,
                R.style.DialogStyle);
        // The lists are static and outlive earlier instances of the fragment, so they are emptied
        // before the new adapter is bound to them.
        brosurlerarray.clear();
        brosurlerarray2.clear();
        // The adapter is handed brosurlerarray itself, so later changes to that list appear after
        // notifyDataSetChanged.
        adapter = new BrosurListesi(Glide.with(context.getApplicationContext()),context,brosurlerarray);
        listView.setAdapter(adapter);
        footer = view.findViewById(R.id.footer);
        pagetop = view.findViewById(R.id.pagetop);
        pagetop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scroolToTop();
            }
        });

        // Copies the existing sizes and pins the back-to-top button to the bottom-right and the
        // footer to the bottom; the margins are filled in below.
        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(pagetop.getLayoutParams());
        layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);

        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(footer.getLayoutParams());
        layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

        ViewGroup.MarginLayoutParams marginParams4 = (ViewGroup.MarginLayoutParams) swipeLayout.getLayoutParams();

        if (checkIsTablet(context)) {
            limit=8;
        }

        final float scale = context.getResources().getDisplayMetrics().density;

        // Example: a 640 dp tall screen at density 2 takes the middle branch, giving swp = 100 px,
        // pgtp = 104 px and a footer 80 px high.
        if (getScreenHeightInDPs(context)>720) {
            swp = (int) (90 * scale);
            pgtp = (int) (92 * scale);
            ftr = (int) (90 * scale);
            pghtph = (int) (50*scale);
            ldng = (int) (50*scale);
        }else if(getScreenHeightInDPs(context)>400 && getScreenHeightInDPs(context)<=720){
            swp = (int) (50 * scale);
            pgtp = (int) (52 * scale);
            ftr = (int) (50 * scale);
            pghtph = (int) (35*scale);
            ldng = (int) (40*scale);
        }else{
            swp = (int) (20 * scale);
            pgtp = (int) (22 * scale);
            ftr = (int) (20 * scale);
            pghtph = (int) (15*scale);
            ldng = (int) (20*scale);
        }

        marginParams4.bottomMargin = swp;
        layoutParams1.setMargins(0, 0, 10, pgtp);
        pagetop.setLayoutParams(layoutParams1);
        pagetop.getLayoutParams().height=pghtph;
        layoutParams2.setMargins(0, 0, 0, ftr);
        footer.setLayoutParams(layoutParams2);
        footer.getLayoutParams().height=ldng;

        // Swipe refresh resets to page 0, blanks the list with a loading background, and restarts
        // the count-then-fetch chain on a new thread.
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeLayout.setRefreshing(true);
                swipeLayout.setEnabled(false);
                rfrs=true;
                expandapleInt=0;
                listView.setEnabled(false);
                MainActivity.mcontext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        brosurlerarray.clear();
                        brosurlerarray2.clear();
                        adapter.notifyDataSetChanged();
                        listView.setBackgroundResource(R.drawable.loading);
                    }
                });
                viewOrders=new Runnable() {
                    @Override
                    public void run() {
                        new BrosurSayisis().execute();
                    }};

                Thread thread2 = new Thread(null, viewOrders, "BrosurBackground");
                thread2.start();

            }
        });

        nofavor.setVisibility(View.GONE);
        verivar=false;
        // Tracks scroll position so the back-to-top button, the swipe gesture and the next-page
        // load react to it.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            int oldFirstVisibleItem = 0;
            int oldTop = 0;
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                BrosurlerFragment.this.firstVisibleItem = firstVisibleItem;
                BrosurlerFragment.this.visibleItemCount = visibleItemCount;
                BrosurlerFragment.this.totalItemCount = totalItemCount;
                // The back-to-top button appears once the last visible row is past the first
                // page's worth of rows.
                if(BrosurlerFragment.this.firstVisibleItem+BrosurlerFragment.this.visibleItemCount>limit){
                    pagetop.setVisibility(View.VISIBLE);
                }else{
                    pagetop.setVisibility(View.GONE);
                }
                if(listView.getChildAt(0) != null) {
                    // Swipe refresh is allowed only when the first row is flush with the top, so
                    // pulling down mid-list scrolls instead of refreshing.
                    swipeLayout.setEnabled(listView.getFirstVisiblePosition() == 0 && listView.getChildAt(0).getTop() == 0);
                }
            }

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    int lastItem = firstVisibleItem + visibleItemCount;
                    // Example: rownum 12 with limit 5 gives 2.4, so pages 1 and 2 load and page 3
                    // does not.
                    float total_pages = (float) rownum / limit;
                    if(lastItem == totalItemCount && scrollState== AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
                        // The page index is raised on every idle stop at the bottom, even when no
                        // page is loaded; only a reset sets it back to 0.
                        expandapleInt += 1;
                        if(expandapleInt<total_pages){
                            footer.setVisibility(View.VISIBLE);
                            listView.setEnabled(false);
                            swipeLayout.setEnabled(false);
                            viewOrders=new Runnable() {
                                @Override
                                public void run() {
                                    getOrders(expandapleInt);
                                }
                            };
                            Thread thread2 = new Thread(null, viewOrders, "BrosurlerBackground");
                            thread2.start();
                        }
                    }
                }
            }
        );
        // Initial load: controls stay disabled until BrosurTask's onPostExecute re-enables them.
        rfrs=false;
        listView.setEnabled(false);
        swipeLayout.setEnabled(false);
        viewOrders=new Runnable() {
            @Override
            public void run() {
                expandapleInt=0;
                MainActivity.mcontext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        brosurlerarray.clear();
                        brosurlerarray2.clear();
                        adapter.notifyDataSetChanged();
                        listView.setBackgroundResource(R.drawable.loading);
                        new BrosurSayisis().execute();
                    }});
            }};

        Thread thread2 = new Thread(null, viewOrders, "BrosurlerBackground");
        thread2.start();
        return view;
    }

    /**
     * Counts the active brochures of firm 1 into rownum, then starts the first page load.
     */
    private static class BrosurSayisis extends AsyncTask<Void, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... arg0) {
            Connection con = null;
            try {

                con = connectionclass();
                if (con != null) {
                    String query =
                            " SELECT COUNT(b.ID) FROM BROSUR_BROSURLER AS b left join BROSUR_FIRMA u on u.ID = b.FID "
                                    + " WHERE b.DURUM=1 and u.DURUM=1 and u.ID=1 "
                            ;
                    Statement stmt1 = con.createStatement();
                    ResultSet rs1 = stmt1.executeQuery(query);
                    // A COUNT query returns exactly one row. On any failure rownum keeps its
                    // previous value.
                    rs1.next();
                    rownum = rs1.getInt(1);
                    rs1.close();
                }
            } catch (Exception e) {
            } finally {
                try { if (con != null) con.close(); } catch (Exception e) { }
            }
            // The page load is chained after the count so that rownum is set before scrolling
            // compares pages against it. It is posted to the main thread, where BrosurTask is
            // created and executed.
            MainActivity.mcontext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getOrders(0);
                }});
            return "All Done!";
        }

        @Override
        protected void onPostExecute(String result) {
        }
    }

    /**
     * Runs the same count query synchronously on the calling thread and stores the result in
     * rownum; errors are ignored.
     */
    private static void BrosurSayisi(){
        Connection con = null;
        try {
            con = connectionclass();
            if (con != null) {
                String query =
                                " SELECT COUNT(b.ID) FROM BROSUR_BROSURLER AS b left join BROSUR_FIRMA u on u.ID = b.FID "
                                + " WHERE b.DURUM=1 and u.DURUM=1 and u.ID=1 "
                    ;
                Statement stmt1 = con.createStatement();
                ResultSet rs1 = stmt1.executeQuery(query);
                rs1.next();
                rownum=rs1.getInt(1);
                rs1.close();
            }
        } catch (Exception e) {
        } finally {
            try { if (con != null) con.close(); } catch (Exception e) { }
        }
    }

    /**
     * Converts the display height from pixels to dp and rounds it; for example 1280 px at density
     * 2 gives 640.
     */
    public static int getScreenHeightInDPs(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getMetrics(dm);
        return Math.round(dm.heightPixels / dm.density);
    }

    public void scroolToTop(){
        listView.setSelection(0);
    }

    /**
     * True when the screen size class is large or xlarge.
     */
    public static boolean checkIsTablet(Context c) {
        return ((c.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE);
    }

    static Connection con;
    private static String ip, db, un, pass;
    /**
     * Opens a new jTDS SQL Server connection on each call. The host comes from the "sunucu" system
     * property, with a built-in default. It returns null on any failure, and every caller shown
     * checks for null.
     */
    public static Connection connectionclass() {

        ip = System.getProperty("sunucu", "203.0.113.10");
        db = "YOUR_DB_INSTANCE";
        un = "YOUR_DB_USER";
        pass = "YOUR_DB_PASSWORD";

        // Lifts StrictMode limits on the calling thread so network access there is not rejected.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        Connection connection = null;
        String ConnectionURL = null;
        try {

            // Loads the jTDS driver class so DriverManager can resolve the jdbc:jtds URL.
            Class.forName("net.sourceforge.jtds.jdbc.Driver");

            ConnectionURL = "jdbc:jtds:sqlserver://" + ip + "; instance=" + db + ";user=" + un + ";password=" + pass + ";";

            connection = DriverManager.getConnection(ConnectionURL);

        } catch (Exception se) {
        }
        return connection;
    }

    /**
     * Whole days from ilktarih to sondate, truncated toward zero: 36 hours gives 1, and −36 hours
     * gives −1.
     */
    public static long gungecmismi(Date ilktarih, Date sondate)
    {
        long gun=(sondate.getTime()-ilktarih.getTime())/(1000 * 60 * 60 * 24);
        return gun;
    }

    /**
     * Raw difference in milliseconds, negative when sondate is before ilktarih.
     */
    public static long trhgecmismi(Date ilktarih,Date sondate)
    {
        long trh=(sondate.getTime()-ilktarih.getTime());
        return trh;
    }
}
