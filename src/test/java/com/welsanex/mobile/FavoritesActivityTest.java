/*
 * Checks the favourites screen against a database filled directly through MediaDao. setUp resets
 * app statics and opens the database. store writes a small file and a Media row, items reads the
 * list adapter's labels, and contextItem fakes a context-menu choice for a row position, so delete
 * and open are driven without a long press.
 */
package com.welsanex.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.ContextMenu;
import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welsanex.engrish.R;
import com.welsanex.mobile.dao.Media;
import com.welsanex.mobile.dao.MediaDao;
import com.welsanex.mobile.utils.DBUtils;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FavoritesActivityTest {

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
        AppHost.newProcess();
        AppHost.openDatabase();
    }

    @Test
    public void favoritesAreListedOldestFirstAndDeleteKeepsTheListAndTheRowsInStep() throws Exception {
        // Rows are inserted out of date order, so the expected list shows sorting by date, oldest
        // first; the unstarred row shows that only favourites are listed.
        Media newest = store("Newest", 3000, true);
        store("Oldest", 1000, true);
        Media middle = store("Middle", 2000, true);
        store("Not starred", 500, false);

        FavoritesActivity activity = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.favorites_list);
        assertEquals(Arrays.asList("Oldest", "Middle", "Newest"), items(list));

        // Position 1 is Middle in the sorted list, so deleting it must leave Oldest and Newest.
        activity.onContextItemSelected(contextItem("Delete", 1));
        assertEquals("Item deleted successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Oldest", "Newest"), items(list));
        MediaDao dao = DBUtils.getSession().getMediaDao();
        // Checks that the row is gone from the database, not just from the list, and that two
        // starred rows remain.
        assertNull(dao.load(middle.getId()));
        assertEquals(2, dao.queryBuilder().where(MediaDao.Properties.Favorite.eq(true)).count());
        // After the delete, the location held by middle is expected to point into the cache
        // directory.
        assertEquals(activity.getCacheDir(), new File(middle.getFileLocation()).getParentFile());

        activity.onContextItemSelected(contextItem("Open", 1));
        // After the delete, position 1 is Newest, so open must return Newest's id as the mediaId
        // extra.
        assertEquals((long) newest.getId(), shadowOf(activity).getResultIntent().getLongExtra("mediaId", -1));
    }

    private static Media store(String title, long time, boolean favorite) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), title + ".png");
        FileUtils.writeStringToFile(file, title, "UTF-8");
        // A null id lets the DAO assign the key on insert, and the returned object then carries
        // it.
        Media media = new Media(null, title, file.getAbsolutePath(), null, new Date(time), favorite, "image/png");
        DBUtils.getSession().getMediaDao().insert(media);
        return media;
    }

    private static List<String> items(ListView list) {
        List<String> items = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            items.add((String) list.getAdapter().getItem(i));
        }
        return items;
    }

    private static MenuItem contextItem(String title, final int position) {
        return new RoboMenuItem() {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                // Supplies the row position as AdapterContextMenuInfo; the view and row id are
                // left as null and 0.
                return new AdapterView.AdapterContextMenuInfo(null, position, 0);
            }
        }.setTitle(title);
    }
}
