package com.garreza.photo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.TextView;

import app.photo.core.util.AppConfig;
import beautyroom.easy.blur.photo.auto.background.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startsAndShowsHomeViews() {
        AppConfig.updateState = 0; // config fetched already: the list is built at once
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals("Easy Blur", ((TextView) activity.findViewById(R.id.txt_home_edit)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnMore).getVisibility());
        assertNotNull(activity.findViewById(R.id.rcv_shop_free_list_home));
    }
}
