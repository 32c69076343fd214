/*
 * Serves device photos and videos over HTTP on the Wi-Fi address, built on NanoHTTPD, for clients
 * to fetch by index. start() opens the socket, refreshes the IP and scans MediaStore into the
 * photos and videos lists, and stop() empties them. Permission changes trigger a rescan when
 * storage access is newly granted and a stop when it is lost. serve() picks a list from the
 * request path and returns the scaled image at a 1-based index, or a solid background JPEG when
 * the cast type is not a photo type. One instance per process is handed out by getInstance.
 */
package com.mivinix.mastermind.model.webserver;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.MediaStore;

import com.mivinix.mastermind.model.PermissionsManager;
import com.mivinix.mastermind.model.TvManager;
import com.mivinix.mastermind.model.datatype.MediaData;
import com.mivinix.mastermind.model.utils.ImageUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Map;
import java.util.Random;

public class MediaServer extends NanoHTTPD implements PermissionsManager.PermissionStateChangeListener {

    private static final String PROTOCOL = "http";
    private static final String PHOTOS_URL_SEG = "/photos";
    private static final String VIDEOS_URL_SEG = "/videos";

    /**
     * Buffer size for the BufferedInputStream wrapped around every image response body.
     */
    private static final int BUFFER_SIZE = 64000;

    private static final String TAG = "MediaServer";

    /**
     * Lazily creates the shared instance with double-checked locking. Port and context only take
     * effect on the first call, and later calls return the existing server whatever they pass.
     */
    public static MediaServer getInstance(int port, Context context) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new MediaServer(port, context);
                }
            }
        }

        return instance;
    }

    // Private member variables
    private static MediaServer instance = null;
    private static final Object lock = new Object();
    /**
     * Used for the Wi-Fi service, the content resolver and TvManager lookups.
     */
    private Context context;
    /**
     * Set in the constructor and refreshed on every start(); getBaseUrl reads it.
     */
    private String ipAddress;
    // Each list is filled before it is published and never changed after, so a request thread
    // can read the one it took while the lists are replaced.
    private volatile ArrayList<MediaData> photos = new ArrayList<>();
    private volatile ArrayList<MediaData> videos = new ArrayList<>();
    /**
     * Created on the first non-photo request and reused, with its pixels overwritten on each such
     * request.
     */
    private Bitmap backgroundBitmap;

    /**
     * Picks an entry from randomColors; with one entry the background is always that value.
     */
    private static final Random random = new Random(System.currentTimeMillis());
    private static int[] randomColors = new int[] {0xff263238};

    private final PermissionsManager permissionsManager;
    private final PermissionsManager.Permission storagePermission;
    /**
     * Last known permission state, compared in onPermissionStateChanged to detect a grant.
     */
    private boolean isStoragePermissionGranted;

    /**
     * Constructor for this class
     *
     * @param port the port to be used by the webserver
     */
    private MediaServer(int port, Context context) {
        super(port);
        this.context = context;
        // Resolved before the server listens; start() resolves it again.
        ipAddress = getLocalIPAddress();
        permissionsManager = PermissionsManager.getInstance(context);
        storagePermission = PermissionsManager.STORAGE_PERMISSION;
        isStoragePermissionGranted = permissionsManager.isGranted(storagePermission);
        // Registering makes onPermissionStateChanged fire for this instance on later permission
        // changes.
        permissionsManager.registerPermissionStateChangeListener(this);
    }

    /**
     * @return the base URL for this server in the form http://ip_addr:port
     */
    public String getBaseUrl() {
        return PROTOCOL + "://" + ipAddress + ":" + getListeningPort();
    }

    /**
     * @return the photos URL for this server (getBaseURL() + "/photos")
     */
    public String getPhotosUrl() {
        return getBaseUrl() + PHOTOS_URL_SEG;
    }

    /**
     * @return the videos URL for this server (getBaseURL() + "/videos")
     */
    public String getVideosUrl() {
        return getBaseUrl() + VIDEOS_URL_SEG;
    }

    /**
     * @return the number of photos that are accessible
     */
    public int getPhotosCount() {
        return photos.size();
    }

    /**
     * @return the number of videos that are accessible
     */
    public int getVideosCount() {
        return videos.size();
    }

    /**
     * Gets the title of a video.
     *
     * @param i the index of the video whose name we'd like to return
     * @throws IndexOutOfBoundsException if the requested video is out of range
     */
    public String getVideoTitleAt(int i) throws IndexOutOfBoundsException {

        // Only the upper bound is checked here; a negative i reaches videos.get, which throws
        // IndexOutOfBoundsException itself.
        if (i >= videos.size()) {
            throw new IndexOutOfBoundsException("requested " + i + " but there are only " +
                    videos.size() + " elements");
        }

        String ret = videos.get(i).title;

        // This index is 0-based, so an empty title at index 2 becomes "Video #2", unlike the
        // 1-based index that serve uses.
        if (ret.isEmpty()) {
            ret = "Video #" + i;
        }

        return ret;
    }

    /**
     * @return the local IPv4 address of this device in string format, e.g. 192.168.4.1
     */
    public String getLocalIPAddress() {
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        int i = wm.getConnectionInfo().getIpAddress();

        // The ip address values are stored in little endian order so we reverse them if the
        // CPU is in little endian mode.
        if (ByteOrder.nativeOrder().equals(ByteOrder.LITTLE_ENDIAN)) {
            // Example: on a little-endian CPU, 0x0104A8C0 is reversed to 0xC0A80401, whose bytes
            // C0 A8 04 01 read as 192.168.4.1.
            i = Integer.reverseBytes(i);
        }

        // toByteArray gives big-endian two's-complement bytes, so the most significant byte
        // becomes the first octet.
        byte[] ipAddress = BigInteger.valueOf(i).toByteArray();
        String ipAddressString;

        try {
            ipAddressString = InetAddress.getByAddress(ipAddress).getHostAddress();
        } catch (UnknownHostException ex) {
            // getByAddress rejects arrays of an invalid address length, and the method then
            // returns null instead of throwing.
            ipAddressString = null;
        }

        return ipAddressString;
    }

    /**
     * Called by the PermissionsManager when a permission state has changed. In
     * this instance, we're interested whether the user has revoked the STORAGE_PERMISSION.
     */
    @Override
    public void onPermissionStateChanged() {
        // The old state is saved before re-reading, so a false-to-true transition can be detected.
        final boolean wasStoragePermissionGranted = this.isStoragePermissionGranted;
        this.isStoragePermissionGranted = permissionsManager.isGranted(this.storagePermission);

        // Rescans only on a fresh grant; if permission was already held, the lists stay as they
        // are.
        if (!wasStoragePermissionGranted && this.isStoragePermissionGranted) {
            queryMediaLibrary();
        }

        if (!this.isStoragePermissionGranted) {
            // Stopping also empties both lists through the overridden stop().
            stop();
        }
    }

    /**
     * Override start() and query the media collection for photos and videos
     */
    @Override
    public boolean start(int timeout, boolean daemon) {

        // The base class opens the listening socket; only after that are the address refreshed and
        // the library scanned.
        boolean success = super.start(timeout, daemon);

        // Update the IP address string as it may have changed
        ipAddress = getLocalIPAddress();

        if (success) {
            // The scan runs synchronously on the caller's thread, so start() returns only after
            // the MediaStore queries finish.
            queryMediaLibrary();
        } else {
            // A failed start still calls stop(), so both lists are reset to empty.
            stop();
        }

        return success;
    }

    /**
     * Override stop() and clear photos data
     */
    @Override
    public void stop() {
        super.stop();
        // New empty lists are assigned rather than clearing the old ones, so a request thread
        // holding the previous list keeps a consistent view.
        photos = new ArrayList<>();
        videos = new ArrayList<>();
    }

    /**
     * {@inheritDoc}
     *
     * @param session
     * @return the requested image, a plain background image, or an error text
     */
    @Override
    public Response serve(IHTTPSession session) {
        // One reference is taken, so the size check and get act on the same list even if a rescan
        // swaps the field mid-request.
        ArrayList<MediaData> localMedia;
        Map<String, String> params = session.getParms();
        int index; // index is 1-based
        try {
            // parseInt throws NumberFormatException for a missing parameter as well as for
            // non-numeric text, so both fall back to 0, which the bounds check rejects.
            index = Integer.parseInt(params.get("i"));
        } catch (NumberFormatException e) {
            index = 0;
        }
        String uri = session.getUri();

        // "/upload" returns the form page; any other path not starting with "/photos", including
        // "/videos" and "/", is served from the videos list.
        if (uri.equals("/upload")) {
            return newFixedLengthResponse(UPLOAD_HTML);
        } else if (uri.startsWith(PHOTOS_URL_SEG)) {
            localMedia = photos;
        } else {
            localMedia = videos;
        }

        // The cast type decides between serving media and serving a plain background, whatever
        // path was requested.
        final TvManager.CastType castType = TvManager.getInstance(context).getCastType();

        if ((castType == TvManager.CastType.PHOTOS_AND_NOTIFICATIONS)
                || (castType == TvManager.CastType.PHOTOS_ONLY)) {

            if ((localMedia == null) || (localMedia.size() <= 0)) {
                return newFixedLengthResponse("No images found");
            }

            // Example: with 5 items, i=1 maps to element 0 and i=5 to element 4, while i=0 or i=6
            // is rejected.
            if (index < 1 || index > localMedia.size()) {
                return newFixedLengthResponse("Index out of bounds");
            }

            MediaData mediaData = localMedia.get(index - 1);

            try {
                // A missing or non-numeric h throws NumberFormatException, which reaches the
                // generic catch and comes back as error text.
                int requestedHeight = Integer.parseInt(params.get("h"));

                ByteArrayInputStream bais = ImageUtils.openImageForTVBackground(
                        requestedHeight, mediaData.width, mediaData.height,
                        mediaData.mimeType, mediaData.uri);

                // The content length comes from bais.available(), which for a ByteArrayInputStream
                // is the full byte count before anything is read.
                return newFixedLengthResponse(Response.Status.OK,
                        mediaData.mimeType, new BufferedInputStream(bais, BUFFER_SIZE),
                        bais.available());

            } catch (final FileNotFoundException e) {
                // Every failure is answered with a text body through the single-argument response,
                // not with an error status.
                return newFixedLengthResponse("Exception while getting media " + e.getMessage());
            } catch (IOException e) {
                return newFixedLengthResponse("Exception while getting media " + e.getMessage());
            } catch (Exception e) {
                return newFixedLengthResponse("Exception while getting media " + e.getMessage());
            }
        } else {

            if (backgroundBitmap == null) {
                // Allocated once at 1280x720 in RGB_565 and then reused for every later
                // background.
                backgroundBitmap = Bitmap.createBitmap(1280, 720, Bitmap.Config.RGB_565);
            }

            // nextInt(length) yields an index from 0 to length-1; with the one-entry array it is
            // always 0.
            final int randomBgColor = randomColors[random.nextInt(randomColors.length)];

            backgroundBitmap.eraseColor(randomBgColor);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // A quality-100 JPEG is encoded fresh on each request, and the bytes are wrapped so
            // the length is known up front.
            backgroundBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());

            return newFixedLengthResponse(Response.Status.OK, "image/jpg",
                    new BufferedInputStream(bais, BUFFER_SIZE), bais.available());
        }
    }

    /**
     * Gets the "bucket_id" for a path. Convenience method.
     *
     * @param path the absolute path of a directory containing media files
     * @return the bucket_id for a path
     */
    public static String getBucketId(String path) {
        // Lowercases the path and returns its String hashCode as decimal text, which
        // queryMediaLibrary compares with the bucket_id column; paths that differ only in case get
        // the same id.
        return String.valueOf(path.toLowerCase().hashCode());
    }

    /**
     * Helper method to add items to a media list from a cursor. Used by queryMediaLibrary()
     *
     * @param imageCursor the cursor containing the images retrieved
     * @param localMedia the ArrayList to which we add our media data
     */
    private void setMediaFromCursor(Cursor imageCursor, ArrayList<MediaData> localMedia) {
        String imageLocation;
        Uri imageFile;
        // moveToFirst positions at row 0; on an empty cursor isAfterLast is true at once and
        // nothing is added.
        imageCursor.moveToFirst();
        int width, height;
        String title;
        String mimeType;

        while (!imageCursor.isAfterLast()) {
            try {

                // The location is read from column position 1 of the full projection, not by name.
                imageLocation = imageCursor.getString(1);
                imageFile = Uri.parse(imageLocation);
                // Columns are looked up by MediaStore.Images.Media names for both image and video
                // cursors.
                width = imageCursor.
                        getInt(imageCursor.getColumnIndex(MediaStore.Images.Media.WIDTH));
                height = imageCursor.
                        getInt(imageCursor.getColumnIndex(MediaStore.Images.Media.HEIGHT));
                title = imageCursor.
                        getString(imageCursor.getColumnIndex(MediaStore.Images.Media.TITLE));
                mimeType = imageCursor.
                        getString(imageCursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE));

                // Only rows whose file currently exists on disk are kept.
                java.io.File f = new java.io.File(imageFile.getPath());

                if (f.exists()) {
                    localMedia.add(new MediaData(imageFile, width, height, title, mimeType));
                }

            } catch (Exception e) {

            } finally {
                // Advancing in finally keeps the loop moving after a row throws, so a bad row is
                // skipped rather than ending the scan.
                imageCursor.moveToNext();
            }
        }
    }

    /**
     * Queries the on-device image collection for images and videos and populates them in the
     * global ArrayLists photos and videos. This method is implemented synchronously and might
     * take some time if the images collection is large.
     * Avoid running this method on the UI thread.
     */
    // TODO Make this method async / make the entire class work off threads
    private void queryMediaLibrary() {

        // Permission is checked again, so a call without storage access leaves the current lists
        // untouched.
        if (permissionsManager.isGranted(storagePermission)) {
            String selection;
            String[] selectionArgs;

            Cursor imageCursor;

            // Limits the query to images at least 720 pixels tall in the configured photos
            // directory, newest first by DATE_TAKEN.
            selection = "bucket_id = ? AND height >= 720";
            String bucketId = getBucketId
                    (Environment.getExternalStorageDirectory().toString()
                            + "/" + TvManager.getInstance(context).getPhotosDir());

            selectionArgs = new String[]{bucketId};
            imageCursor =context.getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                    selection, selectionArgs, MediaStore.Images.ImageColumns.DATE_TAKEN + " desc");

            ArrayList<MediaData> foundPhotos = new ArrayList<MediaData>(imageCursor.getCount());
            setMediaFromCursor(imageCursor, foundPhotos);
            imageCursor.close();

            // if nothing was found in the photos directory, check everywhere else
            if (foundPhotos.size() < 1) {
                // The fallback keeps the height filter but drops the bucket, so any qualifying
                // image on external storage counts.
                selection = "height >= 720";
                selectionArgs = null;
                imageCursor = context.getContentResolver().query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                        selection, selectionArgs, MediaStore.Images.ImageColumns.DATE_TAKEN + " desc");
                setMediaFromCursor(imageCursor, foundPhotos);
                imageCursor.close();
            }
            // Photos are published before the video query runs, so for a moment requests can see
            // new photos alongside the old videos.
            photos = foundPhotos;
            // With SELECTION_VIDEOS null every video row matches, and the "LIMIT 10" appended to
            // the sort order keeps only the ten newest.
            Cursor videoCursor = context.getContentResolver().query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, SELECTION_VIDEOS, null,
                    MediaStore.Video.VideoColumns.DATE_TAKEN + " desc LIMIT 10");
            ArrayList<MediaData> foundVideos = new ArrayList<MediaData>(videoCursor.getCount());
            setMediaFromCursor(videoCursor, foundVideos);
            videoCursor.close();
            // Published only after the list is fully filled, so readers never see it half built.
            videos = foundVideos;
        }
    }

    /**
     * A null selection means the video query applies no filter.
     */
    private static final String SELECTION_VIDEOS = null;

    /** HTML for file upload, used only for testing. */
    private static final String UPLOAD_HTML =
            "<html>\n"
                    + " <body>\n"
                    + "  <p>This is a file upload test for NanoHTTPD.</p>\n"
                    + "   <form action=\"http://localhost:8080/\" enctype=\"multipart/form-data\" method=\"post\">\n"
                    + "    <label for=\"textline\">Text:</label>\n"
                    + "       <input type=\"text\" id=\"textline\" name=\"textline\" size=\"30\"><br>\n"
                    + "    <label for=\"datafile1\">First File:</label>\n"
                    + "       <input type=\"file\" id=\"datafile1\" name=\"datafile1\" size=\"40\"><br>\n"
                    + "    <label for=\"datafile2\">Second File:</label>\n"
                    + "       <input type=\"file\" id=\"datafile2\" name=\"datafile2\" size=\"40\"><br>\n"
                    + "    <label for=\"datafile2\">Third File:</label>\n"
                    + "       <input type=\"file\" id=\"datafile3\" name=\"datafile3\" size=\"40\"><br>\n"
                    + "    <input type=\"submit\">\n"
                    + "   </form>\n"
                    + " </body>\n"
                    + "</html>";
}
