/*
 * Lists media marked as favorite, oldest first by creation date, and returns the chosen one to the
 * caller. onCreate loads the favorites from the database and maps each one to a title. This gives
 * two parallel lists whose indexes must stay aligned, because click and context-menu positions
 * index both. A tap or "Open" finishes with RESULT_OK and a "mediaId" extra. "Delete" removes the
 * entry from both lists, moves its file to the cache and deletes its database row.
 */
package com.welsanex.mobile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.welsanex.engrish.R;
import com.welsanex.mobile.conf.SystemConstants;
import com.welsanex.mobile.dao.Media;
import com.welsanex.mobile.dao.MediaDao;
import com.welsanex.mobile.utils.DBUtils;
import com.welsanex.mobile.utils.StorageUtil;
import com.google.common.base.Function;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.util.List;

public class FavoritesActivity extends Activity {

    /**
     * Database rows in display order; index i here matches index i in favoriteTitles.
     */
    private List<Media> favorites;
    private List<String> favoriteTitles;
    private ArrayAdapter<String> adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.favorites);

        this.favorites = getFavorites();

        this.favoriteTitles = Lists.newArrayList(Iterables.transform(this.favorites, new Function<Media, String>() {
            @Override
            public String apply(Media media) {
                // A null entry gets an empty title, so both lists keep the same length and
                // positions.
                String val = media == null ? "" : media.getTitle();

                Log.i(SystemConstants.TAG, "Found favorite: " + val);

                return val;
            }

        }));

        ListView list = (ListView) findViewById(R.id.favorites_list);
        // The adapter is backed directly by favoriteTitles, so removing from that list and calling
        // notifyDataSetChanged updates the view.
        this.adapter = new ArrayAdapter<String>(this, R.layout.favorite_list_item, favoriteTitles);
        list.setAdapter(this.adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                openItem(i);
            }
        });

        registerForContextMenu(list);
    }

    private void openItem(int itemPosition) {
        // A position at or past the end finishes with RESULT_CANCELED and no data. With 3
        // favorites, position 3 cancels and position 2 returns the third media's id.
        if (itemPosition >= this.favorites.size()){
            setResult(RESULT_CANCELED);
            finish();
        } else {
            Intent data = new Intent();
            data.putExtra("mediaId", this.favorites.get(itemPosition).getId());
            setResult(RESULT_OK, data);
            finish();
        }
    }
    
    private void removeItem(int itemPostion){
    	
    	// Removing the same index from the titles and the favorites keeps the two lists aligned.
    	if(itemPostion < this.favorites.size()){    	
	    	try{
	    		favoriteTitles.remove(itemPostion);
	            adapter.notifyDataSetChanged();  
	    		Media mediaToDelete = favorites.remove(itemPostion);
	    		StorageUtil.moveMediaToCache(mediaToDelete);
	    		// The row is deleted only after its file has been moved to the cache.
	    		DBUtils.getSession().getMediaDao().delete(mediaToDelete);
	    		
	    	}finally{
	    		Toast.makeText(this, "Item deleted successfully", Toast.LENGTH_LONG).show();
	    	}
    	}
    }

    private List<Media> getFavorites() {
        // Selects rows whose Favorite is true, sorted ascending by CreationDate, and reads them
        // into a list.
        return DBUtils.getSession().getMediaDao().queryBuilder().where(MediaDao.Properties.Favorite.eq(true)).orderAsc(MediaDao.Properties.CreationDate).list();
    }

	public void onCreateContextMenu(ContextMenu menu,View v,ContextMenu.ContextMenuInfo menuInfo){
	  super.onCreateContextMenu(menu, v, menuInfo);
	  menu.add(0, SystemConstants.OPEN_MENU_ITEM, 0, "Open");
	  menu.add(0, SystemConstants.DELETE_MENU_ITEM, 0, "Delete");
	}	
	
	public boolean onContextItemSelected(MenuItem item) {
		super.onContextItemSelected(item);

	  AdapterView.AdapterContextMenuInfo info 
	      = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();

	  if(info != null) {
	    String title = item.getTitle().toString();
	    // The action is chosen from the lower-cased, trimmed menu title, so it depends on the
	    // "Open" and "Delete" labels added in onCreateContextMenu, not on the item ids.
	    String action = title.toLowerCase().trim();

	    if(action.equals("open")) {
	    	this.openItem(info.position);
	    } else if(action.equals("delete")) {
	      this.removeItem(info.position);
	    }
	  }	
	  
	  // Every selection is reported as handled, even when info is null or the title matches
	  // neither action.
	  return true;
	}
}
