/*
 * Shows one brochure's page images in a swipeable, zoomable pager and lets the user save the
 * brochure, set a reminder for it, or share the current page. onCreate copies seven intent extras
 * into the static ids array and starts a thread that launches BrosurTask. That task queries a SQL
 * Server database over jTDS for the page rows of ids[0] into Bdsayfaarray2, then on the UI thread
 * copies them into Bdsayfaarray, which the pager adapter reads. It also refreshes the page spinner
 * and sets the reminder and save icons from the local Database. The current zero-based page is
 * kept in static sayfa and its image URL in static shareurl; the pager and spinner listeners keep
 * both in step, and Downloading reads shareurl to fetch and share that image. The shared folder
 * that Downloading fills is emptied by eskidosyasil when the screen is left through cikis.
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

public class BrosurDetay extends Activity {
    static Connection con;
    /**
     * Filled in by connectionclass every time it builds a connection.
     */
    String ip, db, un, pass;
    private ViewPager viewPager;
    private ImagePagerAdapter adapter;
    private RequestManager glide;
    /**
     * The list the pager shows. Each map holds a page's ID, IMG and 1-based SAYFA number, under
     * the key constants below. It is only changed on the UI thread, and notifyDataSetChanged
     * follows each change.
     */
    private ArrayList<HashMap<String, String>> Bdsayfaarray = new ArrayList<HashMap<String, String>>();
    /**
     * Filled by BrosurTask on its background thread and copied into Bdsayfaarray in onPostExecute,
     * so the list the adapter reads is never changed off the UI thread.
     */
    private ArrayList<HashMap<String, String>> Bdsayfaarray2 = new ArrayList<HashMap<String, String>>();
    public static final String SAYFA = "SAYFA";
    public static final String SAYFA_ID = "ID";
    public static final String SAYFA_IMG = "IMG";
    /**
     * Image URL of the page now selected. It is written by onPageSelected and the spinner listener
     * and read by Downloading. While it is still null, Downloading fails inside its try block and
     * reports failure.
     */
    public static String shareurl;
    public static String dosyakonum;
    /**
     * Zero-based index of the current page. It is static, so it outlives an instance, which is why
     * onCreate resets it to 0.
     */
    private static int sayfa;
    /**
     * Minimum snackbar height, in pixels, passed to setMinimumHeight.
     */
    private static int snheight = 100;
    private static ProgressDialog sharehzr;
    /**
     * Toast text shown after saving a reminder. The popup switches it to the update wording when a
     * stored reminder exists. onCreate resets it because the static value would otherwise carry
     * over from an earlier screen.
     */
    private static String httms = "Hatırlatma eklendi.";
    private RelativeLayout bottom;
    private LinearLayout linearLayout;
    private Snackbar snackbar1;
    private AppCompatImageView hatir, kaydet, onceki, sonraki, paylas, diger;
    private TextView say, FirmaAd;
    private Spinner say_sec;
    /**
     * Intent extras by index: 0 the brochure id used as the query parameter and Database key, 1
     * shown in the title, 2 a dash-separated date string, 3 shown in the popup, 4 to 6 passed on
     * to Database when saving.
     */
    private static String[] ids = new String[7];
    private Context context;
    public Database DB;
    private PopupWindow mPopupWindow;
    private RelativeLayout mRelativeLayout;
    /**
     * Date the date picker opens on. Month is 1-based here and is turned back to 0-based when
     * passed to DatePickerDialog.
     */
    private static int year, month, day;
    Calendar mTime;
    String trhsimdi;
    private Date hatirtarih;
    private Date tarihsimdi;
    /**
     * Handle of the running Downloading task, kept so the progress dialog's cancel listener can
     * cancel it.
     */
    private AsyncTask downloadtask;
    private int bttm = 150;
    private int adv = 50;
    private LinearLayout bannerlayout;
    private int bannerdongu = 1;
    private int intersdongu = 1;
    private AdView mAdView;
    private static InterstitialAd mInterstitialAd;
    private AdView AD_BANNER = null;
    private boolean bannerhata = false;
    private boolean intershata = false;
    private AdRequest adRequest;
    private int swp;

    /**
     * Wires the screen: it reads the extras, sets an adapter on the still-empty list, starts the
     * page load and attaches every button listener. The page data only arrives later, through
     * BrosurTask.onPostExecute.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.brosur_detay);
        context = this;
        DB = new Database(context);
        // Reset because the static value would otherwise keep the page index from a previously
        // opened brochure.
        sayfa = 0;
        httms = "Hatırlatma eklendi.";
        AppCompatImageView geri = findViewById(R.id.geri);
        geri.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cikis();
            }
        });
        ids[0] = getIntent().getStringExtra("brid");
        ids[1] = getIntent().getStringExtra("fad");
        ids[2] = getIntent().getStringExtra("tar");
        ids[3] = getIntent().getStringExtra("bad");
        ids[4] = getIntent().getStringExtra("fid");
        ids[5] = getIntent().getStringExtra("ss");
        ids[6] = getIntent().getStringExtra("tarb");

        viewPager = findViewById(R.id.view_pager);
        Bdsayfaarray.clear();
        Bdsayfaarray2.clear();
        // The adapter constructor also writes the glide field and points Bdsayfaarray at the list
        // passed in, which here is the same list.
        adapter = new ImagePagerAdapter(Glide.with(context.getApplicationContext()), Bdsayfaarray);
        viewPager.setAdapter(adapter);

        bannerlayout = findViewById(R.id.banner_container);
        bottom = findViewById(R.id.bottom);

        hatir = findViewById(R.id.hatir);
        kaydet = findViewById(R.id.kaydet);
        onceki = findViewById(R.id.onceki);
        sonraki = findViewById(R.id.sonraki);
        paylas = findViewById(R.id.paylas);
        // The share button is hidden below Lollipop, so Downloading can only be started on
        // Lollipop or later.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            paylas.setVisibility(View.GONE);
        }
        FirmaAd = findViewById(R.id.FirmaAd);
        say = findViewById(R.id.say);
        FirmaAd.setText(ids[1] + " - Broşürü");
        say_sec = findViewById(R.id.say_sec);
        // The thread's only work is getOrders, which starts BrosurTask. The database query itself
        // runs in BrosurTask.doInBackground.
        viewOrders = new Runnable() {
            @Override
            public void run() {
                getOrders(0);
            }
        };
        Thread thread = new Thread(null, viewOrders, "BDetayBackground");
        thread.start();
        mTime = Calendar.getInstance();

        onceki.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button stays disabled until oncekic moves the page. At the first page
                // oncekic does nothing, so the button stays disabled until the next onPageSelected
                // enables it again.
                onceki.setEnabled(false);
                runOnUiThread(oncekic);
            }
        });

        sonraki.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern as the previous button. At the last page it stays disabled until
                // onPageSelected re-enables it.
                sonraki.setEnabled(false);
                runOnUiThread(sonrakic);
            }
        });

        mRelativeLayout = findViewById(R.id.mRelativeLayout);
        paylas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The returned task is stored so the progress dialog's cancel listener can call
                // cancel(true) on it.
                downloadtask = new Downloading().execute();
            }
        });

        hatir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a full-screen reminder popup each time. If a reminder already exists for
                // ids[0], the popup is switched to update mode and filled from it.
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View customView = inflater.inflate(R.layout.hatirlatici_frame, null);
                mPopupWindow = new PopupWindow(
                        customView,
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                );
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mPopupWindow.setElevation(5.0f);
                }
                AppCompatImageView htkpt = customView.findViewById(R.id.htkpt);
                mPopupWindow.showAtLocation(mRelativeLayout, Gravity.CENTER, 0, 0);
                final TextView tarihtxt = customView.findViewById(R.id.tarihtxt);
                final TextView txtsaat = customView.findViewById(R.id.txtsaat);
                final EditText txtnot = customView.findViewById(R.id.txtnot);
                final ToggleButton sfekle = customView.findViewById(R.id.sfekle);
                final Button btnekle = customView.findViewById(R.id.btnekle);
                Button btnsil = customView.findViewById(R.id.btnsil);

                TextView txtbrs = customView.findViewById(R.id.txtbrs);

                txtbrs.setText(ids[3]);

                // Starts from the date captured in mTime at onCreate. One is added because
                // Calendar months are 0-based.
                year = mTime.get(Calendar.YEAR);
                month = mTime.get(Calendar.MONTH) + 1;
                day = mTime.get(Calendar.DAY_OF_MONTH);

                // When MainActivity.gvers is 0, a one-time notice is shown. Talimat key "50"
                // records that it was seen; rtncount returns -1 on failure, which also skips it.
                if (MainActivity.gvers == 0) {
                    try {
                        if (rtncount("50") == 0) {
                            uyar("Cihazınız hatırlatma özelliğini desteklememektedir. Hatırlatma ekleyebilir fakat bildirim almazsınız. Bildirim almak için Google Play servis uygulaması yüklemeniz, yüklü ise etkinleştirmeniz gerekmektedir.");
                            DB.talimatEkle("50");
                        }
                    } catch (SQLException e) {
                    }
                }

                // Prefers the brochure's own date. Splitting ids[2] on '-' gives year, month and a
                // third piece whose text before a space is the day, so a trailing time is dropped.
                // On any parse failure the values from mTime stay.
                try {
                    String[] tarih = ids[2].split("-");
                    year = Integer.parseInt(tarih[0]);
                    month = Integer.parseInt(tarih[1]);
                    day = Integer.parseInt(tarih[2].split(" ")[0]);
                } catch (Exception e) {
                }

                // Pads day and month to two digits, so day 5 and month 3 show as "05.03." followed
                // by the year.
                tarihtxt.setText((day < 10 ? "0" + day : day) + "." + (month < 10 ? "0" + month : month) + "." + year);
                try {
                    // rtnhatirs returns -1 when the Database throws. Because -1 is not 0, that
                    // case also goes into the lookup, and the list-size check then decides.
                    if (rtnhatirs(ids[0]) != 0) {
                        ArrayList<HashMap<String, String>> list1 = new ArrayList<>();
                        list1 = DB.rtnhatir(ids[0]);
                        if (list1.size() != 0) {
                            TextView txthtekle = customView.findViewById(R.id.htekle);
                            txthtekle.setText("Hatırlatma Güncelle");
                            btnekle.setText("Güncelle");
                            btnsil.setVisibility(View.VISIBLE);
                            // TARIH is stored as dd.MM.yyyy. It is split with the regex "\\."
                            // because split takes a pattern and a bare dot would match every
                            // character.
                            tarihtxt.setText(list1.get(0).get("TARIH"));
                            txtsaat.setText(list1.get(0).get("SAAT"));
                            txtnot.setText(list1.get(0).get("NOTU"));
                            httms = "Hatırlatma güncellendi.";
                            String[] dayMonthYear = list1.get(0).get("TARIH").split("\\.");
                            try {
                                // A stored SAYFA above 0 means a single-page reminder. The label
                                // shows the current page, sayfa + 1, not the stored value.
                                if (Integer.parseInt(list1.get(0).get("SAYFA")) > 0) {
                                    sfekle.setChecked(true);
                                    sfekle.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(context, R.drawable.ic_brosurler), null, null, null);
                                    sfekle.setText(" Sadece bu sayfayı hatırlat (Sayfa: " + (sayfa + 1) + ")");
                                } else {
                                    sfekle.setChecked(false);
                                    sfekle.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(context, R.drawable.ic_tum_brosurler), null, null, null);
                                    sfekle.setText(" Tüm broşürü hatırlat");
                                }
                                // Makes the date picker open on the stored date. If SAYFA or the
                                // date fails to parse, the catch resets the toggle to the whole
                                // brochure and the earlier year, month and day stay.
                                year = Integer.parseInt(dayMonthYear[2]);
                                month = Integer.parseInt(dayMonthYear[1]);
                                day = Integer.parseInt(dayMonthYear[0]);
                            } catch (Exception e) {
                                sfekle.setChecked(false);
                                sfekle.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(context, R.drawable.ic_tum_brosurler), null, null, null);
                                sfekle.setText(" Tüm broşürü hatırlat");
                            }

                            // The delete button gets a listener only when a stored reminder was
                            // found.
                            btnsil.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    siluyar(ids[0], txtnot);
                                }
                            });
                        }
                    } else {
                        sfekle.setChecked(false);
                        sfekle.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(context, R.drawable.ic_tum_brosurler), null, null, null);
                        sfekle.setText(" Tüm broşürü hatırlat");
                    }
                } catch (SQLException e) {
                    sfekle.setChecked(false);
                    sfekle.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(context, R.drawable.ic_tum_brosurler), null, null, null);
                    sfekle.setText(" Tüm broşürü hatırlat");
                }

                SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
                tarihtxt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        klavyegizle(txtnot);
                        // The picked date only goes into tarihtxt. The onDateSet parameter named
                        // year shadows the field, and the year, month and day fields are not
                        // changed, so reopening the picker starts from the same date again.
                        DatePickerDialog datePickerDialog = new DatePickerDialog(context,
                                new DatePickerDialog.OnDateSetListener() {
                                    @Override
                                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                                        tarihtxt.setText((dayOfMonth < 10 ? "0" + dayOfMonth : dayOfMonth) + "." + ((monthOfYear + 1) < 10 ? ("0" + (monthOfYear + 1)) : (monthOfYear + 1)) + "." + year);
                                    }
                                }, year, month - 1, day);
                        datePickerDialog.setTitle("Tarih Seçiniz");
                        // Passing the dialog as its own button listener keeps its built-in
                        // handling, so the positive button still delivers the picked date to
                        // onDateSet.
                        datePickerDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ayarla", datePickerDialog);
                        datePickerDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "İptal", datePickerDialog);
                        datePickerDialog.show();
                    }
                });

                txtsaat.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        klavyegizle(txtnot);
                        // The time picker opens on the time captured in mTime when onCreate ran,
                        // not the time of the click.
                        int hour = mTime.get(Calendar.HOUR_OF_DAY);
                        int minute = mTime.get(Calendar.MINUTE);

                        TimePickerDialog timePickerDialog = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                // Zero-pads to HH:mm, so 9 and 5 become "09:05". This matches the
                                // pattern parsed when saving.
                                txtsaat.setText(String.format("%02d:%02d", hourOfDay, minute));
                            }
                        }, hour, minute, true);
                        timePickerDialog.setTitle("Saat Seçiniz");
                        timePickerDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ayarla", timePickerDialog);
                        timePickerDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "İptal", timePickerDialog);
                        timePickerDialog.show();
                    }
                });

                // The popup must be focusable for txtnot to take keyboard input. update() applies
                // the change to the popup already shown.
                mPopupWindow.setFocusable(true);
                mPopupWindow.update();
                klavyegizle(txtnot);
                txtnot.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (v == txtnot) {
                            if (hasFocus) {
                                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.showSoftInput(txtnot, InputMethodManager.SHOW_FORCED);
                            } else {
                                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(txtnot.getWindowToken(), 0);
                            }
                        }
                    }
                });
                sfekle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        klavyegizle(txtnot);
                        if (sfekle.isChecked()) {
                            sfekle.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(context, R.drawable.ic_brosurler), null, null, null);
                            sfekle.setText(" Sadece bu sayfayı hatırlat (Sayfa: " + (sayfa + 1) + ")");
                        } else {
                            sfekle.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(context, R.drawable.ic_tum_brosurler), null, null, null);
                            sfekle.setText(" Tüm broşürü hatırlat");
                        }
                    }
                });
                // Validates the input, requires the chosen time to be in the future, then stores
                // the reminder. The button is disabled at once to block double taps and re-enabled
                // only on a validation failure.
                btnekle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        btnekle.setEnabled(false);
                        String trh = tarihtxt.getText().toString();
                        String saat = txtsaat.getText().toString();
                        String not = txtnot.getText().toString();
                        int swpage;
                        if (trh.length() == 0) {
                            btnekle.setEnabled(true);
                            uyar("Hatırlatma tarihi seçin.");
                        } else if (saat.length() == 0) {
                            btnekle.setEnabled(true);
                            uyar("Hatırlatma saati seçin.");
                        } else {
                            btnekle.setEnabled(false);
                            // 1 stores a reminder for the current page only; 0 stores one for the
                            // whole brochure.
                            swpage = sfekle.isChecked() ? 1 : 0;
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm");
                            DateFormat df = new SimpleDateFormat("dd.MM.yyyy HH:mm");
                            try {
                                hatirtarih = simpleDateFormat.parse(trh + " " + saat);
                                // The current time is formatted and parsed back so its seconds are
                                // dropped, and both sides are compared at minute precision.
                                tarihsimdi = simpleDateFormat.parse(df.format(Calendar.getInstance().getTime()));
                            } catch (ParseException e) {
                            }
                            // trhgecmismi gives reminder minus now in milliseconds. A reminder in
                            // the current minute gives 0 and is rejected, while one a minute later
                            // gives 60000 and is accepted.
                            if (trhgecmismi(tarihsimdi, hatirtarih) < 1) {
                                btnekle.setEnabled(true);
                                uyar("Hatırlatma zamanı şimdiki zamandan önce olmamalı. Lütfen hatırlatma zamanını ileri bir zamana ayarlayın.");
                            } else {
                                klavyegizle(txtnot);
                                // Saves with sayfa as the page index along with all intent fields.
                                // The other screens' runnables run after this write and after
                                // HatirbildSil, so they read the new state.
                                DB.HatirEkle(trh, saat, not, swpage, Integer.valueOf(ids[0]), sayfa, ids[1], ids[3], ids[4], ids[5], ids[2], ids[6]);
                                btnekle.setEnabled(false);
                                hatir.setImageResource(R.drawable.ic_notifications);
                                mPopupWindow.dismiss();
                                Toast.makeText(context, httms, Toast.LENGTH_LONG).show();
                                DB.HatirbildSil(ids[0]);
                                runOnUiThread(MainActivity.hatirbaslat);
                                runOnUiThread(BrosurlerFragment.listeyenile);
                                runOnUiThread(Kaydedilen.listeyenile);
                            }
                        }
                    }
                });
                htkpt.setOnClickListener(new View.OnClickListener() {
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
                // Kaydeteklekaldir toggles the saved state. True means the brochure is now saved,
                // and false means it was removed.
                if (DB.Kaydeteklekaldir(ids[2], ids[6], Integer.valueOf(ids[0]), ids[1], ids[3], ids[4], ids[5])) {
                    kaydet.setImageResource(R.drawable.ic_saved);
                    Toast.makeText(context, "Broşür kaydedidildi. ", Toast.LENGTH_SHORT).show();
                } else {
                    kaydet.setImageResource(R.drawable.ic_save);
                    Toast.makeText(context, "Broşür kaydedilenlerden kaldırıldı. ", Toast.LENGTH_SHORT).show();
                }
                runOnUiThread(BrosurlerFragment.listeyenile);
                runOnUiThread(Kaydedilen.listeyenile);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the counter, the spinner, sayfa and shareurl in step with the pager, and
                // re-enables both arrow buttons that a tap had disabled.
                say.setText(" / " + Bdsayfaarray.size());
                say_sec.setSelection(position);
                sayfa = position;
                onceki.setEnabled(true);
                sonraki.setEnabled(true);
                // Built as the base path, the page's ID, a slash and its IMG. This is the same
                // form instantiateItem loads.
                shareurl = "http://flyers.example/files/brosur/" + Bdsayfaarray.get(position).get("ID") + "/" + Bdsayfaarray.get(position).get("IMG");
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        linearLayout = findViewById(R.id.linearLayout);
        String s = "Broşürleri büyütmek için çift tıklayın veya zoom yapabilirsiniz.";
        // The regex "\\\\n" matches a literal backslash followed by n, so escaped newlines in the
        // text become real line breaks.
        snackbar1 = Snackbar.make(linearLayout, s.replaceAll("\\\\n", "\n"), Snackbar
                .LENGTH_INDEFINITE)
                .setActionTextColor(getResources().getColor(R.color.colorPrimary))
                .setAction("Tamam", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
        // The snackbar is styled to be as wide as the screen in pixels, with up to five lines of
        // text. It is shown later, once only, by BrosurTask.
        View sbView = snackbar1.getView();
        TextView textView = sbView.findViewById(android.support.design.R.id.snackbar_text);
        textView.setMaxLines(5);
        textView.setTextColor(getResources().getColor(R.color.colorwhite));
        sbView.setMinimumHeight(snheight);
        sbView.setMinimumWidth(getScreenResolution(context, "w"));
        sbView.setPadding(0, 20, 0, 20);
        sbView.setBackgroundColor(getResources().getColor(R.color.menu_background));
    }

    /**
     * Hides the soft keyboard using txtnot's window token. That token belongs to the popup window
     * when txtnot is inside the popup.
     */
    public void klavyegizle(EditText txtnot) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        //Hide:
        imm.hideSoftInputFromWindow(txtnot.getWindowToken(), 0);
    }

    /**
     * Asks for confirmation, then deletes the reminder for bid. Hatireklekaldir returns false once
     * it has removed the reminder, hence the negation. If no reminders remain anywhere,
     * tumusilindi and hatirdurdur run instead of digergetir.
     */
    public void siluyar(final String bid, final EditText txtnot) {
        try {
            AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
            builder1.setMessage("Hatırlatma silinsin mi?");
            builder1.setCancelable(true);
            builder1.setPositiveButton("Sil",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            if (!DB.Hatireklekaldir(bid)) {
                                Toast.makeText(context, "Hatırlatma silindi.", Toast.LENGTH_SHORT).show();
                                hatir.setImageResource(R.drawable.ic_notificationsr);
                                mPopupWindow.dismiss();
                                klavyegizle(txtnot);
                                runOnUiThread(BrosurlerFragment.listeyenile);
                                runOnUiThread(Kaydedilen.listeyenile);
                                if (DB.rtnHatirtum() > 0) {
                                    runOnUiThread(Hatirlatici.digergetir);
                                } else {
                                    runOnUiThread(Hatirlatici.tumusilindi);
                                    runOnUiThread(MainActivity.hatirdurdur);
                                }
                            }
                        }
                    });

            builder1.setNegativeButton(
                    "Hayır",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

            AlertDialog alert11 = builder1.create();
            alert11.show();
        } catch (Exception e) {
        }
    }

    /**
     * Returns dt2 minus dt1 in milliseconds, which is positive when dt2 is later. For example, dt1
     * at 10:00 and dt2 at 10:01 give 60000.
     */
    public long trhgecmismi(Date dt1, Date dt2) {
        long cevap = dt2.getTime() - dt1.getTime();
        return cevap;
    }

    private Runnable viewOrders;

    private void getOrders(int iterator) {
        new BrosurTask().execute();
    }

    /**
     * Converts the display height to density-independent pixels. For example, 1920 pixels at
     * density 3.0 rounds to 640.
     */
    public static int getScreenHeightInDPs(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(dm);
        int pixels = dm.heightPixels;
        int dp = Math.round(pixels / dm.density);
        return dp;
    }

    /**
     * Returns the Database count for the given talimat key, or -1 if it throws. Callers act only
     * on 0, so a failure counts as already shown.
     */
    public Integer rtncount(String SID) throws SQLException {
        int retur = -1;
        try {
            retur = DB.rtnTalimat(SID);
        } catch (Exception e) {
        }
        return retur;
    }

    /**
     * Returns the reminder count for bid, or -1 if the Database throws.
     */
    public Integer rtnhatirs(String bid) throws SQLException {
        int sayi = -1;
        try {
            sayi = DB.Hatirvarmi(bid);
        } catch (Exception e) {
        }
        return sayi;
    }

    /**
     * Fills the spinner with labels 1 to n, one per page. Choosing a label scrolls the pager there
     * and updates sayfa and shareurl. An empty list gives an empty spinner.
     */
    private void FillSec() {
        List<String> productIds = new ArrayList<String>();
        for (int i = 0; i < Bdsayfaarray.size(); i++) {
            productIds.add(String.valueOf(i + 1));
        }
        ArrayAdapter<String> productAdapter =
                new ArrayAdapter<String>(this,
                        R.layout.brosurdetay_sayfalist,
                        productIds);

        productAdapter.setDropDownViewResource(R.layout.brosurdetay_sayfalistdropdown);
        say_sec.setAdapter(productAdapter);
        say_sec.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                viewPager.setCurrentItem(position, true);
                sayfa = position;
                shareurl = "http://flyers.example/files/brosur/" + Bdsayfaarray.get(position).get("ID") + "/" + Bdsayfaarray.get(position).get("IMG");

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }


    private Runnable FillAdapter = new Runnable() {
        @Override
        public void run() {
            viewPager.setAdapter(new ImagePagerAdapter(Glide.with(context.getApplicationContext()), Bdsayfaarray));
            say.setText(" / " + Bdsayfaarray.size());
            FillSec();
        }
    };


    /**
     * Steps back one page by moving the spinner. The spinner's listener then calls setCurrentItem.
     * At page 0 nothing happens.
     */
    private Runnable oncekic = new Runnable() {
        @Override
        public void run() {
            if (sayfa > 0) {
                sayfa = sayfa - 1;
                say_sec.setSelection(sayfa);
                onceki.setEnabled(true);
                sonraki.setEnabled(true);
            }
        }
    };

    /**
     * Steps forward one page through the spinner. Its bound is size - 1, so on an empty list
     * nothing happens.
     */
    private Runnable sonrakic = new Runnable() {
        @Override
        public void run() {
            if (sayfa < Bdsayfaarray.size() - 1) {
                sayfa = sayfa + 1;
                say_sec.setSelection(sayfa);
                onceki.setEnabled(true);
                sonraki.setEnabled(true);
            }
        }
    };


    /**
     * Pager adapter over the activity's live page list. Its constructor writes into the outer
     * fields, so list edits followed by notifyDataSetChanged change what it shows.
     */
    class ImagePagerAdapter extends PagerAdapter {

        ImagePagerAdapter(RequestManager glide, ArrayList<HashMap<String, String>> images) {
            BrosurDetay.this.Bdsayfaarray = images;
            BrosurDetay.this.glide = glide;
        }

        /**
         * Returns the size of the activity's list, or 0 while that list is null.
         */
        @Override
        public int getCount() {
            return (BrosurDetay.this.Bdsayfaarray != null) ? Bdsayfaarray.size() : 0;
        }

        /**
         * Creates one PhotoView per page. Glide shows a preview at 0.2 of full size first and
         * caches the decoded result on disk. A null map still returns a view, but that view is not
         * added to the container.
         */
        @Override
        public View instantiateItem(ViewGroup container, int position) {
            PhotoView photoView = new PhotoView(container.getContext());
            if (Bdsayfaarray.get(position) != null) {
                String imageUrl = "http://flyers.example/files/brosur/" + Bdsayfaarray.get(position).get("ID") + "/" + Bdsayfaarray.get(position).get("IMG");
                if (BrosurDetay.this.glide != null) {
                    glide.load(imageUrl)
                            .diskCacheStrategy(DiskCacheStrategy.RESULT)
                            .skipMemoryCache(false).dontAnimate().thumbnail(0.2f)
                            .into(photoView);
                }
                // Double-tap zooms to 3x, and pinch can go up to 5x.
                photoView.setMaximumScale(5f);
                photoView.setMediumScale(3f);
                container.addView(photoView, ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.MATCH_PARENT);
            }
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * Identity comparison works because instantiateItem returns the page view itself.
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }


    }

    /**
     * Loads the page rows off the UI thread and publishes them on it.
     */
    private class BrosurTask extends AsyncTask<Void, Integer, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Pages come in SIRA ascending order, with ID descending to break ties. Each page is
         * numbered 1..n in that order. Any exception is swallowed, so onPostExecute publishes
         * whatever rows were read, possibly none, and the connection is closed in finally.
         */
        protected String doInBackground(Void... param) {
            Connection con = null;
            try {
                con = connectionclass();

                if (con != null) {
                    String sf = "SELECT RESIM, BID FROM BROSUR_SAYFA where BID=? and DURUM=1  ORDER BY SIRA asc, ID DESC";
                    PreparedStatement stat = con.prepareStatement(sf);
                    stat.setString(1, ids[0]);
                    ResultSet res = stat.executeQuery();
                    int sayfa_sayaci = 0;
                    while (res.next()) {
                        sayfa_sayaci++;
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put(SAYFA_ID, res.getString("BID"));
                        map.put(SAYFA_IMG, res.getString("RESIM"));
                        map.put(SAYFA, String.valueOf(sayfa_sayaci));
                        Bdsayfaarray2.add(map);
                    }
                    res.close();
                }
            } catch (Exception ex) {

            } finally {
                try { if (con != null) con.close(); } catch (Exception e) { }
            }
            // The ad task starts whether or not the query succeeded.
            new InterstitialTask().execute();

            return "All Done!";
        }

        /**
         * First clears the list and notifies, then copies and notifies again, so the pager drops
         * its old pages before the new count is reported.
         */
        protected void onPostExecute(String result) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Bdsayfaarray.clear();
                    adapter.notifyDataSetChanged();
                    for (int i = 0; i < Bdsayfaarray2.size(); i++) {
                        Bdsayfaarray.add(Bdsayfaarray2.get(i));
                    }
                    adapter.notifyDataSetChanged();
                    say.setText(" / " + Bdsayfaarray.size());
                    FillSec();
                    viewPager.setBackgroundResource(R.color.colorwhite);
                    // On the first visit the brochure is marked as seen, and the brochure list is
                    // refreshed.
                    if (DB.rtngoruldu(Integer.parseInt(ids[0])) == 0) {
                        DB.gorulduEkle(ids[0]);
                        runOnUiThread((BrosurlerFragment.listeyenile));
                    }
                    try {
                        // The reminder and save icons reflect the local Database. Any failure
                        // leaves them as they are.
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
                    } catch (Exception e) {
                    }
                    // 2.5 seconds after the pages load, the zoom hint snackbar is shown once.
                    // Talimat key "60" records that it was shown.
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
     * Prepares an interstitial ad. The listener is set in doInBackground before loadAd runs in
     * onPostExecute, so onAdLoaded can show the ad.
     */
    private class InterstitialTask extends AsyncTask<Void, Integer, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String doInBackground(Void... param) {
            try {
                mInterstitialAd = new InterstitialAd(context);
                mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
                Thread.sleep(50);
                mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        // Publishing 100 routes the show call through onProgressUpdate, which runs
                        // on the UI thread.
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

        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            if (progress[0] == 100) {
                mInterstitialAd.show();
            }
        }

        /**
         * The load is requested here, on the UI thread, after the ad object and its listener
         * exist. Failures are ignored.
         */
        protected void onPostExecute(String result) {
            try {
                AdRequest adRequest = new AdRequest.Builder().build();
                mInterstitialAd.loadAd(adRequest);
            } catch (Exception ex) {
            }
        }
    }


    /**
     * Starts clearing the shared-image folder in the background, then closes the screen. The
     * transition call after finish applies these animations to this exit.
     */
    public void cikis() {
        try {
            new eskidosyasil().execute();
        } catch (Exception e) {
        }
        finish();
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Sends the back key through cikis, so leaving by back also clears the folder and uses the
     * same animation.
     */
    @Override
    public void onBackPressed() {
        cikis();
    }


    /**
     * Compares with ==, which is a reference comparison. The call here passes the literal "w", the
     * same interned object, so it gets widthPixels. Any other string object gives heightPixels.
     */
    private static int getScreenResolution(Context context, String a) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        return a == "w" ? metrics.widthPixels : metrics.heightPixels;
    }

    /**
     * Builds a jTDS SQL Server URL from the "sunucu" system property, or the fallback host, and
     * fixed settings. It relaxes the calling thread's StrictMode policy so network access there is
     * not flagged. It returns null on any failure, and BrosurTask checks for that.
     */
    public Connection connectionclass() {
        ip = System.getProperty("sunucu", "203.0.113.10");
        db = "DB_NAME";
        un = "DB_USER";
        pass = "DB_PASSWORD";

        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        Connection conn = null;
        try {
            Class.forName("net.sourceforge.jtds.jdbc.Driver");
            conn = DriverManager.getConnection("jdbc:jtds:sqlserver://" + ip + "; instance=" + db + ";user=" + un + ";password=" + pass + ";");
        } catch (Exception ex) {
        }
        return conn;
    }

    public Integer rtnsayac() throws SQLException {
        int retur = 1;
        try {
            retur = DB.sayacg();
        } catch (Exception e) {
        }
        return retur;
    }

    /**
     * Shows a message with a single dismiss button. Any exception while building or showing the
     * dialog is ignored.
     */
    public void uyar(String message) {
        try {
            AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
            builder1.setMessage(message);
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

    /**
     * Downloads the current page image into the shared folder under external files and opens a
     * share chooser for it.
     */
    private class Downloading extends AsyncTask<Void, Integer, Void> {
        /**
         * Holds the target file. It is set to null on any exception, and onPostExecute uses that
         * null to choose the failure alert.
         */
        File outputFile = null;

        /**
         * Shows a cancelable progress dialog. Cancelling it calls cancel(true) on downloadtask,
         * and a cancelled AsyncTask does not run onPostExecute, so nothing is shared.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            sharehzr = new ProgressDialog(context);
            sharehzr.setMessage("Sayfa hazırlanıyor...");
            sharehzr.setIndeterminate(false);
            sharehzr.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            sharehzr.setCancelable(true);
            sharehzr.setOnCancelListener(new ProgressDialog.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    downloadtask.cancel(true);
                    Toast.makeText(context, "İptal edildi!", Toast.LENGTH_SHORT).show();
                }
            });
            sharehzr.show();
        }

        /**
         * Runs only if the task was not cancelled. An empty VmPolicy is installed so that passing
         * a file Uri from Uri.fromFile to another app does not trigger a policy penalty.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            sharehzr.dismiss();
            if (outputFile != null) {
                // The text contains a literal backslash-n, which replaceAll turns into a real line
                // break before it is sent.
                String txt = "Aktüel Broşürler uygulaması ile paylaşıldı. Ücretsiz indir ve kullan.\\nhttps://play.google.com/store/apps/details?id=com.example.brochures";
                StrictMode.VmPolicy vmPolicy = new StrictMode.VmPolicy.Builder().build();
                StrictMode.setVmPolicy(vmPolicy);
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, txt.replaceAll("\\\\n", "\n"));
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(outputFile));
                startActivity(Intent.createChooser(shareIntent, "Sayfayı Paylaş"));
            } else {
                uyar("İşlem gerçekleştirilemedi lütfen daha sonra tekrar deneyin.");
            }
        }

        /**
         * Shares a file already on disk if it is at least as long as the reported content length.
         * Otherwise it downloads again into that file.
         */
        @Override
        protected Void doInBackground(Void... arg0) {

            try {
                dosyakonum = String.valueOf(context.getExternalFilesDir(null).toString());
                File folderfinder = new File(dosyakonum + "/shared/");
                if (!folderfinder.exists()) {
                    folderfinder.mkdirs();
                }
                // The name keeps its leading slash. File(parent, child) still places it inside the
                // folder.
                String fileName = shareurl.substring(shareurl.lastIndexOf('/'), shareurl.length());
                outputFile = new File(folderfinder, fileName);
                URL url = new URL(shareurl); //File Url
                HttpURLConnection c = (HttpURLConnection) url.openConnection();
                c.setRequestMethod("GET");
                c.connect();
                // Content length is -1 when the server does not send it. In that case an existing
                // file is reused, because its length is never less than -1.
                int lenghtOfFile = c.getContentLength();
                if (!outputFile.exists()) {
                    outputFile.createNewFile();
                    FileOutputStream fos = new FileOutputStream(outputFile);
                    InputStream in = c.getInputStream(); //Get InputStream for connection
                    byte[] buffer = new byte[4096]; //Set buffer type
                    int len1 = 0; //init length
                    long total = 0;
                    // Progress is bytes read times 100 divided by the total. For example, 50000 of
                    // 200000 bytes gives 25. When cancelled, the partial file is deleted and the
                    // loop stops.
                    while ((len1 = in.read(buffer)) != -1) {
                        if (isCancelled()) {
                            outputFile.delete();
                            break;
                        } else {
                            total += len1;
                            publishProgress((int) (total * 100 / lenghtOfFile));
                            fos.write(buffer, 0, len1);
                        }
                    } //till over
                    fos.close();
                    in.close();
                } else if ((Integer.parseInt(String.valueOf(outputFile.length())) < lenghtOfFile)) {
                    outputFile.createNewFile();
                    FileOutputStream fos = new FileOutputStream(outputFile);
                    InputStream in = c.getInputStream(); //Get InputStream for connection
                    byte[] buffer = new byte[4096]; //Set buffer type
                    int len1 = 0; //init length
                    long total = 0;
                    while ((len1 = in.read(buffer)) != -1) {
                        if (isCancelled()) {
                            outputFile.delete();
                            break;
                        } else {
                            total += len1;
                            publishProgress((int) (total * 100 / lenghtOfFile));
                            fos.write(buffer, 0, len1);
                        }
                    } //till over
                    fos.close();
                    in.close();
                }
            } catch (Exception e) {
                outputFile = null;
            }
            return null;
        }

        /**
         * Updates the dialog only on multiples of 10. So 25 is skipped and 30 is shown.
         */
        @Override
        protected void onProgressUpdate(Integer... progress) {
            if (progress[0] % 10 == 0) {
                sharehzr.setMessage("Sayfa hazırlanıyor... %" + progress[0]);
                sharehzr.setProgress(progress[0]);
            }
        }
    }


    /**
     * Empties the shared folder that Downloading fills.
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

        /**
         * If the folder does not exist, listFiles returns null. The loop then throws, and the
         * catch ignores it, so nothing is deleted.
         */
        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                String loc = String.valueOf(context.getExternalFilesDir(null).toString());
                File folderfinder = new File(loc + "/shared/");
                if (folderfinder != null) {
                    File[] files = folderfinder.listFiles();
                    for (File file : files) {
                        file.delete();
                    }
                }
            } catch (Exception e) {
            }
            return null;
        }
    }
}
