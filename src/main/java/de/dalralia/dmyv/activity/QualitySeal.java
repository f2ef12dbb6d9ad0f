/*
 * Shows the quality seal layout as a plain screen; everything else comes from BaseActivity.
 */
package de.dalralia.dmyv.activity;

import android.os.Bundle;

import de.dalralia.dmyv.R;

public class QualitySeal extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_quality_seal);
    }
}
