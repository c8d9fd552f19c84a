/*
 * Advances the GuiCalendar one month when its right arrow is pressed; changeMonth(1) rolls
 * December into January of the next year.
 */
package ml.machdas;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class NextMonthListener extends SelectionAdapter {
	final GuiCalendar calendar;

	NextMonthListener(GuiCalendar calendar) {
		this.calendar = calendar;
	}

	public void widgetSelected(SelectionEvent e) {
		calendar.changeMonth(1);
	}
}
