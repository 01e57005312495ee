package com.ixteto.fenvitec15;

import static org.junit.Assert.*;

import android.widget.TextView;

import com.ixteto.fenvitec15.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void starts() throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        TextView tv = a.findViewById(R.id.textViewGamePreferences);
        System.out.println("SUMMARY: " + tv.getText());
        assertNotNull(a.mainFragment);
    }
}
