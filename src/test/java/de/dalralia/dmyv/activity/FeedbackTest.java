/*
 * Tests the feedback screen, which sends its mail through Mailer to a GreenMail server on this
 * machine. The port is picked once and kept in a system property, because javax.mail keeps the
 * first session's settings and a later port would be ignored. A test that needs delivery starts
 * the server with startSmtp before submit; failureKeepsTheText leaves it off, so the connection
 * fails. Sending is asynchronous, so each test waits for either the screen finishing or a toast.
 * The last test calls Mailer.main directly and expects two recipients.
 */
package de.dalralia.dmyv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import de.dalralia.dmyv.AppTestBase;
import de.dalralia.dmyv.R;
import de.dalralia.dmyv.Smtp;
import de.dalralia.dmyv.util.Mailer;

import java.net.ServerSocket;

import javax.mail.Message;
import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class FeedbackTest extends AppTestBase {

	private Smtp smtp;
	private Feedback feedback;

	@Before
	public void pointMailerAtThisMachine() throws Exception {
		// javax.mail keeps the first session's settings, so every test uses one port
		if (System.getProperty("dmyv.smtp.port") == null) {
			// Port 0 asks the OS for a free port; it is released at once so that Smtp can bind it.
			try (ServerSocket free = new ServerSocket(0)) {
				System.setProperty("dmyv.smtp.port", String.valueOf(free.getLocalPort()));
			}
		}
		System.setProperty("dmyv.smtp.host", "localhost");
	}

	@After
	public void stopSmtp() throws Exception {
		if (smtp != null) {
			smtp.stop();
		}
	}

	private void startSmtp() throws Exception {
		// The account uses Mailer's own credentials, so authentication from the app succeeds.
		smtp = new Smtp(Integer.getInteger("dmyv.smtp.port"), Mailer.USER, Mailer.PASSWORD);
	}

	private void submit() {
		// Fills the three fields and clicks send; the mail goes out in the background, so callers
		// must wait afterwards.
		feedback = Robolectric.buildActivity(Feedback.class).setup().get();
		((EditText) feedback.findViewById(R.id.edt_name)).setText("Anna Schröder");
		((EditText) feedback.findViewById(R.id.edt_email)).setText("anna@mail.example");
		((EditText) feedback.findViewById(R.id.edt_hinweis)).setText("Die Schleuse ist gesperrt.");
		feedback.findViewById(R.id.btn_submit).performClick();
	}

	@Test
	public void feedbackArrivesAsOneMail() throws Exception {
		startSmtp();
		submit();
		// The screen finishes only after a successful send, so this is the completion signal.
		waitFor(feedback::isFinishing);
		assertEquals(feedback.getString(R.string.feedback_message_sent), ShadowToast.getTextOfLatestToast());
		MimeMessage mail = smtp.received()[0];
		assertEquals(1, smtp.received().length);
		assertEquals("Feedback aus der Android-App", mail.getSubject());
		assertEquals("sender@mail.example", mail.getFrom()[0].toString());
		assertEquals("recipient@mail.example", mail.getRecipients(Message.RecipientType.TO)[0].toString());
		// The first body part joins the sender's name line and the email line with CRLF, then a
		// blank line, then the message text.
		assertEquals("Feedback von Anna Schröder\r\nEmailadresse anna@mail.example\r\n\r\nDie Schleuse ist gesperrt.",
				((javax.mail.Multipart) mail.getContent()).getBodyPart(0).getContent());
	}

	@Test
	public void failureKeepsTheText() throws Exception {
		// No server is started here, so the send fails.
		submit();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("E-Mail konnte nicht versendet werden.", ShadowToast.getTextOfLatestToast());
		// On failure the screen stays open and the typed text survives.
		assertFalse(feedback.isFinishing());
		assertEquals("Die Schleuse ist gesperrt.", ((EditText) feedback.findViewById(R.id.edt_hinweis)).getText().toString());
		// the user can send again
		assertTrue(feedback.findViewById(R.id.btn_submit).isEnabled());
	}

	@Test
	public void mailerMainSendsToBothRecipients() throws Exception {
		startSmtp();
		// Called with no arguments, it sends one mail per recipient.
		Mailer.main(new String[0]);
		assertEquals(2, smtp.received().length);
		// Both addresses appear as recipients of the first mail.
		assertEquals("first@recipient.example", smtp.received()[0].getAllRecipients()[0].toString());
		assertEquals("second@recipient.example", smtp.received()[0].getAllRecipients()[1].toString());
	}
}
