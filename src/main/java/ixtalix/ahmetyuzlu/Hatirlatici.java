/*
 * Shows the saved reminders from the local hatirlatici table as a list that loads in pages and
 * grows as the user scrolls to the bottom. Nearly all state is static, so the background query
 * task, the static runnables and outside callers share the list, adapter and views that onCreate
 * sets up; onCreate must run before any of them. Each load starts a thread that launches
 * BrosurTask, which appends one page of rows to a staging list and then copies the whole staging
 * list into the list the adapter shows. Pull to refresh and digergetir reset the page counter and
 * both lists, then load page zero again.
 */
package ixtalix.ahmetyuzlu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatImageView;
import android.util.DisplayMetrics;
import android.view.Display;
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
import java.util.HashMap;

public class Hatirlatici extends Activity {

    /**
     * Latest instance of this activity; the static task and runnables use it to post work to the
     * UI thread.
     */
    static Hatirlatici mn;
    public static final String FIRMA_AD = "FAD";
    static Database hDB;
    private static Context hcontext;
    private static HatirlaticiListesi adapter;
    private static ListView listView;
    /**
     * Rows bound to the adapter. They are rebuilt from htrarray2 after each page loads, so they
     * hold every page fetched since the last reset.
     */
    public static ArrayList<HashMap<String, String>> htrarray = new ArrayList<HashMap<String, String>>();
    /**
     * Staging list that BrosurTask appends each page into. It grows across pages and is cleared
     * only when the list is reset.
     */
    private static ArrayList<HashMap<String, String>> htrarray2 = new ArrayList<HashMap<String, String>>();
    /**
     * True while a pull-to-refresh load runs; onPostExecute then runs refresh or refreshnull, and
     * both set it back to false.
     */
    private static Boolean rfrs = false;
    /**
     * Set after each query to whether htrarray2 holds any row, so it reflects all pages loaded so
     * far, not just the latest one.
     */
    private static boolean verivar = false;
    public static LinearLayout nofavor;
    private static TableRow footer;
    private static SwipeRefreshLayout swipeLayout;
    /**
     * Row offset of the page being fetched.
     */
    private static int bas;
    private static int bit;
    /**
     * Rows per page; onCreate raises it to 8 on large screens.
     */
    private static int limit = 5;
    private static ProgressDialog pd;
    private Runnable viewOrders;
    private int firstVisibleItem = 0, visibleItemCount = 0, totalItemCount = 0;
    /**
     * Zero-based index of the page to load; the scroll listener advances it and every reset sets
     * it back to 0.
     */
    private static int expandapleInt;
    /**
     * Total reminder count, used to decide whether another page exists.
     */
    private static int rownum;
    private String firm = " ";
    private boolean vvar = false;
    private int ldng = 50;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hatirlatici);


        hcontext = this;
        mn = this;
        hDB = new Database(hcontext);

        swipeLayout = findViewById(R.id.swipeLayout);
        swipeLayout.setColorSchemeResources(R.color.colorPrimaryDark);
        listView = findViewById(R.id.BrosurListview);
        pd = new ProgressDialog(hcontext, R.style.DialogStyle);
        // The lists are static and outlive any one activity, so rows from an earlier instance are
        // dropped here before the adapter is built.
        htrarray.clear();
        htrarray2.clear();
        adapter = new HatirlaticiListesi(Glide.with(hcontext.getApplicationContext()), hcontext, htrarray);
        listView.setAdapter(adapter);

        nofavor = findViewById(R.id.nofavor);
        footer = findViewById(R.id.footer);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(footer.getLayoutParams());
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) swipeLayout.getLayoutParams();
        // Large and extra-large screens load 8 rows per page instead of 5.
        if (checkIsTablet(hcontext)) {
            limit = 8;
        }

        float scale = hcontext.getResources().getDisplayMetrics().density;

        // Footer height by screen height in dp. A height of exactly 400 falls through to the 20dp
        // branch. At density 2.0, the tall branch gives 62 * 2 = 124 px.
        if (getScreenHeightInDPs(hcontext) > 720) {
            ldng = (int) (62 * scale);
        }else if (getScreenHeightInDPs(hcontext) > 400 && getScreenHeightInDPs(hcontext) <= 720) {
            ldng = (int) (40 * scale);
        } else {
            ldng = (int) (20 * scale);
        }

        footer.getLayoutParams().height = ldng;


        // Read only here, so paging during this screen's life is bounded by the count taken at
        // creation.
        rownum = hDB.rtnHatirtum();
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                Hatirlatici.this.firstVisibleItem = firstVisibleItem;
                Hatirlatici.this.visibleItemCount = visibleItemCount;
                Hatirlatici.this.totalItemCount = totalItemCount;

                // Refresh is allowed only when the first row sits exactly at the top, so a
                // downward pull in the middle of the list scrolls instead of refreshing.
                if (listView.getChildAt(0) != null) {
                    swipeLayout.setEnabled(listView.getFirstVisiblePosition() == 0 &&
                            listView.getChildAt(0).getTop() == 0);
                }
            }

            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Index just past the last visible row; it equals totalItemCount when the bottom
                // of the list is on screen.
                int loadedItems = firstVisibleItem + visibleItemCount;
                // Page count as a fraction: 12 rows with a limit of 5 gives 2.4, so pages 1 and 2
                // load and page 3 does not.
                Float total_pages = (float) rownum / limit;
                // The next page is requested only when scrolling stops
                // with the last row visible.
                if ((loadedItems == totalItemCount) && scrollState == SCROLL_STATE_IDLE)
                {
                    expandapleInt++;//Increment the page number to fetch the next page
                    if (expandapleInt < total_pages) {
                        // The footer shows, and the list and swipe stay disabled, while the page
                        // loads; onPostExecute turns them back on.
                        footer.setVisibility(View.VISIBLE);
                        listView.setEnabled(false);
                        swipeLayout.setEnabled(false);
                        viewOrders = new Runnable() {
                            @Override
                            public void run() {
                                getOrders(expandapleInt);
                            }
                        };
                        Thread thread = new Thread(null, viewOrders, "KaydedilenBackground");
                        thread.start();
                    }
                }
            }
        });

        rfrs = false;
        htrarray.clear();
        htrarray2.clear();
        adapter.notifyDataSetChanged();
        expandapleInt = 0;
        // Initial load of page 0. The list and refresh stay disabled until BrosurTask's
        // onPostExecute enables them.
        listView.setEnabled(false);
        swipeLayout.setEnabled(false);
        viewOrders = new Runnable() {
            @Override
            public void run() {
                getOrders(expandapleInt);
            }
        };
        Thread thread = new Thread(null, viewOrders, "KaydedilenBackground3");
        thread.start();


        // Pull to refresh sets rfrs so the load's completion runs refresh or refreshnull, then
        // reloads page 0.
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeLayout.setRefreshing(true);
                swipeLayout.setEnabled(false);

                rfrs = true;

                expandapleInt = 0;

                listView.setBackgroundResource(R.drawable.loading);
                listView.setEnabled(false);
                swipeLayout.setEnabled(false);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Both lists are emptied so page 0 is not appended after the rows already
                        // shown.
                        htrarray.clear();
                        htrarray2.clear();
                        adapter.notifyDataSetChanged();
                    }
                });

                viewOrders = new Runnable() {
                    @Override
                    public void run() {
                        getOrders(0);
                    }
                };
                Thread thread = new Thread(null, viewOrders, "KaydedilenBackground2");
                thread.start();
            }
        });

        AppCompatImageView mGeri = findViewById(R.id.geri);
        mGeri.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cikis();
            }
        });

        AppCompatImageView mUyari = findViewById(R.id.uyari);
        mUyari.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String msg = "\\n- Cihazınız güç tasarrufu modunda ise hatırlatıcı bildirimleri alamayabilirsiniz.\\n- Hatırlatıcı bildirimleri almak için internet bağlantısı gerekmez.";
                // The literal holds backslash-n pairs; the pattern matches a literal backslash
                // followed by n and turns each pair into a real line break.
                uyar(msg.replaceAll("\\\\n","\n"));
            }
        });
    }

    public void scroolToTop() {
        listView.setSelection(0);
    }

    /**
     * Starts BrosurTask, which takes its page from expandapleInt.
     */
    public static void getOrders(int lop) {
        new BrosurTask().execute();
    }

    /**
     * Screen height in dp, rounded. For example, 1920 px at density 3.0 gives 640, which selects
     * the 40dp footer.
     */
    public static int getScreenHeightInDPs(Context context) {
        Display mdisp = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        mdisp.getMetrics(mDisplayMetrics);
        return Math.round(mDisplayMetrics.heightPixels / mDisplayMetrics.density);
    }

    /**
     * True when the screen size class is large or bigger.
     */
    public static boolean checkIsTablet(Context context) {
        boolean isTablet = (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        return isTablet;
    }

    @Override
    public void onBackPressed() {
        cikis();
    }

    /**
     * Closes the screen with the custom slide animation; the system back button also ends up here.
     */
    public void cikis() {
        finish();
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
    }

    /**
     * Queries one page of reminders off the UI thread into htrarray2, then publishes the rows and
     * sets the list, footer and refresh state from whether any row exists.
     */
    public static class BrosurTask extends AsyncTask<Void, Integer, String> {

        protected void onPreExecute() {

            super.onPreExecute();
        }

        protected String doInBackground(Void... arg0) {
            verivar = false;
            try {
                if (expandapleInt == 0) {
                    // Page n starts at n times limit. With a limit of 5, page 2 reads offsets 10
                    // to 14.
                    bas = 0;
                    bit = limit;
                } else {
                    bas = (expandapleInt * limit);
                    bit = bas + limit;
                }


                String cmd = "";
                cmd = cmd + " SELECT ";
                cmd = cmd + " ID,TARIH,SAAT,NOTU,SAYFA,BID,SID,FIRMA,BROSURAD,FID,SAYFAS,TARIHBAS,TARIHBIT ";
                cmd = cmd + " FROM hatirlatici ";
                // Highest BID first, so later pages move toward lower BID values.
                cmd = cmd + " ORDER BY BID DESC ";
                cmd = cmd + " LIMIT " + limit + " OFFSET " + bas;

                SQLiteDatabase db = hDB.getReadableDatabase();

                Cursor cursor = db.rawQuery(cmd, null);
                if (cursor.moveToFirst()) {
                    do {
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("ID", cursor.getString(0));
                        map.put("TARIH", cursor.getString(1));
                        map.put("SAAT", cursor.getString(2));
                        map.put("NOTU", cursor.getString(3));
                        map.put("SAYFA", cursor.getString(4));
                        map.put("BID", cursor.getString(5));
                        map.put("SID", cursor.getString(6));
                        map.put("FIRMA", cursor.getString(7));
                        map.put("BROSURAD", cursor.getString(8));
                        map.put("FID", cursor.getString(9));
                        map.put("SAYFAS", cursor.getString(10));
                        map.put("TARIHBAS", cursor.getString(11));
                        map.put("TARIHBIT", cursor.getString(12));
                        htrarray2.add(map);
                    } while (cursor.moveToNext());
                }
                cursor.close();
                db.close();

                // Any failure above is swallowed before this point, which leaves verivar false, so
                // onPostExecute treats that load as empty.
                if (htrarray2.size() > 0) {
                    verivar = true;
                }
            } catch (Exception ex) {
            }

            return "All Done!";
        }

        protected void onPostExecute(String result) {
            mn.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The adapter list is rebuilt from the full staging list rather than appended
                    // to, so after each page it matches htrarray2.
                    htrarray.clear();
                    adapter.notifyDataSetChanged();
                    for (int i = 0; i < htrarray2.size(); i++) {
                        htrarray.add(htrarray2.get(i));
                    }
                    adapter.notifyDataSetChanged();
                    listView.setBackgroundResource(R.color.colorwhite);
                }
            });
            // On page 0 the footer is hidden whether or not any rows came back.
            if(expandapleInt == 0){footer.setVisibility(View.GONE);}
            // No rows at all: show the empty notice and keep the list and refresh off.
            if (verivar == false) {
                nofavor.setVisibility(View.VISIBLE);
                listView.setEnabled(false);
                swipeLayout.setEnabled(false);
                swipeLayout.setRefreshing(false);
            } else {

                footer.setVisibility(View.GONE);
                listView.setEnabled(true);
                swipeLayout.setRefreshing(false);
                swipeLayout.setEnabled(true);
            }
            if (rfrs) {
                if (verivar) {
                    mn.runOnUiThread(refresh);
                } else {
                    mn.runOnUiThread(refreshnull);
                }
            }
        }

    }

    /**
     * Redraws the list from the current rows without querying the table.
     */
    public static Runnable htryenile = new Runnable() {
        public void run() {
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Full reload from page 0, like pull to refresh but without setting rfrs, so onPostExecute
     * alone restores the list and swipe state.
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
                        htrarray.clear();
                        htrarray2.clear();
                        adapter.notifyDataSetChanged();
                    }
                });

                new BrosurTask().execute();
            } catch (Exception ex) {
            }
        }
    };

    /**
     * Switches to the empty notice and clears both lists without querying the table.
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
                        htrarray.clear();
                        htrarray2.clear();
                        adapter.notifyDataSetChanged();
                    }
                });
            } catch (Exception ex) {
            }
        }
    };

    /**
     * Ends a pull-to-refresh that found rows: the list and refresh are enabled again.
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

    /**
     * Ends a pull-to-refresh that found nothing: the list is enabled but refresh stays off.
     */
    private static Runnable refreshnull = new Runnable() {
        public void run() {
            footer.setVisibility(View.GONE);
            listView.setEnabled(true);
            swipeLayout.setRefreshing(false);
            swipeLayout.setEnabled(false);
            rfrs = false;
        }
    };

    /**
     * Shows msg in a cancelable dialog whose only button closes it; any error while building or
     * showing it is ignored.
     */
    public void uyar(String msg) {
        try {
            AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
            builder1.setMessage(msg);
            builder1.setCancelable(true);

            builder1.setNegativeButton(
                    "Tamam",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

            AlertDialog alert11 = builder1.create();
            alert11.show();
        } catch (Exception ex) {
        }
    }

}
