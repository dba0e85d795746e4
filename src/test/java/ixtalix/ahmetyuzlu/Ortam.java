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

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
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

    /** Runs a change on the brochure server stand-in, through the app's own connection. */
    static void sunucuda(String sql) throws SQLException {
        try (Connection c = BrosurlerFragment.connectionclass()) {
            c.createStatement().executeUpdate(sql);
        }
    }

    /** Sessions open on the brochure server stand-in, this count's own among them. */
    static int oturumlar() {
        try (Connection c = BrosurlerFragment.connectionclass();
             ResultSet r = c.createStatement().executeQuery("SELECT COUNT(*) FROM INFORMATION_SCHEMA.SESSIONS")) {
            r.next();
            return r.getInt(1);
        } catch (SQLException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits at most 1 s for the sessions on the brochure server stand-in to fall back to n: one
     * that the app closes ends at once, one that it leaves open lasts until the collector. */
    static void oturumlarDoner(int n) throws InterruptedException {
        long son = System.currentTimeMillis() + 1000;
        while (oturumlar() > n) {
            if (System.currentTimeMillis() > son) throw new AssertionError("server sessions left open");
            Thread.sleep(50);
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
