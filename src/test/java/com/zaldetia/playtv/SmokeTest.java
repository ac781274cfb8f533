package com.zaldetia.playtv;

import android.support.design.widget.NavigationView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void starts() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView nv = a.findViewById(R.id.nav_view);
        assertEquals(12, nv.getMenu().size());
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.frag) instanceof MainFragment);
    }
}
