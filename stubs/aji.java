/** Stand-in for Minecraft 1.7.9's Block, "aji", not the game's code. */
public class aji {
	public static final aji stone = new aji(1, '#');
	public static final aji coalOre = new aji(16, 'c');
	public static final aji diamondOre = new aji(56, 'd');
	private final int id;
	/** How the world's print shows this block. */
	final char symbol;

	private aji(int id, char symbol) {
		this.id = id;
		this.symbol = symbol;
	}

	/** getIdFromBlock */
	public static int b(aji block) {
		return block.id;
	}

	/** shouldSideBeRendered, given the neighbour's place: a side shows on air. */
	public boolean a(ahl world, int x, int y, int z, int side) {
		return world.a(x, y, z) == null;
	}
}
