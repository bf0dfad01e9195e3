/*
 * Feeds a ViewPager with Media items, each shown as a zoomable TouchImageView loaded from a local
 * file and animated when the media type is GIF. Callers append items through addView, which
 * notifies the pager. instantiateItem builds the view, adds it to the container and returns the
 * Media itself as the page key. mediaToView links each key to its view so that isViewFromObject
 * and destroyItem can find it.
 */
package com.welsanex.mobile.adapters;

import android.app.Activity;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.welsanex.mobile.conf.SystemConstants;
import com.welsanex.mobile.dao.Media;
import com.welsanex.mobile.utils.GifAnimationDrawable;
import com.welsanex.mobile.views.TouchImageView;
import com.google.common.collect.Maps;
import com.google.common.net.MediaType;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class MainPagerAdapter extends PagerAdapter {

	/**
	 * Items are only ever appended here, so an index returned by addView keeps naming the same
	 * Media.
	 */
	private ArrayList<Media> medias = new ArrayList<Media>();
	private HashMap<Media, View> mediaToView = Maps.newHashMap();
	private Activity activity;
	
	public MainPagerAdapter(Activity _activity) {
		activity = _activity;
	}
	
	@Override
	public int getItemPosition(Object object) {
		
		// indexOf matches by Media.equals and returns -1 for a key that is no longer in the list.
		return medias.indexOf(object);
	}
	
	public ArrayList<Media> getMedias() {
		return medias;
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		

		// Returning null here, or at any later early return, means no view is added and nothing is
		// stored in mediaToView for this position.
		if(position >= medias.size()) {
			Log.e(SystemConstants.TAG, "Medias does not contains index yet!!! -- " + position + ". Medias size: " + medias.size());
			return null;
		}
		
		Log.e(SystemConstants.TAG, "Instantiating item: " + position);
		
		final Media media = medias.get(position);
		if(mediaToView.containsKey(media)){
			Log.e(SystemConstants.TAG, "Found media in hashmap...");
			return mediaToView.get(media);
		}
		
		Log.i(SystemConstants.TAG, "Instantiating item with type: " + media.getMediaType() + ". File: " + media.getFileLocation());

		final String mediaTypeStr = media.getMediaType();
		// A missing type falls back to JPEG, while a malformed string makes Guava's
		// MediaType.parse throw IllegalArgumentException.
		final MediaType mediaType = mediaTypeStr == null ?
				MediaType.JPEG : MediaType.parse(mediaTypeStr);
		
		final TouchImageView img = new TouchImageView(activity);
		final View outView;
		
		if(media.getFileLocation() == null) {
			Log.e(SystemConstants.TAG, "Cannot find file location: " + media.getFileLocation());
			return null;
		}
		
		// is() matches "image/gif" even when it carries parameters, so every such type takes the
		// animated-drawable path.
		if(mediaType != null && mediaType.is(MediaType.GIF)) {
			try {
				final GifAnimationDrawable drawable = new GifAnimationDrawable(
						new File(media.getFileLocation()));
				img.setImageDrawable(drawable);
                
			} catch (IOException e) {
				Log.e(SystemConstants.TAG, "Cannot load gif", e);
				return null;
			}
		} else {
			final Uri imageUrl = Uri.fromFile(new File(media.getFileLocation()));
			img.setImageURI(imageUrl);
		}
		
      	outView = img;
        
      	container.addView(outView);
        // Registering after addView lets isViewFromObject match the new view to the Media key
        // returned below.
        mediaToView.put(media, outView);
		
        return media;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		
		// The view is looked up by the key object, and the pager is notified only when a view was
		// actually removed.
		final View itemToRemove = mediaToView.remove(object);
		if(itemToRemove != null) {
			container.removeView(itemToRemove);
			notifyDataSetChanged();
		}
	}
	
	@Override
	public int getCount() {
		return medias.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// This uses reference equality, so a view matches only the key it was stored under.
		return mediaToView.get(object) == view;
	}
	
	/**
	 * Returns the new item's index, for example 2 when the list held 2 items before, so a caller
	 * can use it as a page position.
	 */
	public int addView(Media media) {
		medias.add(media);
        int idx = medias.size() - 1;
        
        notifyDataSetChanged();
        return idx;
    }

}
