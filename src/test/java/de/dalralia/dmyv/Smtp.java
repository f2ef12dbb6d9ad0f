/*
 * Runs a GreenMail SMTP server in its own URLClassLoader, built from the jars that hold four key
 * classes and parented on the platform loader, so that its javax.mail classes are separate from
 * the test's and the app's. All calls into it go through reflection. The constructor starts the
 * server on the given port and registers one account. received() copies each stored message into
 * the test's own MimeMessage type. stop() shuts the server down, and the tests call it after each
 * run.
 */
package de.dalralia.dmyv;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Properties;

import javax.mail.Session;
import javax.mail.internet.MimeMessage;

/**
 * GreenMail in a class loader of its own: it and the app each use javax.mail's default session,
 * which one class loader hands to the first caller's authenticator only.
 */
public final class Smtp {

	/**
	 * A GreenMail instance from the separate loader, so it is held as Object and reached only
	 * through reflection.
	 */
	private final Object greenMail;

	public Smtp(int port, String user, String password) throws Exception {
		// One class from each jar the server needs: GreenMail, JavaMail, activation and SLF4J.
		String[] classes = { "com/icegreen/greenmail/util/GreenMail.class", "javax/mail/Session.class",
				"javax/activation/DataHandler.class", "org/slf4j/Logger.class" };
		URL[] jars = new URL[classes.length];
		for (int i = 0; i < classes.length; i++) {
			String url = ClassLoader.getSystemResource(classes[i]).toString();
			// The resource URL has the form "jar:file:…/x.jar!/path"; dropping "jar:" and
			// everything from "!/" leaves the jar's file URL, so each class has to come from a jar
			// on the class path.
			jars[i] = new URL(url.substring(4, url.indexOf("!/")));
		}
		// The parent is the platform loader, not the system loader, so none of these classes
		// resolve to the copies the test already loaded.
		ClassLoader loader = new URLClassLoader(jars, ClassLoader.getPlatformClassLoader());
		Class<?> setup = loader.loadClass("com.icegreen.greenmail.util.ServerSetup");
		greenMail = loader.loadClass("com.icegreen.greenmail.util.GreenMail").getConstructor(setup).newInstance(
				setup.getConstructor(int.class, String.class, String.class).newInstance(port, "localhost", "smtp"));
		greenMail.getClass().getMethod("start").invoke(greenMail);
		// The user name serves as both email address and login, with the password the Mailer uses.
		greenMail.getClass().getMethod("setUser", String.class, String.class, String.class).invoke(greenMail, user, user, password);
	}

	public MimeMessage[] received() throws Exception {
		Object[] mails = (Object[]) greenMail.getClass().getMethod("getReceivedMessages").invoke(greenMail);
		MimeMessage[] parsed = new MimeMessage[mails.length];
		for (int i = 0; i < mails.length; i++) {
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			mails[i].getClass().getMethod("writeTo", OutputStream.class).invoke(mails[i], raw);
			// The GreenMail messages are a different MimeMessage class, so each one is written out
			// as raw bytes and parsed again in the test's own loader with an empty session.
			parsed[i] = new MimeMessage(Session.getInstance(new Properties()), new ByteArrayInputStream(raw.toByteArray()));
		}
		return parsed;
	}

	public void stop() throws Exception {
		greenMail.getClass().getMethod("stop").invoke(greenMail);
	}
}
