package ixtalix.ahmetyuzlu;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: Robolectric is the app's host. Not part of the normal test run (its name matches no test
 * pattern); the README's start command runs it. It does the device's part (Google Play services are
 * installed), starts the stand-in servers, launches MainActivity as a user does and prints the main
 * screen's brochure rows.
 */
@RunWith(RobolectricTestRunner.class)
public class Baslat {
    @Test
    public void baslat() throws Exception {
        Ortam.sunucular();
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        gms.versionCode = 1;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gms);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = a.findViewById(R.id.BrosurListview);
        Ortam.bekle(() -> a.findViewById(R.id.giris).getVisibility() == View.GONE && list.getAdapter().getCount() > 0);
        System.out.println("== " + a.getString(R.string.app_name) + " ==");
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            StringBuilder satir = new StringBuilder();
            yazilar(list.getAdapter().getView(i, null, list), satir);
            System.out.println(satir.toString().trim());
        }
    }

    private static void yazilar(View v, StringBuilder satir) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) satir.append(((TextView) v).getText()).append(" | ");
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) yazilar(((ViewGroup) v).getChildAt(i), satir);
    }
}
