package mc.ambientocclusion.xray;

import java.io.File;
import java.io.IOException;

/** Whether X-ray is on, and which blocks it shows, as xray.properties in the game's folder says. */
public class XRay {
	private static final Config config;
	private static boolean enabled;
	
	static {
		try {
			config = new Config(new File("xray.properties"));
		}
		catch (IOException e) {
			throw new RuntimeException(e);
		}
		UpdateChecker.start(config.updateUrl);
	}

	public static boolean isEnabled() {
		return enabled;
	}
	
	/** Flips X-ray on the toggle key, and tells whether it did. */
	public static boolean toggle(int keyCode) {
		if (keyCode != config.toggleKey) {
			return false;
		}
		enabled = !enabled;
		return true;
	}
	
	public static boolean isListed(int blockId) {
		return config.blockIds.contains(blockId);
	}
}
