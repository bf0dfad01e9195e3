/*
 * Holds a page's pageCount and images as Gson reads them. A missing pageCount stays 0, and a
 * missing images field stays null.
 */
package com.welsanex.mobile.objects.response;

import java.util.List;

/**
 * One page of the server's searchImages answer, filled by Gson.
 */
public class SearchResults {
    private int pageCount;
    private List<Image> images;

    public int getPageCount() {
        return pageCount;
    }

    public List<Image> getImages() {
        return images;
    }
}
