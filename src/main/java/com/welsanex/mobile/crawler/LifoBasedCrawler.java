/*
 * Crawls a category's result pages from the highest page number downward, recording each page in
 * the database with a visited flag. The first call fetches page -1 and stores the reported page
 * count as a visited page. Each later call fetches the greatest unvisited page if there is one,
 * and otherwise fetches the page one below the smallest stored page. If the server reports more
 * pages than are stored, the new ones are inserted as unvisited, so they are fetched before the
 * crawl continues downward. For example, a first count of 5 stores page 5; the next call fetches
 * 4; if that fetch reports 7 pages, pages 7 and 6 come next, then 3.
 */
package com.welsanex.mobile.crawler;

import com.welsanex.mobile.dao.Page;
import com.welsanex.mobile.dao.PageDao;
import com.welsanex.mobile.objects.response.SearchResults;
import com.welsanex.mobile.utils.DBUtils;
import com.google.common.base.Preconditions;
import com.google.common.collect.Iterables;

import java.util.List;

public abstract class LifoBasedCrawler implements Crawler {

	@Override
	public SearchResults getNextPage(String category) {
		
		final PageDao pageDao = DBUtils.getSession().getPageDao();
		
		// A null category throws NullPointerException with the message "CATEGORY_IS_NULL".
		Preconditions.checkNotNull(category, "CATEGORY_IS_NULL");
		
		final Page pageFromDB = getSmallestPageInDB(category);
		
		final SearchResults results;
		
		if(pageFromDB == null) { // Nothing stored yet, go get results
			results = getItems(-1, category);
			
			// Nothing is stored when this fetch fails, so the next call tries the first fetch
			// again.
			if(results == null) {
				return null;
			}
			
			final Page firstPage = new Page(null, results.getPageCount(), category, true);
			pageDao.insert(firstPage);
			
		} else { // We have pages stored in DB
			final Page nextPageFromDB = getGreatestUnvisitedPageFromDB(category);
			
			if(nextPageFromDB != null) { // Fetch the greatest unvisited page
				// The page is marked visited whatever getItems returns.
				results = getItems(nextPageFromDB.getPageNumber(), category);
				
				nextPageFromDB.setVisited(true);
				pageDao.update(nextPageFromDB);
				
			} else {
				
				// Once page 1 (or page 0, stored for a count of zero) is reached and nothing is
				// unvisited, the category's pages are deleted and crawling restarts with a fresh first fetch.
				if(pageFromDB.getPageNumber() <= 1) {
					pageDao.queryBuilder().where(PageDao.Properties.Category.eq(category)).buildDelete().executeDeleteWithoutDetachingEntities();
					
					// After the delete the category has no stored pages, so this call takes the
					// first-fetch branch and the recursion goes only one level deep.
					return getNextPage(category);
				}
				
				final int nextPageNumber = pageFromDB.getPageNumber() - 1;
				results = getItems(nextPageNumber, category);
				
				pageDao.insert(new Page(null, nextPageNumber, category, true));
			}
			
			// Register pages that appeared since the greatest known one as unvisited
			final Page greatestPageFromDB = getGreatestPageFromDB(category);
			if(greatestPageFromDB != null && results != null && 
					greatestPageFromDB.getPageNumber() < results.getPageCount()) {
				// With 5 stored and 7 reported, this inserts pages 7 and 6 as unvisited.
				for(int i = results.getPageCount(); i > greatestPageFromDB.getPageNumber(); i--) {
					pageDao.insert(new Page(null, i, category, false));
				}
			}
		}
		
		return results;
	}
	
	private Page getGreatestUnvisitedPageFromDB(String category) {
		final PageDao pageDao = DBUtils.getSession().getPageDao();
		
		final List<Page> pagesFromDB = pageDao
				.queryBuilder()
				.where(PageDao.Properties.Category.eq(category), PageDao.Properties.Visited.eq(false))
				.orderDesc(PageDao.Properties.PageNumber)
				.limit(1)
				.list();
		
		// Iterables.getFirst returns null for an empty list, which tells the caller that no
		// unvisited page is left.
		return Iterables.getFirst(pagesFromDB, null);
	}
	
	private Page getGreatestPageFromDB(String category) {
		final PageDao pageDao = DBUtils.getSession().getPageDao();
		
		final List<Page> pagesFromDB = pageDao.queryBuilder()
				.where(PageDao.Properties.Category.eq(category))
				.orderDesc(PageDao.Properties.PageNumber)
				.limit(1)
				.list();
		
		return Iterables.getFirst(pagesFromDB, null);
	}
	
	private Page getSmallestPageInDB(String category) {
		final PageDao pageDao = DBUtils.getSession().getPageDao();
		
		final List<Page> pagesFromDB = pageDao
				.queryBuilder()
				.where(PageDao.Properties.Category.eq(category))
				.orderAsc(PageDao.Properties.PageNumber)
				.limit(1)
				.list();
		
		return Iterables.getFirst(pagesFromDB, null);
	}
	
	/**
	 * Subclasses fetch one page, get -1 on a category's first fetch, and return null on failure.
	 */
	protected abstract SearchResults getItems(int pageNumber, String category);
	
}
