/*
 * The MIDlet entry point: startApp can run again after a pause, but the engine canvas and its loop
 * thread are only made on the first call. destroyApp stops the loop by clearing running, which
 * ends run once it finishes the tick and sleep already underway.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/** The MIDlet: makes the engine once, shows it and runs its loop. */
public final class Start extends MIDlet {

	/**
	 * The running MIDlet, set in the constructor for code that needs it statically.
	 */
	public static Start instance;
	public AssetManager engine;

	public Start() {
		instance = this;
	}

	protected void startApp() {
		if (engine == null) {
			engine = new AssetManager();
			Display.getDisplay(this).setCurrent(engine);
			new Thread(engine).start();
		}
	}

	protected void pauseApp() {
	}

	public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
		if (engine != null) engine.running = false;
		notifyDestroyed();
	}
}
