package ixtalix.ahmetyuzlu;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AcilisTest {
    @Test
    public void mainScreenLoadsBrochures() throws Exception {
        Ortam.sunucular();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ortam.bekle(() -> a.findViewById(R.id.giris).getVisibility() == View.GONE);
        ListView list = a.findViewById(R.id.BrosurListview);
        Ortam.bekle(() -> list != null && list.getAdapter().getCount() > 0);
        assertTrue(list.getAdapter().getCount() > 0);
    }
}
