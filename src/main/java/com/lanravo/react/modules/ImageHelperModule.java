/*
 * Converts an image into a PNG under the app cache directory and passes its file URI to a
 * JavaScript callback. When blending is asked for, the image is drawn over a faint vertical colour
 * gradient with a chosen Porter-Duff mode. Each request first builds a cache file name from the
 * source file name, the colours and the blend number. If a file already sits at that path it is
 * handed back at once; otherwise the source is opened as a URL stream, decoded, optionally blended
 * and written out. Results arrive as callback(error, null) or callback(null, uri).
 */
package com.lanravo.react.modules;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.lanravo.util.ContraUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ImageHelperModule extends ReactContextBaseJavaModule {
    /**
     * Subdirectory of getCacheDir() that holds every converted image.
     */
    private static final String LANRAVO_IMAGES = "lanravo_images";
    /**
     * Kept so getResultFile can reach getCacheDir().
     */
    private ReactApplicationContext corona;

    public ImageHelperModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.corona = reactContext;
    }

    @Override
    public String getName() {
        // Name under which JavaScript reaches this module.
        return "SKZImageHelper";
    }

    @ReactMethod
    public void convertImage(String path, Integer type, Callback callback) {
        // The type argument is not read; with shouldBlend false, no colours and blend 0, the
        // source is only re-encoded as PNG, so ".../coin.png" is cached as "coin-b0.png".
        convertImageToGradientWithBlendHelper(false, path, new int[0], 0, callback);
    }

    /**
     * This method converts an image with a certain color gradient and blend mode
     * @param imgPath String path to the image
     * @param gradientArray a ReadableArray of integers representing colors which will be used to create a GradientDrawable
     * @param blendType integer representing the PorterDuff.Mode with which to blend the image
     * @param callback javascript callback
     */
    @ReactMethod
    public void convertImageToGradientWithBlend(String imgPath, ReadableArray gradientArray, int blendType, Callback callback) {
        // Null here means some element was not a number; see convertColorsToArray.
        int[] gradient = convertColorsToArray(gradientArray);
        // The colours become a GradientDrawable, so at least two are required before any file work
        // starts.
        if (gradient == null || gradient.length < 2) {
            callback.invoke("Error converting image to gradient, invalid color argument supplied: " + gradientArray, null);
        } else {
            convertImageToGradientWithBlendHelper(true, imgPath, gradient, blendType, callback);
        }
    }

    private void convertImageToGradientWithBlendHelper(boolean shouldBlend,
                                                       String imgPath,
                                                       int[] gradientArray,
                                                       int blendType,
                                                       Callback callback) {
        // Different colours or blend numbers give different cache names, so each combination gets
        // its own file.
        final File resultFile = getResultFile(imgPath, gradientArray, blendType);
        if (resultFile == null) {
            callback.invoke("Error determining image cache path, invalid image path: " + imgPath, null);
            return;
        }

        // URI form of the cache file, used for logging and as the result on a cache hit.
        final String fileName = Uri.fromFile(resultFile).toString();

        // if result file does exist, return that result file
        if (resultFile.exists()) {
            // Any file already at this path counts as the finished result and is not decoded or
            // checked.
            ContraUtils.log(getClass().getSimpleName(), "d", "Convert image with blend - cache hit: " + fileName);
            callback.invoke(null, fileName);
            return;
        }

        ContraUtils.log(getClass().getSimpleName(), "d", "Convert image with blend - cache miss " + fileName);

        PorterDuffModeConverter porterDuffModeConverter = new PorterDuffModeConverter();
        // Blend numbers the converter does not know fall back to SRC_IN.
        PorterDuff.Mode mode = porterDuffModeConverter.convert(blendType);

        applyGradientToImageWithBlend(shouldBlend, imgPath, resultFile.getAbsolutePath(), gradientArray, mode, callback);
    }

    /**
     * This method converts an image with a certain color gradient
     * @param imgPath String path to the image
     * @param gradientArray a ReadableArray of integers representing colors which will be used to create a GradientDrawable
     * @param callback javascript callback
     */
    @ReactMethod
    public void convertImageToGradientWithColors(String imgPath, ReadableArray gradientArray, Callback callback) {
        // Blend 0 maps to SRC_OVER in PorterDuffModeConverter.
        convertImageToGradientWithBlend(imgPath, gradientArray, 0, callback);
    }

    private void applyGradientToImageWithBlend(boolean shouldBlend,
                                               String startImagePath,
                                               String resultImagePath,
                                               int[] colors,
                                               PorterDuff.Mode mode,
                                               Callback callback) {
        // Load Image Drawable
        InputStream is = getImageStream(startImagePath);
        if (is == null) {
            callback.invoke("Could not find image located at " + startImagePath, null);
            return;
        }

        // decodeStream gives null rather than throwing when the bytes are not an image format it
        // can read.
        Bitmap src = BitmapFactory.decodeStream(is);
        try {
            // Closed before the null check so the stream is released on both the error and success
            // paths.
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (src == null) {
            callback.invoke("Could not decode image located at " + startImagePath, null);
            return;
        }
        if (shouldBlend) {
            BitmapDrawable image = new BitmapDrawable(src);
            // BOTTOM_TOP puts the first colour at the bottom edge and the last at the top.
            GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
            src = applyGradientToBitmap(src, image, gradient, mode);
        }
        writeConvertedImageToFile(src, resultImagePath, callback);
    }

    private Bitmap applyGradientToBitmap(Bitmap src, Drawable image, GradientDrawable gradient, PorterDuff.Mode mode) {
        // The three draws below share one canvas and must stay in this order: gradient, then the
        // image as a mask, then the image again with the chosen mode.
        Bitmap output = Bitmap.createBitmap(image.getIntrinsicWidth(), image.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Rect rect = new Rect(0, 0, image.getIntrinsicWidth(), image.getIntrinsicHeight());
        Canvas c = new Canvas(output);

        Paint paint = new Paint();

        // Create gradient with a 72 alpha
        gradient.setBounds(rect);
        // 72 of 255 is about 28% opacity, so the gradient only tints the result.
        gradient.setAlpha(72);
        gradient.draw(c);

        // Mask overlay with gradient
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        // DST_IN keeps the gradient only where the image is opaque, scaled by the image alpha, so
        // the image's transparent areas stay transparent.
        c.drawBitmap(src, null, rect, paint);

        // Overlay with blend mode
        paint.setXfermode(new PorterDuffXfermode(mode));
        // Second draw composites the image over the masked gradient; for blend 1 this is MULTIPLY.
        c.drawBitmap(src, null, rect, paint);
        return output;
    }

    /**
     * Example: ".../coin.png" with colours [-1, -16777216] and blend 1 gives
     * "lanravo_images/coin-c-1-c-16777216-b1.png". A path with no "/" does not match and yields
     * null. Only the last ".word" counts as the extension, so "a.b.png" gives prefix "a.b". With
     * no extension, ".png" is used.
     */
    private File getResultFile(String startImagePath, int[] gradientArray, int blendType) {
        StringBuilder imageCacheStr = new StringBuilder();
        Matcher m = Pattern.compile("^.*/(.*?)(\\.\\w+)?$").matcher(startImagePath);
        if (!m.matches()) {
            return null;
        }
        String prefix = m.group(1);
        String extension = m.group(2);
        if (extension == null) {
            extension = ".png";
        }
        imageCacheStr.append(prefix);

        for (int aGradientArray : gradientArray) {
            // Colours are written as signed decimals, so -1 becomes "-c-1".
            imageCacheStr.append("-c" + aGradientArray);
        }

        imageCacheStr.append("-b" + blendType)
                     .append(extension);

        File imageCachePath = new File(corona.getCacheDir(), LANRAVO_IMAGES + File.separator + imageCacheStr.toString());
        // Creates the lanravo_images directory on first use, before anything is written into it.
        imageCachePath.getParentFile().mkdirs();
        return imageCachePath;
    }

    private InputStream getImageStream(String imagePath) {
        try {
            // A ClassCastException from a content type that is not a stream is caught too and also
            // yields null.
            return (InputStream) new URL(imagePath).getContent();
        } catch(Exception ex) {
            return null;
        }
    }

    private void writeConvertedImageToFile(Bitmap src, String imageCachePath, Callback callback) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(imageCachePath);
            // PNG is lossless, so the quality value 100 has no effect on the output.
            src.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
            // Nulling after a successful close stops the finally block from closing the stream a
            // second time; after an exception the finally block does the close.
            out = null;

            ContraUtils.log(getClass().getSimpleName(), "d", "Convert image with blend - save to cache at location " + imageCachePath);

            callback.invoke(null, "file://" + imageCachePath);
        } catch (IOException e) {
            e.printStackTrace();
            callback.invoke("Error saving converted image to file", null);
        } finally {
            try {
                if (out != null)
                    out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private int[] convertColorsToArray(ReadableArray gradient) {
        // JavaScript numbers arrive as Double in this list.
        List<Object> gradientList = gradient.toArrayList();
        int[] result = new int[gradientList.size()];
        int i = 0;
        try {
            while (i < gradientList.size()) {
                // intValue drops any fraction and clamps values outside the int range, so
                // 4278190080.0 becomes Integer.MAX_VALUE.
                result[i] = ((Double)gradientList.get(i)).intValue();
                i++;
            }
        } catch (ClassCastException ex) {
            // One element that is not a number, such as a string, rejects the whole array.
            return null;
        }

        return result;
    }

}
