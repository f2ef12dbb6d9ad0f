/*
 * Sends user feedback as an e-mail. A click starts a background task that waits, builds the
 * message from the name, e-mail and note fields, and hands it to Mailer. On success the screen
 * shows a confirmation and closes; on failure the submit button is re-enabled so the user can
 * retry.
 */
package de.dalralia.dmyv.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import de.dalralia.dmyv.R;
import de.dalralia.dmyv.util.Mailer;

public class Feedback extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.act_feedback);	
	}
	
	public void onClick(View v) {
		new AsyncTask() {
			
			// This is written in doInBackground and read in onPostExecute, which AsyncTask runs on
			// the UI thread after the background work ends.
			boolean success = false;
			
			@Override
			protected Object doInBackground(Object... arg0) {
				try {
					Thread.sleep(4000);
				} catch (Exception e) {}
				
				success = sendMail();
				return null;
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Disabling the button stops a second click from starting another send while this
				// one is running.
				findViewById(R.id.btn_submit).setEnabled(false);
				findViewById(android.R.id.progress).setVisibility(View.VISIBLE);
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				findViewById(android.R.id.progress).setVisibility(View.INVISIBLE);
				
				//Mail versendet
				if (success){ 
					Toast.makeText(Feedback.this, getString(R.string.feedback_message_sent), Toast.LENGTH_SHORT).show();
					finish();
				}
				else {
					Toast.makeText(Feedback.this, "E-Mail konnte nicht versendet werden.", Toast.LENGTH_SHORT).show();
					findViewById(R.id.btn_submit).setEnabled(true);
				}
			}
		}.execute();
	}
	
	private boolean sendMail() {
		String content = "Feedback von " + ((EditText)findViewById(R.id.edt_name)).getText() + "\n"
		+ "Emailadresse " + ((EditText)findViewById(R.id.edt_email)).getText() + "\n"
		+ "\n" + ((EditText)findViewById(R.id.edt_hinweis)).getText();
		
		Mailer mailer = null;
		boolean success = false;
		try {
			mailer = new Mailer("sender@mail.example", "recipient@mail.example", "Feedback aus der Android-App", content);
			mailer.send();
			// This is reached only if send returns without throwing; any exception is logged and
			// leaves the result false.
			success = true;
		} catch (Exception e) {
			Log.e(TAG, "Error sending mail.", e);
			success = false;
		}
		return success;
	}
}
