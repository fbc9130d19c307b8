/*
 * Builds one slide of an intro slideshow from the index passed in its arguments. Index 0, 1 or 2
 * picks an image, a title and a description. When the preferences say the app uses virtual
 * currency only, slides 1 and 2 switch to their virtual currency images, and slide 2 also to its
 * virtual currency description. Title and body fonts are loaded from assets in onCreate and
 * applied in onCreateView. The image gets rounded corners, and a frame container, when the layout
 * has one, gets the primary view color at 60 percent of its alpha.
 */
package com.lanravo.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.react.modules.ReactStyleManagerModule;
import com.lanravo.react.modules.LanravoModule;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.util.AppUtils;

/**
 * Fragment holding info for an image slide
 */
public class ImageSlideFragment extends Fragment {
    /**
     * Argument key for the slide index; onCreateView reads it from the arguments, so the fragment
     * is meant to be created through newInstance.
     */
    public static final String IMAGE_SLIDE_INDEX = "com.lanravo.fragment.ImageSlideFragment.ImgIndex";

    /**
     * Stays -1 until onCreateView reads the argument.
     */
    private int mImgIndex = -1;
    private Context mContext;
    /**
     * Static, so the value last read by any instance is shared by all instances.
     */
    private static boolean isVirtualCurrency;
    private String mTitle;
    private String mDescription;
    private Typeface themedFontTitle;
    private Typeface themedFontRegular;

    private TextView mHeadingTitleText;
    private TextView mDescriptionText;

    public ImageSlideFragment() {
    }

    public static ImageSlideFragment newInstance(int imagePosition) {
        Bundle bundle = new Bundle();
        bundle.putInt(IMAGE_SLIDE_INDEX, imagePosition);

        ImageSlideFragment frag = new ImageSlideFragment();
        frag.setArguments(bundle);
        return frag;
    }

    /**
     * Scales only the alpha channel and rounds to the nearest integer. Alpha 255 with factor 0.6
     * gives 153, and red, green and blue stay the same.
     */
    private int adjustAlpha(int color, float factor) {
        int alpha = Math.round(Color.alpha(color) * factor);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        return Color.argb(alpha, red, green, blue);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is kept for loading fonts from assets.
        mContext = getActivity().getApplicationContext();
        isVirtualCurrency = LanravoPreferences.instance(getContext()).isVirtualCurrencyOnly();

        // Themed fonts
        String fontTitle = ReactStyleManagerModule.getFontForConstant("fontSecondary");
        // Font names from the style module map to "fonts/<name>.otf" in assets; createFromAsset
        // throws if that file does not exist.
        themedFontTitle = Typeface.createFromAsset(mContext.getAssets(), "fonts/" + fontTitle + ".otf");

        String fontRegular = ReactStyleManagerModule.getFontForConstant("fontPrimary");
        themedFontRegular = Typeface.createFromAsset(mContext.getAssets(), "fonts/" + fontRegular + ".otf");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int resourceId;
        String appName = LanravoModule.getAppLabel(getContext());
        View parent = inflater.inflate(R.layout.fragment_image_slide, container, false);

        mImgIndex = getArguments().getInt(IMAGE_SLIDE_INDEX);
        ImageView imgView = (ImageView) parent.findViewById(R.id.image_slide_image_view);

        mHeadingTitleText = (TextView) parent.findViewById(R.id.title_text);
        mDescriptionText = (TextView) parent.findViewById(R.id.description_text);

        //Apply Themes
        mHeadingTitleText.setTypeface(themedFontTitle);
        mDescriptionText.setTypeface(themedFontRegular);

        // Chooses the slide's image and texts by index; slide 0 puts the app label in front of its
        // description.
        switch (mImgIndex) {
            case 0:
                resourceId = R.drawable.gfx_ftue_one_low_2x;
                mTitle = getResources().getString(R.string.skz_slide_title_1);
                mDescription = appName + " " + getResources().getString(R.string.skz_slide_description_1);
                break;
            case 1:
                if (!isVirtualCurrency) {
                    resourceId = R.drawable.gfx_ftue_two_low_2x;
                } else {
                    resourceId = R.drawable.gfx_ftue_two_low_vc_only;
                }
                mTitle = getResources().getString(R.string.skz_slide_title_2);
                mDescription = getResources().getString(R.string.skz_slide_description_2);
                break;
            case 2:
                mTitle = getResources().getString(R.string.skz_slide_title_3);
                if (!isVirtualCurrency) {
                    resourceId = R.drawable.gfx_ftue_three_low_2x;
                    mDescription = getResources().getString(R.string.skz_slide_description_3);
                } else {
                    resourceId = R.drawable.gfx_ftue_three_low_vc_only;
                    mDescription = getResources().getString(R.string.skz_slide_description_3_virtual_currency);
                }
                break;
            default:
                // Any other index sets -1, so no image or text is set and the layout's defaults
                // stay.
                resourceId = -1;
                break;
        }
        if (resourceId != -1) {
            Resources res = getResources();
            Bitmap src = BitmapFactory.decodeResource(res, resourceId);
            //Apply rounded corners to images
            RoundedBitmapDrawable dr = AppUtils.createRoundCornerBitmap(getActivity(), src, 40);
            //Set the image
            imgView.setImageDrawable(dr);

            // The title is upper-cased with the default locale.
            mHeadingTitleText.setText(mTitle.toUpperCase());
            mDescriptionText.setText(mDescription);
        }

        // replace background for frame under tablet
        View landscapeContainer = parent.findViewById(R.id.slideshow_frame_container);
        // Only layouts that contain this container get the new background; otherwise this step is
        // skipped.
        if (landscapeContainer != null) {
            int viewPrimaryColor = ReactStyleManagerModule.getColorForConstant("viewPrimaryColor");
            int newColor = adjustAlpha(viewPrimaryColor, 0.6F);
            landscapeContainer.setBackgroundColor(newColor);
        }
        return parent;
    }

}
