/*
 * Checks the theme and image work done by native modules and the SDK's custom React views, with
 * HomeActivity launched with no custom theme URL set. It reads the built-in theme JSON and colour
 * parsing, converts and blends an image through SKZImageHelper, resolves the location request
 * promise, and creates each view through its manager. The spotlight view is placed over a target
 * view with insets, and touches are sent through LanravoModule to check which points count as
 * inside the cut-out. touch waits out a fixed time after each touch, so a callback that never
 * comes shows as an unchanged counter.
 */
package com.lanravo.jobs.home;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.BaseJavaModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.views.view.ReactViewGroup;
import com.google.gson.JsonParser;
import com.lanravo.R;
import com.lanravo.SdkTest;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.example.Host;
import com.lanravo.react.modules.ReactStyleManagerModule;
import com.lanravo.react.views.AppIconView;
import com.lanravo.react.views.SpotlightMaskedView;
import com.lanravo.react.views.SpotlightMaskedViewManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ContentHandler;
import java.net.URLConnection;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.*;

/** SKZReactStyleManager, SKZImageHelper, SKZReactVersusManager's location request, and the SDK's views. */
@RunWith(RobolectricTestRunner.class)
public class HomeStyleAndViewsTest extends SdkTest {
    @Test
    public void javaScriptStylesImagesAndViews() throws Exception {
        // Set before launch so no custom theme is downloaded; customThemeURL then falls back to
        // the base URL (checked below).
        mServer.setSetting("theme.custom.url", "");
        HomeActivity home = launchUntil(HomeActivity.class);

        // JavaScript gets the built-in theme (none was downloaded); an rgba colour's alpha is its 4th part.
        String theme = (String) ((BaseJavaModule) Js.ctx().getNativeModule("SKZReactStyleManager")).getConstants().get("ThemeJSON");
        assertEquals(new JsonParser().parse(new InputStreamReader(home.getResources().openRawResource(R.raw.theme))), new JsonParser().parse(theme));
        // The divider colour's alpha in the theme is 0.2, which gives Math.round(51.0) = 51.
        assertEquals(Math.round(0.2f * 255), Color.alpha(ReactStyleManagerModule.getColorForConstant("viewDividerPrimaryColor")));
        // 0.5 × 255 = 127.5, and the expected alpha is 128, so parsing rounds to the nearest value
        // rather than cutting off the fraction.
        assertEquals(Color.argb(128, 10, 20, 30), ReactStyleManagerModule.getColorIntFromThemeString("rgba(10, 20, 30, 0.5)"));
        ReadableMap urls = (ReadableMap) Js.call("SKZReactStyleManager", "fetchAssetURLs")[0];
        assertEquals(mServer.getSettings().get("theme.base.url"), urls.getString("baseOTAPackageURL"));
        assertEquals(urls.getString("baseOTAPackageURL"), urls.getString("customThemeURL"));

        // Android's URLConnection.getContent() hands back the stream whatever the type; the JVM's
        // turns images into AWT image producers, so the test plays Android's part here.
        URLConnection.setContentHandlerFactory(type -> new ContentHandler() {
            @Override
            public Object getContent(URLConnection connection) throws IOException {
                return connection.getInputStream();
            }
        });
        File coin = new File(home.getFilesDir(), "coin.png");
        try (FileOutputStream out = new FileOutputStream(coin)) {
            Bitmap.createBitmap(12, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String source = Uri.fromFile(coin).toString();
        // The converted copy is written under the cache directory in lanravo_images and keeps the
        // 12-pixel width.
        Object[] plain = Js.call("SKZImageHelper", "convertImage", source, 0);
        File png = new File(Uri.parse((String) plain[1]).getPath());
        assertEquals(new File(home.getCacheDir(), "lanravo_images"), png.getParentFile());
        assertEquals(12, BitmapFactory.decodeFile(png.getPath()).getWidth());
        WritableArray colors = Arguments.createArray();
        // Colours are sent as doubles, the way JavaScript numbers arrive.
        colors.pushDouble(Color.RED);
        colors.pushDouble(Color.BLUE);
        Object[] blended = Js.call("SKZImageHelper", "convertImageToGradientWithBlend", source, colors, 1);
        assertNotEquals(plain[1], blended[1]);
        assertTrue(new File(Uri.parse((String) blended[1]).getPath()).isFile());
        // The same source, colours and mode give the same output path.
        assertEquals(blended[1], Js.call("SKZImageHelper", "convertImageToGradientWithBlend", source, colors, 1)[1]);
        colors.pushString("teal");
        // Adding a non-numeric colour makes the call answer with no image.
        assertNull(Js.call("SKZImageHelper", "convertImageToGradientWithBlend", source, colors, 1)[1]);

        assertEquals(true, Js.promise("SKZReactVersusManager", "startLocationManager", Arguments.createMap()));

        // The views, made by their managers; the spotlight answers touches inside its cut-out only.
        ThemedReactContext themed = new ThemedReactContext((ReactApplicationContext) Js.ctx(), home);
        assertTrue(Js.ctx().getViewManager("SKZAppIcon").createView(themed) instanceof AppIconView);
        assertTrue(Js.ctx().getViewManager("SKZReactBeveledButton").createView(themed) instanceof ReactViewGroup);
        SpotlightMaskedViewManager manager = (SpotlightMaskedViewManager) Js.ctx().getViewManager("RNSpotlightMaskedView");
        SpotlightMaskedView spotlight = manager.createView(themed);
        // The spotlight's id is what touch passes to onSpotlightMaskTouch, and the target's id,
        // 4242, is what setMaskRef points the cut-out at.
        spotlight.setId(4343);
        View target = new View(home);
        target.setId(4242);
        FrameLayout.LayoutParams place = new FrameLayout.LayoutParams(100, 40);
        // The target covers x from 50 to 150 and y from 60 to 100 in pixels.
        place.setMargins(50, 60, 0, 0);
        FrameLayout container = home.findViewById(R.id.react_container);
        container.addView(target, place);
        // -1 is MATCH_PARENT, so the spotlight covers the whole container.
        container.addView(spotlight, new FrameLayout.LayoutParams(-1, -1));
        WritableMap insets = Arguments.createMap();
        for (String side : new String[]{"top", "bottom", "left", "right"}) {
            insets.putInt(side, 5);
        }
        // Insets of 5 shrink the cut-out to x 55 to 145 and y 65 to 95: a touch at (52, 80) falls
        // outside and is not answered, while (100, 80) falls inside and is answered once.
        manager.setInsets(spotlight, insets);
        manager.setMaskRef(spotlight, 4242);
        // Waits for layout, so the target's position is known before touching.
        runUntil(() -> spotlight.getWidth() > 0);
        AtomicInteger touched = new AtomicInteger();
        // Points are divided by the density because the module treats touch coordinates as dp and
        // turns them into pixels.
        float density = home.getResources().getDisplayMetrics().density;
        touch(spotlight, 52 / density, 80 / density, touched);
        assertEquals(0, touched.get());
        touch(spotlight, 100 / density, 80 / density, touched);
        assertEquals(1, touched.get());
    }

    /**
     * Sends one touch point and counts answers; the condition never holds, so the call waits the
     * full timeout of 300, giving a callback time to arrive before the caller checks the count.
     */
    private static void touch(SpotlightMaskedView spotlight, float x, float y, AtomicInteger touched) {
        WritableMap point = Arguments.createMap();
        point.putDouble("x", x);
        point.putDouble("y", y);
        Js.ctx().callNativeMethod("LanravoModule", "onSpotlightMaskTouch", spotlight.getId(), point, true,
                (com.facebook.react.bridge.Callback) a -> touched.incrementAndGet());
        Host.runUntil(() -> false, 300);
    }
}
