/*
 * Loads an image from a URI string as a downsampled Bitmap and turns it upright according to its
 * EXIF orientation tag. getProperlyRotatedBitmap drives the path: getBitmap measures and then
 * decodes the image, getOrientation reads the EXIF tag from its own stream, and rotate applies a
 * matching Matrix rotation. Every stream comes from the content resolver of the context returned
 * by LanravoApplicationDelegate, and one call can open the URI up to three times.
 */
package com.lanravo.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.media.ExifInterface;

import com.lanravo.LanravoApplicationDelegate;

import java.io.IOException;
import java.io.InputStream;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Provider;
import javax.inject.Singleton;

@Singleton
public class ImageUtils {

    private static String TAG = ImageUtils.class.getSimpleName();
    @Inject @Named("Current") @Nullable Provider<Activity> mActivity;

    @Inject
    public ImageUtils() {

    }

    /**
     * filePath goes through Uri.parse, so it must be a URI string that the content resolver can
     * open.
     */
    public Bitmap getProperlyRotatedBitmap(String filePath) {
        Uri imageUri = Uri.parse(filePath);
        Bitmap rawBitmap = getBitmap(imageUri);
        int orientation = getOrientation(imageUri);

        return rotate(rawBitmap, orientation);
    }

    private Bitmap getBitmap(Uri imageUri) {
        Bitmap selectedBitmap;

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the image bounds into options, so no pixel memory is
            // allocated and no bitmap is returned.
            options.inJustDecodeBounds = true;
            options.inSampleSize = 6;

            InputStream inputStream = getContext().getContentResolver().openInputStream(imageUri);
            BitmapFactory.decodeStream(inputStream, null, options);
            closeInputStream(inputStream);

            int scale = 1;
            // Doubles scale while halving both sides once more would still leave each at least 75
            // pixels. Example: bounds 1000x600 give scale 2, 4, then 8; at 8, 1000/8/2 = 62 is
            // below 75, so scale stays 8 and the decode is about 125x75.
            while ((options.outWidth / scale / 2 >= 75) && (options.outHeight / scale / 2 >= 75)) {
                scale *= 2;
            }

            BitmapFactory.Options select = new BitmapFactory.Options();
            select.inSampleSize = scale;
            // A fresh stream is needed because the bounds pass consumed and closed the first one.
            inputStream = getContext().getContentResolver().openInputStream(imageUri);

            selectedBitmap = BitmapFactory.decodeStream(inputStream, null, select);
            closeInputStream(inputStream);

            return selectedBitmap;
        } catch (IOException ignored) { }
        // An IOException from opening or closing either stream ends here with a null result.
        return null;
    }

    private int getOrientation(Uri imageUri) {
        // 0 is kept when the stream is null or reading fails; it matches no case in rotate, so the
        // image is left as decoded.
        int orientation = 0;

        try {
            InputStream ein = getContext().getContentResolver().openInputStream(imageUri);

            if (ein != null) {
                try {
                    ExifInterface exif = new ExifInterface(ein);
                    // A missing tag reads as ORIENTATION_NORMAL, which rotate also leaves
                    // unchanged.
                    orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                } finally {
                    ein.close();
                }
            }
        } catch (IOException e) {
            ContraUtils.log(getClass().getSimpleName(), "e", e, "Failed to get photo orientation!");
        }

        return orientation;
    }


    private Bitmap rotate(Bitmap bitmap, int orientation) {
        Bitmap result = bitmap;

        // Only the three pure rotations are handled; mirrored or transposed orientation values
        // fall through and return the bitmap unchanged.
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                ContraUtils.log(TAG, "d", "EXIF: rotating 90");
                result = rotateBitmap(bitmap, 90F);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                ContraUtils.log(TAG, "d", "EXIF: rotating 180");
                result = rotateBitmap(bitmap, 180F);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                ContraUtils.log(TAG, "d", "EXIF: rotating 270");
                result = rotateBitmap(bitmap, 270F);
                break;
        }

        return result;
    }

    private Bitmap rotateBitmap(Bitmap bitmap, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // Builds a new bitmap from the whole source with the rotation applied and filtering on;
        // for 90 and 270 degrees the width and height swap.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    private void closeInputStream(InputStream inputStream) throws IOException {
        if (inputStream != null) {
            inputStream.close();
        }
    }

    private Context getContext() {
        return LanravoApplicationDelegate.getContext();
    }
}
