package com.welsanex.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welsanex.engrish.R;
import com.welsanex.mobile.adapters.ApplicationsLazyAdapter;
import com.welsanex.mobile.objects.response.OtherAppsResp;
import com.welsanex.mobile.utils.WsUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MoreAppsActivityTest {

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
        AppHost.newProcess();
    }

    @Test
    public void moreAppsListsTheServersAppsWithLogosAndOpensTheStorePage() throws Exception {
        MoreAppsActivity activity = Robolectric.buildActivity(MoreAppsActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.more_apps_list);

        AppHost.runUntil(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        shadowOf(list).populateItems();
        View row = list.getChildAt(1);
        assertEquals("Quick Notes", ((TextView) row.findViewById(R.id.more_apps_item_text)).getText().toString());
        final ImageView logo = (ImageView) row.findViewById(R.id.more_apps_item_image);
        AppHost.runUntil(() -> logo.getDrawable() != null);

        shadowOf(list).performItemClick(1);
        assertEquals(Uri.parse("market://details?id=org.example.notes"), shadowOf(activity).getNextStartedActivity().getData());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withNoStoreAppTheScreenStillCloses() throws Exception {
        MoreAppsActivity activity = Robolectric.buildActivity(MoreAppsActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.more_apps_list);
        AppHost.runUntil(() -> list.getAdapter() != null);
        shadowOf(activity.getApplication()).checkActivities(true);

        shadowOf(list).performItemClick(0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aRecycledRowTakesNoLogoOfTheAppThatItShowedBefore() throws Exception {
        ApplicationsLazyAdapter adapter = new ApplicationsLazyAdapter(
                WsUtils.callSimpleService("fetchMoreApps", OtherAppsResp.class).getApplications());
        List<Runnable> loads = new ArrayList<Runnable>();
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        View row = adapter.getView(0, null, null);
        adapter.getView(1, row, null);
        final ImageView logo = (ImageView) row.findViewById(R.id.more_apps_item_image);

        loads.get(0).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(logo.getDrawable());
        loads.get(1).run();
        AppHost.runUntil(() -> logo.getDrawable() != null);
    }
}
