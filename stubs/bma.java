/** Stand-in for Minecraft 1.7.9's RenderGlobal, "bma", not the game's code. */
public class bma {
	private final ahl world = new ahl();

	/** loadRenderers: prints the layers, bottom up, side by side: shown blocks, else '.' */
	public void a() {
		StringBuilder sb = new StringBuilder();
		for (int z = 0; z < ahl.SIZE; z++) {
			for (int y = 0; y < ahl.SIZE; y++) {
				for (int x = 0; x < ahl.SIZE; x++) {
					aji block = this.world.a(x, y, z);
					boolean shown = block != null && (block.a(this.world, x, y - 1, z, 0) | block.a(this.world, x, y + 1, z, 1)
						| block.a(this.world, x, y, z - 1, 2) | block.a(this.world, x, y, z + 1, 3)
						| block.a(this.world, x - 1, y, z, 4) | block.a(this.world, x + 1, y, z, 5));
					sb.append(shown ? block.symbol : '.');
				}
				sb.append(' ');
			}
			sb.append('\n');
		}
		System.out.println(sb);
	}
}
