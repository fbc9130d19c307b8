package com.lanravo.activity;

import android.os.Bundle;

import com.lanravo.R;

/**
 * A screen whose content is whatever fragment its subclass puts into R.id.contents_container.
 * The layout is set here, in onCreate, so subclasses never call setContentView.
 */
public class PassThroughActivity extends LanravoInternalActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pass_through);
    }
}
