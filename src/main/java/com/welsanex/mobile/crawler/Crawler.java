/*
 * Yields the next page of search results for a given category.
 */
package com.welsanex.mobile.crawler;

import com.welsanex.mobile.objects.response.SearchResults;

public interface Crawler {

	public SearchResults getNextPage(String category);
	
}
