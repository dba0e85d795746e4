/*
 * Binds reminder rows, each a HashMap of string columns, to list item views and handles the
 * actions on each row. Taps on the cover or on three of the table rows open BrosurDetayH with the
 * row's columns as extras. The delete icon asks for confirmation and then removes the reminder
 * through Database. The edit icon opens a full-screen popup for date, time, note and page scope,
 * which saves through Database.HatirEkle. After a save or delete, shared Runnables held by
 * Hatirlatici, MainActivity and BrosurlerFragment run on Hatirlatici.mn so the other screens pick
 * up the change.
 */
package ixtalix.ahmetyuzlu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.AppCompatImageView;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import ixtalix.lazyload.Database;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * List adapter whose item count and row data come from the static Brosurarray list, so every
 * instance reads whichever list was passed in last.
 */
public class HatirlaticiListesi extends BaseAdapter {

    /**
     * Opened per adapter in the constructor and used for each reminder lookup, save and delete
     * made from the rows.
     */
    public Database DB;
    private LayoutInflater inflater;
    /**
     * Static, so constructing a second adapter replaces the list that any earlier instance reads
     * in getCount, getView and removeItem.
     */
    private static ArrayList<HashMap<String, String>> Brosurarray;
    /**
     * Static date and time shared by all instances. They are set when the edit popup opens, from
     * the current time or from a stored reminder, and read later when the date and time pickers
     * open. month holds 1 to 12, not Calendar's zero-based value.
     */
    private static int year, month, day, hour, minute;
    private Context context;
    private final RequestManager glide;
    /**
     * Replaced each time an edit popup opens. The save and close handlers dismiss whichever popup
     * is stored here when they run.
     */
    private PopupWindow mPopupWindow;
    /**
     * Parsed reminder time and current time from the last save attempt, compared by trhgecmismi.
     */
    private Date hatirtarih, tarihsimdi;
    /**
     * Toast text shown after saving. Each popup starts from the add text, and the edit path switches
     * it to the update text.
     */
    private static String httms = "Hatırlatma eklendi.";

    /**
     * Public map keys declared for callers. The row binding in this class reads the literal column
     * names instead.
     */
    public static final String
            FIRMA_AD = "FAD",
            BROS_SAY = "SAY",
            BROS_FID = "FID"
            ;

    /**
     * Stores the glide manager for cover loading and opens a Database on the given context. The
     * context must be an Activity, because the click handlers cast it to one for the transition
     * animation.
     */
    public HatirlaticiListesi(RequestManager glide, Context context, ArrayList<HashMap<String, String>> bookletList) {
        this.inflater = LayoutInflater.from(context);
        this.Brosurarray = bookletList;
        this.context = context;
        this.glide = glide;
        this.DB = new Database(context);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return Brosurarray.size();
    }

    /**
     * Removes the map at position from the shared list and redraws the list. An index outside the
     * list throws from ArrayList.remove.
     */
    public void removeItem(int position) {
        Brosurarray.remove(position);
        this.notifyDataSetChanged();
    }

    /**
     * Caches the child views of one inflated row, so a recycled convertView skips the findViewById
     * lookups.
     */
    private static class ViewHolder {
        public ImageView Kapak;
        public RelativeLayout mRelativeLayout;
        public TextView FirmaBad, BNot, HTarih;
        public TableRow ListRow, tblrw2, tblrw3, tblrw4;
        public AppCompatImageView sil, gunc, alrm;

    }

    /**
     * Binds one row. It copies the row's columns into fields, loads the cover, and attaches the
     * open, delete and edit handlers. It then fills the text views and picks the background and
     * alarm icon from the stored reminder time.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // The first call for a slot inflates and caches the holder in the view's tag. Later calls
        // reuse that tag, so the ids listed here must exist in the hatirlatici_adapter layout.
        if (convertView == null) {
            LayoutInflater boscagri = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = boscagri.inflate(R.layout.hatirlatici_adapter, null);
            holder = new ViewHolder();
            holder.Kapak = convertView.findViewById(R.id.Kapak);
            holder.FirmaBad = convertView.findViewById(R.id.FirmaBad);
            holder.BNot = convertView.findViewById(R.id.BNot);
            holder.HTarih = convertView.findViewById(R.id.HTarih);
            holder.ListRow = convertView.findViewById(R.id.ListRow);
            holder.tblrw2 = convertView.findViewById(R.id.tblrw2);
            holder.tblrw3 = convertView.findViewById(R.id.tblrw3);
            holder.tblrw4 = convertView.findViewById(R.id.tblrw4);
            holder.sil = convertView.findViewById(R.id.sil);
            holder.gunc = convertView.findViewById(R.id.gunc);
            holder.alrm = convertView.findViewById(R.id.alrm);
            holder.mRelativeLayout = convertView.findViewById(R.id.mRelativeLayout);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Rows without a BID skip all binding and handlers, so the view is returned as inflated or
        // as last bound.
        if (Brosurarray.get(position).get("BID") != null) {
            int bid = Integer.parseInt(Brosurarray.get(position).get("BID"));
            // Fixed index order: 0 BID, 1 FIRMA, 2 TARIH, 3 SAYFA, 4 SID, 5 FID, 6 BROSURAD, 7
            // SAYFAS, 8 TARIHBAS, 9 TARIHBIT. The handlers below capture this array, so they use
            // the values from this bind.
            final String[] fields = {
                    Brosurarray.get(position).get("BID"),
                    Brosurarray.get(position).get("FIRMA"),
                    Brosurarray.get(position).get("TARIH"),
                    Brosurarray.get(position).get("SAYFA"),
                    Brosurarray.get(position).get("SID"),
                    Brosurarray.get(position).get("FID"),
                    Brosurarray.get(position).get("BROSURAD"),
                    Brosurarray.get(position).get("SAYFAS"),
                    Brosurarray.get(position).get("TARIHBAS"),
                    Brosurarray.get(position).get("TARIHBIT")
            };
            // When the MainActivity.broskapak flag is set, the remote cover for this BID is loaded
            // every time. thumbnail(0.2f) first shows a fifth-size version of the same image.
            if (MainActivity.broskapak) {
                String resimURL = "http://images.example/files/brosur/" + bid + "/kapak.jpg";

                if (holder.Kapak != null && glide != null) {
                    glide
                            .load(resimURL)
                            .diskCacheStrategy(DiskCacheStrategy.RESULT)
                            .skipMemoryCache(false)
                            .dontAnimate()
                            .thumbnail(0.2f)
                            .into(holder.Kapak);
                }
            } else {
                // Otherwise it shows a bundled drawable named "z" plus the FID as the placeholder
                // of an empty-URL load. When no such drawable exists, getIdentifier returns 0 and
                // getDrawable throws, which falls through to the remote cover in the catch.
                try {
                    int resID = context.getResources().getIdentifier("z" + fields[5], "drawable", context.getPackageName());
                    Drawable gres = context.getResources().getDrawable(resID);
                    String resimURL = "";
                    if (holder.Kapak != null && glide != null) {
                        glide
                                .load(resimURL)
                                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                                .skipMemoryCache(false)
                                .placeholder(gres)
                                .dontAnimate()
                                .thumbnail(0.2f)
                                .into(holder.Kapak);
                    }
                } catch (Exception e) {
                    // Used only when the bundled drawable lookup or its load threw.
                    String resimURL = "http://images.example/files/brosur/" + bid + "/kapak.jpg";
                    if (holder.Kapak != null && glide != null) {
                        glide
                                .load(resimURL)
                                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                                .skipMemoryCache(false)
                                .dontAnimate()
                                .thumbnail(0.2f)
                                .into(holder.Kapak);
                    }
                }
            }

            // The cover and table rows 2 to 4 each start the same detail screen. Note that the
            // extras do not follow the array order: "sf" gets SAYFA (3), "sfs" gets SID (4) and
            // "bad" gets BROSURAD (6).
            holder.Kapak.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    context.startActivity(new Intent(context, BrosurDetayH.class)
                            .putExtra("brid", fields[0])
                            .putExtra("fad", fields[1])
                            .putExtra("tar", fields[2])
                            .putExtra("bad", fields[6])
                            .putExtra("sf", fields[3])
                            .putExtra("sfs", fields[4])
                            .putExtra("fid", fields[5])
                            .putExtra("ss", fields[7])
                            .putExtra("tbas", fields[8])
                            .putExtra("tbit", fields[9])
                    );
                    ((Activity) context).overridePendingTransition(R.anim.left_to_right,
                            R.anim.right_to_left);
                }
            });

            holder.tblrw2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    context.startActivity(new Intent(context, BrosurDetayH.class)
                            .putExtra("brid", fields[0])
                            .putExtra("fad", fields[1])
                            .putExtra("tar", fields[2])
                            .putExtra("bad", fields[6])
                            .putExtra("sf", fields[3])
                            .putExtra("sfs", fields[4])
                            .putExtra("fid", fields[5])
                            .putExtra("ss", fields[7])
                            .putExtra("tbas", fields[8])
                            .putExtra("tbit", fields[9])
                    );
                    ((Activity) context).overridePendingTransition(R.anim.left_to_right,
                            R.anim.right_to_left);
                }
            });

            holder.tblrw3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    context.startActivity(new Intent(context, BrosurDetayH.class)
                            .putExtra("brid", fields[0])
                            .putExtra("fad", fields[1])
                            .putExtra("tar", fields[2])
                            .putExtra("bad", fields[6])
                            .putExtra("sf", fields[3])
                            .putExtra("sfs", fields[4])
                            .putExtra("fid", fields[5])
                            .putExtra("ss", fields[7])
                            .putExtra("tbas", fields[8])
                            .putExtra("tbit", fields[9])
                    );
                    ((Activity) context).overridePendingTransition(R.anim.left_to_right,
                            R.anim.right_to_left);
                }
            });

            holder.tblrw4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    context.startActivity(new Intent(context, BrosurDetayH.class)
                            .putExtra("brid", fields[0])
                            .putExtra("fad", fields[1])
                            .putExtra("tar", fields[2])
                            .putExtra("bad", fields[6])
                            .putExtra("sf", fields[3])
                            .putExtra("sfs", fields[4])
                            .putExtra("fid", fields[5])
                            .putExtra("ss", fields[7])
                            .putExtra("tbas", fields[8])
                            .putExtra("tbit", fields[9])
                    );
                    ((Activity) context).overridePendingTransition(R.anim.left_to_right,
                            R.anim.right_to_left);
                }
            });

            // Delete asks for confirmation first, in siluyar, and passes the BID and this row's
            // position for removal.
            holder.sil.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    siluyar(fields[0], position);

                }
            });
            // Edit popup. It fills its fields from the current time, or from the reminder stored
            // for this BID if there is one. It then wires the date, time, scope and save controls.
            // Saving writes the reminder and refreshes the other screens.
            holder.gunc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    LayoutInflater inflater = (LayoutInflater) context
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View customView = inflater.inflate(R.layout.hatirlatici_frame, null);

                    // MATCH_PARENT in both directions makes the popup cover the whole window. It
                    // is anchored to this row's layout only to obtain a window token.
                    mPopupWindow = new PopupWindow(customView,
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        mPopupWindow.setElevation(5.0f);
                    }

                    final AppCompatImageView closeButton = customView
                            .findViewById(R.id.htkpt);
                    mPopupWindow.showAtLocation(holder.mRelativeLayout, Gravity.CENTER, 0, 0);
                    final TextView tarihtxt = customView.findViewById(R.id.tarihtxt);
                    final TextView txtsaat = customView.findViewById(R.id.txtsaat);
                    final EditText txtnot = customView.findViewById(R.id.txtnot);
                    final ToggleButton sfekle = customView
                            .findViewById(R.id.sfekle);
                    final Button btnekle = customView.findViewById(R.id.btnekle);
                    TextView txtbrs = customView.findViewById(R.id.txtbrs);
                    txtbrs.setText(fields[6]);

                    // Defaults for a new reminder: today's date and the current time.
                    Calendar c = Calendar.getInstance();
                    year = c.get(Calendar.YEAR);
                    // Calendar.MONTH is zero-based, so a value of 0 becomes month 1 here.
                    month = c.get(Calendar.MONTH) + 1;
                    day = c.get(Calendar.DAY_OF_MONTH);

                    hour = c.get(Calendar.HOUR_OF_DAY);
                    minute = c.get(Calendar.MINUTE);

                    // This default text is not zero-padded, for example single-digit days stay one
                    // digit. Both this and the padded picker output parse with the "dd.MM.yyyy"
                    // pattern at save time.
                    tarihtxt.setText("" + day + "." + month + "." + year);
                    httms = "Hatırlatma eklendi.";

                    // A non-zero result from rtnhatirs, including the -1 it returns on a lookup
                    // error, switches the popup to update mode. That happens only if rtnhatir then
                    // returns at least one row.
                    try {
                        if (rtnhatirs(fields[0]) != 0) {
                            ArrayList<HashMap<String, String>> hathernhatir = new ArrayList<HashMap<String, String>>();
                            hathernhatir = DB.rtnhatir(fields[0]);
                            // Update mode. The titles, the field texts and the toast text change
                            // before the inner try, so a parse failure below still leaves the
                            // popup in update mode with the stored texts shown.
                            if (hathernhatir.size() != 0) {
                                final TextView htekle = customView
                                        .findViewById(R.id.htekle);
                                htekle.setText("Hatırlatma Güncelle");
                                btnekle.setText("Güncelle");
                                tarihtxt.setText(hathernhatir.get(0).get("TARIH"));
                                txtsaat.setText(hathernhatir.get(0).get("SAAT"));
                                txtnot.setText(hathernhatir.get(0).get("NOTU"));
                                httms = "Hatırlatma güncellendi.";

                                // The stored TARIH is split on dots into day, month and year, and
                                // SAAT is split on ":" into hour and minute, for example "14:30"
                                // gives 14 and 30. These values later seed the pickers.
                                String gelenTarih = hathernhatir.get(0).get("TARIH");
                                String gecnTarih[] = gelenTarih.split("\\.");
                                gelenTarih = hathernhatir.get(0).get("SAAT");
                                String gecnSaat[] = gelenTarih.split(":");

                                try {
                                    // SAYFA above 0 means the saved reminder was for a single
                                    // page, which matches the 1 the save handler stores when the
                                    // toggle is checked.
                                    if (Integer.parseInt(hathernhatir.get(0).get("SAYFA")) > 0) {
                                        sfekle.setChecked(true);
                                        sfekle.setCompoundDrawablesWithIntrinsicBounds(
                                                AppCompatResources
                                                        .getDrawable(context, R.drawable.ic_brosurler),
                                                null, null, null);
                                        // SID is shown one-based: a stored SID of "2" displays as
                                        // page 3.
                                        sfekle.setText(" Sadece sayfayı hatırlat (Sayfa: "
                                                + (Integer.parseInt(hathernhatir.get(0).get("SID")) + 1)
                                                + ")");
                                    } else {
                                        sfekle.setChecked(false);
                                        sfekle.setCompoundDrawablesWithIntrinsicBounds(
                                                AppCompatResources.getDrawable(context,
                                                        R.drawable.ic_tum_brosurler),
                                                null, null, null);
                                        sfekle.setText(" Tüm broşürü hatırlat");
                                    }

                                    // These assignments only run if the SAYFA parse succeeded.
                                    // Otherwise the pickers keep today's date and the current
                                    // time.
                                    year = Integer.parseInt(gecnTarih[2]);
                                    month = Integer.parseInt(gecnTarih[1]);
                                    day = Integer.parseInt(gecnTarih[0]);

                                    hour = Integer.parseInt(gecnSaat[0]);
                                    minute = Integer.parseInt(gecnSaat[1]);
                                } catch (Exception ex) {
                                    sfekle.setChecked(false);
                                    sfekle.setCompoundDrawablesWithIntrinsicBounds(
                                            AppCompatResources.getDrawable(context,
                                                    R.drawable.ic_tum_brosurler),
                                            null, null, null);
                                    sfekle.setText(" Tüm broşürü hatırlat");
                                }
                            }
                        } else {
                            // A new reminder, or a failed lookup, starts with the whole-brochure
                            // scope.
                            sfekle.setChecked(false);
                            sfekle.setCompoundDrawablesWithIntrinsicBounds(
                                    AppCompatResources.getDrawable(context,
                                            R.drawable.ic_tum_brosurler),
                                    null, null, null);
                            sfekle.setText(" Tüm broşürü hatırlat");
                        }
                    } catch (SQLException e) {
                        sfekle.setChecked(false);
                        sfekle.setCompoundDrawablesWithIntrinsicBounds(
                                AppCompatResources.getDrawable(context,
                                        R.drawable.ic_tum_brosurler),
                                null, null, null);
                        sfekle.setText(" Tüm broşürü hatırlat");
                    }

                    // Opens a date picker seeded from the static year, month and day. The picked
                    // date is written back as zero-padded "dd.MM.yyyy".
                    tarihtxt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {

                            klavyegizle(txtnot);
                            // month - 1 converts back to the zero-based month that
                            // DatePickerDialog expects.
                            DatePickerDialog dpd = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {

                                @Override
                                public void onDateSet(DatePicker view, int yil, int ay, int gun) {
                                    // The picker reports a zero-based month. Adding 1 and padding
                                    // turns day 5 of month index 2 into "05.03.".
                                    ay = ay + 1;
                                    tarihtxt.setText(new StringBuilder().append(gun < 10 ? "0" + gun : gun)
                                            .append(".").append(ay < 10 ? "0" + ay : ay)
                                            .append(".").append(yil));
                                }
                            }, year, month - 1, day);

                            dpd.setTitle("Tarih Seçiniz");
                            // Both buttons are routed to the dialog itself, so Ayarla triggers
                            // onDateSet through the dialog's own click handling, while İptal
                            // closes it without a callback.
                            dpd.setButton(DialogInterface.BUTTON_POSITIVE, "Ayarla", dpd);
                            dpd.setButton(DialogInterface.BUTTON_NEGATIVE, "İptal", dpd);
                            dpd.show();
                        }
                    });

                    txtsaat.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            klavyegizle(txtnot);
                            // The 24-hour picker starts at the static hour and minute. Its result
                            // is formatted as "%02d:%02d", so 9 and 5 become "09:05".
                            TimePickerDialog mTimePicker = new TimePickerDialog(context,
                                    new TimePickerDialog.OnTimeSetListener() {

                                        @Override
                                        public void onTimeSet(TimePicker timePicker, int selectedHour,
                                                              int selectedMinute) {
                                            txtsaat.setText(
                                                    String.format("%02d:%02d", selectedHour, selectedMinute));
                                        }
                                    }, hour, minute, true);
                            mTimePicker.setTitle("Saat Seçiniz");
                            mTimePicker.setButton(DialogInterface.BUTTON_POSITIVE, "Ayarla", mTimePicker);
                            mTimePicker.setButton(DialogInterface.BUTTON_NEGATIVE, "İptal", mTimePicker);
                            mTimePicker.show();
                        }
                    });

                    // Focusability set after showAtLocation only takes effect through update().
                    // Without it, the note field in the popup could not receive focus or typed
                    // input.
                    mPopupWindow.setFocusable(true);
                    mPopupWindow.update();
                    klavyegizle(txtnot);

                    // Shows the keyboard when the note field gains focus and hides it again when
                    // focus leaves.
                    txtnot.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View view, boolean haveFocus) {
                            if (view == txtnot) {
                                if (haveFocus) {
                                    InputMethodManager imm = (InputMethodManager) context
                                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.showSoftInput(txtnot, InputMethodManager.SHOW_FORCED);
                                } else {
                                    InputMethodManager imm = (InputMethodManager) context
                                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(txtnot.getWindowToken(), 0);
                                }
                            }
                        }
                    });

                    // Toggles the page scope. The checked state is what save reads, and the icon
                    // and text are refreshed to match.
                    sfekle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {

                            klavyegizle(txtnot);

                            if (sfekle.isChecked()) {
                                sfekle.setCompoundDrawablesWithIntrinsicBounds(
                                        AppCompatResources.getDrawable(context, R.drawable.ic_brosurler), null,
                                        null, null);
                                // Uses the row's current SID (fields[4]), not a SID stored with an
                                // existing reminder. Integer.parseInt throws if it is missing or
                                // not numeric.
                                sfekle.setText(" Sadece sayfayı hatırlat (Sayfa: "
                                        + (Integer.parseInt(fields[4]) + 1) + ")");
                            } else {
                                sfekle.setCompoundDrawablesWithIntrinsicBounds(
                                        AppCompatResources.getDrawable(context, R.drawable.ic_tum_brosurler),
                                        null, null, null);
                                sfekle.setText(" Tüm broşürü hatırlat");
                            }

                        }
                    });

                    btnekle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {

                            // The button is disabled during the checks and re-enabled only on a
                            // validation failure. After a successful save the popup is dismissed.
                            btnekle.setEnabled(false);
                            String tarih = tarihtxt.getText().toString();
                            String saat = txtsaat.getText().toString();
                            String notu = txtnot.getText().toString();
                            // For a new reminder the code sets no time text, so save asks for a
                            // time until one is picked.
                            if (tarih.length() == 0) {
                                btnekle.setEnabled(true);
                                uyar("Hatırlatma tarihi seçin.");
                            } else if (saat.length() == 0) {
                                btnekle.setEnabled(true);
                                uyar("Hatırlatma saati seçin.");
                            } else {
                                btnekle.setEnabled(false);
                                // The page scope is stored as 1 for a single page and 0 for the
                                // whole brochure.
                                int sfekles = 0;
                                if (sfekle.isChecked()) {
                                    sfekles = 1;
                                }
                                // The current time is formatted and reparsed with the same
                                // minute-precision pattern, which drops seconds. At 14:30:45,
                                // "now" becomes 14:30:00.
                                SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm");
                                SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy HH:mm");
                                Calendar cal = Calendar.getInstance();
                                String simditr = formatter.format(cal.getTime());

                                try {
                                    hatirtarih = sdf.parse(tarih + " " + saat);
                                    tarihsimdi = sdf.parse(simditr);

                                } catch (ParseException pe) {
                                }
                                // The difference must be at least 1 ms. A reminder at 14:30 gives
                                // a difference of 0 and is rejected, while 14:31 gives 60000 and
                                // is saved.
                                if (trhgecmismi(tarihsimdi, hatirtarih) < 1) {
                                    btnekle.setEnabled(true);
                                    uyar("Hatırlatma zamanı şimdiki zamandan önce olmamalı. Lütfen hatırlatma zamanını ileri bir zamana ayarlayın.");
                                } else {
                                    klavyegizle(txtnot);
                                    // Saves the reminder with the BID, SID, firm, brochure name,
                                    // FID and the row's page and date-range columns.
                                    DB.HatirEkle(tarih, saat, notu, sfekles, Integer.valueOf(fields[0]),
                                            Integer.valueOf(fields[4]),
                                            Brosurarray.get(position).get("FIRMA"), fields[6], fields[5], fields[7], fields[8],
                                            fields[9]);

                                    btnekle.setEnabled(false);

                                    // Called from the UI thread, so each runOnUiThread below runs
                                    // its Runnable immediately, in this order, before the
                                    // in-memory list is patched.
                                    mPopupWindow.dismiss();
                                    Toast.makeText(context, httms, Toast.LENGTH_LONG).show();
                                    DB.HatirbildSil(fields[0]);
                                    Hatirlatici.mn.runOnUiThread(MainActivity.hatirbaslat); // hatirlatma
                                    Hatirlatici.mn.runOnUiThread(BrosurlerFragment.listeyenile); // yenile

                                    try {
                                        // Keeps Hatirlatici's in-memory list in step with the
                                        // saved values, for every entry with this BID. A
                                        // non-numeric BID there throws, which skips the refresh
                                        // below because the catch is empty.
                                        for (int i = 0; i < Hatirlatici.htrarray.size(); i++) // hatirlatici
                                        // guncelle
                                        {
                                            if (Integer.parseInt(Hatirlatici.htrarray.get(i).get("BID")) == Integer
                                                    .valueOf(fields[0])) {
                                                Hatirlatici.htrarray.get(i).put("TARIH", tarih);
                                                Hatirlatici.htrarray.get(i).put("SAAT", saat);
                                                Hatirlatici.htrarray.get(i).put("NOTU", notu);
                                                Hatirlatici.htrarray.get(i).put("SAYFA",
                                                        String.valueOf(sfekles));
                                                Hatirlatici.htrarray.get(i).put("SID", fields[4]);

                                            }
                                        }
                                        Hatirlatici.mn.runOnUiThread(Hatirlatici.htryenile); // hatirlatici
                                        // yenile
                                    } catch (Exception e) {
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

            // The firm name is wrapped in <b> and parsed as HTML, followed by the brochure name.
            holder.FirmaBad.setText(Html.fromHtml("<b>"
                    + Brosurarray.get(position).get("FIRMA") + "</b> - " + fields[6]));

            // Notes longer than 75 characters are cut: a 100-character note shows its first 75
            // characters plus "..".
            holder.BNot.setText((Brosurarray.get(position).get("NOTU").length() > 75
                    ? Brosurarray.get(position).get("NOTU").substring(0, 75) + ".."
                    : Brosurarray.get(position).get("NOTU")));

            holder.HTarih.setText(
                    Brosurarray.get(position).get("TARIH") + " " + Brosurarray.get(position).get("SAAT"));

            // Row styling comes from the stored reminder, not from the row map. A time not after
            // the current minute gets the "off" background and icon, and a later one gets the
            // active style.
            try {
                if (rtnhatirs(fields[0]) != 0) {
                    ArrayList<HashMap<String, String>> hathernhatir = new ArrayList<HashMap<String, String>>();
                    hathernhatir = DB.rtnhatir(fields[0]);
                    if (hathernhatir.size() != 0) {

                        // The stored date and time are joined and parsed with the same pattern
                        // used at save, so the comparison works to the minute.
                        String htrtr = hathernhatir.get(0).get("TARIH")
                                + " "
                                + hathernhatir.get(0).get("SAAT");

                        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm");
                        SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy HH:mm");
                        Calendar cal = Calendar.getInstance();
                        String simdi = formatter.format(cal.getTime());

                        Date newDateEvent = null, newDateNow = null;
                        try {
                            newDateEvent = sdf.parse(htrtr);
                            newDateNow = sdf.parse(simdi);
                        } catch (ParseException pe) {
                        }
                        // Any exception in this block, including a null from a failed parse, is
                        // swallowed and leaves the background and icon as they were.
                        if (trhgecmismi(newDateNow, newDateEvent) < 1) {
                            holder.ListRow.setBackgroundResource(R.drawable.roundbrosurlgrld);
                            holder.alrm.setImageResource(R.drawable.ic_notifications_off);
                        } else {
                            holder.ListRow.setBackgroundResource(R.drawable.roundbrosurlist);
                            holder.alrm.setImageResource(R.drawable.ic_notificationsr);
                        }
                    }
                }
            } catch (Exception e) {

            }
        }

        // Returned for every position, bound or not.
        return convertView;

    }

    /**
     * Hides the soft keyboard using the window token of the given field.
     */
    public void klavyegizle(EditText txtnot) {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(txtnot.getWindowToken(), 0);
    }

    /**
     * Returns Database.Hatirvarmi for the BID, or -1 if that call throws. The SQLException clause
     * only forces callers to catch it, because the body catches every exception itself.
     */
    public Integer rtnhatirs(String bid) throws SQLException {
        int c = -1;
        try {
            c = DB.Hatirvarmi(bid);
        } catch (Exception e) {
        }
        return c;
    }

    /**
     * Returns the reminder time minus the given current time in milliseconds. A positive value
     * means the reminder is later, and null dates throw.
     */
    public long trhgecmismi(Date tarihsimdi, Date hatirtarih) {
        long diff = hatirtarih.getTime() - tarihsimdi.getTime();
        return diff;
    }

    /**
     * Shows a message with a single Tamam button that only closes the dialog. Any exception while
     * building or showing it is dropped, so no message appears.
     */
    public void uyar(String mesaj) {
        try {
            AlertDialog.Builder tamambtn = new AlertDialog.Builder(context);
            tamambtn.setMessage(mesaj).setCancelable(true).setNegativeButton("Tamam",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface tamam, int id) {
                            tamam.cancel();
                        }
                    });
            AlertDialog alert = tamambtn.create();
            alert.show();
        } catch (Exception e) {
        }
    }

    /**
     * Asks for confirmation, and on Sil deletes the reminder for bid. Only a false result from
     * Hatireklekaldir removes the row at pos and runs the follow-up Runnables.
     */
    public void siluyar(final String bid, final int pos) {
        try {
            AlertDialog.Builder tamambtn = new AlertDialog.Builder(context);
            tamambtn.setMessage("Hatırlatma silinsin mi?").setCancelable(true)
                    .setPositiveButton("Sil", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface tamam, int id) {
                            boolean hsonuc = DB.Hatireklekaldir(bid);
                            if (!hsonuc) {
                                Toast.makeText(context, "Hatırlatma silindi.", Toast.LENGTH_SHORT).show();
                                removeItem(pos);
                                // If rtnHatirtum still reports reminders, Hatirlatici.digergetir
                                // runs. Otherwise tumusilindi and MainActivity.hatirdurdur run and
                                // a final toast is shown. BrosurlerFragment.listeyenile runs in
                                // both cases.
                                if (DB.rtnHatirtum() > 0) {
                                    Hatirlatici.mn.runOnUiThread(Hatirlatici.digergetir);
                                } else {
                                    Hatirlatici.mn.runOnUiThread(Hatirlatici.tumusilindi);
                                    Hatirlatici.mn.runOnUiThread(MainActivity.hatirdurdur);
                                    Toast.makeText(context, "Tüm hatırlatmalar silindi. ", Toast.LENGTH_LONG)
                                            .show();
                                }
                                Hatirlatici.mn.runOnUiThread(BrosurlerFragment.listeyenile);

                            }
                        }
                    }).setNegativeButton("Hayır", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface tamam, int id) {
                    tamam.cancel();
                }
            });
            AlertDialog alert = tamambtn.create();
            alert.show();
        } catch (Exception e) {
        }
    }

}
