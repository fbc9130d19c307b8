package com.lanravo.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanravo.R;
import com.lanravo.fragment.base.OverlayDialogFragment;
import com.lanravo.react.modules.ReactVersusManagerModule;
import com.lanravo.storage.LanravoPreferences;
import com.squareup.picasso.Picasso;

/**
 * Full-screen tutorial image of the game, or of a tournament. Opened from the help menu, or before
 * a match; before a match the game has not been started yet, so closing the tutorial starts it.
 */
public class GameTutorialFragment extends OverlayDialogFragment {

    /**
     * Argument: the URL of the image to show. Without it the game's tutorial image from the
     * settings ("tutorial_image_url") is shown.
     */
    public static final String PREGAME_TUTORIAL_IMAGE_URL = "PREGAME_TUTORIAL_IMAGE_URL";

    /**
     * Argument: whether closing the tutorial starts the match's game.
     */
    private static final String ARG_START_GAME = ".startGame";

    public GameTutorialFragment() {
    }

    public static GameTutorialFragment newInstance(boolean aStartGameOnClose) {
        return newInstance(aStartGameOnClose, null);
    }

    public static GameTutorialFragment newInstance(boolean aStartGameOnClose, String aImageUrl) {
        GameTutorialFragment fragment = new GameTutorialFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_START_GAME, aStartGameOnClose);
        args.putString(PREGAME_TUTORIAL_IMAGE_URL, aImageUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullscreen(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_game_tutorial, container, false);

        String imageUrl = getArguments() != null ? getArguments().getString(PREGAME_TUTORIAL_IMAGE_URL) : null;
        if (imageUrl == null) {
            imageUrl = LanravoPreferences.instance(getContext()).getSettings().get("tutorial_image_url");
        }
        ImageView image = byId(view, R.id.skz_game_tutorial_image);
        if (imageUrl != null && !imageUrl.isEmpty()) {
            Picasso.get().load(imageUrl).into(image);
        }

        byIdWithClick(view, R.id.skz_game_tutorial_close, new View.OnClickListener() {
            @Override
            public void onClick(View aView) {
                startGameIfAsked();
                dismiss();
            }
        });
        return view;
    }

    /**
     * Back closes the tutorial like its button.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        startGameIfAsked();
    }

    private void startGameIfAsked() {
        // Opened from the help menu, the tutorial only shows the image.
        if (getArguments() != null && getArguments().getBoolean(ARG_START_GAME)
                && !getArguments().getBoolean(HelpFragment.HELP)) {
            ReactVersusManagerModule.executeGameStartRunnable();
        }
    }
}
