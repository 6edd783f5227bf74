/*
 * Pins Renderer's big-endian number packing and the record store's save, replace and delete.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class RendererTest extends GameTestBase {

	@Test
	public void numbersAreBigEndianAndRoundTrip() {
		byte[] b = new byte[12];
		Renderer.writeInt(b, 0, 0x01020304);
		assertEquals(1, b[0]);
		// The high byte comes first: 0x01020304 stores 1 at b[0] and 4 at b[3].
		assertEquals(4, b[3]);
		Renderer.writeLong(b, 4, -5L);
		assertEquals(0x01020304, Renderer.readInt(b, 0));
		assertEquals(-5L, Renderer.readLong(b, 4));
		// Negative values survive the round trip, so the sign bits are kept.
		Renderer.writeInt(b, 0, -70000);
		assertEquals(-70000, Renderer.readInt(b, 0));
	}

	@Test
	public void recordsSaveReplaceAndDelete() {
		Renderer.deleteRecord("probe");
		assertNull(Renderer.loadRecord("probe"));
		assertFalse(Renderer.hasRecord("probe"));
		Renderer.saveRecord(new byte[] { 1, 2 }, "probe");
		Renderer.saveRecord(new byte[] { 3 }, "probe");
		// A second save under the same name replaces the data rather than adding to it.
		assertArrayEquals(new byte[] { 3 }, Renderer.loadRecord("probe"));
		Renderer.deleteRecord("probe");
		assertFalse(Renderer.hasRecord("probe"));
	}
}
