/** A unit standing on a field tile; units chain through next. */
public final class ItemData {

	public String name;
	public int level, hp, maxHp, x, y, shopType;
	public ItemData next;

	public ItemData(String name, int level, int x, int y, int shopType, ItemData next) {
		this.name = name;
		this.level = level;
		// A unit starts at full health, 100 per level: level 3 gives 300.
		this.hp = this.maxHp = level * 100;
		this.x = x;
		this.y = y;
		this.shopType = shopType;
		this.next = next;
	}

	/** The unit of this chain on tile (x, y), or null. */
	public ItemData findAt(int dir, int x, int y) {
		// The first unit in chain order on the tile wins.
		for (ItemData u = this; u != null; u = u.next) if (u.isAt(dir, x, y)) return u;
		return null;
	}

	public boolean isAt(int dir, int x, int y) {
		// Only the tile is compared; dir takes no part in the match.
		return this.x == x && this.y == y;
	}
}
