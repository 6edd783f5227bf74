/**
 * The two armies of a defence war. attackTroops are the player's defenders, defendTroops the
 * invaders: [0] the side's total, [1..3] spear, shield and archer, each counted times ten.
 */
public final class WarBattle {

	public int targetCity, sourceCity, side;
	public int[] attackTroops = new int[4], defendTroops = new int[4];
	/** Per unit type, index type + 1: spear strikes hardest, shield holds best. */
	public int[] attackPower = { 0, 40, 30, 35 }, defensePower = { 0, 30, 40, 35 };
	/** The engaged unit types, 0 spear, 1 shield, 2 archer. */
	public int attackIndex, defendIndex;

	public WarBattle(int target, int source) {
		targetCity = target;
		sourceCity = source;
		// Player defenders are the target city's three type counts times ten; their total goes in
		// [0] below.
		for (int i = 1; i <= 3; i++) attackTroops[i] = GameData.troops[target][i] * 10;
		// With no source city the invaders are the target's own [0] count, or 10 when that is 0.
		int enemy = source == WorldMap.NO_SOURCE_CITY ? (GameData.troops[target][0] == 0 ? 10 : GameData.troops[target][0]) : GameData.troops[source][0];
		// Example: an enemy of 7 gives 70, split into 23 spear, 23 shield and 70 - 46 = 24
		// archers, so rounding never loses troops.
		defendTroops[1] = defendTroops[2] = enemy * 10 / 3;
		defendTroops[3] = enemy * 10 - defendTroops[1] * 2;
		total(attackTroops);
		total(defendTroops);
		defendIndex = alive(defendTroops, 0);
		attackIndex = alive(attackTroops, 0);
	}

	private static void total(int[] army) {
		army[0] = army[1] + army[2] + army[3];
	}

	/** The type that beats t: spear beats shield, shield beats archer, archer beats spear. */
	private static int beater(int t) {
		// Example: spear 0 is beaten by archer 2, shield 1 by spear 0 and archer 2 by shield 1.
		return (t + 2) % 3;
	}

	/** type when that type still has troops, else the first type that has. */
	private static int alive(int[] army, int type) {
		if (army[type + 1] > 0) return type;
		for (int i = 0; i < 3; i++) if (army[i + 1] > 0) return i;
		// When no type has troops the asked type is kept, so an index is always 0..2.
		return type;
	}

	/** The target keeps its engaged type while it lasts; the acting side sends what beats it. */
	public void swapTroops(int[] acting, int[] target) {
		boolean ours = target == attackTroops;
		// The target keeps its engaged type while it lasts; the acting side then sends the beater,
		// or its first living type when it has none of those.
		int t = alive(target, ours ? attackIndex : defendIndex);
		int a = alive(acting, beater(t));
		attackIndex = ours ? t : a;
		defendIndex = ours ? a : t;
	}

	/** The target's engaged type loses loss, half again when the acting type beats it. */
	public void applyLoss(int loss, int[] acting, int[] target) {
		int a = acting == attackTroops ? attackIndex : defendIndex;
		int t = target == attackTroops ? attackIndex : defendIndex;
		// Example: a loss of 10 by the beating type becomes 15. Counts are held at 0 and the total
		// is redone.
		if (beater(t) == a) loss = loss * 3 / 2;
		target[t + 1] = Math.max(0, target[t + 1] - loss);
		total(target);
	}
}
