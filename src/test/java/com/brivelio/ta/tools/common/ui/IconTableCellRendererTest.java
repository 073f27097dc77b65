/*
 * Checks that one IconTableCellRenderer, reused across cells as a table reuses it, sets text and
 * icon for each value. A string gives its text, and an IconData gives its icon and label. A later
 * string cell must carry no icon left over from the IconData cell.
 */
package com.brivelio.ta.tools.common.ui;

import java.awt.GraphicsEnvironment;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;

import org.testng.Assert;
import org.testng.SkipException;
import org.testng.annotations.Test;

public class IconTableCellRendererTest {

	@Test
	public void eachCellShowsItsOwnTextAndIcon() {
		// The renderer needs a display, so the test is skipped, not failed, where there is none.
		if (GraphicsEnvironment.isHeadless()) {
			throw new SkipException("no display (run the tests under xvfb-run)");
		}
		JTable table = new JTable(1, 2);
		IconTableCellRenderer renderer = new IconTableCellRenderer();
		ImageIcon icon = new ImageIcon(new BufferedImage(8, 8, BufferedImage.TYPE_INT_ARGB));

		JLabel plain = (JLabel) renderer.getTableCellRendererComponent(table, "plain text", false, false, 0, 0);
		Assert.assertEquals(plain.getText(), "plain text");
		JLabel withIcon = (JLabel) renderer.getTableCellRendererComponent(table, new IconData(icon, "Customer"), false, false, 0, 1);
		Assert.assertEquals(withIcon.getText(), "Customer");
		Assert.assertSame(withIcon.getIcon(), icon);
		// The same renderer is called again for a string after the icon cell, so its icon must
		// have been cleared.
		plain = (JLabel) renderer.getTableCellRendererComponent(table, "next row", false, false, 0, 0);
		Assert.assertEquals(plain.getText(), "next row");
		// assertNull shows the icon from the IconData cell was not kept.
		Assert.assertNull(plain.getIcon());
	}
}
