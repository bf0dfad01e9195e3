/*
 * Empty event that CrawlerService posts when the current category's crawler returns no page.
 */
package com.welsanex.mobile.objects.events;

public class NoSearchResultsFound {
}
