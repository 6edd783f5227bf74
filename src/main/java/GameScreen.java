/*
 * A scene the engine runs: AssetManager.switchScene calls release on the old screen and
 * loadResources on the new, then frame calls update, paint calls render and keyPressed calls
 * handleKey only while no switch is pending.
 */
import javax.microedition.lcdui.Graphics;

/** A scene the engine runs: it loads, ticks, draws, takes keys and lets go of its resources. */
public abstract class GameScreen {

	public abstract void loadResources();

	public abstract void release();

	public abstract void update();

	public abstract void render(Graphics g);

	public abstract void handleKey(int key);
}
