/*
 * Shows one About window with a logo, a version line, author lines and an OK button, stacked with
 * a FormLayout. A static field holds the open instance, so constructing another while one is open
 * only focuses the existing shell. However the shell is closed, whether by OK through
 * AboutOkListener or otherwise, AboutDisposeListener calls disposeThis. That clears the field and
 * frees the logo image.
 */
package ml.machdas;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class GuiAbout {
	
	/**
	 * Set on creation and cleared in disposeThis, so a new window can open only after the previous
	 * shell has been disposed.
	 */
	private static GuiAbout active = null;
	Shell shell;
	private Display display;
	private Image image;
	
	public GuiAbout(GUI gui) {
		if (active == null) {
			active = this;
			this.display = gui.display;
			shell = new Shell(display, SWT.BORDER | SWT.TITLE);
			// The logo is loaded as a resource relative to this package. The image is created here
			// and disposed of with the shell, in disposeThis.
			image = ImageDescriptor.createFromFile(GuiAbout.class, "images/MachdasLogo150.png").createImage(display);
			shell.setImage(gui.icon);
			shell.setText("über Machdas ");
			shell.setBackground(this.display.getSystemColor(SWT.COLOR_WHITE));
			FormLayout layout = new FormLayout();
			shell.setLayout(layout);
			// This listener is what resets the single-instance slot; without it no About window
			// could be opened again.
			shell.addDisposeListener(new AboutDisposeListener(this));
			
			Label splashLabel = new Label(shell, SWT.NO_BACKGROUND);
			splashLabel.setBackground(this.display.getSystemColor(SWT.COLOR_WHITE));
			splashLabel.setImage(image);
			
			Label versionLabel = new Label(shell, SWT.NULL);
			versionLabel.setBackground(this.display.getSystemColor(SWT.COLOR_WHITE));
			versionLabel.setText("Version 1.02");

			Label authorLabel = new Label(shell, SWT.NULL);
			authorLabel.setBackground(this.display.getSystemColor(SWT.COLOR_WHITE));
			authorLabel.setText("Ein Programm von");
			
			Label authorLabel2 = new Label(shell, SWT.NULL);
			authorLabel2.setBackground(this.display.getSystemColor(SWT.COLOR_WHITE));
			authorLabel2.setText("Max Mustermann");

			Button buttonOk = new Button(shell, SWT.PUSH | SWT.CENTER);
			buttonOk.setText("OK");
			buttonOk.addSelectionListener(new AboutOkListener(this));
			
			FormData formData = new FormData();
			// Each widget hangs below the previous one: logo, version, the two author lines, then
			// OK aligned to the right edge.
			formData.top = new FormAttachment(splashLabel, 0);
			formData.left = new FormAttachment(0,5);
			formData.right = new FormAttachment(100,5);
			versionLabel.setLayoutData(formData);
			versionLabel.setAlignment(SWT.CENTER);


			formData = new FormData();
			formData.top = new FormAttachment(versionLabel, 5);
			formData.left = new FormAttachment(0,5);
			authorLabel.setLayoutData(formData);
			
			formData = new FormData();
			formData.top = new FormAttachment(authorLabel, 0);
			formData.left = new FormAttachment(0,5);
			formData.right = new FormAttachment(100,5);
			authorLabel2.setLayoutData(formData);
			authorLabel2.setAlignment(SWT.CENTER);

			formData = new FormData();
			formData.top = new FormAttachment(authorLabel2,0);		
			formData.right = new FormAttachment(100,0);		
			buttonOk.setLayoutData(formData);
			
			// pack sizes the shell to its laid-out children before it is shown.
			shell.pack();
			shell.open();
		} else {
			// The new object gets no shell of its own; only the window already open receives
			// focus.
			active.setFocus();
		}
	}
	
	private void setFocus() {
		shell.setFocus();
	}
	
	final void disposeThis() {
		active = null;
		// The Image is an OS resource created in the constructor, and SWT does not free it with
		// the label, so it is disposed here.
		image.dispose();
	}

}
