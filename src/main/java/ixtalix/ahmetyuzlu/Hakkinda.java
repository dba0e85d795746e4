/*
 * Shows an About screen with the app's version name. The on-screen back arrow and the system Back
 * key both call cikis, which closes the activity with a slide animation.
 */
package ixtalix.ahmetyuzlu;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.TextView;

import ixtalix.lazyload.Database;

public class Hakkinda extends Activity {

    private Context context;

    public Database DB;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hakkinda);
        context = this;
        DB= new Database(context.getApplicationContext());
        TextView appvers = findViewById(R.id.appvers);
        appvers.setText("Versiyon "+getAppVersionName(context));
        AppCompatImageView geri = findViewById(R.id.geri);
        geri.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cikis();
            }
        });
    }

    /**
     * Reads the installed package's versionName; if the package lookup fails it returns null, and
     * the label then reads "Versiyon null".
     */
    public static String getAppVersionName(Context context) {
        String versionName = null;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionName;
    }

    @Override
    public void onBackPressed() {
        cikis();
    }

    /**
     * Finishes first, then overridePendingTransition applies the given animations to this closing
     * transition.
     */
    public void cikis(){
        this.finish();
        overridePendingTransition(R.anim.left_to_right,
                R.anim.right_to_left);
    }
}
