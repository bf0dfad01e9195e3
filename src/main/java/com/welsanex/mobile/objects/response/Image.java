/*
 * Plain data holder. Gson sets both fields by name from the JSON, and a field that is absent stays
 * null.
 */
package com.welsanex.mobile.objects.response;

/**
 * An image of a SearchResults page, filled by Gson.
 */
public class Image {
    private String title;
    private String imageUrl;

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
