/*
 * Static helpers for Media files: handing back media already on disk or queuing its download,
 * copying a file out to external storage, and moving it between the app's private files and cache
 * directories. Downloads share one lazily created pool of three threads, and moves write the new
 * path back through the shared session.
 */
package com.welsanex.mobile.utils;

import android.os.Environment;
import android.util.Log;

import com.welsanex.engrish.R;
import com.welsanex.mobile.WelsaNex;
import com.welsanex.mobile.conf.SystemConstants;
import com.welsanex.mobile.dao.Media;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

public class StorageUtil {

    private static ExecutorService executor;

    private static ExecutorService getExecutor() {
        if (executor == null) {
            executor = Executors.newFixedThreadPool(3);
        }

        return executor;
    }

    /**
     * shutdownNow interrupts running downloads and drops queued ones. Clearing the field makes the
     * next download build a fresh pool.
     */
    public static void restartExecutor() {
        getExecutor().shutdownNow();
        executor = null;
    }

    public static void getOrDownloadMedia(Media media, MediaCallback mediaCallback) {
        String fileLocation = media.getFileLocation();

        // When the stored location still exists, the callback runs at once on the caller's thread,
        // skipping both the pool and the database. A missing file falls through to a new download.
        if (fileLocation != null && new File(fileLocation).exists()) {
            mediaCallback.getMedia(media);
            return;
        }

        try {
            // If the pool rejects the task, the error is logged and the callback is never called.
            getExecutor().execute(new MediaDownloader(media, mediaCallback));
        } catch (Throwable t) {
            Log.e(SystemConstants.TAG, "Cannot fetch media", t);
        }
    }

    public static File saveMediaToExternalStorage(Media media) {
        File file = null;
        try {
            file = new File(media.getFileLocation());

            String extension = FilenameUtils.getExtension(media.getFileLocation());

            String sdCardDirectoryPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            String appName = WelsaNex.getContext().getString(R.string.app_name);
            // Example: with storage at /storage/emulated/0 and app name X, files land in
            // /storage/emulated/0/crawly/X.
            String directoryToSaveIn = String.format("%s/crawly/%s", sdCardDirectoryPath, appName);

            File parentDir = new File(directoryToSaveIn);
            if (!parentDir.exists()) {
                FileUtils.forceMkdir(parentDir);
            }

            // Every character outside A-Z, a-z and 0-9 becomes an underscore, so the title "Cat's
            // pic!" gives Cat_s_pic_. Two titles that map to the same name write to the same file.
            String title = media.getTitle().replaceAll("[^A-Za-z0-9]", "_");
            String absolutePath = String.format("%s/%s.%s", directoryToSaveIn, title, extension);

            try (FileInputStream inputStream = new FileInputStream(file);
                 FileOutputStream outputStream = new FileOutputStream(new File(absolutePath))) {
                IOUtils.copy(inputStream, outputStream);
            }

            file = new File(absolutePath);
        } catch (Exception e) {
            Log.e(SystemConstants.TAG, "An error occurred while trying to save to SD card", e);
            // Any failure, including a null location or title, returns null instead of a partial
            // path.
            file = null;
        }

        return file;
    }

    public static void moveMediaToStorage(Media media) {
        moveMediaToStorageOrCache(media, WelsaNex.getContext().getFilesDir());
    }

    public static void moveMediaToCache(Media media) {
        moveMediaToStorageOrCache(media, WelsaNex.getContext().getCacheDir());
    }

    private static void moveMediaToStorageOrCache(Media media, File outputDir) {
        if (media.getFileLocation() == null || outputDir == null) {
            return;
        }

        File file = new File(media.getFileLocation());

        if (!file.exists()) {
            Log.e(SystemConstants.TAG, "Cannot move file to storage, file does not exist: "
                    + file.getAbsolutePath());
            return;
        }

        String fileName = file.getName();

        try {
            String outputFilePath = outputDir.getAbsolutePath() + "/" + fileName;
            // moveFile fails if the target already exists; the catch then leaves the record's old
            // location unchanged.
            FileUtils.moveFile(file, new File(outputFilePath));

            Log.i(SystemConstants.TAG, "Moved file to: " + outputFilePath);

            media.setFileLocation(outputFilePath);

            DBUtils.getSession().getMediaDao().update(media);
        } catch (Throwable t) {
            Log.e(SystemConstants.TAG, "Cannot move file", t);
        }
    }

}
