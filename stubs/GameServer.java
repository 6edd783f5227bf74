import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

/**
 * STAND-IN for the game's server, which is not part of this source: a plain loopback server that
 * answers ChannelClient's frames (11-byte header: sender, charge, platform 22, game 5, three
 * command bytes, big-endian body length; then the body). Upload 4-1/4-3 stores a slot's three
 * blocks (4-11/4-31), download 4-2/4-4 returns them (4-21/4-41) or 4-22/4-42 when none, the
 * ranking 3-1 is stored and answered 3-11, a paid item 2-1 is refused (2-12) unless a test has
 * called setPaying(true), and the closing frame 1-101 ends the connection.
 * Run: java stubs/GameServer.java 5000
 */
public class GameServer extends Thread {

	private static boolean paying;
	private final ServerSocket server;
	private final Map<Integer, byte[]> saves = new HashMap<>();
	private final Map<String, byte[]> ranking = new HashMap<>();

	public GameServer(int port) throws IOException {
		server = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
		server.setReuseAddress(true);
		setDaemon(true);
	}

	public static void setPaying(boolean pay) {
		paying = pay;
	}

	public void close() throws IOException {
		server.close();
	}

	public void run() {
		while (!server.isClosed()) {
			try (Socket s = server.accept()) {
				serve(new DataInputStream(s.getInputStream()), new DataOutputStream(s.getOutputStream()));
			} catch (IOException e) {
				// the client went away or the server was closed
			}
		}
	}

	private void serve(DataInputStream in, DataOutputStream out) throws IOException {
		while (true) {
			byte[] head = new byte[11];
			in.readFully(head);
			byte[] body = new byte[((head[7] & 0xFF) << 24) | ((head[8] & 0xFF) << 16) | ((head[9] & 0xFF) << 8) | (head[10] & 0xFF)];
			in.readFully(body);
			int cmd1 = head[4], cmd2 = head[5];
			if (cmd1 == 1 && cmd2 == 101) return;
			if (cmd1 == 2) reply(out, 2, paying ? 11 : 12, new byte[1]);
			else if (cmd1 == 3) {
				ranking.put(new String(body, 4, 10).trim(), body);
				reply(out, 3, 11, new byte[1]);
			} else if (cmd1 == 4 && (cmd2 == 1 || cmd2 == 3)) {
				saves.put(cmd2, body);
				reply(out, 4, cmd2 * 10 + 1, new byte[1]);
			} else if (cmd1 == 4 && (cmd2 == 2 || cmd2 == 4)) {
				byte[] save = saves.get(cmd2 - 1);
				reply(out, 4, save == null ? cmd2 * 10 + 2 : cmd2 * 10 + 1, save == null ? new byte[1] : save);
			}
		}
	}

	private static void reply(DataOutputStream out, int cmd1, int cmd2, byte[] body) throws IOException {
		out.write(new byte[] { 2, 0, 22, 5, (byte) cmd1, (byte) cmd2, 0 });
		out.writeInt(body.length);
		out.write(body);
		out.flush();
	}

	public static void main(String[] args) throws Exception {
		GameServer s = new GameServer(Integer.parseInt(args[0]));
		System.out.println("stand-in game server on 127.0.0.1:" + args[0]);
		s.run();
	}
}
