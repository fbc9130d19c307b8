/*
 * Stand-in for React Native's ReactFontManager (the real engine needs native code that cannot load
 * on the JVM): finds a font family's typeface, from the assets (fonts/<family>.ttf or .otf) or else
 * the system, and keeps each one made.
 */
package com.facebook.react.views.text;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.support.annotation.Nullable;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class ReactFontManager {

    private static final String[] FONT_EXTENSIONS = {".ttf", ".otf"};

    private static ReactFontManager sInstance;

    private final Map<String, Typeface> mTypefaces = new HashMap<>();

    public static synchronized ReactFontManager getInstance() {
        if (sInstance == null) {
            sInstance = new ReactFontManager();
        }
        return sInstance;
    }

    @Nullable
    public synchronized Typeface getTypeface(String fontFamilyName, int style,
            AssetManager assetManager) {
        String key = fontFamilyName + "/" + style;
        Typeface typeface = mTypefaces.get(key);
        if (typeface == null) {
            typeface = createTypeface(fontFamilyName, style, assetManager);
            mTypefaces.put(key, typeface);
        }
        return typeface;
    }

    /**
     * Only fonts/<family>.ttf and .otf are tried, then restyled; React Native first looks for a
     * file per style, such as fonts/<family>_bold.ttf or <family>_bold_italic.otf, before falling
     * back to the system family.
     */
    private static Typeface createTypeface(String fontFamilyName, int style,
            AssetManager assetManager) {
        for (String extension : FONT_EXTENSIONS) {
            String path = "fonts/" + fontFamilyName + extension;
            if (assetExists(assetManager, path)) {
                return Typeface.create(Typeface.createFromAsset(assetManager, path), style);
            }
        }
        return Typeface.create(fontFamilyName, style);
    }

    private static boolean assetExists(AssetManager assetManager, String path) {
        try {
            InputStream in = assetManager.open(path);
            in.close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
