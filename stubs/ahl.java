/** Stand-in for Minecraft 1.7.9's IBlockAccess, "ahl": a stone cube with ores inside. */
public class ahl {
	public static final int SIZE = 5;

	/** The block at x, y, z; null is air, as is all outside the cube. */
	public aji a(int x, int y, int z) {
		if (x < 0 || y < 0 || z < 0 || x >= SIZE || y >= SIZE || z >= SIZE) {
			return null;
		}
		if (x == 1 && y == 1 && z == 1) {
			return aji.coalOre;
		}
		return x == 2 && y == 3 && z == 3 ? aji.diamondOre : aji.stone;
	}
}
