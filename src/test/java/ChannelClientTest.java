/*
 * Checks ChannelClient's byte frames and reply handling against a bare ServerSocket on the shared
 * test port. capture records the first bytes one request writes, and answered plays the server
 * side of a download and returns the status the client settles on. In every expected frame byte 10
 * is the body length after an 11-byte header, so a frame with 30 there is 41 bytes long.
 */
import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

public class ChannelClientTest extends GameTestBase {

	private static ServerSocket listen() throws Exception {
		ServerSocket ss = new ServerSocket();
		// Reuse lets each helper bind the same port again right after the previous one closed it.
		ss.setReuseAddress(true);
		ss.bind(new InetSocketAddress("127.0.0.1", port));
		return ss;
	}

	/** The first n bytes the client writes for one request. */
	private static byte[] capture(Runnable send, int n) throws Exception {
		// Binding before send.run() leaves the client's connect waiting in the backlog instead of
		// being refused.
		ServerSocket ss = listen();
		try {
			send.run();
			Socket s = ss.accept();
			byte[] b = new byte[n];
			new DataInputStream(s.getInputStream()).readFully(b);
			s.close();
			return b;
		} finally {
			ss.close();
		}
	}

	/** The status a download request ends with when the server answers cmd1-cmd2 (or closes). */
	private static int answered(int cmd1, int cmd2) throws Exception {
		ServerSocket ss = listen();
		ChannelClient c = new ChannelClient();
		try {
			c.sendAck(0);
			Socket s = ss.accept();
			// After the 12-byte request, a positive cmd1 sends a 12-byte reply and reads the
			// client's 12-byte answer; otherwise the socket just closes.
			new DataInputStream(s.getInputStream()).readFully(new byte[12]);
			if (cmd1 > 0) {
				OutputStream out = s.getOutputStream();
				out.write(new byte[] { 2, 0, 22, 5, (byte) cmd1, (byte) cmd2, 0, 0, 0, 0, 1, 0 });
				out.flush();
				new DataInputStream(s.getInputStream()).readFully(new byte[12]);
			}
			s.close();
			// Polls up to 100 times 20 ms for the status to leave 0.
			for (int i = 0; i < 100 && c.status == 0; i++) Thread.sleep(20);
			return c.status;
		} finally {
			ss.close();
		}
	}

	@Test
	public void framesCarryHeaderAndBody() throws Exception {
		startEngine();
		assertArrayEquals(new byte[] { 1, 1, 22, 5, 2, 1, 7, 0, 0, 0, 4, 0, 0, 0, 9 }, capture(new Runnable() {
			public void run() { new ChannelClient().sendCommand(3); }
		}, 15));
		byte[] ranking = capture(new Runnable() {
			public void run() { new ChannelClient().sendTimedRequest(55, 135); }
		}, 41);
		assertArrayEquals(new byte[] { 1, 2, 22, 5, 3, 1, 0, 0, 0, 0, 30 }, java.util.Arrays.copyOf(ranking, 11));
		assertEquals(55L, Renderer.readLong(ranking, 11 + 14));
		assertEquals(2, Renderer.readInt(ranking, 11 + 22));
		assertEquals(15, Renderer.readInt(ranking, 11 + 26));
		Renderer.saveRecord(new byte[] { 5 }, "game_data1_1");
		Renderer.saveRecord(new byte[] { 6, 7 }, "game_data2_1");
		Renderer.saveRecord(new byte[] { 8 }, "game_data3_1");
		// Three slot-1 records of 1, 2 and 1 bytes go out as three 4-byte lengths and then their
		// bytes, giving 3 × 4 + 4 = 16 body bytes and 27 in all.
		assertArrayEquals(new byte[] { 1, 2, 22, 5, 4, 3, 0, 0, 0, 0, 16, 0, 0, 0, 1, 0, 0, 0, 2, 0, 0, 0, 1, 5, 6, 7, 8 }, capture(new Runnable() {
			public void run() { new ChannelClient().sendGameData(1); }
		}, 27));
		for (int i = 1; i <= 3; i++) Renderer.deleteRecord("game_data" + i + "_1");
		assertArrayEquals(new byte[] { 1, 2, 22, 5, 4, 4, 0, 0, 0, 0, 1, 0 }, capture(new Runnable() {
			public void run() { new ChannelClient().sendAck(1); }
		}, 12));
	}

	@Test
	public void repliesSetTheirStatus() throws Exception {
		startEngine();
		// Each row is a reply command pair and the status it must yield, e.g. reply 2-11 gives 19.
		int[][] cases = { { 2, 11, 19 }, { 2, 12, 20 }, { 2, 13, 21 }, { 3, 11, 15 }, { 4, 11, 16 }, { 4, 21, 17 }, { 4, 22, 18 } };
		for (int i = 0; i < cases.length; i++) assertEquals(cases[i][2], answered(cases[i][0], cases[i][1]));
	}

	@Test
	public void refusedConnectionAndEarlyCloseGive99() throws Exception {
		startEngine();
		ChannelClient c = new ChannelClient();
		c.sendAck(0);
		// With nothing listening, the status is already 99 when sendAck returns.
		assertEquals(99, c.status);
		assertEquals(99, answered(0, 0));
	}
}
