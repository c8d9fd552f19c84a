package ml.machdas;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;

/**
 * Clears the single-instance slot in GuiAbout and frees its logo whenever its shell is disposed.
 */
final class AboutDisposeListener implements DisposeListener {
	final GuiAbout about;

	AboutDisposeListener(GuiAbout about) {
		this.about = about;
	}

	public void widgetDisposed(DisposeEvent e) {
		about.disposeThis();
	}
}
