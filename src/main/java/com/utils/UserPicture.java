package com.utils;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.exifinterface.media.ExifInterface;

import com.sybelio.utility.MultiPart;

import java.io.IOException;
import java.io.InputStream;

/**
 * The picture behind a content or file uri, sampled down as MultiPart does for uploads and turned
 * upright by its EXIF orientation.
 */
public class UserPicture {
    private final Uri uri;
    private final ContentResolver resolver;

    public UserPicture(Uri uri, ContentResolver resolver) {
        this.uri = uri;
        this.resolver = resolver;
    }

    /**
     * Null when there is no uri or the picture cannot be read. Blocking: call it off the UI
     * thread.
     */
    public Bitmap getBitmap() {
        if (uri == null) return null;
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            try (InputStream in = resolver.openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, bounds);
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = MultiPart.sampleSize(bounds.outWidth, bounds.outHeight);
            Bitmap bitmap;
            try (InputStream in = resolver.openInputStream(uri)) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }
            if (bitmap == null) return null;

            int degrees;
            try (InputStream in = resolver.openInputStream(uri)) {
                degrees = in == null ? 0 : new ExifInterface(in).getRotationDegrees();
            }
            return Utility.rotate(bitmap, degrees);
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
            return null;
        }
    }
}
