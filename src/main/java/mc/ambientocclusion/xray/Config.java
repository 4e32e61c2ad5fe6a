package mc.ambientocclusion.xray;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

/** The mod's settings, a properties file, written with the defaults when absent. */
public class Config {
	public final int toggleKey;
	public final Set<Integer> blockIds = new HashSet<Integer>();
	/** Where the newest version is read from; empty checks nothing. */
	public final String updateUrl;

	public Config(File file) throws IOException {
		Properties properties = new Properties();
		// LWJGL's X, and the ores: gold, iron, coal, lapis, diamond, redstone (also lit), emerald
		properties.setProperty("toggleKey", "45");
		properties.setProperty("blockIds", "14,15,16,21,56,73,74,129");
		properties.setProperty("updateUrl", "");
		if (file.isFile()) {
			try (FileInputStream in = new FileInputStream(file)) {
				properties.load(in);
			}
		}
		else {
			try (FileOutputStream out = new FileOutputStream(file)) {
				properties.store(out, null);
			}
		}
		this.toggleKey = Integer.parseInt(properties.getProperty("toggleKey").trim());
		for (String id : properties.getProperty("blockIds").split(",")) {
			this.blockIds.add(Integer.valueOf(id.trim()));
		}
		this.updateUrl = properties.getProperty("updateUrl").trim();
	}
}
