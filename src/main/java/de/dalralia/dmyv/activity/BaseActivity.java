package de.dalralia.dmyv.activity;

import android.app.Activity;

/**
 * Base of the app's screens.
 */
public abstract class BaseActivity extends Activity {

	protected final String TAG = getClass().getSimpleName();
}
