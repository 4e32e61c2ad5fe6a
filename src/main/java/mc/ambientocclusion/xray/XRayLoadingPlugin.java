/*
 * Acts both as the coremod and as its own class transformer, since getASMTransformerClass names
 * this class. transform runs every loaded class through XRayClassTransformer, which adds code only
 * to its two targets.
 */
package mc.ambientocclusion.xray;

import java.util.Map;

import net.minecraft.launchwrapper.IClassTransformer;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;

import cpw.mods.fml.relauncher.IFMLLoadingPlugin;

/** The Forge coremod that the installer's jar names. */
public class XRayLoadingPlugin implements IFMLLoadingPlugin, IClassTransformer {
	@Override
	public String[] getASMTransformerClass() {
		return new String[] {getClass().getName()};
	}

	@Override
	public String getModContainerClass() {
		return null;
	}

	@Override
	public String getSetupClass() {
		return null;
	}

	@Override
	public void injectData(Map<String, Object> data) {
	}

	@Override
	public String getAccessTransformerClass() {
		return null;
	}

	@Override
	public byte[] transform(String name, String transformedName, byte[] basicClass) {
		// A class with no bytes passes on as null instead of reaching ClassReader.
		if (basicClass == null) {
			return null;
		}
		ClassReader cr = new ClassReader(basicClass);
		ClassWriter cw = new ClassWriter(cr, ClassWriter.COMPUTE_MAXS);
		// EXPAND_FRAMES makes the existing frames expanded, matching the F_NEW frame the hook
		// adds. COMPUTE_MAXS lets the writer size the stack for the extra DUP.
		cr.accept(new XRayClassTransformer(cw), ClassReader.EXPAND_FRAMES);
		return cw.toByteArray();
	}
}
