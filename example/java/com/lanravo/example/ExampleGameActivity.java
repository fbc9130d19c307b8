package com.lanravo.example;

import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanravo.Lanravo;
import com.lanravo.LanravoActivity;

import java.math.BigDecimal;

/**
 * An example game: the part a game plays when it embeds the SDK, and no more. Opened with no match,
 * it launches the SDK; opened by the SDK for a match, it plays and reports its score.
 */
public class ExampleGameActivity extends LanravoActivity {
    public static final BigDecimal EXAMPLE_SCORE = new BigDecimal(1234);

    private boolean mLaunched;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText("Example game");
        layout.addView(title);
        if (Lanravo.isMatchInProgress()) {
            Button finish = new Button(this);
            finish.setText("Finish match with " + EXAMPLE_SCORE);
            finish.setOnClickListener(v -> Lanravo.reportScore(this, EXAMPLE_SCORE));
            layout.addView(finish);
        }
        setContentView(layout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Once the game is on screen, it opens the SDK (a game would do this from its Play button).
        if (!mLaunched && !Lanravo.isMatchInProgress()) {
            mLaunched = true;
            Lanravo.launch(this);
        }
    }
}
