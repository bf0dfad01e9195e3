/*
 * Downloads one Media's URL into a new file in the app cache, keeping only JPEG, PNG or GIF
 * responses and naming the file with a random UUID plus the matching extension. The record then
 * gets the file path and raw content type, is inserted when its id is null or updated otherwise,
 * and only after that is the callback called. Every skip or failure logs and returns without
 * calling the callback.
 */
package com.welsanex.mobile.utils;

import android.util.Log;

import com.welsanex.mobile.WelsaNex;
import com.welsanex.mobile.conf.SystemConstants;
import com.welsanex.mobile.dao.Media;
import com.google.common.io.ByteStreams;
import com.google.common.net.MediaType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

public class MediaDownloader implements Runnable {
    private Media media;
    private MediaCallback mediaCallback;

    public MediaDownloader(Media media, MediaCallback mediaCallback) {
        this.media = media;
        this.mediaCallback = mediaCallback;
    }

    @Override
    public void run() {
        HttpEntity httpResponse = null;

        try {

            // Any exception from the request lands in the outer catch, which logs it and skips the
            // callback.
            httpResponse = WebUtils.getDataFromUrl(media.getMediaUrl());

            Header contentTypeHeader = httpResponse.getContentType();
            String contentType = contentTypeHeader == null ? null : contentTypeHeader.getValue();

            if (contentType == null) {
                Log.w(SystemConstants.TAG, "Cannot find content type for: "
                        + media.getMediaUrl() + ". Skipping...");
                return;
            }

            // A malformed header makes parse throw, and the outer catch logs it. Parameters such
            // as a charset don't stop the is() checks below from matching.
            MediaType mediaType = MediaType.parse(contentType);

            if (!mediaType.is(MediaType.ANY_IMAGE_TYPE)) {
                Log.w(SystemConstants.TAG, "Not an image: " + media.getMediaUrl());
                return;
            }

            String extension = null;

            // Image types other than these three, such as image/webp, leave extension null and are
            // dropped at the check below.
            if (mediaType.is(MediaType.JPEG)) {
                extension = "jpg";
            } else if (mediaType.is(MediaType.PNG)) {
                extension = "png";
            } else if (mediaType.is(MediaType.GIF)) {
                extension = "gif";
            }

            if (extension == null) {
                Log.e(SystemConstants.TAG, "Cannot find extension for type: " + mediaType + ". URL: " + media.getMediaUrl());
                return;
            }

            File cacheDir = WelsaNex.getContext().getCacheDir();
            // createTempFile needs a prefix of at least three characters; the UUID string meets
            // that and keeps names apart across pool threads.
            File outputFile = File.createTempFile(
                    UUID.randomUUID().toString(),
                    "." + extension,
                    cacheDir
            );

            FileOutputStream outputStream = null;

            try {
                outputStream = new FileOutputStream(outputFile);
                ByteStreams.copy(httpResponse.getContent(), outputStream);
            } catch (Throwable t) {
                Log.e(SystemConstants.TAG, "Cannot save file: " + outputFile.getAbsoluteFile() + ". URL: " + media.getMediaUrl());
                return;
            } finally {
                if (outputStream != null) {
                    outputStream.close();
                }
            }

            media.setFileLocation(outputFile.getAbsolutePath());
            // The full header value is stored, parameters included, not the parsed type.
            media.setMediaType(contentType);

            if (media.getId() == null) {
                DBUtils.getSession().getMediaDao().insert(media);
            } else {
                DBUtils.getSession().getMediaDao().update(media);
            }

            mediaCallback.getMedia(media);
        } catch (Throwable t) {
            Log.e(SystemConstants.TAG, "Cannot download image: " + media.getMediaUrl() + ": " + t.getMessage());
        } finally {
            // A skipped answer is not read to its end; consuming it hands its connection back to the
            // pool, which would otherwise run dry after two.
            if (httpResponse != null) {
                try {
                    httpResponse.consumeContent();
                } catch (IOException e) {
                    Log.e(SystemConstants.TAG, "Cannot release the connection of: " + media.getMediaUrl(), e);
                }
            }
        }
    }
}
