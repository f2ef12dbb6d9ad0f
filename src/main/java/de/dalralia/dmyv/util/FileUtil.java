package de.dalralia.dmyv.util;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileUtil {

	private static final FileUtil instance = new FileUtil();
	// The XML parser reads a file in the encoding its declaration names, UTF-8 when it names none.
	private static final Pattern ENCODING = Pattern.compile("^\\s*<\\?xml[^>]*encoding=[\"']([^\"']+)[\"']");

	public static FileUtil getInstance() {
		return instance;
	}

	/**
	 * Writes the text to the given path, in the encoding that its XML declaration names.
	 */
	public void storeFile(String path, String text) throws IOException {
		Matcher m = ENCODING.matcher(text);
		Writer out = new OutputStreamWriter(new FileOutputStream(path), m.find() ? m.group(1) : "UTF-8");
		try {
			out.write(text);
		} finally {
			out.close();
		}
	}
}
