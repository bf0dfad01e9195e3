/*
 * Adds nothing to ViewPager except the two-argument constructor that layout inflation calls, so
 * the class can be named in a layout file.
 */
package com.welsanex.mobile.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The main screen's pager. ViewPager.canScroll asks each page's canScrollHorizontally, so a zoomed
 * TouchImageView pans to its edge before the page turns.
 */
public class ExtendedViewPager extends ViewPager {

    public ExtendedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
