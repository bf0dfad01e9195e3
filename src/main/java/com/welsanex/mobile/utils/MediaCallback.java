/*
 * Callback through which StorageUtil and MediaDownloader hand back a ready Media.
 */
package com.welsanex.mobile.utils;

import com.welsanex.mobile.dao.Media;

public interface MediaCallback {
    public void getMedia(Media media);
}
