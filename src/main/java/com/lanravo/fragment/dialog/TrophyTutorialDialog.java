/*
 * Shows a tutorial overlay that points at the first trophy in the host activity's trophy list.
 * show replaces any instance already under TAG. onAttach records in preferences that trophies were
 * seen and picks up a listener from the target fragment. onCreateView inflates a transparent,
 * undimmed layout and wires its clicks. onActivityCreated posts mTutorialRunner, which measures
 * the first list row on screen, places the button over it and inserts a mask around that region;
 * onPause removes the runnable if it has not run yet.
 */
package com.lanravo.fragment.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lanravo.R;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.fragment.base.MaskingOverlayDialog;
import com.lanravo.fragment.base.OverlayDialogFragment;
import com.lanravo.storage.LanravoUserPreferences;
import com.lanravo.trophies.TrophyTutorialListener;
import com.lanravo.util.ViewUtils;
import com.lanravo.widget.FontTextView;
import com.lanravo.widget.MaskingFrameLayout;

public class TrophyTutorialDialog extends MaskingOverlayDialog {
  private static final String TAG = TrophyTutorialDialog.class.getCanonicalName();

  private ViewGroup rootView;
  private ViewGroup mainView;
  private TrophyTutorialListener listener;

  /**
   * The bundle is empty; show builds its instance with the plain constructor, so nothing in this
   * class reads these arguments.
   */
  public static TrophyTutorialDialog newInstance() {
    TrophyTutorialDialog tutorialDialog = new TrophyTutorialDialog();
    Bundle args = new Bundle();
    tutorialDialog.setArguments(args);
    return tutorialDialog;
  }

  /**
   * A null manager makes this a no-op; otherwise the old instance is dismissed with state loss
   * allowed before the new one is shown, so repeated calls do not stack two tutorials.
   */
  public static void show(FragmentManager aMgr) {
    if (aMgr != null) {
      if (aMgr.findFragmentByTag(TAG) != null) {
        Fragment toClose = aMgr.findFragmentByTag(TAG);
        if (toClose instanceof TrophyTutorialDialog) {
          ((TrophyTutorialDialog) toClose).dismissAllowingStateLoss();
        }
      }
      TrophyTutorialDialog frag = new TrophyTutorialDialog();
      frag.show(aMgr, TAG);
    }
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // listener stays null unless the target fragment implements TrophyTutorialListener, which is
    // why the button handler checks it.
    if (getTargetFragment() instanceof TrophyTutorialListener) {
      listener = (TrophyTutorialListener)getTargetFragment();
    }
    // The seen flag is written as soon as the dialog attaches, not when the user taps or dismisses
    // it.
    LanravoUserPreferences.instance(getActivity()).setSeenTrophies(true);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    // Window features are requested here, before the inflated view becomes the dialog content,
    // since Android rejects requestFeature after content is set.
    if (getDialog() != null) {
      getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
      getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
      getDialog().getWindow().setDimAmount(0);
    }
    rootView = (ViewGroup)inflater.inflate(R.layout.skz_trophies_tutorial, container, false);

    // A tap anywhere on the main view just closes the tutorial; only the button below also
    // notifies the listener.
    byIdWithClick(rootView, R.id.skz_trophy_tutorial_main_view, new View.OnClickListener() {
      @Override
      public void onClick(View aView) {
        dismiss();
      }
    });

    byIdWithClick(rootView, R.id.skz_trophy_tutorial_button, new View.OnClickListener() {
      @Override
      public void onClick(View aView) {
        if (listener != null) {
          listener.onTrophyTutorialClicked();
        }
        dismiss();
      }
    });

    ImageView mArrowImage = (ImageView) rootView.findViewById(R.id.skz_trophies_tutorial_arrow);
    Animation bounceAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.bounce);
    mArrowImage.setAnimation(bounceAnimation);

    return rootView;
  }

  @Override
  protected View createView(LayoutInflater inflater, ViewGroup container, Bundle icicle) {
    return null;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // Posting defers the measurements until after the next layout pass, when the activity's
    // RecyclerView rows have real on-screen rectangles.
    rootView.post(mTutorialRunner);
  }

  private Runnable mTutorialRunner = new Runnable() {
    @Override
    public void run() {
      // The fragment may have been detached between posting and running, and getActivity() would
      // then be null.
      if (getActivity() == null)
        return;

      mainView = (ViewGroup) rootView.findViewById(R.id.skz_trophy_tutorial_main_view);

      RecyclerView recyclerView = (RecyclerView) getActivity().findViewById(R.id.skz_trophy_recyclerview);
      // getChildAt(0) is the first laid-out row, so the list must already have at least one row or
      // firstChildView is null.
      View firstChildView = recyclerView.getChildAt(0);

      Rect imageBounds = new Rect();
      Rect firsChildBounds = new Rect();
      firstChildView.getGlobalVisibleRect(firsChildBounds);
      MaskingFrameLayout mask;

      int maskColor = getResources().getColor(R.color.skz_trophy_tutorial_overlay);

      View button = OverlayDialogFragment.byId(rootView, R.id.skz_trophy_tutorial_button);
      RelativeLayout.LayoutParams buttonParams = (RelativeLayout.LayoutParams) button.getLayoutParams();
      int[] rootPos = new int[2];
      mainView.getLocationOnScreen(rootPos);

      Rect balanceBounds = new Rect();
      balanceBounds.offset(-rootPos[0], -rootPos[1]);
      // Example: a 40px dimension gives 40px of padding normally and 40 * 0.54 = 21.6px when
      // getPaddingAdjustmentForS8 returns 0.54; values are rounded where they are used.
      float padding = getResources().getDimension(R.dimen.skz_trophy_tut_top_padding) * getPaddingAdjustmentForS8();

      if (ViewUtils.isPortrait(rootView)) {
        ImageView giftImageView = (ImageView) firstChildView.findViewById(R.id.skz_trophy_gift_image);
        giftImageView.getGlobalVisibleRect(imageBounds);
        // Portrait anchors the button to the gift image: left margin at its left edge and top
        // margin padding above it, e.g. image top 500 and padding 40 give a top margin of 460.
        buttonParams.setMargins(imageBounds.left, Math.round(imageBounds.top - padding), Math.round(imageBounds.right + padding), imageBounds.bottom);

        button.setLayoutParams(buttonParams);
        mask = new MaskingFrameLayout(getActivity(), maskColor, imageBounds);
        mask.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // The main view's content starts padding above the bottom of the first row, so the text
        // sits just below the highlighted image.
        mainView.setPadding(0, Math.round(firsChildBounds.bottom - padding), 0, 0);
      } else {

        // Landscape highlights the whole left item of the first row instead of only its gift
        // image.
        View firstItemView = firstChildView.findViewById(R.id.skz_trophy_item_left);

        View firstItemRootView = firstChildView.findViewById(R.id.skz_trophy_item_root);
        Rect firsItemBounds = new Rect();
        firstItemRootView.getGlobalVisibleRect(firsItemBounds);

        ImageView giftImageView = (ImageView) firstItemView.findViewById(R.id.skz_trophy_gift_image);
        giftImageView.getGlobalVisibleRect(imageBounds);

        buttonParams.setMargins(firsItemBounds.left, Math.round(firsItemBounds.top - padding), firsItemBounds.right, Math.round(firsItemBounds.bottom + padding));

        button.setLayoutParams(buttonParams);

        // The cut-out uses the item root bounds here, while the portrait branch uses the gift
        // image bounds.
        mask = new MaskingFrameLayout(getActivity(), maskColor, firsItemBounds);
        mask.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        mainView.setPadding(0, Math.round(firsChildBounds.top - (padding / 2f)), 0, 0);
        FontTextView congratView = (FontTextView)rootView.findViewById(R.id.skz_trophy_tutorial_congr);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)congratView.getLayoutParams();
        // The congratulation text is pushed down by half of the first row's top, e.g. a top of 300
        // gives a 150px margin.
        params.topMargin = firsChildBounds.top / 2;
        congratView.setLayoutParams(params);
      }

      // Index 0 places the mask behind the layout's existing children, so the button and text are
      // drawn over it.
      mainView.addView(mask, 0);

    }
  };

  /**
   * Returns 0.54 only when HomeActivity.mIsGalaxyS8 is set and mIsLandscape is false, and in that
   * case also switches the dialog window to low-profile system UI; otherwise returns 1.
   * getDialog() must be non-null when the flags match.
   */
  public float getPaddingAdjustmentForS8()
  {
    if(HomeActivity.mIsGalaxyS8 && !HomeActivity.mIsLandscape)
    {
      Window activityWindow = getDialog().getWindow();
      if(activityWindow != null)
        activityWindow.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);

      return 0.54f;
    }
    return 1.0f;
  }

  @Override
  public void onPause() {
    super.onPause();
    // Removing the callback here stops a runnable that was posted but has not run from measuring
    // views after the fragment pauses.
    rootView.removeCallbacks(mTutorialRunner);
  }
}
