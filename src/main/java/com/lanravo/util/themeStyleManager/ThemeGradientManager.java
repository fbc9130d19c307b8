/*
 * Builds the theme's background gradients as GradientDrawables from color arrays that
 * ReactStyleManagerModule stores under fixed keys. Most getters pass the array straight to a
 * top-to-bottom drawable with a 10-pixel corner radius. The btnGradientTwo pair instead expands
 * the array into banded stops led by a white bevel entry, and the darkened variant first runs the
 * colors and the white through LanravoStyleManager's darkening helpers. SHADE_TO_APPEND and
 * MULTIPLIER are shared by both banded builders, so changing either alters the normal and darkened
 * buttons together. Each call returns a fresh drawable.
 */
package com.lanravo.util.themeStyleManager;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

import com.lanravo.react.modules.ReactStyleManagerModule;
import com.lanravo.util.LanravoStyleManager;

@SuppressWarnings("unused")
class ThemeGradientManager {
	/**
	 * Count of leading bevel entries written before the theme colors; it also fixes where the
	 * color loop starts writing.
	 */
	private static final int SHADE_TO_APPEND = 1;
	/**
	 * How many times each theme color is repeated. GradientDrawable spaces stops evenly, so
	 * repeats turn a smooth blend into flat bands with short transitions.
	 */
	private static final int MULTIPLIER = 15;

	static GradientDrawable getBtnGradientOne() {
		final int[] gradients = ReactStyleManagerModule.getGradientsByKey("btnGradientOne");
		// A null lookup result is returned as null instead of being built into a drawable, so
		// callers of the checked getters must handle null.
		if (gradients == null) { return null; }

		final GradientDrawable btnGradientOne = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, gradients);
		// Corner radius is given in pixels, not dp, so its on-screen size shrinks as screen
		// density grows.
		btnGradientOne.setCornerRadius(10f);
		return btnGradientOne;
	}

	static GradientDrawable getBtnGradientTwo() {
		final int[] gradients = ReactStyleManagerModule.getGradientsByKey("btnGradientTwo");
		if (gradients == null) { return null; }
		// index lives outside the loops on purpose. After the bevel loop it equals
		// SHADE_TO_APPEND, and the color loop carries on writing from there.
		int index = 0;
        // Length is n * MULTIPLIER + SHADE_TO_APPEND. With two theme colors that is 2 * 15 + 1 =
        // 31 slots, filled exactly by the two loops below.
        final int[] bevelGradient = new int[(gradients.length * MULTIPLIER) + SHADE_TO_APPEND];
        //first add the shade for the bevel
        for (index = 0; index < SHADE_TO_APPEND; index++) {
            bevelGradient[index] = Color.WHITE;
        }
        //now add the rest of the gradient
        for (int gradient : gradients) {
            for (int subIndex = 0; subIndex < MULTIPLIER; subIndex++) {
                bevelGradient[index] = gradient;
                index++;
            }
        }
		final GradientDrawable btnGradientTwo = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, bevelGradient);
		btnGradientTwo.setCornerRadius(10f);
		return btnGradientTwo;
	}

	/**
	 * Same banded layout as getBtnGradientTwo, but every stop is darkened. The two must use the
	 * same constants so the darkened bands line up with the normal ones.
	 */
	@SuppressWarnings("ConstantConditions")
	public static GradientDrawable getDarkenedBtnGradientTwo() {
		final int[] gradients = ReactStyleManagerModule.getGradientsByKey("btnGradientTwo");
		if (gradients == null) { return null; }

		//Darken each of the gradient colors
		final int[] darkenedGradient = LanravoStyleManager.darkenGradient(gradients);

		int index = 0;
        // Sized from darkenedGradient rather than gradients, so the slots match whatever count the
        // darkening helper returns.
        final int[] darkenedbevelGradient = new int[(darkenedGradient.length * MULTIPLIER) + SHADE_TO_APPEND];
        //first add the shade for the bevel
        for (index = 0; index < SHADE_TO_APPEND; index++) {
            // The bevel entry also goes through darkenColor, so no untouched white remains in this
            // variant.
            darkenedbevelGradient[index] = LanravoStyleManager.darkenColor(Color.WHITE);
        }
        //now add the rest of the gradient
        for (int gradient : darkenedGradient) {
            for (int subIndex = 0; subIndex < MULTIPLIER; subIndex++) {
                darkenedbevelGradient[index] = gradient;
                index++;
            }
        }
		// Built from the expanded array with the same orientation and radius as getBtnGradientTwo,
		// so the two drawables match in shape.
		final GradientDrawable darkenedGradientDrwLblBtn = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, darkenedbevelGradient);
		darkenedGradientDrwLblBtn.setCornerRadius(10f);
		return darkenedGradientDrwLblBtn;
	}

	/**
	 * The remaining getters differ only in key and local names. The array order maps directly to
	 * top-to-bottom stops, with no banding or bevel.
	 */
	static GradientDrawable getBtnGradientThree() {
		final int[] gradients = ReactStyleManagerModule.getGradientsByKey("btnGradientThree");
		if (gradients == null) { return null; }

		final GradientDrawable btnGradientThree = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, gradients);
		btnGradientThree.setCornerRadius(10f);
		return btnGradientThree;
	}

	static GradientDrawable getBtnGradientStore() {
		final int[] gradients = ReactStyleManagerModule.getGradientsByKey("btnGradientStore");
		if (gradients == null) { return null; }

		final GradientDrawable btnGradientLanravoStore = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, gradients);
		btnGradientLanravoStore.setCornerRadius(10f);
		return btnGradientLanravoStore;
	}

	static GradientDrawable getPlayButtonGradient() {
		final int[] gradients = ReactStyleManagerModule.getGradientsByKey("playButtonGradient");
		if (gradients == null) { return null; }

		final GradientDrawable playButtonGradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, gradients);
		playButtonGradient.setCornerRadius(10f);
		return playButtonGradient;
	}

	static GradientDrawable getTextTicketzGradient() {
		final int[] gradients = ReactStyleManagerModule.getGradientsByKey("textTicketzGradient");
		if (gradients == null) { return null; }

		final GradientDrawable textTicketzGradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, gradients);
		textTicketzGradient.setCornerRadius(10f);
		return textTicketzGradient;
	}

	static GradientDrawable getTextCashGradient() {
		final int[] gradients = ReactStyleManagerModule.getGradientsByKey("textCashGradient");
		if (gradients == null) { return null; }

		final GradientDrawable textCashGradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, gradients);
		textCashGradient.setCornerRadius(10f);
		return textCashGradient;
	}

	static GradientDrawable getTextZGradient() {
		final int[] gradients = ReactStyleManagerModule.getGradientsByKey("textZGradient");
		if (gradients == null) { return null; }

		final GradientDrawable textZGradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, gradients);
		textZGradient.setCornerRadius(10f);
		return textZGradient;
	}

	/**
	 * From here on, the lookup result goes to the constructor without a null check, so these
	 * getters always return a drawable and never return null themselves.
	 */
	static GradientDrawable getTextNeutralGradient() {
		final int[] gradients = ReactStyleManagerModule.getGradientsByKey("textNeutralGradient");

		final GradientDrawable textNeutralGradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, gradients);
		textNeutralGradient.setCornerRadius(10f);
		return textNeutralGradient;
	}

	static GradientDrawable getOverlayEntryContainerGradient() {
		final int[] gradients = ReactStyleManagerModule.getGradientsByKey("overlayEntryContainerGradient");

		final GradientDrawable overlayEntryContainerGradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, gradients);
		overlayEntryContainerGradient.setCornerRadius(10f);
		return overlayEntryContainerGradient;
	}

	static GradientDrawable getBackgroundViewGradient() {
		final int[] gradients = ReactStyleManagerModule.getGradientsByKey("backgroundViewGradient");

		final GradientDrawable backgroundViewGradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, gradients);
		backgroundViewGradient.setCornerRadius(10f);
		return backgroundViewGradient;
	}

	static GradientDrawable getSideMenuHighlightedGradient() {
		final int[] gradientColors = ReactStyleManagerModule.getGradientsByKey("sideMenuHighlightedGradient");

		final GradientDrawable sideMenuHighlightedGradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, gradientColors);
		sideMenuHighlightedGradient.setCornerRadius(10f);
		return sideMenuHighlightedGradient;
	}

	static GradientDrawable getCashIconGradient() {
		final int[] cashIconGradientColors = ReactStyleManagerModule.getGradientsByKey("cashIconGradient");

		final GradientDrawable cashIconGradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, cashIconGradientColors);
		cashIconGradientDrawable.setCornerRadius(10f);
		return cashIconGradientDrawable;

	}

	static GradientDrawable getPracticeCurrencyIconGradient() {
		final int[] practiceIconGradientColors = ReactStyleManagerModule.getGradientsByKey("practiceCurrencyIconGradient");

		final GradientDrawable practiceIconGradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, practiceIconGradientColors);
		practiceIconGradientDrawable.setCornerRadius(10f);
		return practiceIconGradientDrawable;

	}

	static GradientDrawable getProfileIconGradient() {
		final int[] profileIconGradientColors = ReactStyleManagerModule.getGradientsByKey("profileIconGradient");

		final GradientDrawable profileIconGradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, profileIconGradientColors);
		profileIconGradientDrawable.setCornerRadius(10f);
		return profileIconGradientDrawable;

	}

	static GradientDrawable getProgressViewDarkGradient() {
		final int[] progressViewGradientColors = ReactStyleManagerModule.getGradientsByKey("progressViewDarkGradient");

		final GradientDrawable progressViewDarkGradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, progressViewGradientColors);
		progressViewDarkGradient.setCornerRadius(10f);
		return progressViewDarkGradient;

	}

	static GradientDrawable getNavigationBarGradient() {
		final int[] navigationBarGradientColors = ReactStyleManagerModule.getGradientsByKey("navigationBarGradient");

		final GradientDrawable navigationBarGradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, navigationBarGradientColors);
		navigationBarGradient.setCornerRadius(10f);
		return navigationBarGradient;

	}

	static GradientDrawable getSelectedCellBackgroundGradient() {
		final int[] selectedCellBackgroundGradientColors = ReactStyleManagerModule.getGradientsByKey("selectedCellBackgroundGradient");

		final GradientDrawable selectedCellBackgroundGradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, selectedCellBackgroundGradientColors);
		selectedCellBackgroundGradient.setCornerRadius(10f);
		return selectedCellBackgroundGradient;

	}

	static GradientDrawable getPointsPrizeGradient() {
		final int[] pointsPrizeGradientColors = ReactStyleManagerModule.getGradientsByKey("pointsPrizeGradient");

		final GradientDrawable pointsPrizeGradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, pointsPrizeGradientColors);
		pointsPrizeGradient.setCornerRadius(10f);
		return pointsPrizeGradient;

	}

	/**
	 * Like the others, this getter builds a new drawable on each call, so changing bounds or alpha
	 * on one does not affect another view's copy.
	 */
	static GradientDrawable getTauntImageGradient() {
		final int[] tauntImageGradientColors = ReactStyleManagerModule.getGradientsByKey("tauntImageGradient");

		final GradientDrawable tauntImageGradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, tauntImageGradientColors);
		tauntImageGradient.setCornerRadius(10f);
		return tauntImageGradient;

	}
}
