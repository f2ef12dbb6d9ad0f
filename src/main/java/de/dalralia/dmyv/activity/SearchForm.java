/*
 * Runs a search form where each category and radius button toggles a checked state held in its
 * view tag (Boolean.TRUE means checked) and mirrored by its background drawable. While the form is
 * in the foreground, locateUserPosition seeds the shared static App.CURRENT_USER_LOCATION from a
 * last known fix, and MyLocationListener keeps overwriting it; onPause unregisters both listeners.
 * On submit the radius is read from the tags. A background task then waits for a user location if
 * a radius was chosen. Back on the UI thread the selected category keys are collected and
 * LocationList is started with the types, query text and radius.
 */
package de.dalralia.dmyv.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Criteria;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.google.android.maps.GeoPoint;

import de.dalralia.dmyv.App;
import de.dalralia.dmyv.R;

import java.util.ArrayList;

public class SearchForm extends BaseActivity {

    /**
     * Writes every fix it receives into App.CURRENT_USER_LOCATION; registered in
     * locateUserPosition on each resume and removed in onPause.
     */
    protected LocationListener mLocationListener;
    /**
     * Added in onResume and removed in onPause; its callback does nothing with the events it
     * receives.
     */
    protected GpsStatus.Listener mGpsStatusListener;
    /**
     * Set once in onCreate; onResume, onPause, locateUserPosition and the search task's polling
     * loop all dereference it without a null check.
     */
    protected LocationManager mLocationManager;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        // The layout must provide every button id used in onClick and submitSearch, plus edt_query
        // and android.R.id.progress, because their findViewById results are used without null
        // checks.
        setContentView( R.layout.act_search_form );

        // take care of location stuff
        mLocationManager = ( LocationManager ) getSystemService( Context.LOCATION_SERVICE );
        // Both listeners are created once and kept in fields, so the remove calls in onPause
        // receive the same instances that onResume and locateUserPosition registered.
        mLocationListener = new MyLocationListener();
        mGpsStatusListener = new GpsStatusListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Here and not in onCreate, so what onPause removes starts again on each return.
        mLocationManager.addGpsStatusListener( mGpsStatusListener );

        // Runs on every resume, so a fresh last known position is taken and updates are requested
        // again after onPause removed them.
        locateUserPosition();
    }

    @Override
    protected void onPause() {
        super.onPause();

        if ( mLocationListener != null ) {
            // remove updates
            try {
                // A failure here is only logged, so the GPS status listener below is still
                // unregistered.
                mLocationManager.removeUpdates( mLocationListener );
            } catch ( Exception e ) {
                Log.e( TAG, "Error unregistering location listener.", e );
            }
        }
        if ( mGpsStatusListener != null ) {
            // unregister gps status listener
            mLocationManager.removeGpsStatusListener( mGpsStatusListener );
        }
    }

    /**
     * Handles onclick events of the buttons.
     */
    public void onClick( View v ) {
        // A tag that is not Boolean.TRUE, including the initial null, counts as unchecked, so the
        // first click on any toggle checks it. Within each group only the drawables differ,
        // matching the button's edge position.
        switch ( v.getId() ) {
            case R.id.btn_search_vereinshafen:
                if ( Boolean.TRUE.equals( v.getTag() ) ) {
                    v.setTag( Boolean.FALSE );
                    v.setBackgroundResource( R.drawable.bg_button_stretchable_left_top );
                } else {
                    v.setTag( Boolean.TRUE );
                    v.setBackgroundResource( R.drawable.bg_button_stretchable_left_top_checked );
                }
                break;
            case R.id.btn_search_marina:
                if ( Boolean.TRUE.equals( v.getTag() ) ) {
                    v.setTag( Boolean.FALSE );
                    v.setBackgroundResource( R.drawable.bg_button_stretchable_right_top );
                } else {
                    v.setTag( Boolean.TRUE );
                    v.setBackgroundResource( R.drawable.bg_button_stretchable_right_top_checked );
                }
                break;
            // These four ids fall through to one branch and share the left-edge drawables.
            case R.id.btn_search_wasserski:
            case R.id.btn_search_service:
            case R.id.btn_search_rastplatz:
            case R.id.btn_search_tankstelle:
                if ( Boolean.TRUE.equals( v.getTag() ) ) {
                    v.setTag( Boolean.FALSE );
                    v.setBackgroundResource( R.drawable.bg_button_stretchable_left );
                } else {
                    v.setTag( Boolean.TRUE );
                    v.setBackgroundResource( R.drawable.bg_button_stretchable_left_checked );
                }
                break;
            // These three ids fall through to one branch and share the right-edge drawables.
            case R.id.btn_search_jetski:
            case R.id.btn_search_schleuse:
            case R.id.btn_search_slipstelle:
                if ( Boolean.TRUE.equals( v.getTag() ) ) {
                    v.setTag( Boolean.FALSE );
                    v.setBackgroundResource( R.drawable.bg_button_stretchable_right );
                } else {
                    v.setTag( Boolean.TRUE );
                    v.setBackgroundResource( R.drawable.bg_button_stretchable_right_checked );
                }
                break;

            // The three radius buttons act as a radio group that can also be emptied. Checking one
            // unchecks the other two. Clicking the checked one unchecks it, leaving no radius
            // selected, which submitSearch turns into 0.
            case R.id.btn_search_25km:
                if ( Boolean.TRUE.equals( v.getTag() ) ) {
                    v.setTag( Boolean.FALSE );
                    v.setBackgroundResource( R.drawable.bg_button_small_stretchable_square );
                } else {
                    v.setTag( Boolean.TRUE );
                    v.setBackgroundResource( R.drawable.bg_button_small_stretchable_square_checked );
                    // uncheck the button 50km
                    findViewById( R.id.btn_search_50km ).setTag( Boolean.FALSE );
                    // The other buttons are reset even when already unchecked, so tag and drawable
                    // always agree afterwards.
                    findViewById( R.id.btn_search_50km ).setBackgroundResource(
                            R.drawable.bg_button_small_stretchable_square );
                    // uncheck the button 100km
                    findViewById( R.id.btn_search_100km ).setTag( Boolean.FALSE );
                    // The 100km button sits at the right edge, so its unchecked drawable is the
                    // right variant rather than the square one.
                    findViewById( R.id.btn_search_100km ).setBackgroundResource(
                            R.drawable.bg_button_small_stretchable_right );
                }
                break;
            case R.id.btn_search_50km:
                if ( Boolean.TRUE.equals( v.getTag() ) ) {
                    v.setTag( Boolean.FALSE );
                    v.setBackgroundResource( R.drawable.bg_button_small_stretchable_square );
                } else {
                    v.setTag( Boolean.TRUE );
                    v.setBackgroundResource( R.drawable.bg_button_small_stretchable_square_checked );
                    // uncheck the button 25km
                    findViewById( R.id.btn_search_25km ).setTag( Boolean.FALSE );
                    findViewById( R.id.btn_search_25km ).setBackgroundResource(
                            R.drawable.bg_button_small_stretchable_square );
                    // uncheck the button 100km
                    findViewById( R.id.btn_search_100km ).setTag( Boolean.FALSE );
                    findViewById( R.id.btn_search_100km ).setBackgroundResource(
                            R.drawable.bg_button_small_stretchable_right );
                }
                break;
            case R.id.btn_search_100km:
                if ( Boolean.TRUE.equals( v.getTag() ) ) {
                    v.setTag( Boolean.FALSE );
                    v.setBackgroundResource( R.drawable.bg_button_small_stretchable_right );
                } else {
                    v.setTag( Boolean.TRUE );
                    v.setBackgroundResource( R.drawable.bg_button_small_stretchable_right_checked );
                    // uncheck the button 25km
                    findViewById( R.id.btn_search_25km ).setTag( Boolean.FALSE );
                    findViewById( R.id.btn_search_25km ).setBackgroundResource(
                            R.drawable.bg_button_small_stretchable_square );
                    // uncheck the button 50km
                    findViewById( R.id.btn_search_50km ).setTag( Boolean.FALSE );
                    findViewById( R.id.btn_search_50km ).setBackgroundResource(
                            R.drawable.bg_button_small_stretchable_square );
                }
                break;

            // The category toggles are read only later, in the task's onPostExecute; only the
            // radius is fixed before the task starts.
            case R.id.btn_search_submit:
                submitSearch();
                break;
        }
    }

    /**
     * Extract form information and start the search.
     */
    private void submitSearch() {
        // determine radius
        int rad = 0;
        // Checked from largest to smallest; onClick keeps at most one radius checked. Example:
        // only 50km is tagged TRUE, so rad becomes 50; with none checked it stays 0.
        if ( Boolean.TRUE.equals( findViewById( R.id.btn_search_100km ).getTag() ) ) {
            rad = 100;
        } else if ( Boolean.TRUE.equals( findViewById( R.id.btn_search_50km ).getTag() ) ) {
            rad = 50;
        } else if ( Boolean.TRUE.equals( findViewById( R.id.btn_search_25km ).getTag() ) ) {
            rad = 25;
        }
        // A final copy is needed because the anonymous AsyncTask below captures it.
        final int radius = rad;

        // start the search
        new AsyncTask() {
            @Override
            protected Object doInBackground( Object... params ) {
                // wait until a user pos is available, while GPS or network can give one and the
                // form is not left
                while ( radius > 0 && App.CURRENT_USER_LOCATION == null && !isFinishing()
                        && ( mLocationManager.isProviderEnabled( LocationManager.GPS_PROVIDER )
                        || mLocationManager.isProviderEnabled( LocationManager.NETWORK_PROVIDER ) ) ) {
                    try {
                        // Polls once per second. An interruption is swallowed and the loop
                        // condition is simply re-checked.
                        Thread.sleep( 1000 );
                    } catch ( Exception e ) {
                        ;
                    }
                }
                return null;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // If the activity is finishing, onPostExecute returns before hiding this again.
                findViewById( android.R.id.progress ).setVisibility( View.VISIBLE );
            }

            @Override
            protected void onPostExecute( Object result ) {
                super.onPostExecute( result );
                // the form was left while waiting
                if ( isFinishing() ) {
                    return;
                }

                // hide progress bar
                findViewById( android.R.id.progress ).setVisibility( View.GONE );

                // determine search categories
                ArrayList<String> types = new ArrayList<String>();
                if ( Boolean.TRUE.equals( findViewById( R.id.btn_search_vereinshafen ).getTag() ) ) {
                    types.add( "vereine" );
                }
                if ( Boolean.TRUE.equals( findViewById( R.id.btn_search_marina ).getTag() ) ) {
                    types.add( "marinas" );
                }
                if ( Boolean.TRUE.equals( findViewById( R.id.btn_search_wasserski ).getTag() ) ) {
                    types.add( "wasserski" );
                }
                if ( Boolean.TRUE.equals( findViewById( R.id.btn_search_jetski ).getTag() ) ) {
                    types.add( "jetski" );
                }
                if ( Boolean.TRUE.equals( findViewById( R.id.btn_search_service ).getTag() ) ) {
                    types.add( "service" );
                }
                if ( Boolean.TRUE.equals( findViewById( R.id.btn_search_schleuse ).getTag() ) ) {
                    types.add( "schleusen" );
                }
                if ( Boolean.TRUE.equals( findViewById( R.id.btn_search_rastplatz ).getTag() ) ) {
                    types.add( "rastplaetze" );
                }
                if ( Boolean.TRUE.equals( findViewById( R.id.btn_search_slipstelle ).getTag() ) ) {
                    types.add( "slipstellen" );
                }
                if ( Boolean.TRUE.equals( findViewById( R.id.btn_search_tankstelle ).getTag() ) ) {
                    types.add( "tankstellen" );
                }

                // abort if no type was selected
                if ( types.size() == 0 ) {
                    // The dialog cannot be cancelled by back or an outside touch. OK only
                    // dismisses it, so the user stays on the form with their selections intact.
                    new AlertDialog.Builder( SearchForm.this ).setTitle( "Hinweis" ).setCancelable(
                            false ).setMessage(
                            "Bitte mindestens eine Kategorie für die Suche auswählen. " +
                                    "Es wird nur in den ausgewählten Kategorien gesucht." )
                            .setPositiveButton( "OK", new DialogInterface.OnClickListener() {
                                public void onClick( DialogInterface dialogInterface, int which ) {
                                }
                            } ).show();
                } else {
                    // Extras are the category key array, the query text (possibly empty) and a
                    // radius of 0, 25, 50 or 100, where 0 means no radius button was checked.
                    Intent i = new Intent( SearchForm.this, LocationList.class );
                    i.putExtra( App.EXTRA_SEARCH_TYPES, types.toArray( new String[types.size()] ) );
                    i.putExtra( App.EXTRA_SEARCH_QUERY,
                            ( ( EditText ) findViewById( R.id.edt_query ) ).getText().toString() );
                    i.putExtra( App.EXTRA_SEARCH_RADIUS, radius );
                    startActivity( i );
                }
            }
        }.execute();
    }

    /**
     * Attempt to determine users location.
     */
    private void locateUserPosition() {
        // get last known position from gps provider
        Location gpsLastKnownLoc = mLocationManager
                .getLastKnownLocation( LocationManager.GPS_PROVIDER );
        // get last known position from network provider
        Location networkLastKnownLoc = mLocationManager
                .getLastKnownLocation( LocationManager.NETWORK_PROVIDER );

        // "guess" last known position
        if ( gpsLastKnownLoc != null ) {
            // A GPS last fix is preferred over a network one regardless of age. Degrees are scaled
            // to microdegrees and truncated toward zero for GeoPoint. Example: latitude 52.5200089
            // becomes 52520008. If neither provider has a fix, the previous value of the static is
            // kept.
            App.CURRENT_USER_LOCATION = new GeoPoint( new Double( gpsLastKnownLoc.getLatitude() *
                    1E6 ).intValue(), new Double( gpsLastKnownLoc.getLongitude() * 1E6 ).intValue() );
        } else if ( networkLastKnownLoc != null ) {
            App.CURRENT_USER_LOCATION = new GeoPoint(
                    new Double( networkLastKnownLoc.getLatitude() * 1E6 ).intValue(), new Double(
                            networkLastKnownLoc.getLongitude() * 1E6 ).intValue() );
        }

        // define search criteria (coarse)
        Criteria criteria = new Criteria();
        // Coarse accuracy lets getBestProvider pick a less precise provider, such as network, when
        // one is enabled.
        criteria.setAccuracy( Criteria.ACCURACY_COARSE );
        // determine best provider by desired criteria
        String provider = mLocationManager.getBestProvider( criteria, true );
        // With enabledOnly true, getBestProvider returns null when no matching provider is
        // enabled; then only the last known seed above is available. Otherwise updates are
        // requested with no minimum time and a minimum distance of 1 metre.
        if ( provider != null ) {
            // request location updates for best provider (at least 1 meter apart, but every change)
            mLocationManager.requestLocationUpdates( provider, 0, 1, mLocationListener );
        }
    }

    /**
     * Location listener.
     */
    class MyLocationListener implements LocationListener {
        /**
         * Uses the same microdegree scaling as locateUserPosition. The int cast truncates toward
         * zero just like intValue.
         */
        public void onLocationChanged( Location loc ) {
            // Only a non-null fix replaces the shared location.
            if ( loc != null ) {
                // update current position in app
                App.CURRENT_USER_LOCATION = new GeoPoint( ( int ) ( loc.getLatitude() * 1E6 ),
                        ( int ) ( loc.getLongitude() * 1E6 ) );
            }
        }

        /**
         * Provider state is not tracked here; the search loop asks isProviderEnabled directly on
         * each iteration.
         */
        public void onProviderDisabled( String provider ) {
            // nothing to do
        }

        public void onProviderEnabled( String provider ) {
            // nothing to do
        }

        public void onStatusChanged( String provider, int status, Bundle extras ) {
            // nothing to do
        }

    }

    /**
     * GPS Status change listener.
     */
    final class GpsStatusListener implements GpsStatus.Listener {
        /**
         * Every event is ignored; the listener is only added in onResume and removed in onPause.
         */
        public void onGpsStatusChanged( int event ) {
            // nothing to do
        }
    }
}
