/*
 * Fetches one page of search results from the REST service, with a path built from the package
 * name, page number and URL-encoded category. For example, package "p", page 3 and category "Main"
 * give "searchImages/p/3/Main".
 */
package com.welsanex.mobile.crawler;

import com.welsanex.mobile.conf.SystemConstants;
import com.welsanex.mobile.objects.response.SearchResults;
import com.welsanex.mobile.utils.WebUtils;
import com.welsanex.mobile.utils.WsUtils;

public class ConsumerCrawler extends LifoBasedCrawler {

	@Override
	protected SearchResults getItems(int pageNumber, String category) {

		final String servicePath = String.format("searchImages/%s/%d/%s", SystemConstants.packageName, pageNumber, WebUtils.encodeUrl(category));
		
		return WsUtils.callSimpleService(servicePath, SearchResults.class);
	}

}
