/*
 * Builds a new launcher version from an existing one. It reads the old version's JSON, gives it
 * the new id, and writes a jar and JSON under versions/newVersion. For a profile without Forge, it
 * merges entries from the source jars with bundled X-Ray classes, skipping META-INF, and passes
 * every class through XRayClassTransformer. For a Forge profile, it copies the running jar into
 * mods and the old jar unchanged. The builder-style setters configure the object before patch()
 * runs. patch() reverses the sources list in place, so a second call would process them in the
 * opposite order.
 */
package mc.ambientocclusion.xrayinstaller;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import mc.ambientocclusion.xray.XRayClassTransformer;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;

public class XRayPatcher {
	private final static Logger LOG = Logger.getLogger("XRayPatcher");
	
	private final String oldVersion;
	private final String newVersion;
	private final File newVersionJson;
	private final File newVersionJar;
	private final File oldVersionJson;
	private final File oldVersionJar;
	/**
	 * Only when true does patch() rewrite the selected profile in launcher_profiles.json.
	 */
	private boolean setLauncherVersion = false;
	/**
	 * Index 0 always holds the old jar; on a name clash, an entry from a later source overrides an
	 * earlier one.
	 */
	private final List<File> sources = new ArrayList<File>();

	public XRayPatcher(String oldVersion, String newVersion) {
		this.oldVersion = oldVersion;
		this.newVersion = newVersion;
		
		final File newVersionDir = new File(XRayInstaller.mcVersions, newVersion);
		final File oldVersionDir = new File(XRayInstaller.mcVersions, oldVersion);

		this.newVersionJson = new File(newVersionDir, newVersion + ".json");
		this.newVersionJar = new File(newVersionDir, newVersion + ".jar");

		this.oldVersionJson = new File(oldVersionDir, oldVersion + ".json");
		this.oldVersionJar = new File(oldVersionDir, oldVersion + ".jar");
		
		this.sources.add(this.oldVersionJar);
	}
	
	public XRayPatcher setLauncherVersion(boolean shouldSetLauncherVersion) {
		this.setLauncherVersion = shouldSetLauncherVersion;
		return this;
	}
	
	public XRayPatcher addSources(Collection<? extends File> c) {
		this.sources.addAll(c);
		return this;
	}
	
	/**
	 * Either file on its own counts as existing.
	 */
	public boolean alreadyExists() {
		return this.newVersionJar.exists() || this.newVersionJson.exists();
	}
	
	public String getPatchDetails() {
		final StringBuilder sb = new StringBuilder();
		sb.append(String.format("\"%s\" -> \"%s\"%n", this.oldVersion, this.newVersion));
		for (final File source : this.sources) {
			sb.append(String.format("%s%n", source.getName()));
		}
		return sb.toString();
	}

	public void patch() throws Exception {
		LOG.info(String.format("Patching version \"%s\" into \"%s\"", this.oldVersion, this.newVersion));

		// Patch related version strings in old version
		final JSONObject json = new JSONObject(FileUtils.readFileToString(this.oldVersionJson));
		json.put("id", this.newVersion);
		
		String minecraftArguments = json.getString("minecraftArguments");
		if (minecraftArguments.contains("optifine.OptiFineTweaker")) {
			// OptiFine, move to sources and remove from libraries list
			LOG.warning("User attempted to patch OptiFine profile, adding as source mod instead.");
			JSONArray libraries = json.getJSONArray("libraries");
			for (int i = 0; i < libraries.length(); i++) {
				String lib = libraries.getJSONObject(i).getString("name");
				// Library names are group:artifact:version, split into at most three parts; for
				// "a.b:OptiFine:v", parts[1] is "OptiFine".
				String[] parts = lib.split(":", 3);
				if (parts[1].equals("OptiFine")) {
					// We found a match!
					File optifine = libToFile(lib);
					LOG.fine("OptiFine library path: " + optifine);
					if (!optifine.exists()) {
						throw new RuntimeException("OptiFine listed as library, but file is missing.");
					}
					// Inserting at index 1 places OptiFine after the old jar, so it overrides
					// vanilla entries while sources added later still override it.
					this.sources.add(1, optifine);
					libraries.remove(i);
					
					// Stopping here also avoids walking on after remove(i) has shifted the
					// remaining indices.
					break;
				}
			}
		}
		
		// An OptiFine profile also takes this branch, with its OptiFine jar now among the sources.
		if (!minecraftArguments.contains("cpw.mods.fml.common.launcher.FMLTweaker")) {
			// Normal, not Forge!
			// Produce new JAR by reading in classes from source JARs.
			JarOutputStream out = null;
			
			// TreeMap keeps the entries sorted by name.
			Map<String, byte[]> outputMap = new TreeMap<>();
			
			// Always include XRayImpl, XRay, Config, and UpdateChecker classes
			outputMap.put("XRayImpl.class", IOUtils.toByteArray(XRayPatcher.class.getResource("/XRayImpl.class")));
			// These are put in before any source, so a same-named entry in a source jar is skipped
			// and the bundled bytes win.
			outputMap.put("mc/ambientocclusion/xray/XRay.class", IOUtils.toByteArray(XRayPatcher.class.getResource("/mc/ambientocclusion/xray/XRay.class")));
			outputMap.put("mc/ambientocclusion/xray/Config.class", IOUtils.toByteArray(XRayPatcher.class.getResource("/mc/ambientocclusion/xray/Config.class")));
			outputMap.put("mc/ambientocclusion/xray/UpdateChecker.class", IOUtils.toByteArray(XRayPatcher.class.getResource("/mc/ambientocclusion/xray/UpdateChecker.class")));
			
			// Later sources are processed first, so their entries take precedence.
			Collections.reverse(this.sources);
			for (final File source : this.sources) {
				LOG.info("Processing source: " + source.getName());
				ZipFile zipFile = null;
				try {
					zipFile = new ZipFile(source);
					for (Enumeration<? extends ZipEntry> e = zipFile.entries(); e.hasMoreElements();) {
						ZipEntry zipEntry = e.nextElement();
						// Manifests and signature files under META-INF are never copied, and any
						// name already present is kept as first written.
						if (zipEntry.getName().startsWith("META-INF") || outputMap.containsKey(zipEntry.getName())) {
							continue;
						}
						outputMap.put(zipEntry.getName(), IOUtils.toByteArray(zipFile.getInputStream(zipEntry)));
					}
				}
				finally {
					if (zipFile != null) {
						// Closed in finally so a failed read does not leave the archive open.
						zipFile.close();
					}
				}
			}
			
			try {
				// Commons IO creates the missing versions/newVersion directory before opening the
				// file.
				out = new JarOutputStream(FileUtils.openOutputStream(this.newVersionJar));
				
				// TreeMap iteration writes the entries in ascending name order.
				for (Map.Entry<String, byte[]> outEntry : outputMap.entrySet()) {
					String name = outEntry.getKey();
					byte[] data = outEntry.getValue();
					out.putNextEntry(new JarEntry(name));
					// Class files are transformed. Their frames are kept: computing needs game classes.
					if (name.toLowerCase().endsWith(".class")) {
						ClassReader cr = new ClassReader(data);
			            // COMPUTE_MAXS recalculates only max stack and locals, which needs no
			            // other classes; EXPAND_FRAMES gives the transformer uncompressed frames.
			            ClassWriter cw = new ClassWriter(cr, ClassWriter.COMPUTE_MAXS);
			            ClassVisitor cv = new XRayClassTransformer(cw);
			            cr.accept(cv, ClassReader.EXPAND_FRAMES);
			            data = cw.toByteArray();
					}
					IOUtils.write(data, out);
				}
				// The explicit close lets an error on finishing the jar propagate; closeQuietly
				// then only matters on the failure path.
				out.close();
			}
			finally {
				IOUtils.closeQuietly(out);
			}
		}
		else {
			// Forge: add our mod as a .jar in the mods directory instead.
			LOG.warning("User attempted to patch Forge profile, adding to mods directory instead.");
			
			final File forgeModsDir = new File(XRayInstaller.mcDirectory, "mods");
			// Resolves to where this class was loaded from, which becomes the mod file copied into
			// mods.
			final File thisMod = this.getCurrentJar();
			
			FileUtils.copyFileToDirectory(thisMod, forgeModsDir);
			// The Forge case gets an unmodified copy of the old jar, and its JSON keeps the Forge
			// arguments.
			FileUtils.copyFile(this.oldVersionJar, this.newVersionJar);
		}

		// Written after the jar is complete, with an indent of 4.
		FileUtils.writeStringToFile(this.newVersionJson, json.toString(4));
		
		if (this.setLauncherVersion) {
			this.setLauncherVersion(this.newVersion);
		}
	}
	
	private File libToFile(String libstr) {
		// For "com.example:Lib:1.2" the result is
		// mcDirectory/libraries/com/example/Lib/1.2/Lib-1.2.jar.
		String[] parts = libstr.split(":", 3);
		String artifactDir = String.format("%s/%s/%s",
			parts[0].replaceAll("\\.", "/"), parts[1], parts[2]);
		String artifactFilename = String.format("%s-%s.jar", parts[1], parts[2]);
		
		return new File(XRayInstaller.mcDirectory,
			String.format("libraries/%s/%s", artifactDir, artifactFilename));
	}
	
	private void setLauncherVersion(String version) throws JSONException, IOException {
		File launcher_profile = new File(XRayInstaller.mcDirectory, "launcher_profiles.json");
		// Does nothing when there is no launcher profile file; a selectedProfile with no matching
		// entry throws JSONException.
		if (launcher_profile.isFile()) {
			JSONObject json = new JSONObject(FileUtils.readFileToString(launcher_profile));
			JSONObject profiles = json.getJSONObject("profiles");
			JSONObject profile = profiles.getJSONObject(json.getString("selectedProfile"));
			profile.put("lastVersionId", version);
			FileUtils.writeStringToFile(launcher_profile, json.toString(4));
		}
	}
	
	private File getCurrentJar() throws URISyntaxException {
		// The code source URL is turned into a URI first so that escaped characters in the path
		// are decoded.
		return new File(XRayPatcher.class.getProtectionDomain().getCodeSource().getLocation().toURI());
	}
}
