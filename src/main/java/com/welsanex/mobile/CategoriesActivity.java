/*
 * Shows SystemConstants.categories as a plain list, each row labelled by the Category's toString,
 * and when a row is tapped it sends that row's position back as this screen's result and finishes.
 */
package com.welsanex.mobile;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.welsanex.mobile.conf.SystemConstants;
import com.welsanex.mobile.objects.crawler.Category;

/**
 * Lists the categories by name and returns the chosen one's index to the caller as the
 * "categoryPosition" extra with RESULT_OK.
 */
public class CategoriesActivity extends ListActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter reads the shared list directly, so the rows follow that list's order and
        // include any entries added to it before this screen opens.
        setListAdapter(new ArrayAdapter<Category>(this, android.R.layout.simple_list_item_1, SystemConstants.categories));
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        Intent data = new Intent();
        // The position is a direct index into SystemConstants.categories, because the adapter
        // shows that list unfiltered.
        data.putExtra("categoryPosition", position);
        setResult(RESULT_OK, data);
        finish();
    }
}
