/*
 * Runs the title menu's upload and download against a live GameServer on the test port, and checks
 * the no-network path when nothing listens.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class NetworkTest extends GameTestBase {

	private MenuScreen title() {
		press(-2, -5);
		return (MenuScreen) engine.screen;
	}

	private void waitFor(MenuScreen t, int subState) throws InterruptedException {
		// Ticks for up to 150 × 20 ms until the wanted sub-state is reached and the session has
		// closed.
		for (int i = 0; i < 150 && (t.subState != subState || t.session.connected); i++) {
			tick();
			Thread.sleep(20);
		}
		assertEquals(subState, t.subState);
	}

	@Test
	public void uploadEmptiesTheSlotAndDownloadBringsItBack() throws Exception {
		GameServer server = new GameServer(port);
		server.start();
		try {
			byte[] d1 = new byte[100];
			d1[19] = 7;
			Renderer.saveRecord(d1, "game_data1_0");
			Renderer.saveRecord(new byte[] { 1, 2 }, "game_data2_0");
			Renderer.saveRecord(new byte[] { 3 }, "game_data3_0");
			startEngine();
			MenuScreen t = title();
			press(42, -5);
			waitFor(t, 6);
			// A finished upload deletes the local slot, and the download restores its bytes,
			// including the byte-19 marker 7.
			assertFalse(Renderer.hasRecord("game_data1_0"));
			press(-5, 48, -5);
			waitFor(t, 7);
			assertEquals(7, Renderer.loadRecord("game_data1_0")[19]);
			assertArrayEquals(new byte[] { 1, 2 }, Renderer.loadRecord("game_data2_0"));
			press(-5, -4, 48, -5);
			waitFor(t, 8);
		} finally {
			server.close();
		}
	}

	@Test
	public void noServerShowsNoNetworkAndNoReturnsToTheSlots() throws Exception {
		startEngine();
		MenuScreen t = title();
		press(48, -4, -5);
		// Answering no to the confirm returns to the slot list (sub-state 0); confirming with no
		// server reaches sub-state 9.
		assertEquals(0, t.subState);
		press(48, -5);
		waitFor(t, 9);
	}
}
