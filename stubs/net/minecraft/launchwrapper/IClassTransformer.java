/** Stand-in for the launch wrapper's class transformer: not its code. */
package net.minecraft.launchwrapper;

public interface IClassTransformer {
	byte[] transform(String name, String transformedName, byte[] basicClass);
}
