/*
 * Holds the user settings that are serialized, with defaults set in the constructor.
 * checkAndUpdate raises an instance with an older stored version to 1.0. Below 0.7 it resets
 * window size, column widths and display flags, and below 1.0 it fills the last two column widths.
 * Transient flags record where the file lives and whether it needs saving.
 */
package ml.machdas;

import java.io.Serializable;

public class Configuration implements Serializable {
	
	private static final long serialVersionUID = -3246281396362904312L;
	
	protected float version = 1.0f;
	protected boolean loadAtStart = false;
	protected boolean saveAtExit = false;
	protected String filename = "";
	protected int filterPriority = 0;
	protected int filterType = 0;
	protected String filterCategory = null;
	protected int showTasks;
	protected boolean addTaskDialog = true;
	protected boolean loadFiltersAtStart;
	protected boolean loadWindowSize;
	protected int tableColumnWidth[];
	protected int mainWindowWidth;
	protected int mainWindowHeight;
	protected int mainWindowXPos;
	protected int mainWindowYPos;
	protected boolean colorTableEntries = true;
	protected boolean confirmDelete = true;
	protected boolean launchBrowserAfterHtmlExport = true;

	// not stored in the configuration file
	protected transient boolean saveConfigurationInHomeDir;
	private transient boolean isConfigurationInHomeDir;
	protected transient boolean needsSave;
	
	protected Configuration() {
		mainWindowWidth = 780;
		mainWindowHeight = 500;
		// Nine widths, one per table column; the last two start at 0 here.
		int colWidths[] = {20,440,100,60,60,70,60,0,0};
		tableColumnWidth = colWidths;
		launchBrowserAfterHtmlExport = true;
	}
	
	protected void checkAndUpdate() {
		if (version < 0.7f) {
			mainWindowWidth = 780;
			mainWindowHeight = 500;
			int colWidths[] = {20,440,100,60,60,70,60,0,0};
			tableColumnWidth = colWidths;
			confirmDelete = true;
			colorTableEntries = true;
		}
		if (version < 1.0f) {
			launchBrowserAfterHtmlExport = true;
			// Needs at least nine stored widths; a zero width in either of the last two columns
			// becomes 60.
			if (tableColumnWidth[7] == 0) {tableColumnWidth[7] = 60;}
			if (tableColumnWidth[8] == 0) {tableColumnWidth[8] = 60;}
		}
		// Set only after both checks, so each check sees the stored value: a 0.5 configuration
		// runs both blocks and is then marked 1.0.
		version = 1.0f;
	}
	
	protected boolean isConfigurationInHomeDir() {
		return isConfigurationInHomeDir;
	}
	
	protected void setConfigurationInHomeDir() {
		isConfigurationInHomeDir = true;
	}
	
}
