/*
 * Adapter that shows saved brochures in a list, one row per map in a shared list, keyed by BID,
 * FIRMA, TARIH, BROSURAD, FID, SAYFAS and TARIHBIT. getView copies a row's values into a scratch
 * array, loads a cover with Glide, and sets a status label from the start and end dates. It also
 * sets a saved icon and a reminder icon from database lookups. The delete button removes the entry
 * from the database and the list, then asks Kaydedilen and BrosurlerFragment to refresh on the UI
 * thread of Kaydedilen.mn. Taps on the other row views reach onClick, which opens BrosurDetay
 * using the row copy stored in the view's tag.
 */
package ixtalix.ahmetyuzlu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import ixtalix.lazyload.Database;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class KaydedilenListesi extends BaseAdapter implements View.OnClickListener{
    /**
     * Static, so every instance shares one list, and each new adapter replaces it. removeItem and
     * the delete handler change the list the last constructor was given.
     */
    private static ArrayList<HashMap<String, String>> brosurList;
    private LayoutInflater inflater;
    public Database DB;
    /**
     * Scratch array for the row being bound; it is overwritten on every getView call, so click
     * handlers must use a copy.
     */
    final String[] fields = new String[7];
    private final RequestManager glide;
    public static final String FIRMA_AD ="FAD";
    private Context context;
    public KaydedilenListesi(RequestManager gli,Context context,ArrayList<HashMap<String, String>> brosurlist) {
        inflater = LayoutInflater.from(context);
        brosurList = brosurlist;
        this.context=context;
        glide = gli;
        DB = new Database(context);
    }
    @Override
    public int getCount() {
        return brosurList.size();
    }
    @Override
    public Object getItem(int position) {
        return position;
    }
    public void removeItem(int position){
        brosurList.remove(position);
        notifyDataSetChanged();
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    /**
     * Caches the row's child views in the row's tag, so recycled rows skip the findViewById calls.
     */
    private static class ViewHolder {
        public ImageView Kapak;
        public TextView FirmaAd;
        public TextView BrosurAd;
        public TextView BrosurSay;
        public TextView trhi;
        public TableRow ListRow;
        public AppCompatImageView sil;
        public AppCompatImageView alrm;
        public AppCompatImageView kyd;
    }
    /**
     * Builds a row or recycles convertView, then rebinds every view from the map at this position;
     * a null map returns the row unchanged. Each visibility is set on both branches because
     * recycled rows keep the state of the row they showed before.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View rowView = convertView;
        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = vi.inflate(R.layout.kaydedilenlistesi_adapter, null);
            holder = new ViewHolder();
            holder.Kapak = rowView.findViewById(R.id.Kapak);
            holder.FirmaAd = rowView.findViewById(R.id.FirmaAd);
            holder.BrosurAd = rowView.findViewById(R.id.BrosurAd);
            holder.BrosurSay = rowView.findViewById(R.id.BrosurSay);
            holder.ListRow=rowView.findViewById(R.id.ListRow);
            holder.sil=rowView.findViewById(R.id.sil);
            holder.alrm=rowView.findViewById(R.id.alrm);
            holder.kyd=rowView.findViewById(R.id.kyd);
            holder.trhi=rowView.findViewById(R.id.trhi);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }
        if (brosurList.get(position)!=null) {
            this.fields[0] = brosurList.get(position).get("BID");
            this.fields[1] =brosurList.get(position).get("FIRMA");
            this.fields[2] =brosurList.get(position).get("TARIH");
            this.fields[3] = brosurList.get(position).get("BROSURAD");
            this.fields[4] = brosurList.get(position).get("FID");
            this.fields[5] =brosurList.get(position).get("SAYFAS");
            this.fields[6] =brosurList.get(position).get("TARIHBIT");
            // When the global flag is set, the cover always comes from the server by brochure id.
            // Otherwise a bundled drawable named "z" plus the firm id is tried first, so FID 12
            // looks up "z12".
            if (MainActivity.broskapak) {
                String fbu = "http://catalog-host.example/files/brosur/" + fields[0] + "/kapak.jpg";
                if (holder.Kapak != null && glide!=null) {
                    glide.load(fbu)
                            .diskCacheStrategy(DiskCacheStrategy.RESULT)
                            .skipMemoryCache(false).dontAnimate()
                            .thumbnail(0.2f)
                            .into(holder.Kapak);
                }
            }else{
                try {
                    // getIdentifier returns 0 when no such drawable exists, and getDrawable(0)
                    // throws, which sends control to the catch below and the server image.
                    int resid = context.getResources().getIdentifier("z" + fields[4], "drawable", context.getPackageName());
                    Drawable res = context.getResources().getDrawable(resid);
                    if (holder.Kapak != null && glide!=null) {
                        // Empty load source, so Glide shows the bundled drawable as the
                        // placeholder.
                        glide.load("")
                                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                                .skipMemoryCache(false)
                                .placeholder(res)
                                .dontAnimate()
                                .thumbnail(0.2f)
                                .into(holder.Kapak);
                    }
                }catch (Exception ee){
                    String fbu = "http://catalog-host.example/files/brosur/" + fields[0] + "/kapak.jpg";
                    if (holder.Kapak != null && glide!=null) {
                        glide.load(fbu)
                                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                                .skipMemoryCache(false).dontAnimate()
                                .thumbnail(0.2f)
                                .into(holder.Kapak);
                    }
                }
            }
            // copy of this row's values; fields is overwritten when later rows are bound
            final String[] satir = fields.clone();
            // The adapter itself is the listener for these six views. The row copy is stored under
            // the ListRow id key so onClick can read the values of the view that was tapped.
            for (View tik : new View[]{holder.Kapak, holder.FirmaAd, holder.BrosurAd, holder.BrosurSay, holder.alrm, holder.kyd}) {
                tik.setOnClickListener(this);
                tik.setTag(R.id.ListRow, satir);
            }
            holder.sil.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The arguments are reordered from the fields layout: end date, start date, id
                    // as an int, firm, name, firm id, page count. Integer.valueOf throws on a
                    // non-numeric BID. Only a false result is treated as a removal.
                    boolean delet =  DB.Kaydeteklekaldir(satir[2],satir[6], Integer.valueOf(satir[0]), satir[1], satir[3], satir[4], satir[5]);
                    if(!delet){
                        Toast.makeText(context,"Broşür kaydedilenlerden kaldırıldı. ", Toast.LENGTH_SHORT).show();
                        // position is the one captured when this row was bound.
                        removeItem(position);
                        // Once the last row is gone, the database count chooses between loading
                        // other entries and showing the all-deleted state. The brochure list
                        // refresh at the end runs after every removal.
                        if(brosurList.size()<=0) {
                            if(DB.rtnKaydetum()>0){
                                Kaydedilen.mn.runOnUiThread(Kaydedilen.digergetir);
                            }else{
                                Kaydedilen.mn.runOnUiThread(Kaydedilen.tumusilindi);
                                Toast.makeText(context,"Tüm kaydedilen broşürler silindi. ",Toast.LENGTH_LONG).show();
                            }
                        }
                        Kaydedilen.mn.runOnUiThread(BrosurlerFragment.listeyenile);
                    }

                }
            });
            holder.FirmaAd.setText(fields[1]);
            holder.BrosurAd.setText(fields[3]);
            holder.BrosurSay.setText(fields[5]+" Sayfa");
            // The saved icon is shown only when the lookup by brochure id returns a positive
            // count.
            int varmi = Kaydedilen.KDB.rtnKaydet(String.valueOf(fields[0]));
            if(varmi>0){
                holder.kyd.setVisibility(View.VISIBLE);
            }else{
                holder.kyd.setVisibility(View.GONE);
            }
            try {
                // Dates are split on "-" as year, month and day, and the day ends at the first
                // space, so any time part is dropped. Day 7 and month 3 become "07.03." followed
                // by the year. A missing or non-numeric part throws, and the outer catch hides the
                // label.
                String[] tarArray = fields[2].split("-");
                String breg = String.valueOf(tarArray[2]);
                int y = Integer.parseInt(tarArray[0]);
                int a = Integer.parseInt(tarArray[1]);
                int g = Integer.parseInt(breg.split(" ")[0]);
                String regres =(String.valueOf(g<10 ? "0" + g : g))+"."+(a<10 ? "0" + a : a)+"."+y;

                String[] bitArray = fields[6].split("-");
                String breg2 = String.valueOf(bitArray[2]);
                int y2 = Integer.parseInt(bitArray[0]);
                int a2 = Integer.parseInt(bitArray[1]);
                int g2 = Integer.parseInt(breg2.split(" ")[0]);
                String regres2 =(String.valueOf(g2<10 ? "0" + g2 : g2))+"."+(a2<10 ? "0" + a2 : a2)+"."+y2;

                // Hidden first, so a row that matches no case below shows no label.
                holder.trhi.setVisibility(View.GONE);

                try {

                    // Create a date format, then a date object with our start time
                    SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
                    DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");

                    Date startTime = format.parse(regres);
                    Date endTime = format.parse(regres2);

                    // Formatting the current time and parsing it back sets the time to midnight,
                    // so it compares on whole days with the start and end dates, which also parse
                    // at midnight.
                    Date currentTime = format.parse(dateFormat.format(Calendar.getInstance().getTime()));


                    long beginn =  Kaydedilen.gungecmismi(currentTime, startTime);

                    long ff = Kaydedilen.gungecmismi(currentTime,endTime);

                    // The start check comes first. A value of 0, 1 or above 1 gives one of three
                    // green labels, the last showing the count. Negative values fall to the
                    // end-date checks: below 0 gives the expired label, 0 to 2 a blue countdown,
                    // and anything else no label.
                    if (beginn >= 0) {
                        if(beginn==0){
                            holder.trhi.setVisibility(View.VISIBLE);
                            holder.trhi.setText(Html.fromHtml("<i>Bugün Başladı</i>"));
                            holder.trhi.setTextColor(ContextCompat.getColor(context, R.color.yesil));
                        }else if(beginn == 1) {
                            holder.trhi.setVisibility(View.VISIBLE);
                            holder.trhi.setText(Html.fromHtml("<i>Yarın Başlıyor</i>"));
                            holder.trhi.setTextColor(ContextCompat.getColor(context, R.color.yesil));
                        }else if(beginn >1) {
                            holder.trhi.setVisibility(View.VISIBLE);
                            holder.trhi.setText(Html.fromHtml("Başlamasına <strong>"+beginn+"</strong> Gün"));
                            holder.trhi.setTextColor(ContextCompat.getColor(context, R.color.yesil));
                        }
                    } else if(ff<0){
                        holder.trhi.setVisibility(View.VISIBLE);
                        holder.trhi.setText(Html.fromHtml("<strong><i>Süresi Dolmuş</i></strong>"));
                        holder.trhi.setTextColor(ContextCompat.getColor(context, R.color.color2));
                    }else if(ff >= 0 & ff<=2){
                        holder.trhi.setVisibility(View.VISIBLE);
                        if(ff==0){
                            holder.trhi.setText("Son Gün");
                        }else if(ff==1) {
                            holder.trhi.setText("Yarın Son");
                        }else{
                            holder.trhi.setText(Html.fromHtml("Son <strong>"+ff+"</strong> Gün"));
                        }
                        holder.trhi.setTextColor(ContextCompat.getColor(context, R.color.mavi));
                    }else{
                        holder.trhi.setVisibility(View.GONE);
                    }
                } catch (ParseException ex) {
                    holder.trhi.setVisibility(View.GONE);
                }
            }catch (Exception ee){
                holder.trhi.setVisibility(View.GONE);
            }
            // A positive count shows the reminder icon. Its image then depends on the first stored
            // reminder, compared against the current minute.
            int varhtr = Kaydedilen.KDB.Hatirvarmi(String.valueOf(fields[0]));

            if(varhtr>0){
                holder.alrm.setVisibility(View.VISIBLE);
                try {
                    ArrayList<HashMap<String, String>> notlarliste = new ArrayList<>();
                    notlarliste = Kaydedilen.KDB.rtnhatir(fields[0]);
                    if (notlarliste.size() != 0) {

                        // The reminder's TARIH and SAAT are joined and parsed to the minute. The
                        // current time is reformatted the same way to drop seconds, so the two
                        // compare at the same precision.
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm");
                        DateFormat dateFormat2 = new SimpleDateFormat("dd.MM.yyyy HH:mm");
                        Date fgc = null;
                        Date ffg =null;
                        try {
                            fgc = simpleDateFormat.parse( notlarliste.get(0).get("TARIH") + " " + notlarliste.get(0).get("SAAT"));
                            String gg = dateFormat2.format(Calendar.getInstance().getTime());
                            ffg = simpleDateFormat.parse(gg);

                        } catch (ParseException pe) {

                        }
                        // Below 1 shows the notifications-off image, anything else the active one.
                        // Any exception is swallowed by the outer catch and leaves the image as it
                        // was.
                        long dbc =  Kaydedilen.trhgecmismi(ffg, fgc);
                        if(dbc<1) {
                            holder.alrm.setImageResource(R.drawable.ic_notifications_off);
                        }else{
                            holder.alrm.setImageResource(R.drawable.ic_notificationsr);
                        }
                    }
                } catch (Exception ee) {}

            }else{
                holder.alrm.setVisibility(View.GONE);
            }


        }
        return rowView;
    }
    @Override
    public void onClick(View v){
        // Starts BrosurDetay with the seven fields of the tapped row under short keys. The context
        // must be an Activity for the transition cast.
        final String[] fields = (String[]) v.getTag(R.id.ListRow);
        context.startActivity(new Intent(context,BrosurDetay.class).putExtra("brid",fields[0])
                .putExtra("fad",fields[1]).putExtra("tar",fields[2])
                .putExtra("bad",fields[3]).putExtra("fid",fields[4])
                .putExtra("ss",fields[5]).putExtra("tarb",fields[6]));
        ((Activity) context).overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
    }

}
