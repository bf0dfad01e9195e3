/*
 * Holds app-wide settings: server URLs built from a system property, HTTP timeouts, database
 * names, and menu and activity-result codes. It also holds mutable static state for the package
 * name and the crawl categories. getCurrentCategory lazily makes sure there is at least one
 * category and a current one, falling back to the first.
 */
package com.welsanex.mobile.conf;

import com.welsanex.mobile.crawler.ConsumerCrawler;
import com.welsanex.mobile.objects.crawler.Category;

import java.util.ArrayList;
import java.util.List;

public class SystemConstants {
	
	/**
	 * The Crawly server's host (and port), read from the "crawly.host" system property.
	 */
	public static final String SERVER_HOST = System.getProperty("crawly.host", "www.crawlhost.example");
	
	/**
	 * With a host of h:8080, BASE_URL becomes the http scheme followed by h:8080, and
	 * BASE_REST_URL appends "/Crawly/rest" to it.
	 */
	public static final String BASE_URL = "http://" + SERVER_HOST;
	
	public static final String BASE_REST_URL = BASE_URL + "/Crawly/rest";
	
	public static final int HTTP_SOCKET_TIMEOUT_FOR_GET = 7000;

	public static final int HTTP_CONNECTION_TIMEOUT_FOR_GET = 10000;
	
	public static final int HTTP_SOCKET_TIMEOUT = 7000;

	public static final int HTTP_CONNECTION_TIMEOUT = 7000;
	
	public static final int FETCH_MORE_RESULTS = 1;
	
	public static final String TAG = "WelsaNex";

	public static final String DB_NAME = "welsanex";
	
	public static final String DB_PACKAGE = "com.welsanex.mobile.dao";

	public static final int DB_SCHEMA_VERSION = 1;
	
	/**
	 * This is mutable and not set here; until it is set, String.format in ConsumerCrawler writes
	 * it into service paths as "null".
	 */
	public static String packageName;
    
    public static final int OPEN_MENU_ITEM = 1;
	
	public static final int DELETE_MENU_ITEM = 2;
	
	public static final int FAVORITES_ACTIVITY_RESULT = 1;
	
	public static final int CATEGORIES_ACTIVITY_RESULT = 2;
	
	/**
	 * The double-brace initializer seeds the list with one "Main" category crawled by a
	 * ConsumerCrawler.
	 */
	public static List<Category> categories = new ArrayList<Category>() {
		{
			add(new Category("Main", new ConsumerCrawler()));
		}
	};

	public static Category currentCategory;

	public static Category getCurrentCategory() {
		// If the list has been emptied, the default "Main" category is re-added so that get(0)
		// below cannot fail.
		if(categories.isEmpty()) {
			categories.add(new Category("Main", new ConsumerCrawler()));
		}
		
		if(currentCategory == null) {
			// With no explicit choice, the first category becomes current and stays current on
			// later calls.
			setCurrentCategory(categories.get(0));
		}
		
		return currentCategory;
	}

	public static void setCurrentCategory(Category currentCategory) {
		SystemConstants.currentCategory = currentCategory;
	}
	
}
