/*
 * Checks DialogText's page parsing from "n$" markers, wrap-around paging in both directions, and
 * how a speaker page is drawn.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class DialogTextTest extends GameTestBase {

	@Test
	public void pagesParseAndWrapBothWays() {
		DialogText d = startEngine().dialog;
		d.setScript("0$one\n1$two\n2$three\n3$", false, 147, 18);
		assertEquals(3, d.pageCount);
		assertEquals("one\n", d.pageText.toString());
		// Going back from page 0 wraps to the last page, and going forward from the last wraps to
		// 0.
		d.previousPage();
		assertEquals(2, d.pageIndex);
		assertEquals("three\n", d.pageText.toString());
		d.nextPage();
		assertEquals(0, d.pageIndex);
		d.reset();
		StringBuffer s = new StringBuffer();
		for (int i = 0; i < 11; i++) s.append(i).append("$p").append(i).append(' ');
		// Eleven pages make the markers two digits long, so "10$" must parse as one marker.
		d.setScript(s.append("11$").toString(), false, 147, 18);
		assertEquals(11, d.pageCount);
		d.previousPage();
		assertEquals("p10 ", d.pageText.toString());
	}

	@Test
	public void speakerPageShowsNameBoxPortraitAndHeroName() {
		DialogText d = startEngine().dialog;
		d.setScript("0${&\nHi &, go #now\n1$", false, 158, 18);
		d.drawText(screen.getGraphics(), 10, 200, 0xFFFFFF);
		// These pixel probes sample the name box and the portrait spot; the hero name in the text
		// appears in its @-marked form.
		assertEquals(0xbdb29c, pixel(3, GameData.screenHeight - 122));
		assertEquals(0xbfb19f, pixel(7, 201));
		assertTrue(d.pageText.toString().indexOf("@V@i@n@h") > 0);
	}
}
