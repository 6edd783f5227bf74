/*
 * Holds stateless static helpers. The drawing calls map small anchor numbers to MIDP anchor flags
 * and skip null images, and text uses one shared small system font. Each saved record lives in its
 * own record store named after it, with the data in record 1: saveRecord creates or overwrites
 * that record, and loadRecord returns null for a missing store or any failure. The big-endian int
 * and long codecs define the byte layout of AssetManager.saveGame and ProgressManager's loaders.
 */
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

/**
 * Static drawing helpers, the save records and the byte order they use. Anchors: 0 top-left,
 * 1 top-right, 2 top-centre, 3 centre, 4 bottom-centre, 5 bottom-left, 6 bottom-right.
 */
public final class Renderer {

	public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	private static Random random = new Random();
	private static final int[] ANCHORS = {
		Graphics.TOP | Graphics.LEFT, Graphics.TOP | Graphics.RIGHT, Graphics.TOP | Graphics.HCENTER,
		Graphics.VCENTER | Graphics.HCENTER, Graphics.BOTTOM | Graphics.HCENTER,
		Graphics.BOTTOM | Graphics.LEFT, Graphics.BOTTOM | Graphics.RIGHT };

	public static void drawImage(Graphics g, Image img, int x, int y, int anchor) {
		// A null image is skipped silently, so a missing resource draws nothing instead of
		// failing.
		if (img != null) g.drawImage(img, x, y, ANCHORS[anchor]);
	}

	public static void drawRegion(Graphics g, Image img, int x, int y, int w, int h, int srcX, int srcY) {
		// Copies a w x h piece from (srcX, srcY) with its top-left at (x, y), unrotated.
		if (img != null) g.drawRegion(img, srcX, srcY, w, h, Sprite.TRANS_NONE, x, y, ANCHORS[0]);
	}

	/** Leaves the colour set, as callers that draw on after it rely on. */
	public static void fillPanel(Graphics g, int x, int y, int w, int h, int rgb) {
		g.setColor(rgb);
		g.fillRect(x, y, w, h);
	}

	/** align 0 left, 1 right, 2 centre; y is the top of the text. */
	public static void drawText(Graphics g, String s, int x, int y, int align, int rgb) {
		g.setFont(font);
		g.setColor(rgb);
		g.drawString(s, x, y, ANCHORS[align]);
	}

	public static void drawTextOutlined(Graphics g, String s, int x, int y, int align, int outline, int rgb) {
		// The text is stamped in the outline colour one pixel left, right, up and down, then drawn
		// in its colour on top.
		drawText(g, s, x - 1, y, align, outline);
		drawText(g, s, x + 1, y, align, outline);
		drawText(g, s, x, y - 1, align, outline);
		drawText(g, s, x, y + 1, align, outline);
		drawText(g, s, x, y, align, rgb);
	}

	/**
	 * Breaks s every perLine characters, one line of the font's height below the other; a
	 * combining mark stays with its letter.
	 */
	public static void drawWrapped(Graphics g, String s, int x, int y, int align, int rgb, int perLine) {
		for (int i = 0, end; i < s.length(); i = end) {
			end = Math.min(s.length(), i + perLine);
			while (end < s.length() && s.charAt(end) >= '\u0300' && s.charAt(end) <= '\u036F') end++;
			drawText(g, s.substring(i, end), x, y, align, rgb);
			y += font.getHeight();
		}
	}

	/**
	 * Digits from a strip of ten, each w x h; align 0 ends the number at x, 1 starts it there;
	 * spacing is added between digits.
	 */
	public static void drawNumber(Graphics g, Image digits, int value, int x, int y, int w, int h, int align, int spacing) {
		// The sign is dropped: -42 draws as 42.
		String s = String.valueOf(Math.abs(value));
		int step = w + spacing;
		// Example: 305 with w 8 and spacing 1 steps 9 px; align 0 moves x back 27 px, and digit d
		// is cut from x = d * 8 of the strip.
		if (align == 0) x -= s.length() * step;
		for (int i = 0; i < s.length(); i++) {
			drawRegion(g, digits, x + i * step, y, w, h, (s.charAt(i) - '0') * w, 0);
		}
	}

	/** A number from 0 to n - 1 (0 when n is not above 0). */
	public static int roll(int n) {
		// The unsigned shift clears the sign bit, so the remainder is never negative.
		return n <= 0 ? 0 : (random.nextInt() >>> 1) % n;
	}

	public static void reset(byte[] data) {
		for (int i = 0; i < data.length; i++) data[i] = 0;
	}

	// Records: one record store a name, its data in record 1.

	public static byte[] loadRecord(String name) {
		try {
			// false means a missing store throws instead of being created, which the catch turns
			// into null.
			RecordStore rs = RecordStore.openRecordStore(name, false);
			// An existing store with no records also gives null, so hasRecord is false for it too.
			byte[] data = rs.getNumRecords() > 0 ? rs.getRecord(1) : null;
			rs.closeRecordStore();
			return data;
		} catch (Exception e) {
			return null;
		}
	}

	public static void saveRecord(byte[] data, String name) {
		try {
			RecordStore rs = RecordStore.openRecordStore(name, true);
			// Record 1 is overwritten in place, so a store never holds more than one record.
			if (rs.getNumRecords() > 0) rs.setRecord(1, data, 0, data.length);
			else rs.addRecord(data, 0, data.length);
			rs.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void deleteRecord(String name) {
		try {
			RecordStore.deleteRecordStore(name);
		} catch (Exception e) {
		}
	}

	public static boolean hasRecord(String name) {
		return loadRecord(name) != null;
	}

	// Big-endian numbers

	public static int readInt(byte[] b, int off) {
		// The most significant byte comes first; masking each byte stops sign extension, so FF FF
		// FF FE reads as -2.
		return (b[off] & 0xFF) << 24 | (b[off + 1] & 0xFF) << 16 | (b[off + 2] & 0xFF) << 8 | b[off + 3] & 0xFF;
	}

	public static long readLong(byte[] b, int off) {
		// The low half is masked to 32 bits so its sign does not spill into the high half.
		return (long) readInt(b, off) << 32 | readInt(b, off + 4) & 0xFFFFFFFFL;
	}

	public static void writeInt(byte[] b, int off, int v) {
		b[off] = (byte) (v >> 24);
		b[off + 1] = (byte) (v >> 16);
		b[off + 2] = (byte) (v >> 8);
		b[off + 3] = (byte) v;
	}

	public static void writeLong(byte[] b, int off, long v) {
		writeInt(b, off, (int) (v >> 32));
		writeInt(b, off + 4, (int) v);
	}
}
