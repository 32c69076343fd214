/*
 * Takes a snapshot of a MediaServer's photo URL and photo count when it is built;
 * TVConnectivityService builds one after starting the server and sends it to the TV. A null or
 * stopped server yields no URL and a count of zero, and the values never change afterwards.
 */
package com.mivinix.mastermind.model.datatype;

import android.text.TextUtils;

import com.mivinix.mastermind.model.webserver.MediaServer;

public class MediaServerData {
    private final String imageUrl;
    private final int imageCount;

    public MediaServerData(MediaServer server) {
        if (server != null && server.isAlive()) {
            imageUrl = server.getPhotosUrl();
            imageCount = server.getPhotosCount();
        } else {
            imageUrl = null;
            imageCount = 0;
        }
    }

    /**
     * True only when the count is above zero and the URL is non-empty; for a stopped server both
     * checks fail.
     */
    public boolean hasImages() {
        return getImageCount() > 0 && hasImageUrl();
    }

    public boolean hasImageUrl() {
        return !TextUtils.isEmpty(imageUrl);
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getImageCount() {
        return imageCount;
    }

    @Override
    public String toString() {
        return "MediaServerInfo{" +
                "imageUrl='" + imageUrl + '\'' +
                ", imageCount='" + imageCount + '\'' +
                '}';
    }
}
