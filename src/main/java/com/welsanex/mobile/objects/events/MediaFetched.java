/*
 * Immutable holder that carries one Media to whatever subscribes to this event type on the bus.
 */
package com.welsanex.mobile.objects.events;

import com.welsanex.mobile.dao.Media;

/**
 * Bus event posted once a media is downloaded and stored.
 */
public class MediaFetched {
    private final Media media;

    public MediaFetched(Media media) {
        this.media = media;
    }

    public Media getMedia() {
        return media;
    }
}
