/*
 * View manager that exposes AppIconView to JavaScript under the name in REACT_CLASS. It builds
 * each instance with a fresh Fresco controller builder and no load listener or caller context.
 */
package com.lanravo.react.views;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.views.image.ReactImageManager;

public class AppIconViewManager extends ReactImageManager {

   public static final String REACT_CLASS = "SKZAppIcon";

   @Override
   public String getName() {
      return REACT_CLASS;
   }

   @Override
   public AppIconView createViewInstance(ThemedReactContext context) {
       return new AppIconView(context, Fresco.newDraweeControllerBuilder(), null, null);
   }
}
