/*
 * Tests the installer and the mod end to end. setUp rebuilds a game folder under
 * XRayInstaller.mcDirectory holding a game jar, its json and a launcher profile. Each test patches
 * that folder, through the window or XRayPatcher directly, and reads back the new jar, json or
 * profile. The helpers keep every path inside that folder, and check captures what UpdateChecker
 * prints.
 */
package mc.ambientocclusion.xrayinstaller;

import static org.junit.Assert.*;

import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import mc.ambientocclusion.xray.Config;
import mc.ambientocclusion.xray.UpdateChecker;
import mc.ambientocclusion.xray.XRayLoadingPlugin;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

/** Runs in target/, with user.home in it, and needs a display. */
public class XRayInstallerTest {
	@Before
	public void setUp() throws Exception {
		// Deleting first lets each test start from the same folder, whatever an earlier test left
		// behind.
		FileUtils.deleteDirectory(XRayInstaller.mcDirectory);
		FileUtils.copyFile(new File("xray-installer-1.0-game.jar"), file("versions/1.7.9/1.7.9.jar"));
		FileUtils.copyFile(new File("../stubs/1.7.9.json"), file("versions/1.7.9/1.7.9.json"));
		FileUtils.writeStringToFile(file("launcher_profiles.json"), "{selectedProfile: a, profiles: {a: {}}}", "UTF-8");
	}

	@Test
	public void windowInstallsTheChosenVersion() throws Exception {
		// Set before the window is built, because its constructor selects this version and so
		// fills the name field.
		XRayInstaller.XRayTargetVersion = "1.7.9";
		XRayInstallerGUI gui = new XRayInstallerGUI();
		assertEquals("1.7.9-xray", gui.newVersion.getText());
		gui.newVersion.setText("new");
		// Later sources win; META-INF stays out.
		gui.sources.addElement(zip("1.zip", "a", "1", "b", "1", "META-INF/X", "1"));
		gui.sources.addElement(zip("2.zip", "a", "2"));
		// Answers Yes to each dialog until the click returns
		boolean[] done = {false};
		// doClick runs on the event thread and blocks inside each modal dialog. Meanwhile this
		// thread polls every 100 ms and sets Yes on every showing dialog's option pane, which
		// closes it, until the click handler returns.
		SwingUtilities.invokeLater(() -> {
			gui.install.doClick();
			done[0] = true;
		});
		while (!done[0]) {
			Thread.sleep(100);
			SwingUtilities.invokeAndWait(() -> {
				for (Window window : Window.getWindows()) {
					if (window.isShowing() && window instanceof JDialog) {
						((JOptionPane) ((JDialog) window).getContentPane().getComponent(0)).setValue(JOptionPane.YES_OPTION);
					}
				}
			});
		}
		// a comes from 2.zip, which was added later, and b only from 1.zip. META-INF/X is left
		// out, so entry gives null.
		assertEquals("2 1 null", entry("a") + " " + entry("b") + " " + entry("META-INF/X"));
		assertEquals("new", json("versions/new/new.json").getString("id"));
		assertEquals("new", json("launcher_profiles.json").getJSONObject("profiles").getJSONObject("a").get("lastVersionId"));
	}

	@Test
	public void patchMovesOptiFineFromTheLibrariesIntoTheJar() throws Exception {
		FileUtils.writeStringToFile(file("versions/1.7.9/1.7.9.json"),
			"{minecraftArguments: '--tweakClass optifine.OptiFineTweaker', libraries: [{name: 'a:b:1'}, {name: 'optifine:OptiFine:HD'}]}", "UTF-8");
		// With OptiFine listed but its jar absent, patch throws. The jar is then written at the
		// path the library name a:b:version maps to.
		assertEquals("OptiFine listed as library, but file is missing.", assertThrows(RuntimeException.class, () -> new XRayPatcher("1.7.9", "new").patch()).getMessage());
		zip("libraries/optifine/OptiFine/HD/OptiFine-HD.jar", "a", "OptiFine", "b", "OptiFine");
		new XRayPatcher("1.7.9", "new").addSources(java.util.Arrays.asList(zip("mod.zip", "b", "mod"))).patch();
		// The mod's b wins over OptiFine's, and the OptiFine library entry is dropped from the new
		// json.
		assertEquals("OptiFine mod", entry("a") + " " + entry("b"));
		assertEquals("[{\"name\":\"a:b:1\"}]", json("versions/new/new.json").getJSONArray("libraries").toString());
	}

	@Test
	public void patchedGameTogglesXRayWithItsKey() throws Exception {
		new XRayPatcher("1.7.9", "new").patch();
		// A null parent makes aji, ahl and bal load only from the patched jar, so the injected
		// hooks are what run.
		try (URLClassLoader game = new URLClassLoader(new URL[] {file("versions/new/new.jar").toURI().toURL()}, null)) {
			Class<?> block = game.loadClass("aji");
			Object world = game.loadClass("ahl").newInstance();
			Method shouldSideBeRendered = block.getMethod("a", world.getClass(), int.class, int.class, int.class, int.class);
			Method keyPressed = game.loadClass("bal").getMethod("a", int.class);
			// Key 44 is not the toggle and changes nothing. Key 45, the default toggle, flips
			// X-ray after each round, so the rounds check off, on, then off.
			for (boolean xray : new boolean[] {false, true, false}) {
				keyPressed.invoke(null, 44);
				// Stone's side against the air, and the diamond ore's against the stone
				assertEquals(!xray, shouldSideBeRendered.invoke(block.getField("stone").get(null), world, -1, 0, 0, 4));
				assertEquals(xray, shouldSideBeRendered.invoke(block.getField("diamondOre").get(null), world, 2, 2, 3, 0));
				keyPressed.invoke(null, 45);
			}
		}
	}

	@Test
	public void configIsWrittenWithTheDefaultsThenRead() throws Exception {
		File properties = file("xray.properties");
		// No file exists yet, so Config writes the defaults and reads toggleKey 45 back from them.
		assertEquals(45, new Config(properties).toggleKey);
		assertTrue(properties.isFile());
		FileUtils.writeStringToFile(properties, "toggleKey=46\nblockIds=1, 56\n", "UTF-8");
		assertEquals(46, new Config(properties).toggleKey);
		// Spaces around the ids are trimmed. updateUrl, missing from this file, keeps its empty
		// default.
		assertEquals("[1, 56]", new Config(properties).blockIds.toString());
	}

	@Test
	public void updateCheckSaysWhenTheVersionDiffers() throws Exception {
		FileUtils.writeStringToFile(file("newest"), "1.8\n", "UTF-8");
		assertEquals(String.format("[X-ray] A new version is available: 1.8%n"), check());
		FileUtils.writeStringToFile(file("newest"), "1.7.9\n", "UTF-8");
		assertEquals("", check());
		file("newest").delete();
		// The missing file makes openStream throw, and check catches that and prints it.
		assertTrue(check().startsWith("[X-ray] Update check failed: java.io.FileNotFoundException"));
	}

	@Test
	public void forgePluginHooksTheBlock() throws Exception {
		byte[] block = IOUtils.toByteArray(getClass().getResourceAsStream("/aji.class"));
		assertTrue(new String(new XRayLoadingPlugin().transform("aji", "aji", block), "UTF-8").contains("XRayImpl"));
		assertNull(new XRayLoadingPlugin().transform("absent", "absent", null));
	}

	private static File file(String path) {
		return new File(XRayInstaller.mcDirectory, path);
	}

	private static JSONObject json(String path) throws Exception {
		return new JSONObject(FileUtils.readFileToString(file(path), "UTF-8"));
	}

	private static File zip(String path, String... entries) throws Exception {
		try (ZipOutputStream out = new ZipOutputStream(FileUtils.openOutputStream(file(path)))) {
			for (int i = 0; i < entries.length; i += 2) {
				out.putNextEntry(new ZipEntry(entries[i]));
				out.write(entries[i + 1].getBytes("UTF-8"));
			}
		}
		return file(path);
	}

	private static String entry(String name) throws Exception {
		try (ZipFile jar = new ZipFile(file("versions/new/new.jar"))) {
			ZipEntry entry = jar.getEntry(name);
			return entry == null ? null : IOUtils.toString(jar.getInputStream(entry), "UTF-8");
		}
	}

	private static String check() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		// check runs on this thread, unlike start, so its output lands in the buffer before
		// System.out is restored.
		UpdateChecker.check(file("newest").toURI().toString());
		System.setOut(out);
		return printed.toString();
	}
}
