/** Stand-in for Minecraft 1.7.9's main class: draws, then reads key codes. */
package net.minecraft.client.main;

import java.lang.reflect.Method;
import java.util.Scanner;

public class Main {
	public static void main(String[] args) throws Exception {
		// Only reflection reaches the default package
		Object minecraft = Class.forName("bao").getMethod("B").invoke(null);
		Object renderGlobal = minecraft.getClass().getField("g").get(minecraft);
		renderGlobal.getClass().getMethod("a").invoke(renderGlobal);
		Method keyPressed = Class.forName("bal").getMethod("a", int.class);
		for (Scanner in = new Scanner(System.in); in.hasNextInt();) {
			keyPressed.invoke(null, in.nextInt());
		}
	}
}
