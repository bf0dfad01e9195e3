/*
 * Shows a list of Application entries as rows with a title and a logo, and loads each logo off the
 * main thread from the REST base URL by package name. getView reuses or inflates a row, fills the
 * title, tags the image with the app it now shows, and starts an AsyncTask to fetch the logo. The
 * task applies the bitmap only if the tag still names that app. Fetched logos are kept in a
 * per-adapter map keyed by URL, which every task started by this adapter reads and writes.
 */
package com.welsanex.mobile.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welsanex.engrish.R;
import com.welsanex.mobile.WelsaNex;
import com.welsanex.mobile.conf.SystemConstants;
import com.welsanex.mobile.objects.crawler.Application;
import com.welsanex.mobile.utils.WebUtils;

import java.util.HashMap;
import java.util.List;

public class ApplicationsLazyAdapter extends BaseAdapter {

	private final List<Application> apps;
	private final LayoutInflater inflater;

	/**
	 * Keyed by the full logo URL and kept for the adapter's lifetime, so scrolling back to a row
	 * reuses the bitmap instead of fetching it again.
	 */
	private final HashMap<String, Bitmap> imageCache = new HashMap<String, Bitmap>();
	
	public ApplicationsLazyAdapter(List<Application> apps) {
		this.apps = apps;
		inflater = (LayoutInflater) WelsaNex.getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
	}
	
    @Override
    public int getCount() {
        // A null list is treated as empty, so the list shows no rows instead of failing.
        return apps == null ? 0 : apps.size();
    }

    @Override
    public Application getItem(int position) {
    	// The position must lie within the list, because List.get throws for an out-of-range
    	// index.
    	return apps == null ? null : apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids do not stay with an app when the list changes.
        return position;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
        if(convertView==null){
            // The row is inflated with no parent and only when no recycled row was passed in.
            vi = inflater.inflate(R.layout.more_apps_item, null);
        }
        
        if(vi == null) {
        	return null;
        }
        
        final Application currentApp = getItem(position);
        
        final TextView text = (TextView) vi.findViewById(R.id.more_apps_item_text);
        final ImageView image = (ImageView) vi.findViewById(R.id.more_apps_item_image);
        
        text.setText(currentApp.getTitle());
        // A recycled row may still have an earlier app's load running; the tag names the app it shows now.
        image.setTag(currentApp);

        // doInBackground runs off the main thread and onPostExecute runs on it, so the ImageView
        // is touched only in onPostExecute, and only while the row still shows this app.
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
            	// For the package "org.example.app" the path ends in "/getLogo/org.example.app/"
            	// after BASE_REST_URL.
            	final String imageUrl = SystemConstants.BASE_REST_URL + "/getLogo/" + currentApp.getPackageName() + "/";
            	
            	final Bitmap imageBitmap;
            	// containsKey is used rather than a null check, so a null result from a failed
            	// fetch is also stored and that URL is not requested again.
            	if(imageCache.containsKey(imageUrl)) {
            		imageBitmap = imageCache.get(imageUrl);
            	} else {
            		imageBitmap = WebUtils.getImageBitmap(imageUrl);
            		imageCache.put(imageUrl, imageBitmap);
            	}
                return imageBitmap;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                // The reference comparison against the tag drops a result whose row has since been
                // reused for another app.
                if (image.getTag() == currentApp) {
                    image.setImageBitmap(bitmap);
                }
            }
        }.execute();

		return vi;
	}
	
}
