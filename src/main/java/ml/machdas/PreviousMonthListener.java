/*
 * Moves the GuiCalendar back one month when its left arrow is pressed; changeMonth(-1) turns
 * January into December of the previous year.
 */
package ml.machdas;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class PreviousMonthListener extends SelectionAdapter {
	final GuiCalendar calendar;

	PreviousMonthListener(GuiCalendar calendar) {
		this.calendar = calendar;
	}

	public void widgetSelected(SelectionEvent e) {
		calendar.changeMonth(-1);
	}
}
