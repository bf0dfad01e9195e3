/*
 * Reads the whole file into memory, lets ImageDecoder build a Drawable from the bytes, and wraps
 * it. The decoded drawable stays reachable through getDrawable, for example to check whether it is
 * running.
 */
package com.welsanex.mobile.utils;

import android.graphics.ImageDecoder;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableWrapper;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Plays a GIF file's frames. Android's ImageDecoder decodes the file's bytes; an animated GIF
 * starts playing at once. A file that cannot be read or decoded throws IOException.
 */
public class GifAnimationDrawable extends DrawableWrapper {

    public GifAnimationDrawable(File file) throws IOException {
        // decode is static because it runs before super, when no instance exists yet. If it throws
        // IOException, that propagates and no object is made.
        super(decode(file));

        // A still image decodes to a Drawable that is not Animatable, and it is shown as it is.
        if (getDrawable() instanceof Animatable) {
            ((Animatable) getDrawable()).start();
        }
    }

    private static Drawable decode(File file) throws IOException {
        byte[] bytes = FileUtils.readFileToByteArray(file);

        return ImageDecoder.decodeDrawable(ImageDecoder.createSource(ByteBuffer.wrap(bytes)));
    }
}
