/*
 * Boots the real MIDlet once per JVM in MicroEmulator's headless device, then stops its loop so
 * that each test can drive its own AssetManager frame by frame. The shared helpers compose:
 * startEngine builds an engine and a 240×320 screen, press feeds keys with one frame after each,
 * and newGame and enterMap chain these to reach the field or the map.
 */
import java.io.FileWriter;
import java.net.ServerSocket;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;

/** Starts the real MIDlet once in MicroEmulator's headless device; each test drives an engine. */
public abstract class GameTestBase {

	/** The loopback port the MIDlet's Server-URL names; network tests serve on it. */
	protected static int port;
	protected AssetManager engine;
	protected Image screen;

	@BeforeClass
	public static void boot() throws Exception {
		// A second test class in the same JVM finds the MIDlet already running and skips the boot.
		if (Start.instance != null) return;
		System.setProperty("java.awt.headless", "true");
		// Binding port 0 picks a free port, which is written into the JAD as the Server-URL.
		ServerSocket probe = new ServerSocket(0);
		port = probe.getLocalPort();
		probe.close();
		FileWriter jad = new FileWriter("target/test.jad");
		jad.write("MIDlet-Name: Game\nMIDlet-Vendor: Test\nMIDlet-Version: 1.0\nServer-URL: socket://127.0.0.1:" + port + "\n");
		jad.close();
		org.microemu.app.Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "--propertiesjad", "target/test.jad", "Start" });
		// Waits up to 100 × 50 ms for the MIDlet to create its engine.
		for (int i = 0; i < 100 && (Start.instance == null || Start.instance.engine == null); i++) Thread.sleep(50);
		// Stopping the MIDlet's own loop, then waiting 300 ms, keeps it from running alongside the
		// engines the tests drive.
		Start.instance.engine.running = false;
		Thread.sleep(300);
	}

	/** A fresh engine, past its start (scene 0) onto the title menu. */
	protected AssetManager startEngine() {
		engine = new AssetManager();
		screen = Image.createImage(240, 320);
		tick();
		return engine;
	}

	/** A new game from the title menu, its prologue skipped: the hero stands in the village. */
	protected void newGame() {
		startEngine();
		press(-5);
		tick();
		press(-7);
		tick();
	}

	/** From the field onto the world map at a story step with no event. */
	protected void enterMap() {
		// Step 1 with progress cleared leaves no story event to fire on arrival.
		GameData.step = 1;
		engine.progress.clear();
		press(-7);
		tick();
	}

	/** One frame: the loop's tick, then a paint. */
	protected void tick() {
		engine.frame();
		engine.paint(screen.getGraphics());
	}

	protected void press(int... keys) {
		for (int i = 0; i < keys.length; i++) {
			engine.keyPressed(keys[i]);
			tick();
		}
	}

	protected int pixel(int x, int y) {
		int[] rgb = new int[1];
		screen.getRGB(rgb, 0, 1, x, y, 1, 1);
		// The mask drops the alpha byte so results compare with plain 0xRRGGBB constants.
		return rgb[0] & 0xFFFFFF;
	}
}
