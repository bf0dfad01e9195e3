/*
 * Runs the app end to end once. After startServer it builds MainActivity through its lifecycle and
 * waits until the pager has a page. It then keeps running services and the looper in half-second
 * rounds until the page count is the same before and after a round, and prints the title and that
 * count.
 */
package com.welsanex.mobile;

import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.welsanex.engrish.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README): starts the Crawly server's replacement on the data folder given as
 * -Dcrawly.data, launches MainActivity under Robolectric, plays the host's part until the first page
 * has shown, and prints what the main screen shows. Not a test: the plain test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        AppHost.startServer();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);

        AppHost.runUntil(() -> pager.getAdapter().getCount() > 0);
        int shown;
        do {
            shown = pager.getAdapter().getCount();
            Thread.sleep(500);
            // Because the condition is already true, runUntil runs exactly one round of services
            // and looper.
            AppHost.runUntil(() -> true);
        } while (shown != pager.getAdapter().getCount());

        System.out.println("Title: " + ((TextView) activity.findViewById(R.id.titleView)).getText());
        System.out.println("Pages in the pager: " + shown);
    }
}
