package ixtalix.ahmetyuzlu;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import standin.PictureHost;
import standin.SqlServerStandIn;

/** Test helpers: the stand-in servers, and waiting for the app's background work. */
final class Ortam {
    static void sunucular() throws Exception {
        SqlServerStandIn.start();
        PictureHost.start();
    }

    /** Runs the main looper (and its delayed posts) until the condition holds, for at most 20 s. */
    static void bekle(BooleanSupplier kosul) {
        long son = System.currentTimeMillis() + 20000;
        while (!kosul.getAsBoolean()) {
            if (System.currentTimeMillis() > son) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    static String yazi(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The drawable resource an image view shows, 0 for none. */
    static int resim(View v) {
        ImageView i = (ImageView) v;
        return i.getDrawable() == null ? 0 : shadowOf(i.getDrawable()).getCreatedFromResId();
    }
}
