/** Stand-in for Minecraft 1.7.9's Minecraft class, "bao", not the game's code. */
public class bao {
	private static final bao instance = new bao();
	/** renderGlobal */
	public final bma g = new bma();

	/** getMinecraft */
	public static bao B() {
		return instance;
	}
}
