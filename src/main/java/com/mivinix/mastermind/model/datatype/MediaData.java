/*
 * Holds a media item's URI, pixel size, title and MIME type in public, mutable fields set by the
 * constructor.
 */
package com.mivinix.mastermind.model.datatype;

import android.net.Uri;

public class MediaData {
    public Uri uri;
    public int width;
    public int height;
    public String title;
    public String mimeType;

    public MediaData(Uri uri, int width, int height, String title, String mimeType) {
        this.uri = uri;
        this.width = width;
        this.height = height;
        this.title = title;
        this.mimeType = mimeType;
    }
}
