/*
 * Closes the About window when OK is pressed: disposing the GuiAbout shell fires
 * AboutDisposeListener, which clears the open-window slot.
 */
package ml.machdas;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class AboutOkListener extends SelectionAdapter {
	final GuiAbout about;

	AboutOkListener(GuiAbout about) {
		this.about = about;
	}

	public void widgetSelected(SelectionEvent e) {
		about.shell.dispose();
	}
}
