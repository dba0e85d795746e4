/*
 * Shows the pages of one brochure in a swipeable, zoomable pager and lets the user jump between
 * pages, save the brochure, set or delete a reminder for it, and share the current page image.
 * onCreate copies the intent extras into the static ids array, then a background thread starts
 * BrosurTask. That task reads the page list over JDBC into Bdsayfaarray2 and later, on the UI
 * thread, copies it into Bdsayfaarray, the list the pager adapter and the page spinner read. The
 * current page index lives in the static sayfa and the selected page's image address in the static
 * shareurl; the pager listener, the spinner listener and the previous/next runnables keep these in
 * step. Reminder and saved state go through the local Database object, and after each change
 * static runnables of other screens are posted so those screens refresh.
 */
package ixtalix.ahmetyuzlu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.design.widget.Snackbar;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.AppCompatImageView;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import ixtalix.lazyload.Database;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class BrosurDetayH extends Activity {

    private RelativeLayout mRelativeLayout;
    private PopupWindow mPopupWindow;
    private ImagePagerAdapter adapter;

    /**
     * Holds ten intent extras in a fixed order. Index 0 is the key that the page query and every
     * Database call use for the brochure, index 4 holds "0" or "1" for a whole-brochure or
     * single-page reminder, and index 5 holds the starting page. Because the array is static,
     * every instance of this activity shares it.
     */
    private static String[] ids = new String[10];

    private TextView FirmaAd, say;
    /**
     * Keys of each page map: SAYFA_ID gets the BID column and SAYFA_IMG the RESIM column, and
     * together they form the image path; SAYFA gets a 1-based running count.
     */
    public static final String SAYFA = "SAYFA", SAYFA_ID = "ID", SAYFA_IMG = "IMG";

    private LinearLayout linearLayout;
    private Snackbar snackbar1;
    private Context context;
    private RequestManager glide;
    private AdRequest adRequest;
    private RelativeLayout bottom;
    private LinearLayout bannerlayout;

    private AppCompatImageView paylas, hatir, onceki, sonraki, kaydet;

    private Spinner say_sec;

    private ViewPager viewPager;
    /**
     * Progress dialog of the running share download, created in Downloading.onPreExecute and
     * dismissed in its onPostExecute.
     */
    private ProgressDialog sharehzr;

    private Runnable viewOrders;

    /**
     * sayfa is the zero-based current page. day, month (1-based) and year hold the reminder
     * popup's date, and hour and minute its time; these are also the initial values of the
     * pickers.
     */
    private static int sayfa, day, month, year, hour, minute;
    /**
     * Filled by the add-reminder handler, which parses the chosen time and the current time at
     * minute precision.
     */
    private Date hatirtarih, tarihsimdi;
    String ip, db, un, pass;
    /**
     * Captured once in onCreate and used as the popup's default date and time.
     */
    Calendar mTime;

    /**
     * Image address of the page last selected in the pager or the spinner; Downloading fetches
     * this address when sharing.
     */
    public static String shareurl;
    /**
     * External files directory path, set by Downloading before it builds the shared folder.
     */
    public static String dosyakonum;

    private static int snheight = 100;
    /**
     * Toast text shown after saving a reminder. It switches to the update wording when the popup
     * loads an existing reminder and is reset only in onCreate.
     */
    private static String httms = "Hatırlatma eklendi.";

    /**
     * Bdsayfaarray is the list the adapter, spinner and counters read, and it is changed only on
     * the UI thread. Bdsayfaarray2 is filled by the background query and copied into it
     * afterwards.
     */
    private ArrayList<HashMap<String, String>> Bdsayfaarray = new ArrayList<HashMap<String, String>>();
    private ArrayList<HashMap<String, String>> Bdsayfaarray2 = new ArrayList<HashMap<String, String>>();

    static Connection con;
    public Database DB;
    private int swp, bttm = 150, adv = 50, bannerdongu = 1, intersdongu = 1;

    /**
     * Static so that the listener set in InterstitialTask.doInBackground and the show call in
     * onProgressUpdate reach the same ad object.
     */
    private static InterstitialAd mInterstitialAd;
    private AsyncTask downloadtask, loadgoogleAd, loadinters;
    private AdView mAdView, AD_BANNER = null;

    private boolean bannerhata = false, intershata = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.brosur_detay);
        context = this;
        DB = new Database(getApplicationContext());

        // Reset here because sayfa is static and would otherwise keep the page index of a brochure
        // opened earlier in the process.
        sayfa = 0;
        httms = "Hatırlatma eklendi.";
        AppCompatImageView geri = findViewById(R.id.geri);
        geri.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cikis();
            }
        });

        // Extras are read by fixed key; the order here defines what each ids index means for the
        // rest of the class.
        ids[0] = getIntent().getStringExtra("brid");
        ids[1] = getIntent().getStringExtra("fad");
        ids[2] = getIntent().getStringExtra("tar");
        ids[3] = getIntent().getStringExtra("bad");
        ids[4] = getIntent().getStringExtra("sf");
        ids[5] = getIntent().getStringExtra("sfs");
        ids[6] = getIntent().getStringExtra("fid");
        ids[7] = getIntent().getStringExtra("ss");
        ids[8] = getIntent().getStringExtra("tbas");
        ids[9] = getIntent().getStringExtra("tbit");

        // When the brochure was opened for a single page (ids[4] above 0), the pager starts at the
        // index in ids[5]. Both extras must be numeric strings, because parseInt is applied to
        // them directly.
        if (Integer.parseInt(ids[4]) > 0) {
            sayfa = Integer.parseInt(ids[5]);
        }

        viewPager = findViewById(R.id.view_pager);

        // Both lists start empty, so the pager shows nothing until BrosurTask's onPostExecute
        // copies the query result in.
        Bdsayfaarray.clear();
        Bdsayfaarray2.clear();
        // The adapter constructor stores this list back into Bdsayfaarray and the Glide manager
        // into the glide field. Using the application context ties image loading to the
        // application rather than to this activity.
        adapter = new ImagePagerAdapter(Glide.with(context.getApplicationContext()), Bdsayfaarray);
        viewPager.setAdapter(adapter);

        bannerlayout = findViewById(R.id.banner_container);
        bottom = findViewById(R.id.bottom);

        hatir = findViewById(R.id.hatir);
        kaydet = findViewById(R.id.kaydet);
        onceki = findViewById(R.id.onceki);
        sonraki = findViewById(R.id.sonraki);
        paylas = findViewById(R.id.paylas);
        // Sharing is hidden below Lollipop, so Downloading can only be started on API 21 and
        // later.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            paylas.setVisibility(View.GONE);
        }

        FirmaAd = findViewById(R.id.FirmaAd);
        say = findViewById(R.id.say);
        FirmaAd.setText(ids[1] + " - Broşürü");
        say_sec = findViewById(R.id.say_sec);

        // getOrders only starts BrosurTask; the query itself runs in that task's doInBackground.
        viewOrders = new Runnable() {
            @Override
            public void run() {
                getOrders(0);
            }
        };
        Thread thread = new Thread(null, viewOrders, "BDetayBackground");
        thread.start();

        mTime = Calendar.getInstance();

        // Each arrow disables itself until a page change enables it again. At the first or last
        // page the runnable changes nothing, so that arrow stays disabled until another page is
        // selected.
        onceki.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onceki.setEnabled(false);
                runOnUiThread(oncekic);
            }
        });

        sonraki.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sonraki.setEnabled(false);
                runOnUiThread(sonrakic);
            }
        });

        mRelativeLayout = findViewById(R.id.mRelativeLayout);
        paylas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The task handle is kept so that the progress dialog's cancel listener can cancel
                // it.
                downloadtask = new Downloading().execute();
            }
        });

        hatir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reminder popup is rebuilt on every tap. Its date starts from mTime, is
                // replaced by the brochure date in ids[2] and then by any stored reminder, each
                // step overriding the one before.
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                View customView = inflater.inflate(R.layout.hatirlatici_frame, null);
                mPopupWindow = new PopupWindow(customView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mPopupWindow.setElevation(5.0f);
                }
                final AppCompatImageView closeButton = customView.findViewById(R.id.htkpt);
                mPopupWindow.showAtLocation(mRelativeLayout, Gravity.CENTER, 0, 0);

                final TextView tarihtxt = customView.findViewById(R.id.tarihtxt);
                final TextView txtsaat = customView.findViewById(R.id.txtsaat);
                final EditText txtnot = customView.findViewById(R.id.txtnot);

                final ToggleButton sfekle = customView.findViewById(R.id.sfekle);
                final Button btnekle = customView.findViewById(R.id.btnekle);
                final Button btnsil = customView.findViewById(R.id.btnsil);

                TextView txtbrs = customView.findViewById(R.id.txtbrs);
                txtbrs.setText(ids[3]);

                // mTime is read once in onCreate, so these defaults are the time the activity
                // opened, not the time of the tap; month is stored 1-based.
                year = mTime.get(Calendar.YEAR);
                month = mTime.get(Calendar.MONTH) + 1;
                day = mTime.get(Calendar.DAY_OF_MONTH);
                hour = mTime.get(Calendar.HOUR_OF_DAY);
                minute = mTime.get(Calendar.MINUTE);

                try {
                    // The toggle starts in the single-page state when the brochure was opened for
                    // a page. Its label shows sayfa + 1, so page index 2 appears as Sayfa: 3.
                    if (Integer.parseInt(ids[4]) > 0) {
                        sfekle.setChecked(true);
                        sfekle.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(context, R.drawable.ic_brosurler), null, null, null);
                        sfekle.setText(" Sadece bu sayfayı hatırlat (Sayfa: " + (sayfa + 1) + ")");
                    } else {
                        sfekle.setChecked(false);
                        sfekle.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(context, R.drawable.ic_tum_brosurler), null, null, null);
                        sfekle.setText(" Tüm broşürü hatırlat");
                    }

                    // ids[2] is expected as year-month-day, optionally followed by a space and a
                    // time, and the day part is cut at the space. Any parse failure is swallowed
                    // and leaves the defaults from mTime.
                    String[] tarih = ids[2].split("-");
                    year = Integer.parseInt(tarih[0]);
                    month = Integer.parseInt(tarih[1]);
                    day = Integer.parseInt(tarih[2].split(" ")[0]);
                } catch (Exception e) {
                }

                // Day and month are zero-padded to two digits, so day 5 of month 3 shows as 05.03
                // followed by the year.
                tarihtxt.setText(((day < 10) ? ("0" + day) : day) + "." + ((month < 10) ? ("0" + month) : month) + "." + year);

                try {
                    // rtnhatirs returns -1 when the lookup throws, and -1 also passes this test.
                    // The stored values are used only when rtnhatir returns at least one row.
                    if (rtnhatirs(ids[0]) != 0) {
                        ArrayList<HashMap<String, String>> htResult = new ArrayList<HashMap<String, String>>();
                        htResult = DB.rtnhatir(ids[0]);
                        if (htResult.size() != 0) {
                            ((TextView) customView.findViewById(R.id.htekle)).setText("Hatırlatma Güncelle");
                            btnekle.setText("Güncelle");
                            btnsil.setVisibility(View.VISIBLE);

                            // A stored reminder replaces the brochure date and fills the time and
                            // the note. Its TARIH is dd.MM.yyyy and its SAAT is HH:mm, which the
                            // splits below rely on to restore the picker defaults.
                            tarihtxt.setText(htResult.get(0).get("TARIH"));
                            txtsaat.setText(htResult.get(0).get("SAAT"));
                            txtnot.setText(htResult.get(0).get("NOTU"));

                            httms = "Hatırlatma güncellendi.";

                            // The dot is escaped because split takes a regular expression, where
                            // an unescaped dot matches any character.
                            String[] dayMonthYear = htResult.get(0).get("TARIH").split("\\.");
                            String[] hourMinute = htResult.get(0).get("SAAT").split(":");

                            try {
                                year = Integer.parseInt(dayMonthYear[2]);
                                month = Integer.parseInt(dayMonthYear[1]);
                                day = Integer.parseInt(dayMonthYear[0]);
                                hour = Integer.parseInt(hourMinute[0]);
                                minute = Integer.parseInt(hourMinute[1]);
                            } catch (Exception e) {
                            }

                            // Delete is wired only when a stored reminder was found, since the
                            // button is made visible only in that case.
                            btnsil.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    siluyar(ids[0], txtnot);
                                }
                            });

                        }
                    } else {
                        // With no stored reminder, the toggle is forced to the whole-brochure
                        // state even when the brochure was opened for a page.
                        sfekle.setChecked(false);
                        sfekle.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(context, R.drawable.ic_tum_brosurler), null, null, null);
                        sfekle.setText(" Tüm broşürü hatırlat");
                    }
                } catch (SQLException e) {
                    sfekle.setChecked(false);
                    sfekle.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(context, R.drawable.ic_tum_brosurler), null, null, null);
                    sfekle.setText(" Tüm broşürü hatırlat");
                }

                tarihtxt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        klavyegizle(txtnot);

                        // The picker takes a zero-based month, hence month - 1, and the listener
                        // adds 1 back before formatting. A picked date only updates the text; the
                        // fields are not changed, and the add handler later parses the text.
                        DatePickerDialog datepicker = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                int _monthOfYear = monthOfYear + 1;
                                tarihtxt.setText(((dayOfMonth < 10) ? ("0" + dayOfMonth) : dayOfMonth) + "." + ((_monthOfYear < 10) ? ("0" + _monthOfYear) : _monthOfYear) + "." + year);
                            }
                        }, year, month - 1, day);
                        datepicker.setTitle("Tarih Seçiniz");
                        // Passing the dialog itself as the click listener keeps its built-in
                        // handling, where the positive button reports the picked value to the
                        // listener.
                        datepicker.setButton(DialogInterface.BUTTON_POSITIVE, "Ayarla", datepicker);
                        datepicker.setButton(DialogInterface.BUTTON_NEGATIVE, "İptal", datepicker);
                        datepicker.show();
                    }
                });

                txtsaat.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        klavyegizle(txtnot);

                        // Opens in 24-hour mode and zero-pads the result, so 9 and 5 give 09:05.
                        // The listener's minute parameter shadows the field of the same name.
                        TimePickerDialog timepicker = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                txtsaat.setText(String.format("%02d:%02d", hourOfDay, minute));
                            }
                        }, hour, minute, true);
                        timepicker.setTitle("Saat Seçiniz");
                        timepicker.setButton(DialogInterface.BUTTON_POSITIVE, "Ayarla", timepicker);
                        timepicker.setButton(DialogInterface.BUTTON_NEGATIVE, "İptal", timepicker);
                        timepicker.show();
                    }
                });

                // Focusability is set after showing; update() applies it to the window already on
                // screen so the note field can take input.
                mPopupWindow.setFocusable(true);
                mPopupWindow.update();
                klavyegizle(txtnot);

                // The keyboard is shown when the note gains focus and hidden when it loses focus.
                txtnot.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        EditText txtnots = (EditText) v;
                        if (v == txtnot) {
                            if (hasFocus) {
                                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.showSoftInput(txtnots, InputMethodManager.SHOW_FORCED);
                            } else {
                                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(txtnots.getWindowToken(), 0);
                            }
                        }
                    }
                });

                // Besides the label and icon, ids[4] records the choice, so reopening the popup in
                // this activity keeps the last selection.
                sfekle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        klavyegizle(txtnot);
                        if (sfekle.isChecked()) {
                            sfekle.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(context, R.drawable.ic_brosurler), null, null, null);
                            sfekle.setText(" Sadece bu sayfayı hatırlat (Sayfa: " + (sayfa + 1) + ")");
                            ids[4] = "1";
                        } else {
                            sfekle.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(context, R.drawable.ic_tum_brosurler), null, null, null);
                            sfekle.setText(" Tüm broşürü hatırlat");
                            ids[4] = "0";
                        }
                    }
                });

                // The button is disabled on tap and enabled again only when validation fails, so a
                // save in progress cannot be submitted twice.
                btnekle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        btnekle.setEnabled(false);
                        String g_tarih, g_saat, g_notu;
                        int s_sld;
                        g_tarih = tarihtxt.getText().toString();
                        g_saat = txtsaat.getText().toString();
                        g_notu = txtnot.getText().toString();

                        // The date and time texts are checked only for being empty.
                        if (g_tarih.length() == 0) {
                            btnekle.setEnabled(true);
                            uyar("Hatırlatma tarihi seçin.");
                        } else {
                            if (g_saat.length() == 0) {
                                btnekle.setEnabled(true);
                                uyar("Hatırlatma saati seçin.");
                            } else {
                                btnekle.setEnabled(false);
                                // The single-page flag is read from the toggle itself, not from
                                // ids[4].
                                s_sld = sfekle.isChecked() ? 1 : 0;

                                // The chosen time and the current time both go through the same
                                // dd.MM.yyyy HH:mm pattern, so the seconds of the current time are
                                // dropped before comparing.
                                SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy HH:mm");
                                DateFormat dateFormat;
                                dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm");

                                try {
                                    hatirtarih = format.parse(g_tarih + " " + g_saat);
                                    tarihsimdi = format.parse(dateFormat.format(Calendar.getInstance().getTime()));
                                } catch (ParseException e) {
                                }

                                // trhgecmismi(now, reminder) is the reminder time minus now in
                                // milliseconds, and a result below 1 rejects any reminder not
                                // strictly after the current minute. For a reminder at 14:30 with
                                // the clock at 14:30:45, now becomes 14:30, the difference is 0,
                                // and the warning is shown.
                                if (trhgecmismi(tarihsimdi, hatirtarih) < 1) {
                                    btnekle.setEnabled(true);
                                    uyar("Hatırlatma zamanı şimdiki zamandan önce olmamalı. Lütfen hatırlatma zamanını ileri bir zamana ayarlayın.");
                                } else {
                                    klavyegizle(txtnot);
                                    // Passes the 1-based flag, the brochure key as an integer, the
                                    // current page index and the remaining extras.
                                    DB.HatirEkle(g_tarih, g_saat, g_notu, s_sld, Integer.valueOf(ids[0]), sayfa, ids[1], ids[3], ids[6], ids[7], ids[8], ids[9]);
                                    btnekle.setEnabled(false);
                                    hatir.setImageResource(R.drawable.ic_notifications);
                                    mPopupWindow.dismiss();
                                    Toast.makeText(context, httms, Toast.LENGTH_LONG).show();

                                    // After the save, HatirbildSil gets the brochure key. Then
                                    // every entry of the reminder list with the same BID is
                                    // updated in place, so that screen can redraw without
                                    // reloading.
                                    DB.HatirbildSil(ids[0]);
                                    try {
                                        // Entries are matched on the integer value of BID. Any
                                        // exception in this block ends it silently and also skips
                                        // the htryenile refresh below.
                                        for (int i = 0; i < Hatirlatici.htrarray.size(); i++) {
                                            if (Integer.parseInt(Hatirlatici.htrarray.get(i).get("BID")) == Integer.valueOf(ids[0])) {
                                                Hatirlatici.htrarray.get(i).put("TARIH", g_tarih);
                                                Hatirlatici.htrarray.get(i).put("SAAT", g_saat);
                                                Hatirlatici.htrarray.get(i).put("NOTU", g_notu);
                                                Hatirlatici.htrarray.get(i).put("SAYFA", String.valueOf(s_sld));
                                                Hatirlatici.htrarray.get(i).put("SID", String.valueOf(sayfa));
                                            }
                                        }

                                        runOnUiThread(Hatirlatici.htryenile);
                                    } catch (Exception e) {
                                    }
                                    // These static runnables belong to other screens and are
                                    // posted to this activity's UI thread to refresh them.
                                    runOnUiThread(MainActivity.hatirbaslat);
                                    runOnUiThread(BrosurlerFragment.listeyenile);
                                    runOnUiThread(Kaydedilen.listeyenile);
                                }
                            }
                        }
                    }
                });

                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPopupWindow.dismiss();
                        klavyegizle(txtnot);
                    }
                });
            }
        });

        kaydet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Kaydeteklekaldir toggles the saved state: a true result is shown as saved and
                // false as removed.
                if (DB.Kaydeteklekaldir(ids[8], ids[9], Integer.valueOf(ids[0]), ids[1], ids[3], ids[6], ids[7])) {
                    kaydet.setImageResource(R.drawable.ic_saved);
                    Toast.makeText(context, "Broşür kaydedidildi. ", Toast.LENGTH_SHORT).show();
                } else {
                    kaydet.setImageResource(R.drawable.ic_save);
                    Toast.makeText(context, "Broşür kaydedilenlerden kaldırıldı. ", Toast.LENGTH_SHORT).show();
                }
                runOnUiThread(BrosurlerFragment.listeyenile);
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the counter, the spinner, sayfa, both arrows and shareurl in step with the
                // pager. The spinner's own listener then moves the pager to the same position,
                // which is already current.
                say.setText(" / " + Bdsayfaarray.size());
                say_sec.setSelection(position);
                sayfa = position;
                onceki.setEnabled(true);
                sonraki.setEnabled(true);
                // Share address: the base path, then the page's BID folder, then its RESIM file
                // name.
                shareurl = "http://files.example/files/brosur/" + Bdsayfaarray.get(position).get(SAYFA_ID) + "/" + Bdsayfaarray.get(position).get(SAYFA_IMG);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        linearLayout = findViewById(R.id.linearLayout);
        String bilgi = "Broşürleri büyütmek için çift tıklayın veya zoom yapabilirsiniz.";
        // The pattern matches a literal backslash followed by n and replaces it with a real line
        // break, so escaped texts can carry line breaks.
        bilgi = bilgi.replaceAll("\\\\n", "\n");
        // Built here but shown only from BrosurTask, and only once: when no record for tip key
        // "60" exists yet.
        snackbar1 = Snackbar.make(linearLayout, bilgi, Snackbar.LENGTH_INDEFINITE)
                .setActionTextColor(getResources().getColor(R.color.colorPrimary))
                .setAction("Tamam", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
        View sbview1 = snackbar1.getView();
        TextView textview1 = sbview1.findViewById(R.id.snackbar_text);
        textview1.setMaxLines(5);
        textview1.setTextColor(getResources().getColor(R.color.colorwhite));
        sbview1.setMinimumHeight(snheight);
        // Minimum width is the full screen width in pixels.
        sbview1.setMinimumWidth(getScreenResolution(context, "w"));
        sbview1.setPadding(0, 20, 0, 20);
        sbview1.setBackgroundColor(getResources().getColor(R.color.menu_background));
    }

    /**
     * Hides the soft keyboard using the window token of the given field.
     */
    public void klavyegizle(EditText txtnot) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(txtnot.getWindowToken(), 0);
    }

    /**
     * Asks for confirmation before deleting the reminder for brochure bid; the popup and the
     * keyboard are closed only after a delete.
     */
    public void siluyar(final String bid, final EditText txtnot) {
        try {
            final AlertDialog.Builder alert = new AlertDialog.Builder(context);
            alert.setMessage("Hatırlatma silinsin mi?")
                    .setCancelable(true)
                    .setPositiveButton("Sil", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // This branch treats a false result from Hatireklekaldir as a
                            // completed delete; on true nothing changes on screen.
                            if (!DB.Hatireklekaldir(bid)) {
                                Toast.makeText(context, "Hatırlatma silindi.", Toast.LENGTH_SHORT).show();
                                hatir.setImageResource(R.drawable.ic_notificationsr);
                                mPopupWindow.dismiss();
                                klavyegizle(txtnot);
                                runOnUiThread(BrosurlerFragment.listeyenile);
                                runOnUiThread(Kaydedilen.listeyenile);
                                // If reminders remain, the reminder screen loads another one. With
                                // none left it clears itself, and the main screen's reminder
                                // handling is stopped.
                                if (DB.rtnHatirtum() > 0) {
                                    runOnUiThread(Hatirlatici.digergetir);
                                } else {
                                    runOnUiThread(Hatirlatici.tumusilindi);
                                    runOnUiThread(MainActivity.hatirdurdur);
                                }
                            }
                        }
                    })
                    .setNegativeButton("Hayır", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alertDialog = alert.create();
            alertDialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * Returns date2 minus date1 in milliseconds, which is positive when date2 is later; both
     * arguments must be non-null.
     */
    public long trhgecmismi(Date date1, Date date2) {
        long diff = date2.getTime() - date1.getTime();
        return diff;
    }

    /**
     * The argument is not read. Each call starts a new BrosurTask, which appends to Bdsayfaarray2
     * without clearing it.
     */
    private void getOrders(final int s) {
        new BrosurTask().execute();
    }

    /**
     * Screen height in density-independent pixels, so 1920 pixels at density 3.0 gives 640.
     */
    public static int getScreenHeightInDPs(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        return Math.round(metrics.heightPixels / metrics.density);
    }

    /**
     * Serves one PhotoView per page of Bdsayfaarray and loads each image by URL through the Glide
     * manager stored by the constructor.
     */
    class ImagePagerAdapter extends PagerAdapter {

        ImagePagerAdapter(RequestManager glide, ArrayList<HashMap<String, String>> imgurl) {
            Bdsayfaarray = imgurl;
            BrosurDetayH.this.glide = glide;
        }

        @Override
        public int getCount() {
            return Bdsayfaarray != null ? Bdsayfaarray.size() : 0;
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            // A new zoomable view is made for each position and destroyItem removes it again, so
            // the pager only holds the pages it keeps in memory.
            PhotoView photoView = new PhotoView(container.getContext());
            String resurl = "";
            // For a null page map the view is neither added nor given an image, but it is still
            // returned as the page key.
            if (Bdsayfaarray.get(position) != null) {
                resurl = "http://files.example/files/brosur/" + Bdsayfaarray.get(position).get(SAYFA_ID) + "/" + Bdsayfaarray.get(position).get(SAYFA_IMG);
                if (glide != null) {
                    // RESULT caches the transformed image on disk, and a thumbnail at 20% of the
                    // size is shown first while the full image loads.
                    glide.load(resurl)
                            .diskCacheStrategy(DiskCacheStrategy.RESULT)
                            .skipMemoryCache(false)
                            .dontAnimate()
                            .thumbnail(.2f)
                            .into(photoView);
                }
                // Zoom levels are a medium scale of 3 and a maximum of 5 times the fitted image.
                photoView.setMaximumScale(5.0f);
                photoView.setMediumScale(3.0f);
                container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
            }
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view instantiateItem returned, since isViewFromObject treats the
            // view as its own key.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Loads the page list of brochure ids[0] in the background, hands it to the UI, and also
     * starts the interstitial ad task.
     */
    private class BrosurTask extends AsyncTask<Void, Integer, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... strings) {
            // This local connection shadows the static field con, which this task leaves
            // untouched.
            Connection con = null;
            try {
                HashMap<String, String> mp;
                con = connectionclass();
                if (con != null) {
                    // Only active pages (DURUM=1) of the brochure are read, ordered by SIRA and,
                    // for equal SIRA, by highest ID first. The counter gives each row its 1-based
                    // page number.
                    String str = "SELECT RESIM, BID FROM BROSUR_SAYFA where BID=? and DURUM=1  ORDER BY SIRA asc, ID DESC";
                    PreparedStatement stmt = con.prepareStatement(str);
                    stmt.setString(1, ids[0]);
                    ResultSet rs = stmt.executeQuery();
                    int cnt = 0;
                    while (rs.next()) {
                        cnt++;
                        mp = new HashMap<String, String>();
                        mp.put(SAYFA_ID, rs.getString("BID"));
                        mp.put(SAYFA_IMG, rs.getString("RESIM"));
                        mp.put(SAYFA, String.valueOf(cnt));
                        // Rows go to Bdsayfaarray2 so that the list the pager is reading is not
                        // changed from this worker thread.
                        Bdsayfaarray2.add(mp);
                    }
                    rs.close();
                }
            } catch (Exception e) {
            } finally {
                // Closing in finally runs whether the query succeeded or failed. After a failure,
                // Bdsayfaarray2 keeps whatever rows were read before it, and the pager shows
                // those.
                try { if (con != null) con.close(); } catch (Exception e) { }
            }

            // Started from the worker thread after the query, whatever its outcome.
            new InterstitialTask().execute();
            return "All Done!";
        }

        @Override
        protected void onPostExecute(String result) {

            // onPostExecute already runs on the UI thread, so this posted runnable runs there too.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The adapter's list is emptied and the change reported before the new rows
                    // are added; the change is then reported again with the full set.
                    Bdsayfaarray.clear();
                    adapter.notifyDataSetChanged();

                    for (int i = 0; i < Bdsayfaarray2.size(); i++) {
                        Bdsayfaarray.add(Bdsayfaarray2.get(i));
                    }
                    adapter.notifyDataSetChanged();
                    say.setText(" / " + Bdsayfaarray.size());
                    // FillSec rebuilds the page spinner from the new list and selects sayfa, which
                    // moves the pager to the start page through the spinner's listener.
                    FillSec();
                    viewPager.setBackgroundResource(R.color.colorwhite);
                    // The icons reflect the stored state: a reminder count above zero shows the
                    // active bell, and a saved count above zero shows the saved icon.
                    if (DB.Hatirvarmi(ids[0]) > 0) {
                        hatir.setImageResource(R.drawable.ic_notifications);
                    } else {
                        hatir.setImageResource(R.drawable.ic_notificationsr);
                    }

                    if (DB.rtnKaydet(ids[0]) > 0) {
                        kaydet.setImageResource(R.drawable.ic_saved);
                    } else {
                        kaydet.setImageResource(R.drawable.ic_save);
                    }

                    // After 2.5 seconds the zoom tip is shown if key "60" has no record, and a
                    // record is added so the tip appears only once. rtncount returns -1 on a
                    // lookup error, which skips the tip.
                    linearLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (rtncount("60") == 0) {
                                    snackbar1.show();
                                    DB.talimatEkle("60");
                                }
                            } catch (SQLException e) {
                            }
                        }
                    }, 2500);
                }
            });
        }
    }

    /**
     * Returns the display width in pixels for "w", as passed from onCreate, and the height for
     * anything else.
     */
    private static int getScreenResolution(Context context, String str) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        int width = 0;
        if (str == "w") {
            width = outMetrics.widthPixels;
        } else {
            width = outMetrics.heightPixels;
        }
        return width;
    }

    /**
     * Returns the record count for the given tip key, or -1 when the lookup throws; the exception
     * is caught here.
     */
    public Integer rtncount(String s) throws SQLException {
        int c = -1;
        try {
            c = DB.rtnTalimat(s);
        } catch (Exception ex) {
        }
        return c;
    }

    /**
     * Returns the reminder count for the brochure key, or -1 when the lookup throws.
     */
    public Integer rtnhatirs(String s) throws SQLException {
        int c = -1;
        try {
            c = DB.Hatirvarmi(s);
        } catch (Exception ex) {
        }
        return c;
    }

    /**
     * Advances sayfa by one while it is below the last index and lets the spinner selection move
     * the pager. With 5 pages and sayfa 4, the test 4 < 4 fails and nothing happens.
     */
    private Runnable sonrakic = new Runnable() {
        @Override
        public void run() {
            if (sayfa < Bdsayfaarray.size() - 1) {
                sayfa++;
                say_sec.setSelection(sayfa);
                onceki.setEnabled(true);
                sonraki.setEnabled(true);
            }
        }
    };

    /**
     * Steps back one page while sayfa is above 0, going through the spinner like the next-page
     * runnable.
     */
    private Runnable oncekic = new Runnable() {
        @Override
        public void run() {
            if (sayfa > 0) {
                sayfa--;
                say_sec.setSelection(sayfa);
                onceki.setEnabled(true);
                sonraki.setEnabled(true);
            }
        }
    };

    /**
     * Fills the spinner with the labels 1 to N for the N loaded pages, so label k maps to pager
     * position k - 1.
     */
    private void FillSec() {
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < Bdsayfaarray.size(); i++) {
            list.add(String.valueOf(i + 1));
        }

        ArrayAdapter<String> sayfa_adapter = new ArrayAdapter<String>(this, R.layout.brosurdetay_sayfalist, list);
        sayfa_adapter.setDropDownViewResource(R.layout.brosurdetay_sayfalistdropdown);
        say_sec.setAdapter(sayfa_adapter);
        say_sec.setSelection(sayfa);
        // A spinner pick moves the pager with animation and updates shareurl and sayfa; the
        // pager's page listener then selects the same spinner position again.
        say_sec.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                viewPager.setCurrentItem(position, true);
                shareurl = "http://files.example/files/brosur/" + Bdsayfaarray.get(position).get(SAYFA_ID) + "/" + Bdsayfaarray.get(position).get(SAYFA_IMG);
                sayfa = position;
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Starts deleting previously shared page files in the background, then closes the activity
     * with the slide animation.
     */
    public void cikis() {
        try {
            new eskidosyasil().execute();
        } catch (Exception e) {
        }
        finish();
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
    }

    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        cikis();
    }

    /**
     * Downloads the current page image from shareurl into the shared folder under external files
     * storage while showing a progress dialog, then opens the system share chooser for it.
     */
    private class Downloading extends AsyncTask<Void, Integer, Void> {

        /**
         * Set to the target file in doInBackground and reset to null on any exception;
         * onPostExecute shares the file only when this is non-null.
         */
        File outputFile = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            sharehzr = new ProgressDialog(context);
            sharehzr.setMessage("Sayfa hazırlanıyor...");
            sharehzr.setIndeterminate(false);
            sharehzr.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            sharehzr.setCancelable(true);
            // Cancelling the dialog cancels the task with interruption. The download loop checks
            // isCancelled and deletes the partial file.
            sharehzr.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    downloadtask.cancel(true);
                    Toast.makeText(context, "İptal edildi!", Toast.LENGTH_SHORT).show();
                }
            });
            sharehzr.show();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            sharehzr.dismiss();

            if (outputFile != null) {
                try {
                    String bilgi = "Aktüel Broşürler uygulaması ile paylaşıldı. Ücretsiz indir ve kullan.\\nhttps://play.google.com/store/apps/details?id=com.example.brochureapp";
                    bilgi = bilgi.replaceAll("\\\\n", "\n");
                    // Replaces the VM policy with an empty one, so the file URI put in the intent
                    // is not caught by the platform's file-URI exposure check.
                    StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                    StrictMode.setVmPolicy(builder.build());
                    Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                    intent.setType("image/*");
                    intent.putExtra(android.content.Intent.EXTRA_TEXT, bilgi);
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(outputFile));
                    startActivity(Intent.createChooser(intent, "Sayfayı Paylaş"));
                } catch (Exception e) {
                    uyar("İşlem gerçekleştirilemedi lütfen daha sonra tekrar deneyin.");
                }
            } else {
                uyar("İşlem gerçekleştirilemedi lütfen daha sonra tekrar deneyin.");
            }
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                // This is the same folder that eskidosyasil clears when the activity closes.
                dosyakonum = String.valueOf(context.getExternalFilesDir(null).toString());
                File dir = new File(dosyakonum + "/shared/");
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                // The name is the part of shareurl from its last slash, slash included; File(dir,
                // name) still places the file directly inside the folder.
                outputFile = new File(dir, shareurl.substring(shareurl.lastIndexOf('/'), shareurl.length()));

                int count;
                URL url = new URL(shareurl);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.connect();
                // getContentLength returns -1 when the server sends no length.
                int lenghtOfFile = connection.getContentLength();
                long total = 0;
                // A missing file is always downloaded. An existing one is downloaded again only
                // when it is shorter than the server's length; otherwise the earlier copy is
                // shared as it is.
                if (!outputFile.exists()) {
                    outputFile.createNewFile();
                    FileOutputStream fos = new FileOutputStream(outputFile);
                    InputStream input = connection.getInputStream();
                    byte data[] = new byte[4096];
                    int outCount = 0;
                    while ((count = input.read(data)) != -1) {
                        if (isCancelled()) {
                            outputFile.delete();
                            break;
                        }
                        total += count;
                        // Percent of bytes received so far: 40960 of 409600 bytes gives 10.
                        outCount = (int) ((total * 100) / lenghtOfFile);
                        publishProgress(outCount);
                        fos.write(data, 0, count);
                    }
                    fos.close();
                    input.close();
                } else {
                    // an existing copy shorter than the server file is downloaded again
                    if (Integer.parseInt(String.valueOf(outputFile.length())) < lenghtOfFile) {
                        outputFile.createNewFile();
                        FileOutputStream fos = new FileOutputStream(outputFile);
                        InputStream input = connection.getInputStream();
                        byte data[] = new byte[4096];
                        int outCount = 0;
                        while ((count = input.read(data)) != -1) {
                            if (isCancelled()) {
                                outputFile.delete();
                                break;
                            }
                            total += count;
                            outCount = (int) ((total * 100) / lenghtOfFile);
                            publishProgress(outCount);
                            fos.write(data, 0, count);
                        }
                        fos.close();
                        input.close();
                    }
                }
            } catch (Exception e) {
                outputFile = null;
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // The dialog is updated only at whole multiples of 10 percent, so 10 and 20 are shown
            // but 15 is skipped.
            if (values[0] % 10 == 0) {
                sharehzr.setMessage("Sayfa hazırlanıyor... %" + values[0]);
                sharehzr.setProgress(values[0]);
            }
        }
    }

    /**
     * Deletes every file in the shared folder. When the folder is absent, listFiles returns null
     * and the resulting exception from the loop is swallowed.
     */
    private class eskidosyasil extends AsyncTask<Void, Integer, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                String dosyakonum = String.valueOf(context.getExternalFilesDir(null).toString());
                File dir = new File(dosyakonum + "/shared/");
                if (dir != null) {
                    File[] files = dir.listFiles();
                    for (File file : files) {
                        file.delete();
                    }
                }
            } catch (Exception e) {
            }
            return null;
        }
    }

    /**
     * Shows message s in a cancelable dialog with a single dismiss button; errors while showing it
     * are swallowed.
     */
    public void uyar(String s) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(s)
                    .setCancelable(true)
                    .setNegativeButton("Tamam", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog errdialog = builder.create();
            errdialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * Returns the counter value from the database, or 1 when the lookup throws.
     */
    public Integer rtnsayac() throws SQLException {
        int c = 1;
        try {
            c = DB.sayacg();
        } catch (Exception ex) {
        }
        return c;
    }

    /**
     * Opens a JDBC connection through the jTDS SQL Server driver, or returns null if loading the
     * driver or connecting fails, so callers must check for null.
     */
    public Connection connectionclass() {
        // The host can be overridden with the system property sunucu.
        ip = System.getProperty("sunucu", "203.0.113.10");
        db = "YOUR_DB_INSTANCE";
        un = "YOUR_DB_USER";
        pass = "YOUR_DB_PASSWORD";
        // Permitting all operations lets the connection open even when the current thread is the
        // main thread; the policy stays in force for that thread afterwards.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        Connection conn = null;
        try {
            Class.forName("net.sourceforge.jtds.jdbc.Driver");
            String ConnURL = "jdbc:jtds:sqlserver://" + ip + "; instance=" + db + ";user=" + un + ";password=" + pass + ";";
            conn = DriverManager.getConnection(ConnURL);
        } catch (Exception ex) {
        }
        return conn;
    }

    /**
     * Creates the interstitial ad in the background, loads it in onPostExecute on the UI thread,
     * and shows it once its listener reports that it has loaded.
     */
    private class InterstitialTask extends AsyncTask<Void, Integer, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... strings) {
            try {
                mInterstitialAd = new InterstitialAd(context);
                mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
                Thread.sleep(50);
                // onAdLoaded publishes 100, and onProgressUpdate, running on the UI thread, shows
                // the ad when it gets that value.
                mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        publishProgress(100);
                    }

                    @Override
                    public void onAdClosed() {
                    }

                    @Override
                    public void onAdLeftApplication() {
                    }
                });
            } catch (InterruptedException e) {
            }
            return "All Done!";
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            if (values[0] == 100) {
                mInterstitialAd.show();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // Loading starts only here, after doInBackground has attached the listener.
                AdRequest adRequest = new AdRequest.Builder().build();
                mInterstitialAd.loadAd(adRequest);
            } catch (Exception e) {
            }
        }
    }
}
