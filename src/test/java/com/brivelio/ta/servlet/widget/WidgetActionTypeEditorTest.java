/*
 * Drives the widget property editors as a property sheet would: it sets the current value, listens
 * for property changes, chooses a tag with setAsText, and takes the value that the event's source
 * reports. Each test expects exactly one event per change, carrying the int constant that matches
 * the tag. A listener added after setValue sees only the change made by setAsText.
 */
package com.brivelio.ta.servlet.widget;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyEditor;
import java.util.ArrayList;
import java.util.List;

import org.testng.Assert;
import org.testng.annotations.Test;

public class WidgetActionTypeEditorTest {

	@Test
	public void choosingATypeTellsTheSheetOfTheNewValue() {
		Assert.assertEquals(chooseInSheet(new WidgetActionTypeEditor(), WidgetAction.TEXT, "IMAGE"), WidgetAction.IMAGE);
	}

	@Test
	public void everyTypeIsShownAndWrittenBackAsItself() {
		// Walks every int from BUTTON to ICON, so each value in that range must have a tag that
		// setAsText maps back to the same value.
		for (int type = WidgetAction.BUTTON; type <= WidgetAction.ICON; type++) {
			// A fresh editor each round keeps listeners from earlier rounds out of the count.
			PropertyEditor editor = new WidgetActionTypeEditor();
			editor.setValue(type);
			Assert.assertEquals(chooseInSheet(editor, type, editor.getAsText()), type);
		}
	}

	@Test
	public void choosingAMenuOrientationTellsTheSheetOfTheNewValue() {
		Assert.assertEquals(chooseInSheet(new MenuOrientationEditor(), MenuBean.VERTICAL, "HORIZONTAL"), MenuBean.HORIZONTAL);
	}

	@Test
	public void choosingAListViewActionLocationTellsTheSheetOfTheNewValue() {
		Assert.assertEquals(chooseInSheet(new ListViewActionLocationEditor(), ListViewBean.TOP, "LEFT"), ListViewBean.LEFT);
	}

	@Test
	public void settingAValueTellsTheSheetOfIt() {
		// Each list must hold one element equal to the boxed int, so setValue alone must fire
		// exactly one event.
		Assert.assertEquals(setInSheet(new MenuOrientationEditor(), MenuBean.HORIZONTAL), List.of(MenuBean.HORIZONTAL));
		Assert.assertEquals(setInSheet(new WidgetActionTypeEditor(), WidgetAction.IMAGE), List.of(WidgetAction.IMAGE));
		Assert.assertEquals(setInSheet(new ListViewActionLocationEditor(), ListViewBean.LEFT), List.of(ListViewBean.LEFT));
	}

	/** Sets a value on a listened-to editor, as a custom editor or tool does, and returns the values it reports. */
	private static List<Object> setInSheet(PropertyEditor editor, int value) {
		List<Object> written = new ArrayList<Object>();
		// The value is read from the source editor, not from the event, as a sheet that writes
		// back the editor's value would do.
		editor.addPropertyChangeListener((PropertyChangeEvent e) -> written.add(((PropertyEditor) e.getSource()).getValue()));
		editor.setValue(value);
		return written;
	}

	/** Does what a property sheet does: shows the bean's value, listens, and writes back what the editor reports. */
	private static Object chooseInSheet(PropertyEditor editor, int current, String tag) {
		// The current value is set before the listener is added, so only the change made by
		// setAsText is counted.
		editor.setValue(current);
		List<Object> written = new ArrayList<Object>();
		editor.addPropertyChangeListener((PropertyChangeEvent e) -> written.add(((PropertyEditor) e.getSource()).getValue()));
		editor.setAsText(tag);
		// Exactly one event is required, since none would leave the sheet showing the old value
		// and two would write it back twice.
		Assert.assertEquals(written.size(), 1, "property change events");
		return written.get(0);
	}
}
