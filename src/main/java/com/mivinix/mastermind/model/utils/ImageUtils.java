package com.mivinix.mastermind.model.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Image helpers for the media server.
 */
public class ImageUtils {

    private static final String TAG = ImageUtils.class.getSimpleName();

    private static final int QUALITY = 90;

    /**
     * Reads the image file at uri's path, scales it to requestedHeight keeping its aspect ratio
     * and encodes it in its own mime type (PNG, WEBP, else JPEG). width and height are the
     * image's known size; they let the decoder skip pixels the scaled image does not need.
     *
     * @throws FileNotFoundException when the file is missing or is no image
     */
    public static ByteArrayInputStream openImageForTVBackground(int requestedHeight, int width, int height,
                                                                String mimeType, Uri uri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Halve while the decoded image stays at least requestedHeight tall.
        if (requestedHeight > 0 && width > 0 && height > 0) {
            while (height / (options.inSampleSize * 2) >= requestedHeight) {
                options.inSampleSize *= 2;
            }
        }

        Bitmap bitmap = BitmapFactory.decodeFile(uri.getPath(), options);
        if (bitmap == null) {
            throw new FileNotFoundException(uri.getPath());
        }

        int scaledWidth = Math.max(1, Math.round(bitmap.getWidth() * (float) requestedHeight / bitmap.getHeight()));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, scaledWidth, requestedHeight, true);

        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        if ("image/png".equalsIgnoreCase(mimeType)) {
            format = Bitmap.CompressFormat.PNG;
        } else if ("image/webp".equalsIgnoreCase(mimeType)) {
            format = Bitmap.CompressFormat.WEBP;
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        scaled.compress(format, QUALITY, baos);
        if (scaled != bitmap) {
            scaled.recycle();
        }
        bitmap.recycle();
        return new ByteArrayInputStream(baos.toByteArray());
    }
}
