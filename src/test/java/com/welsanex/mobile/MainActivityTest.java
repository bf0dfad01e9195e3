/*
 * Drives MainActivity end to end under Robolectric against the local CrawlyServer and its sample
 * data. setUp starts the server and resets app statics. start builds the activity through resume,
 * inflates its options menu into a PopupMenu's menu so item visibility can be read, and waits for
 * the database session; startAndShowFirstPage also waits until the first page's two media are in
 * the adapter's list. select, restart, click, titles and adLogs turn menu choices, lifecycle
 * cycles, dialog buttons and log reads into short calls.
 */
package com.welsanex.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.common.collect.Sets;
import com.welsanex.engrish.R;
import com.welsanex.mobile.adapters.MainPagerAdapter;
import com.welsanex.mobile.conf.SystemConstants;
import com.welsanex.mobile.crawler.ConsumerCrawler;
import com.welsanex.mobile.dao.Media;
import com.welsanex.mobile.dao.Page;
import com.welsanex.mobile.objects.crawler.Category;
import com.welsanex.mobile.objects.events.MediaFetched;
import com.welsanex.mobile.utils.BusUtils;
import com.welsanex.mobile.utils.DBUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Kept so that later lifecycle steps such as pause, stop, restart and destroy can be driven.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private ViewPager pager;
    /**
     * The adapter's own list, read live, so the size checks inside runUntil see media as they
     * arrive.
     */
    private List<Media> medias;
    private Menu menu;

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
        AppHost.newProcess();
    }

    private void start() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        pager = (ViewPager) activity.findViewById(R.id.view_pager);
        medias = ((MainPagerAdapter) pager.getAdapter()).getMedias();
        // PopupMenu supplies a real Menu without a shown anchor view, so the activity can inflate
        // its items into it.
        menu = new PopupMenu(activity, null).getMenu();
        activity.onCreateOptionsMenu(menu);
        // start waits only for the session, not for any page.
        AppHost.runUntil(() -> DBUtils.getSession() != null);
    }

    private void startAndShowFirstPage() throws Exception {
        start();
        AppHost.runUntil(() -> medias.size() == 2);
    }

    private void select(int menuItemId) {
        activity.onOptionsItemSelected(menu.findItem(menuItemId));
    }

    private String title() {
        return ((TextView) activity.findViewById(R.id.titleView)).getText().toString();
    }

    @Test
    public void browseShowsTheNewestPageAndClosingWipesTheCache() throws Exception {
        startAndShowFirstPage();

        // Compared as a set, because the two media of a page may arrive in either order.
        assertEquals(Sets.newHashSet("Red circle", "Yellow square"), titles(medias));
        assertEquals(medias.get(0).getTitle(), title());
        assertTrue(new File(medias.get(0).getFileLocation()).exists());
        assertEquals(2, DBUtils.getSession().getMediaDao().count());

        // Ending the lifecycle is expected to delete cached files; this is checked on the first
        // media's file.
        controller.pause().stop().destroy();
        assertFalse(new File(medias.get(0).getFileLocation()).exists());
    }

    @Test
    public void pagingNearTheEndFetchesTheNextLowerPage() throws Exception {
        startAndShowFirstPage();
        // With only the default category, the categories item stays hidden.
        assertFalse(menu.findItem(R.id.categories_menu_item).isVisible());

        // Moving to the last shown item is what leads to the next page being fetched, as the waits
        // below expect.
        pager.setCurrentItem(1);
        assertEquals(medias.get(1).getTitle(), title());
        assertTrue(menu.findItem(R.id.star_menu_item).isVisible());
        assertFalse(menu.findItem(R.id.unstar_menu_item).isVisible());

        // Two pages bring six media: the first two, then four more. Every Page row ends up marked
        // visited.
        AppHost.runUntil(() -> medias.size() == 6);
        assertEquals(Sets.newHashSet("Blue square", "Green circle", "Orange triangle", "Purple square"),
                titles(medias.subList(2, 6)));
        List<Page> pages = DBUtils.getSession().getPageDao().loadAll();
        assertEquals(2, pages.size());
        for (Page page : pages) {
            assertTrue(page.getVisited());
        }
    }

    @Test
    public void starMovesTheFileToStorageAndUnstarMovesItBack() throws Exception {
        startAndShowFirstPage();
        Media media = medias.get(0);
        File filesDir = RuntimeEnvironment.getApplication().getFilesDir();

        // Starring is expected to move the file under getFilesDir, update the location on the same
        // Media object, and swap the star and unstar items.
        select(R.id.star_menu_item);
        assertEquals("Added item to favorites", ShadowToast.getTextOfLatestToast());
        assertEquals(filesDir, new File(media.getFileLocation()).getParentFile());
        assertTrue(new File(media.getFileLocation()).exists());
        // Clearing the session's identity cache makes the load below read the row from the
        // database instead of returning the cached object.
        DBUtils.getSession().clear();
        assertTrue(DBUtils.getSession().getMediaDao().load(media.getId()).getFavorite());
        assertTrue(menu.findItem(R.id.unstar_menu_item).isVisible());
        assertFalse(menu.findItem(R.id.star_menu_item).isVisible());

        select(R.id.unstar_menu_item);
        assertEquals("Removed item from favorites", ShadowToast.getTextOfLatestToast());
        assertEquals(activity.getCacheDir(), new File(media.getFileLocation()).getParentFile());
        DBUtils.getSession().clear();
        assertFalse(DBUtils.getSession().getMediaDao().load(media.getId()).getFavorite());
        assertTrue(menu.findItem(R.id.star_menu_item).isVisible());
    }

    @Test
    public void openingAFavoriteAddsItToThePagerAndJumpsToIt() throws Exception {
        startAndShowFirstPage();
        select(R.id.star_menu_item);
        select(R.id.favorites_menu_item);
        // Robolectric does not run the started activity, so the test builds FavoritesActivity from
        // the same intent and hands its result back with receiveResult.
        Intent favoritesIntent = shadowOf(activity).getNextStartedActivityForResult().intent;

        FavoritesActivity favorites = Robolectric.buildActivity(FavoritesActivity.class, favoritesIntent).setup().get();
        shadowOf((ListView) favorites.findViewById(R.id.favorites_list)).performItemClick(0);
        assertTrue(favorites.isFinishing());
        shadowOf(activity).receiveResult(favoritesIntent, Activity.RESULT_OK, shadowOf(favorites).getResultIntent());

        // The favourite, already at position 0, is appended as a third item and the pager jumps to
        // it; both entries have the same id.
        assertEquals(3, medias.size());
        assertEquals(2, pager.getCurrentItem());
        assertEquals(medias.get(0).getId(), medias.get(2).getId());
    }

    @Test
    public void shareCopiesTheFileAndOpensAChooser() throws Exception {
        startAndShowFirstPage();
        select(R.id.share_menu_item);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the SEND intent as its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        File shared = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        // The shared copy goes into a crawly folder on external storage, its name starts with
        // output., and its size matches the original file.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "crawly"), shared.getParentFile());
        assertTrue(shared.getName().startsWith("output."));
        assertEquals(new File(medias.get(0).getFileLocation()).length(), shared.length());
    }

    @Test
    public void saveCopiesTheFileIntoTheGalleryFolder() throws Exception {
        // Robolectric's MediaStore fake refuses the file path that legacy storage (target SDK 28) gives
        // it; a plain recording resolver stands in for the gallery.
        ShadowContentResolver.registerProviderInternal("media", null);
        startAndShowFirstPage();
        select(R.id.save_menu_item);

        Media media = medias.get(0);
        // ext keeps the leading dot. For example, a media titled Red circle stored as a .png is
        // saved as Red_circle.png.
        String ext = media.getFileLocation().substring(media.getFileLocation().lastIndexOf('.'));
        File saved = new File(Environment.getExternalStorageDirectory(),
                "crawly/WelsaNex/" + media.getTitle().replace(' ', '_') + ext);
        assertTrue(saved.exists());
        // The first insert on the recording resolver must carry the saved file's absolute path in
        // its DATA column.
        ContentValues inserted = shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals(saved.getAbsolutePath(), inserted.getAsString(MediaStore.Images.Media.DATA));
        assertEquals("Item saved in gallery", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void choosingACategorySwitchesToIt() throws Exception {
        // Added before start, so the activity sees two categories and shows the menu item;
        // newProcess trims the list again for the next test.
        SystemConstants.categories.add(new Category("Other", new ConsumerCrawler()));
        start();
        assertTrue(menu.findItem(R.id.categories_menu_item).isVisible());

        select(R.id.categories_menu_item);
        Intent categoriesIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        CategoriesActivity categories = Robolectric.buildActivity(CategoriesActivity.class, categoriesIntent).setup().get();
        assertEquals(2, categories.getListView().getCount());
        // Picks row 1, the added category, so position 1 is what the result carries back.
        shadowOf(categories.getListView()).performItemClick(1);
        shadowOf(activity).receiveResult(categoriesIntent, Activity.RESULT_OK, shadowOf(categories).getResultIntent());

        assertEquals("Other", SystemConstants.getCurrentCategory().getName());
        assertEquals("Switched category to 'Other'", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void everyFifthEmptyAnswerAsksToRetryOrQuit() throws Exception {
        // Presets a category whose answers, as the assertions below expect, come back empty.
        SystemConstants.setCurrentCategory(new Category("Missing", new ConsumerCrawler()));
        start();

        AppHost.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Five services run before the dialog, and no sixth is queued, so fetching stops while the
        // dialog is shown.
        assertEquals(5, AppHost.servicesRun);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());

        // Retry resumes fetching for five more empty answers, which brings up a new dialog.
        AlertDialog dialog = click(DialogInterface.BUTTON_POSITIVE);
        AppHost.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
        assertEquals(10, AppHost.servicesRun);
        assertFalse(activity.isFinishing());

        // The quit button on that second dialog finishes the activity.
        click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anInterstitialFollowsEvery25NewlySeenPages() throws Exception {
        start();
        // One banner load is logged at start under the Ads tag.
        assertEquals(1, adLogs("Banner ad loaded"));
        for (int i = 0; i < 30; i++) {
            // Each event is posted on the test's main thread and delivered at once, adding one
            // more item to page through.
            BusUtils.getBus().post(new MediaFetched(new Media((long) i, "Page " + i, null, null, new Date(), false, null)));
        }

        // Items 1 to 24 are 24 newly seen items, so no interstitial shows yet; item 25 is the 25th
        // and brings one.
        for (int i = 1; i <= 24; i++) {
            pager.setCurrentItem(i);
        }
        assertEquals(0, adLogs("Interstitial ad shown"));
        pager.setCurrentItem(25);
        assertEquals(1, adLogs("Interstitial ad shown"));

        // Going back over items already seen adds nothing to the count, so no second interstitial
        // follows.
        for (int i = 3; i <= 25; i++) {
            pager.setCurrentItem(i);
        }
        assertEquals(1, adLogs("Interstitial ad shown"));
    }

    @Test
    public void theRatePromptComesOnTheFifthStartAndOpensTheStore() throws Exception {
        // start counts as the first start; three restarts make four, still below the prompt
        // threshold.
        start();
        restart(3);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // The fifth start shows the prompt, and the positive button opens the store page for this
        // package.
        restart(1);
        AlertDialog dialog = click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Uri.parse("market://details?id=com.welsanex.engrish"), shadowOf(activity).getNextStartedActivity().getData());

        // Five more starts bring no new dialog, because the latest dialog is still the same one.
        restart(5);
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void laterAsksAgainFiveStartsOnAndNoThanksStopsAsking() throws Exception {
        start();
        restart(4);
        // Five starts bring the prompt, and Later resets the count.
        AlertDialog first = click(DialogInterface.BUTTON_NEUTRAL);

        // Four more starts stay below five; the fifth brings a new dialog, where the negative
        // button is pressed.
        restart(4);
        assertSame(first, ShadowAlertDialog.getLatestAlertDialog());
        restart(1);
        AlertDialog second = click(DialogInterface.BUTTON_NEGATIVE);
        assertNotSame(first, second);

        // After declining, no new dialog appears and no store activity is started.
        restart(5);
        assertSame(second, ShadowAlertDialog.getLatestAlertDialog());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private void restart(int times) {
        for (int i = 0; i < times; i++) {
            // Each cycle runs onStart and onResume again, which is where the assertions expect one
            // more start to be counted.
            controller.pause().stop().restart().resume();
        }
    }

    private static AlertDialog click(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        // The dialog hands the click to its listener through the main looper; idling runs it, so
        // the listener's effects are in place on return.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private static HashSet<String> titles(List<Media> list) {
        HashSet<String> titles = new HashSet<String>();
        for (Media media : list) {
            titles.add(media.getTitle());
        }
        return titles;
    }

    /**
     * Counts log lines under the Ads tag whose message starts with prefix. It reads the whole log
     * so far, so counts add up over a test.
     */
    private static int adLogs(String prefix) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Ads")) {
            count += item.msg.startsWith(prefix) ? 1 : 0;
        }
        return count;
    }
}
