/*
 * Background service that, for each fetch intent, asks the current category's crawler for its next
 * page and turns each image into a new Media record. Each record is passed to StorageUtil, which
 * downloads it on a pool thread. Every non-null Media handed back is posted on the bus as
 * MediaFetched, and a null page posts NoSearchResultsFound instead.
 */
package com.welsanex.mobile.services;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.welsanex.mobile.conf.SystemConstants;
import com.welsanex.mobile.dao.Media;
import com.welsanex.mobile.objects.events.MediaFetched;
import com.welsanex.mobile.objects.events.NoSearchResultsFound;
import com.welsanex.mobile.objects.response.Image;
import com.welsanex.mobile.objects.response.SearchResults;
import com.welsanex.mobile.utils.BusUtils;
import com.welsanex.mobile.utils.MediaCallback;
import com.welsanex.mobile.utils.StorageUtil;

import java.util.Date;

public class CrawlerService extends IntentService {

    public CrawlerService() {
        // The string becomes the name of the IntentService worker thread.
        super("CRAWLER_SERVICE");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A missing action extra defaults to FETCH_MORE_RESULTS, so a bare intent still fetches;
        // any other value does nothing.
        int action = intent.getIntExtra("action", SystemConstants.FETCH_MORE_RESULTS);
        if (action == SystemConstants.FETCH_MORE_RESULTS) {
            fetchMoreResults();
        }
    }

    private synchronized void fetchMoreResults() {
        Log.i(SystemConstants.TAG, "Fetching more results for category: " + SystemConstants.getCurrentCategory());
        // The category is read from SystemConstants on each call, so a category switched between
        // intents takes effect on the next fetch.
        SearchResults searchResults = SystemConstants.getCurrentCategory().getCrawler().getNextPage(
                SystemConstants.getCurrentCategory().getName()
        );

        if (searchResults == null) {
            BusUtils.getBus().post(new NoSearchResultsFound());
        } else {
            for (Image image : searchResults.getImages()) {
                // The Media starts with no id, file location or media type. MediaDownloader fills
                // in the location and type, then inserts the record because its id is null.
                Media media = new Media(null, image.getTitle(), null, image.getImageUrl(), new Date(), false, null);
                StorageUtil.getOrDownloadMedia(media, new MediaCallback() {
                    @Override
                    public void getMedia(Media media) {
                        if (media != null) {
                            BusUtils.getBus().post(new MediaFetched(media));
                        }
                    }
                });
            }
        }
    }
}
