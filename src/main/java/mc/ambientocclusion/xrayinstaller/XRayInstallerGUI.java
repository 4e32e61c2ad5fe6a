/*
 * Lists the installed game versions, lets the user name a new one and collect mod files, and on
 * Install builds an XRayPatcher from those choices. It asks for confirmation, then patches.
 * Choosing a version fills the name field with that version plus -xray. The chosen files sit in
 * sources, which the JList shows and install hands over in order.
 */
package mc.ambientocclusion.xrayinstaller;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.io.File;
import java.util.Collections;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/** The installer's window, which drives XRayPatcher. */
public class XRayInstallerGUI extends JFrame {
	final JComboBox<String> versions = new JComboBox<String>();
	final JTextField newVersion = new JTextField(20);
	final DefaultListModel<File> sources = new DefaultListModel<File>();
	final JCheckBox setLauncherVersion = new JCheckBox("Select the new version in the launcher", true);
	final JButton install = new JButton("Install");

	public XRayInstallerGUI() {
		super("X-Ray Installer");
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		
		// Registered before the items are added, so the setSelectedItem below fills the name field
		// as well.
		this.versions.addActionListener(e -> this.newVersion.setText(this.versions.getSelectedItem() + "-xray"));
		for (File dir : XRayInstaller.mcVersions.listFiles()) {
			// A version is a folder that holds its own json and jar.
			if (new File(dir, dir.getName() + ".json").isFile() && new File(dir, dir.getName() + ".jar").isFile()) {
				this.versions.addItem(dir.getName());
			}
		}
		// If the target version is not among the items, the selection stays on the first entry
		// that was added.
		this.versions.setSelectedItem(XRayInstaller.XRayTargetVersion);
		
		JPanel form = new JPanel(new GridLayout(0, 1));
		form.add(this.versions);
		form.add(new JLabel("New version:"));
		form.add(this.newVersion);
		form.add(this.setLauncherVersion);
		JButton add = new JButton("Add mods...");
		add.addActionListener(e -> addSources());
		form.add(add);
		JButton clear = new JButton("Clear mods");
		clear.addActionListener(e -> this.sources.clear());
		form.add(clear);
		this.install.addActionListener(e -> install());
		
		add(form, BorderLayout.NORTH);
		add(new JScrollPane(new JList<File>(this.sources)));
		add(this.install, BorderLayout.SOUTH);
		pack();
	}
	
	private void addSources() {
		JFileChooser chooser = new JFileChooser();
		chooser.setMultiSelectionEnabled(true);
		// Cancelling adds nothing. A file chosen twice is listed twice, since the list model
		// allows duplicates.
		if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			for (File file : chooser.getSelectedFiles()) {
				this.sources.addElement(file);
			}
		}
	}
	
	private void install() {
		String oldVersion = (String) this.versions.getSelectedItem();
		// Trimmed, so a name made only of spaces counts as empty.
		String newVersion = this.newVersion.getText().trim();
		if (newVersion.isEmpty()) {
			JOptionPane.showMessageDialog(this, "Please name the new version.");
			return;
		}
		try {
			XRayPatcher patcher = new XRayPatcher(oldVersion, newVersion)
				.setLauncherVersion(this.setLauncherVersion.isSelected())
				.addSources(Collections.list(this.sources.elements()));
			// && binds tighter than ||. An existing version first needs Yes to overwrite, and then
			// every install needs Yes on the details. A No to either returns before patch writes
			// anything.
			if (patcher.alreadyExists() && JOptionPane.showConfirmDialog(this, newVersion + " exists. Overwrite it?") != JOptionPane.YES_OPTION
					|| JOptionPane.showConfirmDialog(this, patcher.getPatchDetails(), "Install?", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
				return;
			}
			patcher.patch();
			JOptionPane.showMessageDialog(this, "Done! Pick " + newVersion + " in the launcher.");
		}
		catch (Exception e) {
			XRayInstaller.showException(e, oldVersion, newVersion);
		}
	}
}
