/*
 * Drives LifoBasedCrawler.getNextPage against ScriptedCrawler, which replaces the network answer
 * with a JSON page of the chosen pageCount and no images. The tests check which page numbers the
 * crawler asks for and how many Page rows it keeps.
 */
package com.welsanex.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.welsanex.mobile.crawler.LifoBasedCrawler;
import com.welsanex.mobile.objects.response.SearchResults;
import com.welsanex.mobile.utils.DBUtils;
import com.welsanex.mobile.utils.JsonUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LifoBasedCrawlerTest {

    /** Answers with the page count that the test sets (-1: no answer) and records the pages asked for. */
    private static class ScriptedCrawler extends LifoBasedCrawler {
        int pageCount;
        final List<Integer> asked = new ArrayList<Integer>();

        @Override
        protected SearchResults getItems(int pageNumber, String category) {
            asked.add(pageNumber);
            // A negative pageCount returns null, the no-answer case; otherwise Gson builds the
            // answer from a literal with that pageCount and an empty images array.
            return pageCount < 0 ? null
                    : JsonUtils.getGson().fromJson("{\"pageCount\":" + pageCount + ",\"images\":[]}", SearchResults.class);
        }
    }

    private final ScriptedCrawler crawler = new ScriptedCrawler();

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
        AppHost.newProcess();
        AppHost.openDatabase();
    }

    @Test
    public void pagesAreWalkedDownNewerPagesFirstAndTheCategoryRestartsAfterPageOne() {
        crawler.pageCount = 3;
        crawler.getNextPage("Main");
        crawler.pageCount = 5;
        for (int i = 0; i < 5; i++) {
            crawler.getNextPage("Main");
        }

        // Expected asks: -1 learns there are 3 pages, then page 2 is asked. Once the count is 5,
        // the newer pages 5 and 4 come before the remaining page 1, and after page 1 the walk
        // restarts at -1. One Page row is kept, recording page 5.
        assertEquals(Arrays.asList(-1, 2, 5, 4, 1, -1), crawler.asked);
        assertEquals(1, DBUtils.getSession().getPageDao().count());
        assertEquals(5, (int) DBUtils.getSession().getPageDao().loadAll().get(0).getPageNumber());
    }

    @Test
    public void noAnswerStoresNoPage() {
        crawler.pageCount = -1;
        // With no answer, getNextPage returns null both times, and the next call asks -1 again
        // instead of moving on.
        assertNull(crawler.getNextPage("Main"));
        assertNull(crawler.getNextPage("Main"));

        assertEquals(Arrays.asList(-1, -1), crawler.asked);
        assertEquals(0, DBUtils.getSession().getPageDao().count());
    }

    @Test
    public void anEmptyCategoryIsFetchedAfreshEachTime() {
        // pageCount keeps its default of 0 here, so every answer reports zero pages.
        for (int i = 0; i < 3; i++) {
            crawler.getNextPage("Main");
        }

        // Each call asks -1 again, yet only one Page row is kept.
        assertEquals(Arrays.asList(-1, -1, -1), crawler.asked);
        assertEquals(1, DBUtils.getSession().getPageDao().count());
    }
}
