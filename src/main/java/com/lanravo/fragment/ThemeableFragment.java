/*
 * Base fragment that lets subclasses fill a background image view with the background currently
 * supplied by the style manager.
 */
package com.lanravo.fragment;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.lanravo.fragment.base.BaseHomeFragment;
import com.lanravo.util.LanravoStyleManager;
import com.squareup.picasso.Picasso;

public class ThemeableFragment extends BaseHomeFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	/**
	 * A Drawable is set directly, while a Uri is loaded into the view with Picasso. Any other
	 * value, including null, leaves the view unchanged.
	 */
	protected void setupBackground(View view, int backgroundContainerId){
		ImageView bgView = byId(view, backgroundContainerId);
		Object bg = LanravoStyleManager.getBackground(getContext());

		if(bg instanceof Drawable){
			bgView.setBackground((Drawable) bg);
		} else if(bg instanceof Uri){
			Picasso.get().load((Uri) bg).into(bgView);
		}
	}
}
