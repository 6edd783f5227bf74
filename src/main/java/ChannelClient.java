/*
 * Keeps one socket channel to the server described by the MIDlet property Server-URL, sends framed
 * request packets over it, and turns the server's replies into a numeric status and a copied
 * response body. The send methods each build a body and pass it to sendFrame, which opens the
 * connection on first use and starts run on a new thread as the reader. The reader parses each
 * 11-byte header and its body, and handleMessage maps the command pair to a status. It then sends
 * a ping and closes the connection, so each request gets one reply. The fields status,
 * responseBody, connected and the streams are shared by the calling thread and the reader.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/**
 * One instance is both the sender and, through Runnable, the reader thread started for each new
 * connection.
 */
public final class ChannelClient implements Runnable {
	// *************************************************************************
	// 서버와의 IO Stream을 열어두고 서버에서 응답 패킷(Response Packet)을
	// 전송받는 서버 채널을 관리하도록 한다.
	// *************************************************************************
	public DataInputStream  input  = null;
	/**
	 * Both streams are set to null by disconnect, and the reader stops once input no longer
	 * matches the stream it started with.
	 */
	public DataOutputStream output = null;
	
	/**
	 * Set only after both streams open in sendFrame, and cleared in disconnect's finally block, so
	 * the next frame after a disconnect reconnects.
	 */
	public boolean connected;
	public StreamConnection connection;

	/**
	 * 99 marks a connect, send or read failure; the other values come from handleMessage. It is
	 * never reset here, so callers see the last value written by either thread.
	 */
	public int status;
	/**
	 * The send methods clear it to null. The reader then allocates it at the length of each
	 * incoming body, so the copies in handleMessage fill it completely.
	 */
	public byte[] responseBody = null;

	// 접속 종료
	private synchronized void disconnect() {
		// A second call, or a call after a failed connect, does nothing.
		if (!connected) {
			return;
		}
		// 여기서 끊는다.
		try {
			if (input != null) {
				input.close();
				input = null;
			}
			if (output != null) {
				output.close();
				output = null;
			}
			connection.close();
			// The pause comes before connected is cleared, so no new connection can be opened
			// during it.
			Thread.sleep(100);
		} catch (Exception ex) {
			System.out.println("T\u00e2\u0323p c\u00f4\u0309n:  \u0110i\u00eau giao mu\u0323c tri\u0300 ba\u0300n  tu\u00e2\u0301n pha\u0300n");
		}
		finally {
			// Runs even when a close throws, so the client always ends up marked disconnected.
			connected = false;
			System.out.println("\u0110i\u00eau giao mu\u0323c tri\u0300 phi\u00eau  mi\u0300nh ba\u0300ng");
		}
	}

	// 명령을 발송한다.
	public final void sendCommand(int cmd) {
		byte[] body = new byte[4];
		for (int i=0; i<body.length; i++) {
			body[i] = 0;
		}
		// The body always carries the int 9 at offset 0, whatever the command.
		Renderer.writeInt(body, 0, 9);
		// The command byte is cmd plus 4, so cmd 3 sends 7; cmd 10 is the one exception and sends
		// 121 instead of 14.
		byte cmd3 = (byte)(cmd + 4);
		if (cmd == 10) cmd3 = 121;  // 10은 +4 하지 않고 121을 보낸다.
		sendFrame((byte)1, (byte)2, (byte)1 ,cmd3, body);
	}

	// 시간 정보를 포함한 요청 패킷을 전송한다.
	public final void sendTimedRequest(int gameMode, long datetime) {
		// Cleared so a caller polling responseBody cannot mistake the previous reply for this
		// one's.
		responseBody = null;
		byte[] body = new byte[30];
		for (int i=0; i<body.length; i++) {
			body[i] = 0;
		}
		Renderer.writeInt(body, 0, 0);
		// The player id starts at offset 4, leaving 10 bytes before the long written at 14; a
		// longer id would be overlapped by gameMode.
		System.arraycopy(GameData.playerId.getBytes(), 0, body, 4, GameData.playerId.getBytes().length);
		Renderer.writeLong(body, 14, gameMode);

		// Minutes and leftover seconds go at offsets 22 and 26. For example, 125 writes 2 and 5. A
		// zero datetime writes the same zeros the division would give.
		if (datetime == 0L) {
			Renderer.writeInt(body, 22, 0);
			Renderer.writeInt(body, 26, 0);
		} else {
			Renderer.writeInt(body, 22, (int)(datetime/60L));
			Renderer.writeInt(body, 26, (int)(datetime%60L));
		}
		sendFrame((byte)2, (byte)3, (byte)1, (byte)0, body);
	}

	// 게임 데이터 전송
	public final void sendGameData(int type) {
		responseBody = null;
		// Step 1. 데이터 파일 읽어옴
		byte[] data1 = Renderer.loadRecord("game_data1_" + type);
		byte[] data2 = Renderer.loadRecord("game_data2_" + type);
		byte[] data3 = Renderer.loadRecord("game_data3_" + type);
		// Step 2. Body 생성
		byte[] body = new byte[12 + data1.length + data2.length + data3.length];
		Renderer.writeInt(body, 0, data1.length);
		Renderer.writeInt(body, 4, data2.length);
		Renderer.writeInt(body, 8, data3.length);
		System.arraycopy(data1, 0, body, 12, data1.length);
		System.arraycopy(data2, 0, body, 12 + data1.length, data2.length);
		System.arraycopy(data3, 0, body, 12 + data1.length + data2.length, data3.length);
		// Step 3. 전송
		sendFrame((byte)2, (byte)4, (type == 0 ? (byte)1 : (byte)3), (byte)0, body);
	}

	/**
	 * Sends a one-byte zero body, with CMD_2 set to 2 for type 0 and 4 for any other type.
	 */
	public final void sendAck(int type) {
		responseBody = null;
		// Step 1. Body 생성
		byte[] body = new byte[1];
		for (int i=0; i<body.length; i++) {
			body[i] = 0;
		}
		// Step 2. 전송
		sendFrame((byte)2, (byte)4, (type == 0 ? (byte)2 : (byte)4), (byte)0, body);
	}

	// 패킷(Packet) Frame을 구성한다 -------------------------------------
	// Synchronized with disconnect, so a quick reply cannot close the stream mid-write.
	private synchronized void sendFrame
				(byte chargeType, byte cmd1, byte cmd2, byte cmd3, byte[] body) 
	{
		// Frame's Order
		//   1. SENDER
		// 	 2. CHARGE_TYPE
		//   3. PLATFORM_ID
		//   4. GAMEID
		//   5. CMD_1
		//   6. CMD_2
		//   7. CMD_3
		//   8. BODYDATA_LEN  : byte[4]
		//   9. BODYDATA
		byte[] frame = new byte[11 + body.length];
		// The header is always 11 bytes: seven single bytes, then the body length as an int at
		// offsets 7 to 10. A 4-byte body gives a 15-byte frame.
		frame[0] = 0x01;						// SENDER
		frame[1] = chargeType;					// CHARGE_TYPE
		frame[2] = 22;							// PLATFORM_ID
		frame[3] = 5;							// GAMEID
		frame[4] = cmd1;						// CMD_1 ~ 3
		frame[5] = cmd2;
		frame[6] = cmd3;
	
		Renderer.writeInt(frame, 7, body.length);	// BODYDATA_LEN
		System.arraycopy(body, 0, frame, 11, body.length); 

		// The first frame opens the connection to the MIDlet property Server-URL and starts the
		// reader; a failed connect ends with status 99.
		if (!connected) {
			try {
				// The reader thread is started only after both streams exist and connected is
				// true, because its loop needs both.
				connection = (StreamConnection) Connector.open(Start.instance.getAppProperty("Server-URL"));
				input = connection.openDataInputStream();
				output = connection.openDataOutputStream();
				connected = true;
				new Thread(this).start();
			} catch (Exception ex) {
				// The frame is dropped, not queued, and connected stays false, so the next send
				// tries again.
				status = 99;
				return;
			}
		}
		// Writing happens while this synchronized method still holds the lock shared with
		// disconnect.
		reportSendResult(frame);
	}

		
	/**
	 * A failed write sets status to 99 but leaves connected and the streams as they were.
	 */
	private void reportSendResult(byte[] frame)	{
		try	{
			output.write(frame);
			output.flush();
			System.out.println("N\u00f4\u0303 a\u0301ch lao qu\u0103\u0323c phi\u00eau  b\u00f4\u0300 nga l\u00e2\u0323t gi\u01a1\u0301i kh\u0103\u0309ng phong:");
		} catch ( Exception ex ) {
			status = 99;
			System.out.println(
					"mSEND_PACKET()Tu\u00e2\u0301n pha\u0300n  qua\u0301n ti\u0301ch");
			System.out.println(ex);
		}
	}
	
	// 서버에서 보낸 응답을 처리한다. -----------------------------
	private void handleMessage(byte cmd1, byte cmd2, byte[] body) {
		// Command pairs not listed here leave status unchanged, but still lead to the ping and
		// disconnect below.
		switch (cmd1) {
		case 0x02:
			switch (cmd2) {
			case 0x0B: // 패킷2-11
				System.out.println("T\u01b0\u0309u lao ba\u0300o bi\u0323 la\u0323o kh\u0103\u0309ng phong");
				status = 19;
				break;
			case 0x0C: // 패킷2-12
				System.out.println("La\u0303o la\u0303o gia \u0111\u01b0\u01a1ng m\u00f4ng bao");
				status = 20;
				break;
			case 0x0D: // 패킷2-13
				System.out.println("Vi\u0323 ai gia \u0111\u01b0\u01a1ng m\u00f4ng bao");
				status = 21;
				break;
			}
			break;
		case 0x03:
			switch (cmd2) {
			case 0x0b: // 패킷3-11
				System.out.println("Pha\u0301p \u00e2u  qua\u0301n th\u01b0 xu\u0301c. bodyByte:"+body.length);
				// The length is responseBody's, which run sized to this same body just before
				// dispatch.
				System.arraycopy(body, 0, responseBody, 0, responseBody.length);
				status = 15; // 패킷3-11
				break;
			}
			break;
		case 0x04:
			switch (cmd2) {
			case 0x0b: // 패킷4-11
			case 0x1f: // 패킷4-31
				System.out.println("\u0110an lao ba\u0300n  li\u0323ch li  kh\u0103\u0309ng phong");
				status = 16;
				break;
			case 0x15: // 패킷4-21
			case 0x29: // 패킷4-41
				System.out.println("\u0110an lao ba\u0300n  ph\u00ea\u0301 \u0111i\u00ea\u0323n  kh\u0103\u0309ng phong. bodyByte:"+body.length);
				System.arraycopy(body, 0, responseBody, 0, responseBody.length);
				status = 17;
				break;
			case 0x16: // 패킷4-22
			case 0x2a: // 패킷4-42
				System.out.println("\u0110an lao ba\u0300n a  tuy\u00ea\u0323t lan");
				status = 18;
				break;
			}
			break;
		case 0x05:
			switch (cmd2) {
			case 0x0b:
				System.out.println("Ba\u0300ng l\u01b0\u0323u hu\u00e2n th\u00e2n  qua\u0301n th\u01b0 xu\u0301c. bodyByte:"+body.length);
				System.arraycopy(body, 0, responseBody, 0, responseBody.length);
				status = 1; // 데이터 전송 받음
				break;
			}
			break;
		case 0x06:
			switch (cmd2) {
			case 0x0B: // 패킷6-11
				System.out.println("C\u00e2\u0301p cu\u0309ng khi\u00ea\u0301u bi\u00ea\u0309n  mi\u0300nh ba\u0300ng");
				status = 11;
				break;
			case 0x0C: // 	패킷6-12
				System.out.println("C\u00e2\u0301p cu\u0309ng khi\u00ea\u0301u bi\u00ea\u0309n  gia\u0301c b\u00f4\u0300:: C\u00f4\u0301 \u0111i\u00ea\u0323n ph\u00ea\u0301 cha\u0301 li\u0323ch");
				status = 12;
				break;
			}
			break;
		case 0x07:
			switch (cmd2) {
			case 0x0B: // 패킷7-11
				System.out.println("Pha\u0301ch kha\u0301i phu\u0309 giao phi\u00eau  qua\u0301n xu\u0301c");
				System.arraycopy(body, 0, responseBody, 0, responseBody.length);
				status = 6;
				break;
			case 0x15: // 패킷7-21
				System.out.println("Pha\u0301ch kha\u0301i phu\u0309 giao phi\u00eau  \u0111i\u00ea\u0323n ph\u00ea\u0301  mi\u0300nh ba\u0300ng");
				status = 7;
				break;
			case 0x1F: // 패킷7-31
				System.out.println("Pha\u0301ch kha\u0301i gi\u00e2y gia mi\u0300nh ba\u0300ng");
				status = 8;
				break;
			case 0x20: // 패킷7-32
				System.out.println("Pha\u0301ch kha\u0301i \u0111\u0103\u0323ng  h\u00f4n l\u01b0\u0323c nga\u0323i a");
				status = 9;
				break;
			case 0x21: // 패킷7-33
				System.out.println("H\u00f4n l\u01b0\u0323c  gia\u0301c b\u00f4\u0300  l\u00ea ki\u00ea\u0309u \u0111\u01b0\u01a1ng khi\u00ea\u0301u ti\u0323ch");
				status = 10;
				break;
			case 0x29: // 패킷7-41
				System.out.println("Bi\u0323 kha\u0301i khi\u00ea\u0301u bi\u00ea\u0309n_ phu\u0309 giao phi\u00eau  qua\u0301n xu\u0301c. bodyByte:"+body.length);
				System.arraycopy(body, 0, responseBody, 0, responseBody.length);
				status = 2;
				break;
			case 0x33: // 패킷7-51
				System.out.println("Ho\u0103\u0323c li\u0323 bi\u0323 kha\u0301i_ bi\u0323 kha\u0301i kh\u0103\u0309ng phong. bodyByte:"+body.length);
				status = 3;
				break;
			case 0x34: // 패킷7-52
				System.out.println("Ho\u0103\u0323c li\u0323 bi\u0323 kha\u0301i_ pha\u0301ch kha\u0301i kh\u0103\u0309ng phong \u0111\u0103\u0309ng ho\u0103\u0323c ti\u00ea\u0300n. bodyByte:"+body.length);
				status = 4;
				break;
			case 0x35: // 패킷7-53
				System.out.println("Ho\u0103\u0323c li\u0323 bi\u0323 kha\u0301i_ phi\u0301 quy");
				status = 5;
				break;
			}
			break;
		case 0x08:
			switch (cmd2) {
			case 0x0B: // 패킷8-11
				System.out.println("S\u00e2m khai  phu\u0309 giao phi\u00eau  qua\u0301n lan");
				System.arraycopy(body, 0, responseBody, 0, responseBody.length);
				status = 13;
				break;
			case 0x15: // 패킷8-21
				System.out.println("Pha\u0301ch kha\u0301i,  c\u00e2\u0301p cu\u0309ng  qua\u0301n bi\u00ea\u0309n");
				System.arraycopy(body, 0, responseBody, 0, responseBody.length);
				status = 14;
				break;
			}
			break;
		}
		// The ping must go first, because disconnect sets output to null. Closing also makes input
		// differ from the reader's saved stream, which ends the run loop.
		sendPing();
		disconnect();
	}

	/**
	 * A one-byte zero body with CMD_1 1 and CMD_2 0x65, sent from the reader thread just before it
	 * disconnects.
	 */
	private void sendPing() {
		byte[] body = new byte[1];
		for (int i=0; i<body.length; i++) {
			body[i] = 0;
		}
		sendFrame((byte)2, (byte)1, (byte)0x65, (byte)0, body);
	}
	
	// Run ----------------------------------------------------------------------------------------
	public final void run() {
		int numBytesRead = 0; // Number of bytes read during an input operation request
		int bodyByteRead = 0; // Total number of bytes read in body package
		byte[] headByte = new byte[11]; // Frame Header
		byte[] bodyByte = null;         // Frame Body
		byte sender = 0;
		byte charge = 0;
		byte plfmId = 0;
		byte gameId = 0;
		byte cmd_1 = 0;
		byte cmd_2 = 0;
		byte cmd_3 = 0;
		int bodyByteLength = 0;
		// 연결을 끊기 전까지 Read 실행; a later connection has its own reader.
		DataInputStream in = input;
		try {
			while (connected && input == in) {
				// 패킷 Header 11Bytes를 Read
				while (numBytesRead < headByte.length) {
					int bytesRead;
					System.out.println("run()--1:");
					// A zero-length read is simply retried; end of stream throws, which leads to
					// the status 99 path.
					if ((bytesRead = input.read(headByte, numBytesRead, (headByte.length - numBytesRead))) > 0) {
						numBytesRead += bytesRead;
					} else if (bytesRead < 0) {
						throw new IOException("closed before a whole header");
					}
				}
				// 헤더 정보를 분석
				if (numBytesRead > 0) {
					// Frame's Order
					//   1. SENDER
					// 	 2. CHARGE_TYPE
					//   3. PLATFORM_ID
					//   4. GAMEID
					//   5. CMD_1
					//   6. CMD_2
					//   7. CMD_3
					//   8. BODYDATA_LEN  : 4Byte
					//   9. BODYDATA
					sender = headByte[0];
					charge = headByte[1];
					plfmId = headByte[2];
					gameId = headByte[3];
					cmd_1  = headByte[4];
					cmd_2  = headByte[5];
					cmd_3  = headByte[6];
					// The body length comes from the same header offset that sendFrame writes it
					// to.
					bodyByteLength  = Renderer.readInt(headByte, 7);
					System.out.println("      SENDER :"+sender);
					System.out.println(" CHARGE_TYPE :"+charge);
					System.out.println(" PLATFORM_ID :"+plfmId);
					System.out.println("      GAMEID :"+gameId);
					System.out.println("       CMD_1 :"+cmd_1);
					System.out.println("       CMD_2 :"+cmd_2);
					System.out.println("       CMD_3 :"+cmd_3);
					System.out.println("BODYDATA_LEN :"+bodyByteLength);
					if (bodyByteLength < 0) {
						throw new IOException("Invalid BODYDATA_LEN : " + bodyByteLength);
					}
					bodyByte = new byte[bodyByteLength];
					// Allocated before the body is read, so responseBody is never null while a
					// reply is being handled.
					responseBody = new byte[bodyByteLength];
	
					// 패킷Body를 Read -> bodyByte에 담는다.
					if (bodyByteLength > 0) {
						// A short read stops the loop, leaving the rest of the body as zeros.
						while (bodyByteRead < bodyByte.length) {
							int bytesRead;
							if ((bytesRead = input.read(bodyByte, bodyByteRead,
									(bodyByte.length - bodyByteRead))) > 0) {
								bodyByteRead += bytesRead;
							} else {
								System.out.println("whileTu\u00e2\u0301n pha\u0300n::2");
								break;
							}
						}
						// 패킷 사이즈 및 패킷해석하기
						if (sender == 0x02 && plfmId==0x16 && gameId==0x05) {
							System.out.println("Ph\u00f4\u0300n \u0111i\u00ea\u0323n quy\u00ean ha\u0300ng kha\u0309");
							handleMessage(cmd_1, cmd_2, bodyByte);
						}
					}
	
					// Both counters reset so the next header read starts at offset 0.
					numBytesRead = bodyByteRead = 0;
				}

				Thread.sleep(10);
				Thread.yield();

			}
		} catch (Exception ex) { // Extracted information when exception occurs
			// Any exception, including a header cut short or a negative length, marks failure and
			// closes the channel.
			status = 99;
			disconnect();

			String msg = ex.getMessage();
			if (msg == null) {
				msg = "I/O Exception : read null";
			}
			// For one of these six messages, 256 more bytes are read as a detail message and
			// printed through a thrown exception. If that fails, the original message is printed
			// instead.
			if ((msg.compareTo("KCEN")==0) || (msg.compareTo("UATO")==0) || (msg.compareTo("UATT")==0)
					|| (msg.compareTo("UAFO")==0) || (msg.compareTo("UAFT")==0)
					|| (msg.compareTo("UAFR")==0) ) {
				byte abuf[] = new byte[256];
				try { // receive the detail message
					input.readFully(abuf, 0, 256);
					throw new IOException((new String(abuf)));
				} catch (Exception ex1) {
					ex1.printStackTrace();
					try {
						throw new IOException(ex.getMessage());
					} catch (IOException ex2) {
						ex2.printStackTrace();
					}
				}
			}
		}
	}

	
}
