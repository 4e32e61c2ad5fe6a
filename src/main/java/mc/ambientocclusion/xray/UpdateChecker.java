package mc.ambientocclusion.xray;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

/** Reads the newest version, the first line at the update URL, and says when it is another. */
public class UpdateChecker {
	/** The version this mod is for */
	public static final String VERSION = "1.7.9";

	/** Checks off the game's thread; an empty URL checks nothing. */
	public static void start(String url) {
		if (!url.isEmpty()) {
			Thread thread = new Thread(() -> check(url));
			thread.setDaemon(true);
			thread.start();
		}
	}

	public static void check(String url) {
		try (BufferedReader in = new BufferedReader(new InputStreamReader(new URL(url).openStream(), "UTF-8"))) {
			String newest = in.readLine().trim();
			if (!newest.equals(VERSION)) {
				System.out.println("[X-ray] A new version is available: " + newest);
			}
		}
		catch (Exception e) {
			System.out.println("[X-ray] Update check failed: " + e);
		}
	}
}
