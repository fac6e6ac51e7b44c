/*
 * Immutable value holding a frame's id, title and featured flag, all set once by the constructor.
 */
package com.norvenia.photoroulette.model;

public class PhotoFrame {

    public final int frameId;
    public final String title;
    public final boolean featured;

    public PhotoFrame(int frameId, String title, boolean featured) {
        this.frameId = frameId;
        this.title = title;
        this.featured = featured;
    }
}
