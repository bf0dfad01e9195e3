package com.welsanex.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.welsanex.engrish.R;
import com.welsanex.mobile.adapters.MainPagerAdapter;
import com.welsanex.mobile.dao.Media;
import com.welsanex.mobile.utils.DBUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private ViewPager pager;

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
        AppHost.newProcess();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        pager = (ViewPager) activity.findViewById(R.id.view_pager);
    }

    @Test
    public void browseShowsTheNewestPageAndClosingWipesTheCache() throws Exception {
        AppHost.runUntil(() -> pager.getAdapter().getCount() == 2);

        Media first = ((MainPagerAdapter) pager.getAdapter()).getMedias().get(0);
        assertEquals(first.getTitle(), ((TextView) activity.findViewById(R.id.titleView)).getText().toString());
        assertTrue(first.getTitle().equals("Red circle") || first.getTitle().equals("Yellow square"));
        assertTrue(new File(first.getFileLocation()).exists());
        assertEquals(2, DBUtils.getSession().getMediaDao().count());

        controller.pause().stop().destroy();
        assertFalse(new File(first.getFileLocation()).exists());
    }
}
