/** Stand-in for Minecraft 1.7.9's KeyBinding, "bal", not the game's code. */
public class bal {
	/** onTick, called once for each key press; no bindings here */
	public static void a(int keyCode) {
	}
}
