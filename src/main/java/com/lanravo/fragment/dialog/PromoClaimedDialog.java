/*
 * Shows a full-screen overlay for a claimed promo code, styled either as a cash amount or as a Z
 * amount. newInstance puts the PromoCode into the fragment arguments, onCreate reads it into
 * mPromoCode, and onCreateView uses it to build the view. The arguments must therefore be set
 * before the fragment is created. The done button emits an "UpdateUserSummary" event through
 * HomeActivity and then dismisses the dialog.
 */
package com.lanravo.fragment.dialog;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanravo.R;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.fragment.base.OverlayDialogFragment;
import com.lanravo.model.PromoCode;
import com.lanravo.util.ContraUtils;
import com.lanravo.util.ViewUtils;
import com.lanravo.widget.FontTextView;

public class PromoClaimedDialog extends OverlayDialogFragment {
    private static final String ARG_PROMO_CODE = ".promoCode";

    private PromoCode mPromoCode;

    /**
     * Create a new Instance of <code>PromoClaimedDialog</code>
     */
    public static PromoClaimedDialog newInstance(PromoCode aPromoCode) {
        PromoClaimedDialog dialog = new PromoClaimedDialog();
        dialog.setArguments(new Bundle());
        dialog.getArguments().putParcelable(ARG_PROMO_CODE, aPromoCode);

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the arguments Bundle that newInstance sets up; with no arguments, getArguments()
        // returns null and this line throws.
        mPromoCode = getArguments().getParcelable(ARG_PROMO_CODE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setFullscreen(true);

        View view = inflater.inflate(R.layout.dialog_promo_claimed, container, false);
        FontTextView amount = (FontTextView) byId(view, R.id.skz_claimed_promo_amount);

        // Cash wins: when both the cash and Z amounts are positive, only this branch runs. When
        // neither is positive, the amount view keeps the text and styling from the layout.
        if (mPromoCode.getCashAmount() > 0) {
            String text = getString(R.string.skz_claimed_promo_cash_amount_fmt, mPromoCode.getCashAmount());
            SpannableStringBuilder builder = new SpannableStringBuilder(text);

            // Superscript the leading character, enlarge the rest
            builder.setSpan(new SuperscriptSpan(), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The span covers index 1 up to the end, so every character after the superscripted
            // first one is drawn at 1.47 times its size. EXCLUSIVE_EXCLUSIVE keeps text inserted
            // at either edge outside the span.
            builder.setSpan(new RelativeSizeSpan(1.47f), 1, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // The length includes the superscripted first character. A four-character result gets
            // 60, and a three-character one keeps the larger 100. This overload takes scaled-pixel
            // units, while the Z branch sets DIP explicitly.
            if (text.length() > 3) {
                amount.setTextSize(60f);
            }
            else {
                amount.setTextSize(100f);
            }

            amount.setText(builder);
        }
        else if (mPromoCode.getZAmount() > 0) {
            view.setBackgroundResource(R.drawable.bg_bluez);
            byId(view, R.id.skz_claimed_promo_cash_plus).setVisibility(View.GONE);
            amount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 96f);
            amount.setTextColor(getResources().getColor(R.color.skz_z_promo_claimed_amount));
            amount.setGradient(R.array.z_gradient_colors);
            amount.setStrokeWidth(0.0f);

            // The format receives the drawable resource id as an int first and the Z amount
            // second. The result is then rendered as HTML, centred, by ViewUtils.fromHtml.
            String text = getString(R.string.skz_claimed_promo_z_amount_fmt,
                                    R.drawable.ic_z_xl,
                                    mPromoCode.getZAmount());

            ContraUtils.log(getClass().getSimpleName(), "d", String.format("Z promo amount: %s", text));
            ViewUtils.fromHtml(amount, text, Gravity.CENTER);
        }

        // Applies after either branch, and also when neither branch ran.
        amount.setMaxLines(1);

        byIdWithClick(view, R.id.skz_btn_claimed_promo_done, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeActivity.emitRCTDeviceEvent("UpdateUserSummary");

                dismiss();
            }
        });

        return view;
    }
}
