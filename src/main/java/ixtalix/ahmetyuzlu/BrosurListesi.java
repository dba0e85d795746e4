/*
 * Binds a list of brochure records, each a map of string fields, to recycled list rows. getView
 * reads a record by the key constants and picks one of three row states. If REKLAM and UYG are
 * both "1", it shows an ad row. If only REKLAM is "1", both rows are hidden. Otherwise it shows a
 * brochure row. A brochure row loads a cover through Glide and opens BrosurDetay when tapped. It
 * reads seen, saved and reminder state from BrosurlerFragment.BDB and labels how the current date
 * (SIMDI) relates to the start and end dates.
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
import android.widget.TableRow;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class BrosurListesi extends BaseAdapter {
    /**
     * Static, so building a new adapter replaces the list for every instance, including click
     * listeners that read it at tap time.
     */
    private static ArrayList<HashMap<String, String>> brosurArray;
    private LayoutInflater inflater;
    /**
     * Keys read from each record map; they must match the keys the code filling the maps uses.
     */
    public static final String BROS_ID       = "ID";
    public static final String FIRMA_AD      = "FAD";
    public static final String BROS_TARIH    = "TARIH";
    public static final String BROS_AD       = "AD";
    public static final String BROS_FID      = "FID";
    public static final String BROS_SAY      = "SAY";
    public static final String BROS_TARIH2   = "TARIH2";
    public static final String BROS_KAPAK    = "RESIM";
    public static final String REKLAM        = "REKLAM";
    public static final String UYG           = "UYG";
    public static final String LINK          = "LINK";
    public static final String SIMDI         = "SIMDI";
    private Context context;
    private final RequestManager glide;
    /**
     * Holds the row's child views, found once and kept as the row's tag, so a recycled row skips
     * the findViewById lookups.
     */
    private static class ViewHolder{
        public AppCompatImageView Kapak,reklamres,grld,alrm,kyd;
        public TableRow ListRow,listreklam;
        public TextView FirmaAd, BrosurAd, BrosurSay,trhi;

    }
    /**
     * Sets up the inflater, list, Glide manager and context; getView inflates rows through its own
     * inflater taken from the context's system service.
     */
    public BrosurListesi(RequestManager glide,Context context, ArrayList<HashMap<String, String>> brosurArray){
        inflater = LayoutInflater.from(context);
        this.brosurArray = brosurArray;
        this.glide =glide;
        this.context =context;
    }

    @Override
    public View getView(final int position, View convertView,ViewGroup parent) {
        final ViewHolder holder;
        // Rows are recycled, so every branch below sets visibility and click listeners explicitly;
        // a value left unset keeps whatever the row's previous record gave it.
        if(convertView == null){
            LayoutInflater vi = (LayoutInflater)context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.brosurlistesi_adapter, null);
            holder = new ViewHolder();

            holder.Kapak     = convertView.findViewById(R.id.Kapak);
            holder.FirmaAd   = convertView.findViewById(R.id.FirmaAd);
            holder.BrosurAd  = convertView.findViewById(R.id.BrosurAd);
            holder.BrosurSay = convertView.findViewById(R.id.BrosurSay);
            holder.ListRow   =  convertView.findViewById(R.id.ListRow);
            holder.listreklam=  convertView.findViewById(R.id.listreklam);
            holder.reklamres =    convertView.findViewById(R.id.reklamres);
            holder.grld      =   convertView.findViewById(R.id.grld);
            holder.alrm      =  convertView.findViewById(R.id.alrm);
            holder.kyd      =  convertView.findViewById(R.id.kyd);
            holder.trhi      =  convertView.findViewById(R.id.trhi);
            convertView.setTag(holder);

        }else{
            holder = (ViewHolder)convertView.getTag();
        }

        // Fixed-order snapshot used by index below: 0 id, 1 firm name, 2 start date, 3 brochure
        // name, 4 firm id, 5 page count, 6 end date, 7 current date. Being final, it lets the
        // click listener keep this record's values.
        final String[] fields = {
                brosurArray.get(position).get(BROS_ID),
                brosurArray.get(position).get(FIRMA_AD),
                brosurArray.get(position).get(BROS_TARIH),
                brosurArray.get(position).get(BROS_AD),
                brosurArray.get(position).get(BROS_FID),
                brosurArray.get(position).get(BROS_SAY),
                brosurArray.get(position).get(BROS_TARIH2),
                brosurArray.get(position).get(SIMDI)
        };
         if("1".equals(brosurArray.get(position).get(REKLAM))){
             if("1".equals(brosurArray.get(position).get(UYG))){
                 holder.listreklam.setVisibility(View.VISIBLE);
                 holder.ListRow.setVisibility(View.GONE);

             // The ad image URL is the brochure id folder plus the file name stored under RESIM.
             String pic ="http://catalog-host.example/files/brosur/"+fields[0]+"/"+brosurArray.get(position).get(BROS_KAPAK);

             // The ad image skips the memory cache and is loaded without transformation or fade.
             if(holder.reklamres != null && glide != null) {
                 glide.load(pic)

                         .diskCacheStrategy(DiskCacheStrategy.RESULT)
                         .skipMemoryCache(true)
                         .dontAnimate()
                         .crossFade(0)
                         .thumbnail(1)
                         .dontTransform()
                         .into(holder.reklamres);
             }
            // A tap opens the link only when it is longer than 5 characters; otherwise the
            // listener is cleared, so a recycled row cannot keep an earlier record's link.
            if(brosurArray.get(position).get(LINK) != null && brosurArray.get(position).get(LINK).length()>5 ) {
                holder.listreklam.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MainActivity.GitUrl(context, brosurArray.get(position).get(LINK));
                    }
                });
            } else {
                holder.listreklam.setOnClickListener(null);
            }} else {
                 // REKLAM is "1" but UYG is not: both rows are gone, so the item takes no space.
                 holder.listreklam.setVisibility(View.GONE);
                 holder.ListRow.setVisibility(View.GONE);
             }
        }
        else {
             holder.listreklam.setVisibility(View.GONE);
             holder.ListRow.setVisibility(View.VISIBLE);

        // When MainActivity.broskapak is set, the cover is always the remote kapak.jpg in the
        // brochure id's folder.
        if(MainActivity.broskapak) {
            final String pic ="http://catalog-host.example/files/brosur/"+fields[0]+"/kapak.jpg";

            if(holder.Kapak != null && glide != null) {
                glide.load(pic)

                        .diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .skipMemoryCache(false)
                        .dontAnimate()
                        .thumbnail(0.2f)
                        .into(holder.Kapak);
         }
 } else {
            try {
                // Otherwise it looks for a bundled drawable named "z" plus the firm id, so firm id
                // 42 gives "z42". A missing name gives identifier 0, getDrawable(0) throws
                // Resources.NotFoundException, and the catch below loads the remote cover instead.
                int idKpk = context.getResources().getIdentifier("z"+fields[4], "drawable", context.getPackageName());
                Drawable res =context.getResources().getDrawable(idKpk);


               if(holder.Kapak != null && glide != null) {
                    // The bundled drawable is passed as the placeholder; the request itself names
                    // no remote image.
                    glide.load("")
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .skipMemoryCache(false)
                            .placeholder(res)
                            .dontAnimate()
                            .thumbnail(0.2f)
                            .into(holder.Kapak);
                }
            } catch (Exception e) {
                final String pic =  "http://catalog-host.example/files/brosur/" + fields[0] +"/kapak.jpg";
                if(holder.Kapak != null && glide != null) {
                    glide.load(pic)
                            .diskCacheStrategy(DiskCacheStrategy.RESULT)
                            .skipMemoryCache(false)
                            .dontAnimate()
                            .thumbnail(0.2f)
                            .into(holder.Kapak);
                }
            }
        }

        // Set again on every bind. Sends fields 0 to 6 as extras, leaving out the current date.
        // The cast requires the adapter's context to be an Activity.
        holder.ListRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.startActivity(new Intent(context,BrosurDetay.class)
                        .putExtra("brid",fields[0])
                        .putExtra("fad",fields[1])
                        .putExtra("tar",fields[2])
                        .putExtra("bad",fields[3])
                        .putExtra("fid",fields[4])
                        .putExtra("ss",fields[5])
                        .putExtra("tarb",fields[6])
                );
                ((Activity)context).overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
            }
        });
        holder.FirmaAd.setText(fields[1]);
        holder.BrosurAd.setText(fields[3]);
        // The page count is shown with " Sayfa" appended, so "12" becomes "12 Sayfa".
        holder.BrosurSay.setText(fields[5] + " Sayfa");

        try {

            // The id must parse as an int. If that or the lookup throws, the exception is
            // swallowed and the seen icon and background keep their recycled state.
            if (BrosurlerFragment.BDB.rtngoruldu(Integer.parseInt(fields[0])) > 0) {
                holder.grld.setVisibility(View.VISIBLE);
                holder.ListRow.setBackgroundResource(R.drawable.roundbrosurlgrld);} else {
                holder.grld.setVisibility(View.GONE);
                holder.ListRow.setBackgroundResource(R.drawable.roundbrosurlist);
            }

        }catch (Exception e){}

            try {
                // A count above zero shows the saved icon; an exception leaves it unchanged.
                if (BrosurlerFragment.BDB.rtnKaydet(String.valueOf(fields[0]))>0) {

                    holder.kyd.setVisibility(View.VISIBLE);



                } else {
                    holder.kyd.setVisibility(View.GONE);
                }
            } catch (Exception e) {
            }





            /* Tarih ile ilgli bolum*/
        try {
            // Each date is expected as year-month-day with an optional time after a space. The day
            // part is cut at the first space, and each part is zero-padded into dd.MM.yyyy, so
            // month 3 becomes "03".
            String[] sairlar1 = fields[7].split("-");
            int  son =  Integer.parseInt(sairlar1[1]);
            int  prseb4 =  Integer.parseInt(sairlar1[2].split(" ")[0]);
            int  prseb5=  Integer.parseInt(sairlar1[0]);
           String mst= prseb4<10 ? "0"+prseb4:prseb4+"";
            String aytxt= son<10 ? "0"+son:son+"";
            // gun is the current date, gunb the start date and gunc the end date, all in the same
            // dd.MM.yyyy form.
            String gun = mst+"."+aytxt+"."+prseb5;

            String[] sairlar2 = fields[2].split("-");
            int  son1 =  Integer.parseInt(sairlar2[1]);
            int  prseb41 =  Integer.parseInt(sairlar2[2].split(" ")[0]);
            int  prseb51=  Integer.parseInt(sairlar2[0]);
            String mst1= prseb41<10 ? "0"+prseb41:prseb41+"";
            String aytxt1= son1<10 ? "0"+son1:son1+"";
            String gunb =mst1+"."+aytxt1+"."+prseb51;

            String[] sairlar3 = fields[6].split("-");
            int  son2 =  Integer.parseInt(sairlar3[1]);
            int  prseb42 =  Integer.parseInt(sairlar3[2].split(" ")[0]);
            int  prseb52=  Integer.parseInt(sairlar3[0]);
            String mst2= prseb42<10 ? "0"+prseb42:prseb42+"";
            String aytxt2= son2<10 ? "0"+son2:son2+"";
            String gunc =mst2+"."+aytxt2+"."+prseb52;

            // Hidden first; only a matching case below shows the label.
            holder.trhi.setVisibility(View.GONE);
                try{
                    SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
                    String inputString1 = gunb;
                    String inputString2 = gunc;
                    String inputString3 = gun;


                    Date date1 = sdf.parse(inputString1);
                    Date date2 = sdf.parse(inputString2);
                    Date date3 = sdf.parse(inputString3);

                    // def compares now with the start and defi compares now with the end. Branches
                    // on def are taken first, so an upcoming start wins over any end-date label.
                    long def = BrosurlerFragment.gungecmismi(date3,date1);
                    long defi = BrosurlerFragment.gungecmismi(date3,date2);
                    // def 0 shows "started today", 1 shows "starts tomorrow", and above 1 shows
                    // the day count, all in green.
                    if(def>=0){
                        if(def==0){
                            holder.trhi.setVisibility(View.VISIBLE);
                            holder.trhi.setText(Html.fromHtml("<i>Bugün Başladı</i>"));
                            holder.trhi.setTextColor(ContextCompat.getColor(context, R.color.yesil));
                        }
                        else if(def ==1){
                            holder.trhi.setVisibility(View.VISIBLE);
                            holder.trhi.setText(Html.fromHtml("<i>Yarın Başlıyor</i>"));
                            holder.trhi.setTextColor(ContextCompat.getColor(context, R.color.yesil));
                        }
                        else if(def>1){
                            holder.trhi.setVisibility(View.VISIBLE);
                            holder.trhi.setText(Html.fromHtml("Başlamasına <strong>"+def+"</strong> Gün"));
                            holder.trhi.setTextColor(ContextCompat.getColor(context, R.color.yesil));
                        }

                    }
                    else{
                        // With def negative, a negative defi shows the expired label in color2.
                        if(defi<0)
                        {
                            holder.trhi.setVisibility(View.VISIBLE);
                            holder.trhi.setText(Html.fromHtml("<strong><i>Süresi Dolmuş</i></strong>"));
                            holder.trhi.setTextColor(ContextCompat.getColor(context,R.color.color2));

                        } else if((defi>=0)&(defi<=2)){
                            holder.trhi.setVisibility(View.VISIBLE);
                            if(defi==0){
                                holder.trhi.setText("Son Gün");
                            }
                            else if(defi ==1){
                                holder.trhi.setText("Yarın Son");
                            }
                            else if(defi>1){
                                // One is added to the count, so defi 2 shows "Son 3 Gün".
                                holder.trhi.setText(Html.fromHtml("Son <strong>" + (defi +1) +"</strong> Gün"));
                            }
                            holder.trhi.setTextColor(ContextCompat.getColor(context, R.color.mavi));
                        }
                        else{
                            holder.trhi.setVisibility(View.GONE);
                        }
                    }







                }catch (ParseException e){
                    // A padded date that does not parse in dd.MM.yyyy hides the label.
                    holder.trhi.setVisibility(View.GONE);
                }


        }  catch (Exception e) {
            // A missing field or a date with too few parts makes split or parseInt throw, which
            // hides the label.
            holder.trhi.setVisibility(View.GONE);
        }




            /* Alarm ile ilgli bolum*/
        try{
            // The alarm icon is shown only when at least one reminder exists for this brochure id.
            if (BrosurlerFragment.BDB.Hatirvarmi(String.valueOf(fields[0]))>0) {

                holder.alrm.setVisibility(View.VISIBLE);
                ArrayList<HashMap<String, String>> array =new ArrayList<>();

                // Only the first reminder returned is used. Its TARIH and SAAT are joined into one
                // dd.MM.yyyy HH:mm string.
                array    = BrosurlerFragment.BDB.rtnhatir(fields[0]);
                if (array.size() != 0) {
                    SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm");
                    String inputString1 = array.get(0).get("TARIH") +" "+ array.get(0).get("SAAT");
                    Date date1 = null;
                    Date date2 = null;
                    DateFormat hmT = new SimpleDateFormat("dd.MM.yyyy HH:mm");
                    // The current time is formatted and then parsed back, so it drops seconds and
                    // matches the reminder's minute precision.
                    String su = hmT.format(Calendar.getInstance().getTime());

                    try {
                        // If either parse fails, the date stays null and is still passed on below.
                        date1 = sdf.parse(inputString1);
                        date2 = sdf.parse(su);

                    } catch (ParseException e) {

                    }

                    long deg =BrosurlerFragment.trhgecmismi(date2,date1);

                    // deg below 1 shows the notifications-off icon; otherwise the active reminder
                    // icon is shown.
                    if (deg <1) {

                        holder.alrm.setImageResource(R.drawable.ic_notifications_off);
                    } else {

                        holder.alrm.setImageResource(R.drawable.ic_notificationsr);
                    }


                }



            }
            else {
                // With no reminder, the alarm icon is hidden.
                holder.alrm.setVisibility(View.GONE);

            }
        }catch (Exception e)
        {
        }
        }
        // Returns the row, reused or newly inflated and bound to this position.
        return convertView;
    }
    @Override
    public int getCount() {

        // The count is the size of the static list, which the most recently built adapter set.
        return brosurArray.size();
    }

    @Override
    public Object getItem(int position) {

        // Returns the position boxed as an Integer, not the record map; callers read brosurArray
        // for the data.
        return position;
    }

    @Override
    public long getItemId(int position) {

        // The id equals the position, so ids change whenever the list is reordered or replaced.
        return position;
    }

}
