package ixtalix.ahmetyuzlu;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.PictureHost;
import standin.SqlServerStandIn;

/** Test helpers: the stand-in servers, and waiting for the app's background work. */
final class Ortam {
    /** The stand-in servers, and the app's tasks in a fixed order. */
    static void sunucular() throws Exception {
        SqlServerStandIn.start();
        PictureHost.start();
        // Each AsyncTask runs where it is started, so the start's tasks that share MainActivity.DB
        // never overlap (as the server's delay keeps them apart on a device).
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Robolectric drops the main-looper messages left at the end of a test, among them the
        // hand-over of a picture load still running then: Glide would join later loads of that
        // picture to the dead one.
        ((Map<?, ?>) ReflectionHelpers.getField(ReflectionHelpers.getField(
                Glide.get(RuntimeEnvironment.getApplication()), "engine"), "jobs")).clear();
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
