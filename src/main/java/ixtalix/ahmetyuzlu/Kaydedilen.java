/*
 * Shows saved brochure rows from a local SQLite table in a list that loads one page at a time as
 * the user scrolls to the bottom, with pull-to-refresh to restart from the first page. onCreate
 * stores the activity, database, views and adapter in static fields, and the static Runnables and
 * BrosurTask read those fields, so they work only after onCreate has run. Each load runs
 * BrosurTask, which appends the page selected by expandapleInt to kaydarray2 and then, on the UI
 * thread, copies the whole of kaydarray2 into the adapter's kaydarray. After each load the task
 * switches the empty placeholder, footer spinner, list and swipe gesture on or off, depending on
 * whether any row has been loaded.
 */
package ixtalix.ahmetyuzlu;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatImageView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableRow;

import ixtalix.lazyload.Database;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class Kaydedilen extends Activity {

    public static final String FIRMA_AD = "FAD";
    static Database KDB;
    private static Context hcontext;
    private static SwipeRefreshLayout swipeLayout;
    /**
     * Index of the page to load next; BrosurTask turns it into the query offset, and it is reset
     * to 0 whenever the list restarts from the top.
     */
    private static int expandapleInt = 0;
    /**
     * Set by BrosurTask when kaydarray2 holds at least one row after a query; since kaydarray2
     * accumulates, it stays true after a later empty page.
     */
    private static boolean verivar = false;
    public static LinearLayout nofavor;
    static Kaydedilen mn;
    private static int bas = 0, bit = 0;
    private static TableRow footer;


    /**
     * Rows per page; raised to 8 for tablets in onCreate and, being static, never set back to 5 in
     * this class.
     */
    private static int limit = 5;
    private static KaydedilenListesi adapter;
    private static ProgressDialog pd;
    private static ListView listView;
    private static int rownum = 0;
    /**
     * True while a pull-to-refresh load runs, so that onPostExecute finishes the swipe state
     * through refresh or refreshnull.
     */
    private static Boolean rfrs = false;


    /**
     * kaydarray is the list the adapter shows and is changed on the UI thread; kaydarray2 collects
     * every page fetched since the last clear and is filled by the background query.
     */
    private static ArrayList<HashMap<String, String>> kaydarray = new ArrayList<HashMap<String, String>>();
    private static ArrayList<HashMap<String, String>> kaydarray2 = new ArrayList<HashMap<String, String>>();


    /**
     * Reloads from the first page: resets the page index, shows the loading background, disables
     * list and swipe, empties both lists, then starts a query. Any exception, such as one from
     * static views not yet set by onCreate, is ignored.
     */
    public static Runnable digergetir = new Runnable() {
        public void run() {
            try {
                swipeLayout.setRefreshing(false);
                swipeLayout.setEnabled(false);
                expandapleInt = 0;
                listView.setBackgroundResource(R.drawable.loading);
                listView.setEnabled(false);
                swipeLayout.setEnabled(false);
                mn.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        kaydarray.clear();
                        kaydarray2.clear();
                        adapter.notifyDataSetChanged();
                    }
                });
                new BrosurTask().execute();
            } catch (Exception e) {
            }
        }
    };
    /**
     * Shows the no-saved-items placeholder and empties the list, leaving the list and swipe
     * gesture disabled; no query is run.
     */
    public static Runnable tumusilindi = new Runnable() {
        public void run() {
            try {
                nofavor.setVisibility(View.VISIBLE);
                listView.setEnabled(false);
                swipeLayout.setEnabled(false);
                swipeLayout.setRefreshing(false);
                mn.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        kaydarray.clear();
                        kaydarray2.clear();
                        adapter.notifyDataSetChanged();
                    }
                });
            } catch (Exception e) {
            }
        }
    };
    /**
     * Ends a pull-to-refresh that found rows and turns the swipe gesture back on; refreshnull
     * below differs only in leaving the gesture off when nothing was found.
     */
    private static Runnable refresh = new Runnable() {
        public void run() {
            footer.setVisibility(View.GONE);
            listView.setEnabled(true);
            swipeLayout.setRefreshing(false);
            swipeLayout.setEnabled(true);
            rfrs = false;
        }
    };
    private static Runnable refreshnull = new Runnable() {
        public void run() {
            footer.setVisibility(View.GONE);
            listView.setEnabled(true);
            swipeLayout.setRefreshing(false);
            swipeLayout.setEnabled(false);
            rfrs = false;
        }
    };
    private Runnable viewOrders;
    private int firstVisibleItem = 0, visibleItemCount = 0, totalItemCount = 0;
    private String firm = " ";
    private boolean vvar = false;
    private int ldng = 50;

    /**
     * Chooses between a full reload and the empty state by the current row count, e.g. 3 saved
     * rows run digergetir and 0 rows run tumusilindi.
     */
    public static Runnable listeyenile = new Runnable() {
        public void run() {

            try {
                if (KDB.rtnKaydetum() > 0) {
                    mn.runOnUiThread(digergetir);

                } else {
                    mn.runOnUiThread(tumusilindi);
                }
            } catch (Exception e) {
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kaydedilen);
        // The static context, activity and database set here are what the static Runnables and
        // BrosurTask use.
        hcontext = this;
        mn = this;

        KDB = new Database(hcontext);

        swipeLayout = findViewById(R.id.swipeLayout);
        swipeLayout.setColorSchemeResources(R.color.colorPrimaryDark);
        listView = findViewById(R.id.BrosurListview);
        pd = new ProgressDialog(hcontext, R.style.DialogStyle);

        kaydarray.clear();
        kaydarray2.clear();
        adapter = new KaydedilenListesi(Glide.with(hcontext.getApplicationContext()), hcontext, kaydarray);
        listView.setAdapter(adapter);

        nofavor = findViewById(R.id.nofavor);

        footer = findViewById(R.id.footer);


        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(footer.getLayoutParams());
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) swipeLayout.getLayoutParams();
        if (checkIsTablet(hcontext)) {
            limit = 8;
        }

        float scale = hcontext.getResources().getDisplayMetrics().density;
        // Footer height in dp is 62 above 720 dp and 40 above 400 up to 720. Heights of 400 and
        // below get 20. All are converted to px, e.g. 62 dp at density 2 is 124 px.
        if (getScreenHeightInDPs(hcontext) > 720) {
            ldng = (int) (62 * scale);
        } else {
            if (getScreenHeightInDPs(hcontext) > 400 && getScreenHeightInDPs(hcontext) <= 720) {
                ldng = (int) (40 * scale);
            } else
                ldng = (int) (20 * scale);
        }
        footer.getLayoutParams().height = ldng;
        // The row count, read here and again on each refresh, limits how many pages scrolling can
        // request.
        rownum = KDB.rtnKaydetum();


        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                Kaydedilen.this.firstVisibleItem = firstVisibleItem;
                Kaydedilen.this.visibleItemCount = visibleItemCount;
                Kaydedilen.this.totalItemCount = totalItemCount;
                boolean enable = false;
                if (listView.getChildAt(0) != null) {
                    enable = listView.getFirstVisiblePosition() == 0 &&
                            listView.getChildAt(0).getTop() == 0;
                    swipeLayout.setEnabled(enable);
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // When scrolling stops with the last row visible, the page counter advances and
                // the next page loads only while the counter stays below rownum divided by limit.
                // With 12 rows and limit 5, x is 2.4: pages 1 and 2 load offsets 5 and 10, then
                // the counter reaches 3 and nothing more loads. The counter still rises on every
                // such stop.
                final int lastItem = firstVisibleItem + visibleItemCount;

                float x = (float) rownum / limit;//x sayfa sayısı demek

                if ((lastItem == totalItemCount) && (scrollState == SCROLL_STATE_IDLE)) {
                    expandapleInt++;
                    if (expandapleInt < x) {
                        footer.setVisibility(View.VISIBLE);
                        listView.setEnabled(false);
                        swipeLayout.setEnabled(false);
                        viewOrders = new Runnable() {
                            public void run() {
                                getOrders(expandapleInt);
                            }
                        };
                        // The load starts on a new thread, which in turn starts a BrosurTask; the
                        // footer spinner stays visible until onPostExecute hides it.
                        Thread thread = new Thread(null, viewOrders, "KaydedilenBackground");
                        thread.start();
                    }


                }

            }
        });
        rfrs = false;
        kaydarray.clear();
        kaydarray2.clear();
        adapter.notifyDataSetChanged();

        expandapleInt = 0;
        listView.setEnabled(false);
        swipeLayout.setEnabled(false);

        // Loads the first page when the screen opens; list and swipe stay disabled until
        // BrosurTask finishes.
        viewOrders = new Runnable() {
            public void run() {
                getOrders(expandapleInt);
            }
        };
        Thread thread = new Thread(null, viewOrders, "KaydedilenBackground3");
        thread.start();


        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh restarts from page 0 with a fresh row count, and rfrs makes the
                // task finish through refresh or refreshnull.
                swipeLayout.setRefreshing(true);
                swipeLayout.setEnabled(false);
                rfrs = true;
                expandapleInt = 0;
                rownum = KDB.rtnKaydetum();
                listView.setBackgroundResource(R.drawable.loading);
                listView.setEnabled(false);
                swipeLayout.setEnabled(false);
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        kaydarray.clear();
                        kaydarray2.clear();
                        adapter.notifyDataSetChanged();
                    }
                });


                viewOrders = new Runnable() {
                    public void run() {
                        getOrders(0);
                    }
                };
                Thread thread = new Thread(null, viewOrders, "KaydedilenBackground2");
                thread.start();


            }
        });


        final AppCompatImageView geri = findViewById(R.id.geri);
        geri.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cikis();
            }
        });
    }


    /**
     * The page loaded is taken from the static expandapleInt at the time the task runs, so callers
     * set that field first.
     */
    public static void getOrders(int pg) {
        new BrosurTask().execute();
    }

    /**
     * Converts the display height to dp, e.g. 1920 px at density 3 gives 640 dp, which the footer
     * sizing in onCreate compares with 400 and 720.
     */
    public static int getScreenHeightInDPs(Context thisContext) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        WindowManager mWindowManager = (WindowManager) thisContext.getSystemService(Context.WINDOW_SERVICE);
        mWindowManager.getDefaultDisplay().getMetrics(displaymetrics);
        int height = displaymetrics.heightPixels;
        float density = displaymetrics.density;
        return Math.round(height / density);
    }

    public static boolean checkIsTablet(Context context) {
        // Large and xlarge screen sizes count as tablets. Those screens get 8 rows per page
        // instead of 5.
        boolean isTablet = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE);

        return (isTablet);
    }

    @Override
    public void onBackPressed() {
        cikis();
    }

    /**
     * Closes the screen with a slide animation; used by both the back arrow and the back key.
     */
    public void cikis() {
        finish();
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
    }

    /**
     * Whole days from d1 to d2, truncated toward zero: 36 hours gives 1, and d2 lying 36 hours
     * before d1 gives -1.
     */
    public static long gungecmismi(Date d1, Date d2) {
        long diff = d2.getTime() - d1.getTime();
        long diffDays = diff / (24 * 60 * 60 * 1000);
        return diffDays;

    }

    /**
     * Milliseconds from baslangic to bitis, negative when bitis is earlier.
     */
    public static long trhgecmismi(Date baslangic, Date bitis) {
        long diff = bitis.getTime() - baslangic.getTime();
        return diff;
    }

    /**
     * Each run queries one page into kaydarray2 in the background and then updates the list and
     * view states; it keeps no state of its own and works on the activity's static fields.
     */
    public static class BrosurTask extends AsyncTask<Void, Integer, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(Void... params) {
            // verivar starts false for each run; an exception in the query is swallowed and, if
            // thrown before the size check, leaves it false so the empty placeholder is shown.
            verivar = false;

            try {
                // Offset is page times limit, e.g. page 2 with limit 5 starts at offset 10 and
                // reads rows 11 to 15; page 0 starts at 0.
                if (expandapleInt == 0) {
                    bas = 0;
                    bit = limit;
                } else {
                    bas = expandapleInt * limit;
                    bit = bas + limit;
                }


                String Sql = "";

                Sql = Sql + " SELECT  ";
                Sql = Sql + " ID,TARIH,BID,FIRMA,BROSURAD,FID,SAYFAS,TARIHBIT ";
                Sql = Sql + " FROM kaydedilenler ";
                // Newest TARIH first, then higher BID, then later TARIHBIT; OFFSET skips the rows
                // of pages already loaded.
                Sql = Sql + " ORDER BY TARIH DESC, BID DESC,TARIHBIT DESC ";
                Sql = Sql + " LIMIT " + limit + " OFFSET " + bas;
                SQLiteDatabase kdb = KDB.getReadableDatabase();
                Cursor dc = kdb.rawQuery(Sql, null);
                // looping through all rows and adding to list
                if (dc.moveToFirst()) {
                    do {
                        {
                            HashMap<String, String> map = new HashMap<String, String>();
                            // Columns are read by position, so indexes 0 to 7 must match the
                            // SELECT order above; every value is stored as a string.
                            map.put("ID", dc.getString(0));
                            map.put("TARIH", dc.getString(1));
                            map.put("BID", dc.getString(2));
                            map.put("FIRMA", dc.getString(3));
                            map.put("BROSURAD", dc.getString(4));
                            map.put("FID", dc.getString(5));
                            map.put("SAYFAS", dc.getString(6));
                            map.put("TARIHBIT", dc.getString(7));
                            kaydarray2.add(map);
                        }

                    } while (dc.moveToNext());
                }
                dc.close();
                kdb.close();

                if (kaydarray2.size() > 0) {
                    verivar = true;
                }

            } catch (Exception e) {
            }

            return "All Done!";
        }

        @Override
        protected void onPostExecute(String result) {
            // onPostExecute already runs on the UI thread, so this block runs at once: the adapter
            // list is rebuilt from the whole of kaydarray2, showing all pages loaded so far,
            // before the view states below are set.
            mn.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    kaydarray.clear();
                    adapter.notifyDataSetChanged();
                    for (int ix = 0; ix < kaydarray2.size(); ix++) {
                        kaydarray.add(kaydarray2.get(ix));
                    }
                    adapter.notifyDataSetChanged();
                    listView.setBackgroundResource(R.color.colorwhite);
                }
            });

            if (expandapleInt == 0) {
                footer.setVisibility(View.GONE);
            }

            // The placeholder appears only when no row has been loaded in any page since the last
            // clear; otherwise the footer spinner is hidden and list and swipe are re-enabled.
            if (!verivar) {
                nofavor.setVisibility(View.VISIBLE);
                listView.setEnabled(false);
                swipeLayout.setEnabled(false);
                swipeLayout.setRefreshing(false);
            } else {
                nofavor.setVisibility(View.GONE);
                footer.setVisibility(View.GONE);
                listView.setEnabled(true);
                swipeLayout.setRefreshing(false);
                swipeLayout.setEnabled(true);
            }


            // Only a pull-to-refresh sets rfrs, and refresh or refreshnull then clear it.
            if (rfrs) {
                if (verivar) {
                    mn.runOnUiThread(refresh);
                } else {
                    mn.runOnUiThread(refreshnull);
                }

            }


        }
    }
}
