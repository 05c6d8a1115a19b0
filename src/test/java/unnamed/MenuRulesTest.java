/*
 * Checks two menu helpers against fixed numbers: the hiscore table's qualifying test, ranking,
 * insertion and save/load round trip, and the flow panel's word wrap, centring and clamped
 * scrolling.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the menu jobs rest on: hiscore order and ranks, text layout and page scrolling. */
public class MenuRulesTest {

	@BeforeClass
	public static void startGame() throws Exception {
		Driver.start();
	}

	@Test
	public void hiscoresKeepDescendingOrderAndStrictRanks() throws Exception {
		HighScores table = new HighScores();
		// The default table's lowest entry is above 240, so 240 neither qualifies nor gets a rank
		// (-1).
		assertFalse(table.isQualifying(0, 240));
		assertEquals(-1, table.findRank(0, 240));
		// 2161 beats the 2160 at index 2 by one point, so it takes index 2, and after addEntry the
		// 2160 moves down to index 3 while the lowest score, 960, sits at index 4.
		assertEquals(2, table.findRank(0, 2161));
		table.addEntry(0, 2161, "NEW");
		assertEquals("NEW", table.getName(0, 2));
		assertEquals(2160, table.getScore(0, 3));
		assertEquals(960, table.getMinScore(0));
		assertEquals(4, table.getMinIndex(0));

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		table.save(new DataOutputStream(bytes));
		HighScores loaded = new HighScores();
		loaded.load(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		assertEquals("NEW", loaded.getName(0, 2));
		// A cut record leaves the defaults.
		loaded.load(new DataInputStream(new ByteArrayInputStream(new byte[7])));
		assertEquals(6000, loaded.getScore(0, 0));
	}

	@Test
	public void flowPanelWrapsCentresAndClampsItsScroll() {
		FlowPanel panel = new FlowPanel();
		panel.bounds.width = 60;
		panel.bounds.height = 20;
		// Setting flags to 1 is what makes the "centred" check below hold.
		panel.flags = 1;
		panel.appendText(BaseScreen.smallFont, "AAAA BBBB CCCC\nD");
		panel.exit();
		Item first = (Item) panel.items.elementAt(0);
		Item third = (Item) panel.items.elementAt(2);
		Item last = (Item) panel.items.elementAt(3);
		assertTrue("a word that does not fit starts a line", third.bounds.y > first.bounds.y);
		assertTrue("the line after a newline starts below", last.bounds.y > first.bounds.y);
		assertTrue("centred", first.bounds.x > 0);
		int overflow = panel.contentBounds.height - panel.bounds.height;
		assertTrue(overflow > 0);
		// Scroll amounts are 16.16 fixed point: asking for the overflow plus 5 more pixels upward
		// is clamped at -overflow, and because the panel still moved the call returns true.
		assertTrue(panel.scrollBy(-(overflow << 16) - 0x50000));
		assertEquals(-overflow, panel.scrollY);
		// At the limit, one more pixel up moves nothing and returns false, while 0x30000 back down
		// moves 3 pixels to -overflow + 3.
		assertFalse(panel.scrollBy(-0x10000));
		assertTrue(panel.scrollBy(0x30000));
		assertEquals(-overflow + 3, panel.scrollY);
	}
}
