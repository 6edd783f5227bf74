/** The hero on the field: his form and the fields the type-4 item resets. */
public final class Hero {

	public boolean flashing, selection, pendingTroops, phase;
	/**
	 * tick counts updates since changeForm; Battle.update stops flashing once it passes 6.
	 */
	public int mode, cityIndex, tick;

	/** Takes up the form GameData.heroForm now names; he flashes while it changes. */
	public void changeForm() {
		flashing = true;
		tick = 0;
	}
}
