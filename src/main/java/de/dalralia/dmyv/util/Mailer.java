/*
 * Sends one plain-text email over SMTP with login. Each Mailer holds sender, recipients, subject
 * and body from its constructor, and send() builds the session, message and recipient list before
 * handing it to Transport. Host and port can be overridden with the system properties
 * dmyv.smtp.host and dmyv.smtp.port.
 */
package de.dalralia.dmyv.util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class Mailer
{

	/**
	 * Fallback SMTP host, used only when the dmyv.smtp.host system property is not set.
	 */
	public static final String HOST = "mail.mailfusion.de";
	public static final String USER        = "app@mailer.example";
	public static final String PASSWORD    = "YOUR_PASSWORD";
	public static final boolean AUTHENTICATION_REQUIRED = true;
	
	private String to;
	private String subject;
	private String body;
	private String from;

	/**
	 * _to may hold several addresses separated by commas, which send() splits apart.
	 */
	public Mailer(String _from, String _to, String _subject, String _body)
	{
		body    = _body;
		subject = _subject;
		from    = _from;
		to      = _to;
	}

	public void send() throws MessagingException
	{
		// Properties festlegen
		Properties props = new Properties();
		// Mailserver festlegen
		props.put("mail.smtp.host", System.getProperty("dmyv.smtp.host", HOST));
		// Port 25 is used unless the dmyv.smtp.port system property supplies another.
		props.put("mail.smtp.port", System.getProperty("dmyv.smtp.port", "25"));
		// SMTP-Benutzer festlegen
		props.put("mail.smtp.user", USER);
		props.put("mail.user", USER);

		Authenticator auth = null;
		// With auth enabled the transport logs in using the credentials returned by
		// SMTPAuthenticator.
		if (AUTHENTICATION_REQUIRED){
			auth = new SMTPAuthenticator();
			props.put("mail.smtp.auth", "true");
		}

		// Mailsession
		Session session = Session.getDefaultInstance(props, auth);

		// keine Debug-Ausgaben
		session.setDebug(false);
		// eine Nachricht anlegen
		Message msg = new MimeMessage(session);
		// Absender setzen
		msg.setFrom(new InternetAddress(from));
		msg.setSentDate(Calendar.getInstance().getTime());

		// Mehrere eMail Adressen
		StringTokenizer st = new StringTokenizer(to, ",");
		// countTokens sizes the array before the loop fills it, so "a@x,b@y" gives two slots,
		// filled in order by i.
		InternetAddress[] addressTo = new
		InternetAddress[st.countTokens()];
		int i = 0;
		while (st.hasMoreTokens())
		{
			addressTo[i] = new
			InternetAddress
			(st.nextToken());
			i++;
		}
		msg.setRecipients(Message.RecipientType.TO, addressTo);
		// Optional - fügt weitere Header-Informationen
		//   zum Header hinzu
		msg.addHeader("X-Mailer", "Java Mail");
		// Marks the mail as bulk traffic for receiving servers.
		msg.addHeader("Precedence", "bulk");
		msg.setSubject(subject);
		Multipart mp = new MimeMultipart();

		MimeBodyPart bodyMsg = new MimeBodyPart();
		// The body is encoded as ISO-8859-1, so characters outside that charset cannot be
		// represented.
		bodyMsg.setText(body, "iso-8859-1");
		mp.addBodyPart(bodyMsg);
		// Mail versenden
		msg.setContent(mp);
		
		// Transport.send opens the connection, sends and closes it, and any failure propagates as
		// MessagingException.
		Transport.send(msg);
	}

	/**
	 * Demonstrates a send to two comma-separated recipients.
	 */
	public static void main(String args[])
	throws
	AddressException,
	MessagingException
	{

		String from = "test@sender.example";
		String subject = "Subject";
		String to = "first@recipient.example, second@recipient.example";
		String body = "Body";
		
		List<String> attachments = new ArrayList<String>();
		// attachments
		attachments.add("C:\\path\\to\\some\\file.pdf");
		
		Mailer mail = new Mailer(from, to, subject,body);
		mail.send();
	}

	/**
	 * Answers the session's login request with the USER and PASSWORD constants.
	 */
	private static class SMTPAuthenticator extends Authenticator
	{

		@Override
		public PasswordAuthentication
		getPasswordAuthentication() {
			return new PasswordAuthentication(USER,PASSWORD);
		}

	}

}
