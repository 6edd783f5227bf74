/*
 * Plays MIDI resources: each play first loads a fresh Player for the name, closing the one before,
 * realizes it and starts it. Nothing loads or plays while GameData.volume is 0 or below.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/** Plays /sound/<name>.mid while the volume is on; a missing file plays nothing. */
public final class Sound {

	public Player player;

	public void load(String name) {
		try {
			InputStream in = getClass().getResourceAsStream("/sound/" + name + ".mid");
			if (in == null) return;
			if (player != null) player.close();
			player = Manager.createPlayer(in, "audio/midi");
			player.realize();
		} catch (Exception e) {
			// A failed create or realize leaves no player, so play then starts nothing.
			player = null;
		}
	}

	public void play(String name) {
		if (GameData.volume <= 0) return;
		load(name);
		try {
			if (player != null) player.start();
		} catch (Exception e) {
		}
	}
}
