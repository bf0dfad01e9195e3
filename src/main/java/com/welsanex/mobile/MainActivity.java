/*
 * Main screen: a swipeable pager of crawled media with a title bar, star and unstar, share, save
 * to gallery, and links to the favorites, categories and more-apps screens. Data arrives over the
 * event bus. A DBInitialized event starts CrawlerService through fetchMoreItems, and each
 * MediaFetched event appends a media to the pager adapter. The bus subscription is tied to
 * onResume and onPause, so events posted while the activity is paused are not received here.
 * currentPosition, set on page selection, is the index the menu actions read through
 * getCurrentMedia.
 */
package com.welsanex.mobile;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.welsanex.engrish.R;
import com.welsanex.mobile.adapters.MainPagerAdapter;
import com.welsanex.mobile.conf.SystemConstants;
import com.welsanex.mobile.dao.Media;
import com.welsanex.mobile.objects.events.DBInitialized;
import com.welsanex.mobile.objects.events.MediaFetched;
import com.welsanex.mobile.objects.events.NoSearchResultsFound;
import com.welsanex.mobile.services.CrawlerService;
import com.welsanex.mobile.utils.AppRatingUtils;
import com.welsanex.mobile.utils.BusUtils;
import com.welsanex.mobile.utils.DBUtils;
import com.welsanex.mobile.utils.DialogUtils;
import com.welsanex.mobile.utils.MediaCallback;
import com.welsanex.mobile.utils.StorageUtil;
import com.welsanex.mobile.views.ExtendedViewPager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.common.net.MediaType;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

public class MainActivity extends Activity {

    private MainPagerAdapter pagerAdapter;
    private ExtendedViewPager pager;
    private InterstitialAd mInterstitial;
    private AdView bannerAd;
    /**
     * Star and unstar items exist only after onCreateOptionsMenu runs; until then
     * showCorrectStarMenu leaves the menu alone.
     */
    private MenuItem starMenuItem;
    private MenuItem unstarMenuItem;
    private Intent crawlerServiceIntent;
    /**
     * Index of the selected pager page; getCurrentMedia treats an index past the end of the loaded
     * media as no media.
     */
    private int currentPosition;
    private TextView titleView;

    /**
     * Set once the first fetched media's title is shown, so later fetches don't overwrite the
     * title of the page being viewed.
     */
    private boolean firstTitleLoaded = false;
    private static final int SHOW_FULLSCREEN_AD_AFTER_N_PICTURES = 25;
    /**
     * Counts pages reached beyond greatestImageSeenNumber; revisiting earlier pages doesn't
     * advance it.
     */
    private int fullScreenAdCounter = 0;
    private int greatestImageSeenNumber = 0;
    /**
     * Counts NoSearchResultsFound events since the last no-internet dialog.
     */
    private int noInternetErrCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_activity);

        // Filled once from the running package; later activities in the same process keep the
        // first value.
        if (SystemConstants.packageName == null) {
            SystemConstants.packageName = this.getPackageName();
        }

        this.crawlerServiceIntent = new Intent(this, CrawlerService.class);
        this.titleView = (TextView) this.findViewById(R.id.titleView);

        DBUtils.initializeDatabase(this.getApplicationContext());

        this.pagerAdapter = new MainPagerAdapter(this);
        this.pager = (ExtendedViewPager) this.findViewById(R.id.view_pager);
        this.pager.setAdapter(pagerAdapter);
        this.pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                // not used but need to override it
            }

            @Override
            public void onPageSelected(int i) {
                currentPosition = i;

                //Near the end of the loaded pages, ask the crawler to fetch more data
                ArrayList<Media> medias = pagerAdapter.getMedias();
                // Prefetch rule: fetch when fewer than 10 media are loaded or the selected index
                // is among the last five. With 20 media, index 15 or later triggers a fetch and
                // index 14 does not.
                if (medias.size()  < 10 || i >= medias.size() - 5) {
                    fetchMoreItems();
                }

                Media m = medias.get(i);
                // The title and star menu follow the newly selected media.
                MainActivity.this.onShowItem(m);

                // Only a new furthest page counts toward the ad. Going from page 7 back to 3 and
                // forward to 7 again adds nothing.
                if (currentPosition > greatestImageSeenNumber) {
                    greatestImageSeenNumber = currentPosition;
                    fullScreenAdCounter++;
                }

                // On the 25th new page the counter resets and an interstitial is requested. The
                // listener below shows it once it has loaded, so the ad appears later, not here.
                if (fullScreenAdCounter == SHOW_FULLSCREEN_AD_AFTER_N_PICTURES) {
                    fullScreenAdCounter = 0;

                    mInterstitial.loadAd(new AdRequest.Builder().build());

                    Log.i(SystemConstants.TAG, "Requesting fullscreen ad...");
                }

            }

            @Override
            public void onPageScrollStateChanged(int i) {
                // not used but need to override it
            }
        });

        bannerAd = (AdView) findViewById(R.id.adView);
        bannerAd.loadAd(new AdRequest.Builder().addTestDevice("8C8CFFEF590BAA819AD79E9D84AB16DE").build());

        //Create full screen ad
        mInterstitial = new InterstitialAd(this);
        mInterstitial.setAdUnitId(getString(R.string.admobPublisherId));
        mInterstitial.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // Showing from onAdLoaded means the interstitial appears only when a load
                // requested in onPageSelected succeeds.
                mInterstitial.show();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        AppRatingUtils.onStart(this);
        AppRatingUtils.showRateDialogIfNeeded(this);
    }

    @Override
    protected void onPause() {
        try {
            // Throwable is caught, so an unregister without a matching register (for example after
            // a failed register in onResume) only logs.
            BusUtils.getBus().unregister(this);
        } catch (Throwable e) {
            Log.e(SystemConstants.TAG, "Cannot unregister BUS", e);
        }

        if (bannerAd != null){
            this.bannerAd.pause();
        }

        super.onPause();
    }

    @Override
    protected void onResume() {
        try {
            // Pairs with the unregister in onPause, so bus events reach this activity only while
            // it is in the foreground.
            BusUtils.getBus().register(this);
        } catch (Throwable e) {
            Log.e(SystemConstants.TAG, "Cannot register BUS", e);
        }

        if (bannerAd != null) {
            bannerAd.resume();
        }

        super.onResume();
    }

    @Override
    protected void onDestroy() {
        //Erase cache directory
        Log.i(SystemConstants.TAG, "Deleting cache directory....");
        try {
            // Everything under getCacheDir is removed each time this activity is destroyed.
            FileUtils.deleteDirectory(this.getCacheDir());
        } catch (IOException e) {
            Log.e(SystemConstants.TAG, "Cannot delete cache directory", e);
        }

        if (bannerAd != null) {
            bannerAd.destroy();
        }

        super.onDestroy();
    }

    @Subscribe
    public void onMediaFetched(MediaFetched mediaFetched) {
        // Fetched media are appended to the pager adapter in arrival order.
        this.pagerAdapter.addView(mediaFetched.getMedia());

        Log.i(SystemConstants.TAG, "Got a media from the crawler!!! " + mediaFetched.getMedia().getFileLocation());

        if (!this.firstTitleLoaded) {
            this.onShowItem(mediaFetched.getMedia());
            this.firstTitleLoaded = true;
        }
    }

    private void onShowItem(Media media) {
        // Media must not be null; the title view and the star menu both follow it.
        this.titleView.setText(media.getTitle());

        this.showCorrectStarMenu(media);
    }

    private void toggleCurrentItemStar(Media currentMedia) {
        if (currentMedia != null) {
            // Flips the flag and moves the file to storage when starred or to the cache when
            // unstarred. It then persists the change and refreshes the menu.
            currentMedia.setFavorite(!currentMedia.getFavorite());

            if (currentMedia.getFavorite()) {
                StorageUtil.moveMediaToStorage(currentMedia);
            } else {
                StorageUtil.moveMediaToCache(currentMedia);
            }

            Log.i(SystemConstants.TAG, "Setting favorite on current item to: " + currentMedia.getFavorite());

            // Without this update, the favorites screen, which queries Favorite = true, would not
            // see the change.
            DBUtils.getSession().getMediaDao().update(currentMedia);

            this.showCorrectStarMenu(currentMedia);
        }
    }

    private void showCorrectStarMenu(Media currentMedia) {
        // Before the options menu exists this does nothing; the items are looked up in
        // onCreateOptionsMenu.
        if (this.starMenuItem != null && this.unstarMenuItem != null) {
            if (currentMedia.getFavorite()) {
                this.unstarMenuItem.setVisible(true);
                this.starMenuItem.setVisible(false);
            } else {
                this.starMenuItem.setVisible(true);
                this.unstarMenuItem.setVisible(false);
            }
        }
    }

    @Subscribe
    public void onDBInitialized(DBInitialized dbInitialized) {
        Log.i(SystemConstants.TAG, "DB is initialized");
        this.fetchMoreItems();
    }

    @Subscribe
    public void onShouldQuitApp(NoSearchResultsFound noSearchResultsFound) {
        this.noInternetErrCount++;

        // Retry policy: events one to four just fetch again. The fifth resets the count and shows
        // a dialog whose first button retries and whose second closes the activity.
        if (this.noInternetErrCount >= 5) {
            this.noInternetErrCount = 0;

            DialogUtils.displayNoInternetDialog(this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    fetchMoreItems();
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    MainActivity.this.finish();
                }
            });
        } else {
            this.fetchMoreItems();
        }
    }

    private void fetchMoreItems() {
        // The same intent object is reused with its "action" extra overwritten each time, and each
        // startService delivers it to CrawlerService again.
        this.crawlerServiceIntent.putExtra("action", SystemConstants.FETCH_MORE_RESULTS);
        startService(this.crawlerServiceIntent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);

        this.starMenuItem = menu.findItem(R.id.star_menu_item);
        this.unstarMenuItem = menu.findItem(R.id.unstar_menu_item);

        //Hide the categories menu item if we only have 1 category
        if (SystemConstants.categories.size() == 1) {
            MenuItem item = menu.findItem(R.id.categories_menu_item);

            if (item != null) {
                item.setVisible(false);
            }
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result;

        switch (item.getItemId()) {
            case R.id.star_menu_item:
                // Star and unstar both toggle, so the outcome depends on the media's current flag;
                // showCorrectStarMenu then leaves only the fitting item visible.
                this.toggleCurrentItemStar(this.getCurrentMedia());
                // If no media is at currentPosition, the toggle does nothing and no toast appears.
                if (this.getCurrentMedia() != null) {
                    Toast.makeText(this, "Added item to favorites", Toast.LENGTH_LONG).show();
                }
                result = true;
                break;

            case R.id.unstar_menu_item:
                this.toggleCurrentItemStar(this.getCurrentMedia());
                Toast.makeText(this, "Removed item from favorites", Toast.LENGTH_LONG).show();
                result = true;
                break;

            case R.id.favorites_menu_item:
                // The request codes must match the cases in onActivityResult.
                startActivityForResult(new Intent(this, FavoritesActivity.class), SystemConstants.FAVORITES_ACTIVITY_RESULT);
                result = true;
                break;

            case R.id.share_menu_item:
                Media currentMedia = this.getCurrentMedia();

                if (currentMedia != null) {
                    this.shareItem(currentMedia);
                }

                result = true;
                break;

            case R.id.save_menu_item:
                // saveMediaToGallery catches and logs any Throwable, so a failed save only skips
                // its toast.
                this.saveMediaToGallery(this.getCurrentMedia());
                result = true;
                break;

            case R.id.more_apps_menu_item:
                this.startActivity(new Intent(this, MoreAppsActivity.class));
                result = true;
                break;

            case R.id.categories_menu_item:
                this.startActivityForResult(new Intent(this, CategoriesActivity.class), SystemConstants.CATEGORIES_ACTIVITY_RESULT);
                result = true;
                break;

            default:
                // Ids not handled here go to the base class.
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled results, such as FavoritesActivity finishing with RESULT_CANCELED, are
        // ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case SystemConstants.FAVORITES_ACTIVITY_RESULT:
                    long mediaId = data.getLongExtra("mediaId", -1L);

                    // -1 is the default returned when the extra is missing.
                    if (mediaId != -1) {
                        Media favorite = DBUtils.getSession().getMediaDao().load(mediaId);
                        Log.i(SystemConstants.TAG, "Should show favorite: " + favorite.getTitle() + ". Path: " + favorite.getFileLocation());

                        // The favorite is appended to the pager, and the pager scrolls with
                        // animation to the index addView returns.
                        int idx = this.pagerAdapter.addView(favorite);
                        this.pager.setCurrentItem(idx, true);
                    }
                    break;

                case SystemConstants.CATEGORIES_ACTIVITY_RESULT:
                    int categoryPosition = data.getIntExtra("categoryPosition", -1);
                    if (categoryPosition != -1) {
                        this.switchCategory(categoryPosition);
                    }

                    break;
            }

        }
    }

    private void switchCategory(int categoryPosition) {
        // Sets the chosen category, restarts StorageUtil's executor and jumps to the last loaded
        // page. When the page changes, onPageSelected's near-end rule asks for more items.
        SystemConstants.setCurrentCategory(SystemConstants.categories.get(categoryPosition));
        StorageUtil.restartExecutor();
        this.pager.setCurrentItem(this.pagerAdapter.getCount() - 1);

        Toast.makeText(this, "Switched category to '" + SystemConstants.getCurrentCategory().getName() + "'", Toast.LENGTH_LONG).show();
    }

    private Media getCurrentMedia() {
        Media currentMedia;

        ArrayList<Media> medias = this.pagerAdapter.getMedias();
        // Returns null when nothing is loaded or currentPosition is past the last index. With 3
        // media, position 3 gives null.
        if (medias.isEmpty() || currentPosition > medias.size() - 1) {
            currentMedia = null;
        } else {
            currentMedia = medias.get(currentPosition);
        }

        return currentMedia;
    }

    private void shareItem(Media media) {
        // Only media whose type parses as an image or video is shared; anything else shows the
        // same failure toast.
        if (media == null || media.getMediaType() == null){
            Toast.makeText(this, "Could not share item", Toast.LENGTH_LONG).show();
        } else {
            final Intent picMessageIntent = new Intent(Intent.ACTION_SEND);

            String bitlyUrl = getString(R.string.bitlyUrl);
            String appName = getString(R.string.app_name);

            final String messageBody = String.format("%s\n\nShared using %s. See more at: %s  ", media.getTitle(), appName, bitlyUrl);
            final String messageTitle = media.getTitle();
            final MediaType type = MediaType.parse(media.getMediaType());

            if (type.is(MediaType.ANY_IMAGE_TYPE)) {
                picMessageIntent.setType("image/*");
            } else if (type.is(MediaType.ANY_VIDEO_TYPE)) {
                picMessageIntent.setType("video/*");
            } else {
                Toast.makeText(this, "Could not share item", Toast.LENGTH_LONG).show();
                return;
            }

            picMessageIntent.putExtra(Intent.EXTRA_TEXT, messageBody);
            // EXTRA_TEXT and EXTRA_TITLE both carry the full message body, while EXTRA_SUBJECT
            // gets only the title.
            picMessageIntent.putExtra(Intent.EXTRA_TITLE, messageBody);
            picMessageIntent.putExtra(Intent.EXTRA_SUBJECT, messageTitle);

            // Sharing continues in this callback, which receives the media once its file is
            // available.
            StorageUtil.getOrDownloadMedia(media, new MediaCallback() {
                @Override
                public void getMedia(Media media) {
                    FileOutputStream outputStream = null;
                    FileInputStream inputStream = null;
                    File dest;

                    try {
                        //the new file to store in external
                        String ext = FilenameUtils.getExtension(media.getFileLocation());
                        File orig = new File(media.getFileLocation());

                        File parentDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/crawly");
                        // Each share writes to the same output.<ext> file under crawly on external
                        // storage, replacing the previous copy.
                        dest = new File(parentDir.getAbsolutePath() + "/output." + ext);

                        if (!parentDir.exists()) {
                            FileUtils.forceMkdir(parentDir);
                        }

                        //create the actual filestreams and a copier
                        outputStream = new FileOutputStream(dest);
                        inputStream = new FileInputStream(orig);
                        IOUtils.copy(inputStream, outputStream);
                    } catch (Exception e) {
                        Log.e(SystemConstants.TAG, "Error downloading item", e);
                        // On a copy failure the chooser isn't shown; the finally block still
                        // closes whichever streams were opened.
                        return;
                    } finally {
                        if (outputStream != null) {
                            try {
                                outputStream.close();
                            } catch (IOException e) {
                                Log.e(SystemConstants.TAG, "Cannot close file outputStream", e);
                            }
                        }

                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (IOException e) {
                                Log.e(SystemConstants.TAG, "Cannot close file outputStream", e);
                            }
                        }
                    }

                    // The chooser gets a file URI pointing at the copied file, not at the
                    // original.
                    picMessageIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(dest));

                    startActivity(Intent.createChooser(picMessageIntent, "Send options"));
                }
            });
        }
    }

    private void saveMediaToGallery(Media media) {
        try {
            // The saved file is registered in the MediaStore images table with the media's stored
            // MIME type.
            File storageFile = StorageUtil.saveMediaToExternalStorage(media);

            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, storageFile.getAbsolutePath());
            values.put(MediaStore.Images.Media.MIME_TYPE, media.getMediaType());
            this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            Toast.makeText(this, "Item saved in gallery", Toast.LENGTH_LONG).show();
        } catch(Throwable e) {
            // Any Throwable is logged and skips the success toast.
            Log.e(SystemConstants.TAG, "Cannot refresh gallery.", e);
        }
    }
}
