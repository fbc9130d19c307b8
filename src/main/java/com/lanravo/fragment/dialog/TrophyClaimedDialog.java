/*
 * Shows a full-screen overlay announcing a claimed trophy and its prize. newInstance stores the
 * Trophy in the arguments and emits a "TrophyClaimed" event right away with the trophy's string
 * form, so the event fires when the dialog is created, not when it is shown. onAttach keeps the
 * target fragment as a TrophyClaimListener when it implements one, and onCreate reads the trophy.
 * onCreateView inflates the layout and runs field lookup, text and font setup, button styling and
 * prize display in that order, since the later steps use the views that assignFields finds. The OK
 * button and the back key both notify the listener and then dismiss.
 */
package com.lanravo.fragment.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.fragment.base.OverlayDialogFragment;
import com.lanravo.model.Trophy;
import com.lanravo.react.modules.ReactStyleManagerModule;
import com.lanravo.trophies.TrophyClaimListener;
import com.lanravo.util.NumberUtils;
import com.lanravo.widget.FontButton;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.Locale;

public class TrophyClaimedDialog extends OverlayDialogFragment {
    private static final String ARG_TROPHY = ".trophy";

    private static final String TROPHY_CLAIMED = "TrophyClaimed";

    private View rootView;
    private TextView name;
    private TextView description;
    private TextView amount;
    private ImageView trophyImage;
    private ImageView prizeTypeImage;
    private FontButton btnOk;

    private Trophy trophy;

    private TrophyClaimListener listener;

    /**
     * Create a new Instance of <code>TrophyClaimedDialog</code>
     */
    public static TrophyClaimedDialog newInstance(Trophy trophy) {
        TrophyClaimedDialog dialog = new TrophyClaimedDialog();
        dialog.setArguments(new Bundle());
        dialog.getArguments().putParcelable(ARG_TROPHY, trophy);

        // Fires on every newInstance call, whether or not the dialog is later shown.
        HomeActivity.emitRCTDeviceEvent(TROPHY_CLAIMED, trophy.toString());

        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The listener is kept only when the target fragment implements TrophyClaimListener;
        // otherwise claims are not reported anywhere.
        if (getTargetFragment() instanceof TrophyClaimListener) {
            listener = (TrophyClaimListener) getTargetFragment();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        trophy = getArguments().getParcelable(ARG_TROPHY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setFullscreen(true);
        rootView = inflater.inflate(R.layout.fragment_claim_trophy, container, false);

        // Must run first: every later setup method reads the view fields it assigns.
        assignFields();
        setupViewText();

        setBtnOkStyle();
        setupTrophyPrizeView();

        byIdWithClick(rootView, R.id.skz_trophy_ok, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    //call the listener to let them know the reward was claimed
                    listener.onTrophyClaimClicked(trophy);
                }
                dismiss();
            }
        });

        // Returns true for every key, so no key reaches the dialog's default handling, including
        // cancel on back. Back is handled the same way as tapping OK.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
                                         @Override
                                         public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                             if (keyCode == KeyEvent.KEYCODE_BACK) {
                                                 if (listener != null) {
                                                     //call the listener to let them know the reward was claimed
                                                     listener.onTrophyClaimClicked(trophy);
                                                 }
                                                 dismiss();
                                             }
                                             return true;
                                         }
                                     }
        );

        return rootView;
    }

    private void assignFields() {
        name = (TextView) byId(rootView, R.id.skz_trophy_name);
        description = (TextView) byId(rootView, R.id.skz_trophy_description);
        amount = (TextView) byId(rootView, R.id.skz_trophy_claimed_cash);
        trophyImage = (ImageView) byId(rootView, R.id.skz_trophy_image);
        prizeTypeImage = (ImageView) byId(rootView, R.id.skz_trophy_claimed_image_z);
        btnOk = (FontButton) byId(rootView, R.id.skz_trophy_ok);
    }

    private void setupViewText() {
        // Each style constant is looked up and loaded as the asset fonts/<name>.otf. For example,
        // a lookup result of "X" loads fonts/X.otf.
        String fontBoldConst = ReactStyleManagerModule.getFontForConstant("fontBold");
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + fontBoldConst + ".otf");
        name.setTypeface(typeface);
        String fontPrimaryItalicConst = ReactStyleManagerModule.getFontForConstant("fontPrimaryItalic");
        Typeface typefaceItalic = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + fontPrimaryItalicConst + ".otf");
        description.setTypeface(typefaceItalic);
        String fontSecondaryConst = ReactStyleManagerModule.getFontForConstant("fontSecondary");
        Typeface typefaceStandard = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + fontSecondaryConst + ".otf");
        amount.setTypeface(typefaceStandard);

        name.setText(trophy.getName());
        description.setText(trophy.getDescription());
        // Picasso loads the picture asynchronously and resizes it to 500 by 500 pixels before
        // placing it in trophyImage.
        Picasso.get().load(trophy.getPictureUrl())
                .resize(500, 500)
                .into(trophyImage);
    }

    private void setBtnOkStyle() {
        int textColor = ReactStyleManagerModule.getColorForConstant("btnTextColorOne");
        btnOk.setTextColor(textColor);


        final DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        final int height = displayMetrics.heightPixels;

        // When no gradient is defined, the button keeps its layout background. The corner radius
        // is 1% of screen height, so a 1920-pixel display gives 19.2 pixels.
        int[] gradient = ReactStyleManagerModule.getGradientsByKey("btnGradientOne");
        if (gradient != null) {

            GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                    gradient);
            gd.setCornerRadius(height * 0.01f);
            btnOk.setBackgroundDrawable(gd);
        }
    }

    private void setupTrophyPrizeView() {
        // Only "ticketz" prizes go through formatTicketz; every other type, including Z and cash,
        // goes through getFinalCashPrize. All type comparisons ignore case.
        String trophyType = trophy.getPrize().getType();
        String finalPrize = "";

        if (trophyType.equalsIgnoreCase("ticketz")) {
            finalPrize = NumberUtils.formatTicketz(trophy.getPrize().getAmount());
        } else {
            finalPrize = getFinalCashPrize(trophy.getPrize().getAmount());
        }

        // Z keeps the prize image from the layout, cash hides it and adds a "$" prefix, and every
        // other type, ticketz included, shows the ticketz icon.
        if (trophyType.equalsIgnoreCase("Z")) {
            int textColor = ReactStyleManagerModule.getColorForConstant("textColorZ");
            amount.setTextColor(textColor);
            amount.setText(finalPrize);

        } else if (trophyType.equalsIgnoreCase("cash")) {
            prizeTypeImage.setVisibility(View.GONE);
            // For example, an amount of 5.5 is shown as "$5.50", and 5.0 as "$5".
            amount.setText(String.format(Locale.getDefault(), "$%s", finalPrize));
            int textColor = ReactStyleManagerModule.getColorForConstant("textColorCash");
            amount.setTextColor(textColor);


        } else {
            prizeTypeImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_ticketz_plow_large_icon_skz));
            amount.setText(finalPrize);
            int textColor = ReactStyleManagerModule.getColorForConstant("textColorTicketz");
            amount.setTextColor(textColor);
        }
    }

    /**
     * Whole amounts print without decimals and others with exactly two, so 12.0 gives "12" and
     * 12.25 gives "12.25". Widening the float to double is exact, so the ceil test checks the
     * float's own value. intValue truncates, and values beyond the int range clamp to the int
     * limits. DecimalFormat uses the default locale's decimal separator and rounds half-even.
     */
    private String getFinalCashPrize(float prize) {
        Double prizeVal = Double.valueOf(prize);

        if (prize == Math.ceil(prizeVal)) {
            int amount = prizeVal.intValue();
            return String.valueOf(amount);

        } else {
            DecimalFormat df = new DecimalFormat("0.00");

            return String.valueOf(df.format(prizeVal));

        }

    }


}
