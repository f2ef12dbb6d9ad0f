package de.dalralia.dmyv.activity;

import android.os.Bundle;

import de.dalralia.dmyv.R;

/**
 * Plain screen that only shows the act_about layout.
 */
public class About extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_about);
    }
}
