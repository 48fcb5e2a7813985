/*
 * Stand-in for the speech engine SDK's session (the engine can't be had here). It reads the
 * session file and the licence file that it names, and refuses the licence: no code is accepted,
 * so a session is never made.
 */
package loquendo.tts.engine;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Properties;

public class TTSSession {

	public TTSSession(String sessionFile) throws TTSException {
		Properties session = read(sessionFile);
		String licenseFile = session.getProperty("LicenseFile");
		if (licenseFile == null)
			throw new TTSException("No LicenseFile in " + sessionFile);
		Properties license = read(licenseFile);
		throw new TTSException("Licence refused: code " + license.getProperty("Code")
				+ " (" + license.getProperty("Target") + ") from " + licenseFile);
	}

	/** Reads "Key" = "value" lines. */
	private static Properties read(String file) throws TTSException {
		Properties p = new Properties();
		try {
			BufferedReader in = new BufferedReader(new FileReader(file));
			try {
				String line;
				while ((line = in.readLine()) != null) {
					int eq = line.indexOf('=');
					if (eq > 0)
						p.setProperty(unquote(line.substring(0, eq)), unquote(line.substring(eq + 1)));
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new TTSException("Cannot read " + file + ": " + e);
		}
		return p;
	}

	private static String unquote(String s) {
		s = s.trim();
		if (s.length() >= 2 && s.startsWith("\"") && s.endsWith("\""))
			s = s.substring(1, s.length() - 1);
		return s;
	}
}
