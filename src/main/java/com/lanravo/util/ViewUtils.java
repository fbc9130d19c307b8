package com.lanravo.util;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.support.annotation.IdRes;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public final class ViewUtils {

    private ViewUtils() {
    }

    /**
     * The view with the id under aView, cast to the type the caller assigns it to.
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T byId(View aView, @IdRes int aId) {
        return (T) aView.findViewById(aId);
    }

    /**
     * Looks up the view and sets its click listener.
     */
    public static <T extends View> T byIdWithClick(View aView, @IdRes int aId, View.OnClickListener aListener) {
        T view = byId(aView, aId);
        view.setOnClickListener(aListener);
        return view;
    }

    /**
     * A short toast standing in for a proper message on screen.
     */
    public static void placeholderToast(Context aContext, String aMessage) {
        Toast.makeText(aContext, aMessage, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows aHtml in aTextView with the given gravity. An {@code <img src="...">} in the HTML
     * names a drawable resource id, which is drawn inline at its own size.
     */
    public static void fromHtml(final TextView aTextView, String aHtml, int aGravity) {
        final Context context = aTextView.getContext();
        Html.ImageGetter imageGetter = new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String aSource) {
                Drawable drawable = ContextCompat.getDrawable(context, Integer.parseInt(aSource));
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                return drawable;
            }
        };
        aTextView.setGravity(aGravity);
        aTextView.setText(Html.fromHtml(aHtml, imageGetter, null));
    }

    /**
     * True when the view's screen is in portrait orientation.
     */
    public static boolean isPortrait(View aView) {
        return aView.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }
}
