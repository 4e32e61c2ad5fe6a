/** Stand-in for the launch wrapper's main class: the coremods in mods/ transform the game. */
package net.minecraft.launchwrapper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarFile;

import cpw.mods.fml.relauncher.IFMLLoadingPlugin;

public class Launch {
	public static void main(String[] args) throws Exception {
		List<URL> urls = new ArrayList<URL>();
		List<IClassTransformer> transformers = new ArrayList<IClassTransformer>();
		for (File mod : new File("mods").listFiles()) {
			try (JarFile jar = new JarFile(mod)) {
				String plugin = jar.getManifest().getMainAttributes().getValue("FMLCorePlugin");
				if (plugin != null) {
					urls.add(mod.toURI().toURL());
					ClassLoader loader = new URLClassLoader(new URL[] {mod.toURI().toURL()}, Launch.class.getClassLoader());
					for (String transformer : ((IFMLLoadingPlugin) loader.loadClass(plugin).newInstance()).getASMTransformerClass()) {
						transformers.add((IClassTransformer) loader.loadClass(transformer).newInstance());
					}
				}
			}
		}
		urls.add(Launch.class.getProtectionDomain().getCodeSource().getLocation());
		// No parent but the JVM's classes, so that the game's pass through here
		new URLClassLoader(urls.toArray(new URL[0]), null) {
			@Override
			protected Class<?> findClass(String name) throws ClassNotFoundException {
				try (InputStream in = getResource(name.replace('.', '/') + ".class").openStream()) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					for (int b; (b = in.read()) >= 0;) {
						out.write(b);
					}
					byte[] bytes = out.toByteArray();
					for (IClassTransformer transformer : transformers) {
						// Both arguments get the same name here, whereas the real launch wrapper
						// can pass a remapped name as the second.
						bytes = transformer.transform(name, name, bytes);
					}
					return defineClass(name, bytes, 0, bytes.length);
				}
				catch (Exception e) {
					throw new ClassNotFoundException(name, e);
				}
			}
		}.loadClass("net.minecraft.client.main.Main").getMethod("main", String[].class).invoke(null, (Object) args);
	}
}
