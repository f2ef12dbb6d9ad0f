/*
 * Shows a splash screen with a progress indicator while DataManager.init runs on a background
 * thread. Afterwards it checks whether a list of waters is available. If the list is null or
 * empty, a non-cancellable dialog is shown whose OK button closes the app's splash. Otherwise it
 * hides the progress indicator, opens Menu and finishes itself so Back does not return here.
 */
package de.dalralia.dmyv.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import de.dalralia.dmyv.R;
import de.dalralia.dmyv.model.DataManager;

public class Splash extends BaseActivity {

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        setContentView( R.layout.act_splash );

        initData();
    }

    /**
     * Initialize the windows data.
     */
    private void initData() {
        new AsyncTask() {
            @Override
            protected Object doInBackground( Object... params ) {
                // The application context is passed, so the singleton gets a context not tied to
                // this activity.
                DataManager.getInstance( Splash.this.getApplicationContext() ).init();
                return null;
            }

            @Override
            protected void onPreExecute() {
                Splash.this.findViewById( android.R.id.progress ).setVisibility( View.VISIBLE );
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute( Object result ) {

                // A null list and an empty list are both treated as a failed load.
                if ( DataManager.getInstance( Splash.this.getApplicationContext() ).getWaters() == null ||
                        DataManager.getInstance( Splash.this.getApplicationContext() ).getWaters()
                                .size() == 0 ) {
                    new AlertDialog.Builder( Splash.this ).setTitle( "Hinweis" ).setCancelable(
                            false ).setMessage(
                            "Die App kann nicht gestartet werden, da keine Internetverbindung besteht." +
                                    "\n\nBitte stellen Sie eine Verbindung zum Internet her." )
                            .setPositiveButton( "OK", new DialogInterface.OnClickListener() {
                                public void onClick( DialogInterface dialogInterface, int which ) {
                                    // Finishing here closes the splash without starting Menu.
                                    finish();
                                }
                            } ).show();

                } else {
                    Splash.this.findViewById( android.R.id.progress ).setVisibility( View.GONE );
                    Splash.this.startActivity( new Intent( Splash.this, Menu.class ) );
                    // Removes Splash from the back stack once Menu has been started.
                    Splash.this.finish();
                    super.onPostExecute( result );
                }
            }
        }.execute();
    }
}
