/*
 * Works out the Minecraft data directory for the current operating system once, when the class
 * loads. On the Swing event thread it then applies the Nimbus look and feel and opens the
 * installer window, or shows an error dialog if that directory does not exist. Errors are reported
 * in a dialog that can copy a report to the system clipboard. The report holds the target version,
 * the directory, the old and new version names, OS and JVM properties, and the stack trace. The
 * static mcDirectory and mcVersions paths are shared with other classes.
 */
package mc.ambientocclusion.xrayinstaller;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class XRayInstaller implements Runnable {
	/**
	 * Set during class initialisation, before main runs, so the directory lookup happens once per
	 * JVM.
	 */
	public static final File mcDirectory = getMCDirectory();
	public static final File mcVersions = new File(mcDirectory, "versions");
	public static String XRayTargetVersion;
	
	public static void main(String[] args) {
		XRayTargetVersion = "1.7.9";
		// Swing components must be built on the event dispatch thread, so run() is queued there
		// instead of being called directly.
		SwingUtilities.invokeLater(new XRayInstaller());
	}
	
	private XRayInstaller() {
	}

	@Override
	public void run() {
		try {
			// If no installed look and feel is named Nimbus, nothing changes and the default one
			// stays.
			setLookAndFeel("Nimbus");
			if (!mcDirectory.isDirectory()) {
				JOptionPane.showMessageDialog(null, "Minecraft not found! Are you sure it is installed?", "Error", JOptionPane.ERROR_MESSAGE);
				return;
			}
			new XRayInstallerGUI().setVisible(true);
		}
		catch (Exception e) {
			showException(e);
		}
	}
	
	public static void showException(Exception exception) {
		showException(exception, "", "");
	}
	
	public static void showException(Exception exception, String oldVersion, String newVersion) {
		exception.printStackTrace();
		Object[] options = {"COPY ERROR DETAILS TO CLIPBOARD", "EXIT"};
		// Closing the dialog returns CLOSED_OPTION, and EXIT returns 1, so only a click on the
		// copy button reaches the report code.
		int opt = JOptionPane.showOptionDialog(null, "There has been an error :(", "Error", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, options, options[1]);
		if (opt == 0) {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			// The second value is the fixed string "1.7.9", not a field.
			pw.format("Using patcher for Minecraft version %s - %s%n", XRayTargetVersion, "1.7.9");
			pw.println("Minecraft directory found at: " + mcDirectory);
			pw.println("Old version: " + oldVersion);
			pw.println("New version: " + newVersion);
			pw.println("System.getProperty('os.name') == " + System.getProperty("os.name"));
			pw.println("System.getProperty('os.version') == " + System.getProperty("os.version"));
			pw.println("System.getProperty('os.arch') == " + System.getProperty("os.arch"));
			pw.println("System.getProperty('java.version') == " + System.getProperty("java.version"));
			pw.println("System.getProperty('java.vendor') == " + System.getProperty("java.vendor"));
			pw.println("System.getProperty('sun.arch.data.model') == " + System.getProperty("sun.arch.data.model"));
			pw.println();
			exception.printStackTrace(pw);
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(sw.toString()), null);
		}
	}

	private static File getMCDirectory() {
		// The checks run in order and the first match wins; for example "Mac OS X" lowercases to
		// "mac os x" and resolves to user.home/Library/Application Support/minecraft.
		String osName = System.getProperty("os.name").toLowerCase();
		File workingDirectory;
		String userHome = System.getProperty("user.home", ".");
		
		// Get the base directory
		if (osName.contains("win")) {
			String applicationData = System.getenv("APPDATA");
			// APPDATA is preferred on Windows, with user.home as the fallback when the variable is
			// unset.
			String folder = (applicationData != null) ? applicationData : userHome;
			workingDirectory = new File(folder, ".minecraft/");
		} else if (osName.contains("mac")) {
			workingDirectory = new File(userHome, "Library/Application Support/minecraft");
		} else if (osName.contains("linux") || osName.contains("unix")){
			workingDirectory = new File(userHome, ".minecraft/");
		} else {
			workingDirectory = new File(userHome, "minecraft/");
		}
		
		return workingDirectory;
	}
	
	/**
	 * Takes the first installed look and feel whose name matches exactly, and ignores any failure
	 * to apply it.
	 */
	private static void setLookAndFeel(String laf) {
		try {
			for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
				if (laf.equals(info.getName())) {
					UIManager.setLookAndFeel(info.getClassName());
					break;
				}
			}
		}
		catch (Exception e) {
		}
	}
}
