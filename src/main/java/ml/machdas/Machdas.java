package ml.machdas;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * Main class: keeps the open and the completed tasks, the categories, the configuration and the
 * state of the view, answers every action of the main window (GUI) and reads and writes the task
 * list files (.nm) and the configuration file.
 */
public class Machdas {
	
	private static final String CONFIGURATION_FILENAME = "machdas.cfg";
	
	private Configuration configuration = new Configuration();
	private TaskPriorities priorities = new TaskPriorities();
	private TaskCategories categories = new TaskCategories();
	private TaskList tasks = new TaskList(); //offene Taetigkeiten
	private TaskList completedTasks = new TaskList(); //abgeschlossene Taetigkeiten
	private String filename; //Datei der Taetigkeitsliste, null fuer keine
	GUI gui;
	/**
	 * A daemon timer, so it never keeps the JVM running on its own.
	 */
	private Timer timer = new Timer(true);
	/**
	 * Becomes true in endProgram; after that no exit path asks or saves again.
	 */
	private boolean exitAllowed = false;
	
	// Zustand der Anzeige: 1 = aktuell, 2 = zukuenftig, 3 = abgeschlossen
	private int showTasks = 1;
	private int minPriority = 0;
	private String filterCategory = null;
	private int typeFilter = 0;
	
	/**
	 * Reads the configuration and prepares the categories; the window comes with start().
	 */
	public Machdas() {
		readConfiguration();
		categories.addDefaultCategories();
		// Saved filters replace the defaults only when loadFiltersAtStart is set.
		if (configuration.loadFiltersAtStart) {
			minPriority = configuration.filterPriority;
			filterCategory = configuration.filterCategory;
			typeFilter = configuration.filterType;
		}
	}
	
	public static void main(String[] args) {
		final Machdas machdas = new Machdas();
		machdas.start();
		// Added after start(), so gui exists when the hook runs; after a normal close exitAllowed
		// makes the hook do nothing.
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				machdas.gui.callGuiShutdownExit();
			}
		});
		machdas.gui.display();
	}
	
	/**
	 * Builds the main window, loads the list of the configuration when that is set, fills the
	 * table and starts the timer of the new day.
	 */
	void start() {
		gui = new GUI(this);
		// The file is read before the window is built, so the filter combo gets its categories.
		if (configuration.loadAtStart && configuration.filename.length() > 0) {
			loadFile(configuration.filename);
		}
		gui.create();
		// filename is null when no list was loaded.
		gui.changeName(filename);
		gui.enableAddTask(true, true);
		guiChangeTasks();
		scheduleNewDay();
	}
	
	private void scheduleNewDay() {
		// Runs at 00:00 of the next day, then schedules itself again, so it fires once per day; if
		// started at 23:10 on the 5th, it first fires at 00:00 on the 6th.
		timer.schedule(new TimerTask() {
			public void run() {
				gui.timerNewDay();
				scheduleNewDay();
			}
		}, Util.dateAdd(Util.getToday(), 1));
	}
	
	public Configuration getConfiguration() {
		return configuration;
	}
	
	public TaskPriorities getPriorities() {
		return priorities;
	}
	
	public TaskCategories getCategories() {
		return categories;
	}
	
	public void setCategories(TaskCategories newCategories) {
		categories = newCategories;
	}
	
	public int getShowTasks() {
		return showTasks;
	}
	
	public void guiChangeToCurTasks() {
		changeView(1);
	}
	
	public void guiChangeToFutTasks() {
		changeView(2);
	}
	
	public void guiChangeToOldTasks() {
		changeView(3);
	}
	
	private void changeView(int view) {
		showTasks = view;
		// New tasks can't be added while the completed tasks are shown.
		gui.enableAddTask(view != 3, false);
		guiChangeTasks();
	}
	
	public void guiMinPriortyChange(int priority) {
		minPriority = priority;
		guiChangeTasks();
	}
	
	public void guiFilterCategoryChange(String category) {
		filterCategory = category;
		guiChangeTasks();
	}
	
	public void guiTypeFilterChange(int type) {
		typeFilter = type;
		guiChangeTasks();
	}
	
	/**
	 * Fills the table with the tasks of the current view and filters.
	 */
	public void guiChangeTasks() {
		if (showTasks == 1) {
			gui.setTasks(tasks.getCurTasks(minPriority, filterCategory, typeFilter));
		} else if (showTasks == 2) {
			gui.setTasks(tasks.getFutTasks(minPriority, filterCategory, typeFilter));
		} else {
			gui.setTasks(completedTasks.getFilteredTasks(minPriority, filterCategory, typeFilter));
		}
	}
	
	public void guiTaskAdded(Task task) {
		tasks.addTask(task);
	}
	
	public void guiTaskRemoved(Task task) {
		// Removes from the list of the current view: completed tasks in view 3, open tasks
		// otherwise.
		if (showTasks == 3) {
			completedTasks.removeTask(task);
		} else {
			tasks.removeTask(task);
		}
	}
	
	/**
	 * Completes the task today. A repeating task moves on to its next date and stays open (true);
	 * any other task, or a repeat past its end, goes to the completed tasks (false).
	 */
	public boolean guiTaskCompleted(Task task) {
		task.setCompleted(Util.getToday());
		Repeat repeat = task.getRepeat();
		if (repeat != null) {
			repeat.setLastCompleted(Util.getToday());
			// Only when calcNext returns true does the task stay open; otherwise it falls through
			// and moves to the completed tasks.
			if (repeat.calcNext(task)) {
				task.setRepeat(repeat);
				return true;
			}
		}
		guiTaskCompletedNoRepeatCheck(task);
		return false;
	}
	
	public void guiTaskCompletedNoRepeatCheck(Task task) {
		task.setCompleted(Util.getToday());
		tasks.removeTask(task);
		completedTasks.addTask(task);
	}
	
	public void guiTaskReactivated(Task task) {
		task.setCompleted(null);
		completedTasks.removeTask(task);
		tasks.addTask(task);
	}
	
	private boolean hasChanged() {
		// Task.haveChanged is a single flag for all tasks, not one per task.
		return tasks.hasChanged() || completedTasks.hasChanged() || Task.haveChanged()
				|| categories.haveChanged();
	}
	
	private void resetChanged() {
		tasks.resetChanged();
		completedTasks.resetChanged();
		Task.resetChanged();
		categories.resetChanged();
	}
	
	/**
	 * Offers to save unsaved changes; false when the user stops or the save failed.
	 */
	private boolean saveChangesFirst(String title) {
		if (!hasChanged()) {
			return true;
		}
		int answer = gui.messageBox("Die Tätigkeitsliste wurde geändert.\nSollen die Änderungen gespeichert werden?", title);
		// Answer 1 saves first, 2 goes on without saving, any other answer stops; a failed save
		// also stops.
		return answer == 2 || (answer == 1 && guiSaveFile());
	}
	
	public void guiNewFile() {
		if (saveChangesFirst("Neue Tätigkeitsliste")) {
			// Windows are closed before the list is replaced, so none can later store into a task
			// of the old list.
			gui.closeEditWindows();
			TaskCategories newCategories = new TaskCategories();
			newCategories.addDefaultCategories();
			setList(new Vector(), new Vector(), newCategories, null);
			showList();
		}
	}
	
	public void guiLoadFile() {
		if (saveChangesFirst("Tätigkeitsliste laden")) {
			String path = gui.LoadDialog();
			if (path != null) {
				// The windows close once a path is chosen, even when the load then fails.
				gui.closeEditWindows();
				if (loadFile(path)) {
					showList();
				}
			}
		}
	}
	
	public boolean guiSaveFile() {
		if (filename == null) {
			// A list never saved gets the Save As dialog.
			return guiSaveFileAs();
		}
		return saveFile(filename);
	}
	
	public boolean guiSaveFileAs() {
		String path = gui.SaveDialog(filename);
		return path != null && saveFile(path);
	}
	
	public void guiMergeTaskList() {
		String path = gui.LoadDialog();
		// A merge does not reset the change flags, so the merged tasks count as unsaved.
		if (path != null && mergeFile(path)) {
			gui.changeCategories(categories);
		}
	}
	
	public void guiSaveSelectionAs(TaskList list) {
		String path = gui.SaveDialog(null);
		if (path != null) {
			saveSelection(list, path);
		}
	}
	
	public void guiExportSelectionAs(TaskList list, int exportType) {
		String path = gui.ExportDialog("", exportType);
		// The browser starts only for HTML exports (types 1 and 2) when configured, and only after
		// a successful export; a failed export has already warned in exportFile.
		if (path != null && exportFile(list, exportType, path) && exportType <= 2
				&& configuration.launchBrowserAfterHtmlExport && !Util.launchBrowser(path)) {
			gui.warningBox("Konnte keinen Browser starten!\nDie Datei " + path + " wurde gespeichert.");
		}
	}
	
	/**
	 * The view starts again at "aktuell" without filters, with the categories and the name of the
	 * current list.
	 */
	private void showList() {
		showTasks = 1;
		minPriority = 0;
		typeFilter = 0;
		gui.resetView();
		gui.enableAddTask(true, false);
		gui.changeCategories(categories);
		gui.changeName(filename);
	}
	
	private void setList(Vector open, Vector completed, TaskCategories newCategories, String path) {
		tasks.setTasks(open);
		completedTasks.setTasks(completed);
		categories = newCategories;
		filename = path;
		// The freshly set list counts as unchanged.
		resetChanged();
	}
	
	/**
	 * Makes the list in the file the current one; false, after a warning, when it can't be read.
	 */
	boolean loadFile(String path) {
		Object[] list = readFile(path);
		if (list == null) {
			return false;
		}
		setList((Vector)list[0], (Vector)list[1], (TaskCategories)list[2], path);
		return true;
	}
	
	/**
	 * Adds the open and completed tasks of the file and the categories missing here.
	 */
	boolean mergeFile(String path) {
		Object[] list = readFile(path);
		if (list == null) {
			return false;
		}
		for (Object task : (Vector)list[0]) {
			tasks.addTask((Task)task);
		}
		for (Object task : (Vector)list[1]) {
			completedTasks.addTask((Task)task);
		}
		for (String category : ((TaskCategories)list[2]).getCategoryArray()) {
			categories.addCategory(category);
		}
		return true;
	}
	
	boolean saveFile(String path) {
		if (!writeFile(path, tasks.getTasks(), completedTasks.getTasks())) {
			return false;
		}
		// The name changes only after a successful write, so a failed Save As keeps the old file
		// name.
		filename = path;
		resetChanged();
		gui.changeName(path);
		return true;
	}
	
	boolean saveSelection(TaskList list, String path) {
		// In view 3 the selection holds completed tasks, so it goes into the second Vector; the
		// file keeps the three-object layout that readFile expects, with all current categories.
		if (showTasks == 3) {
			return writeFile(path, new Vector(), list.getTasks());
		}
		return writeFile(path, list.getTasks(), new Vector());
	}
	
	private Object[] readFile(String path) {
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(path))) {
			// The read order must match writeList: open, completed, categories.
			return new Object[] {(Vector)in.readObject(), (Vector)in.readObject(), (TaskCategories)in.readObject()};
		} catch (IOException | ClassNotFoundException | ClassCastException e) {
			gui.warningBox("Die Datei " + path + " konnte nicht als Tätigkeitsliste gelesen werden.");
			return null;
		}
	}
	
	private boolean writeFile(String path, Vector open, Vector completed) {
		try {
			writeList(path, open, completed);
			return true;
		} catch (IOException e) {
			gui.warningBox("Die Datei " + path + " konnte nicht gespeichert werden.");
			return false;
		}
	}
	
	/**
	 * A task list file (.nm) is the Java serialization of, in this order, the Vector of the open
	 * tasks, the Vector of the completed tasks and the TaskCategories.
	 */
	private void writeList(String path, Vector open, Vector completed) throws IOException {
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(path))) {
			out.writeObject(open);
			out.writeObject(completed);
			out.writeObject(categories);
		}
	}
	
	/**
	 * Writes the tasks in UTF-8: 1 HTML overview, 2 HTML detail, 3 text overview, 4 text detail.
	 * The overview has the columns of the table, the detail adds description and repeat.
	 */
	boolean exportFile(TaskList list, int exportType, String path) {
		boolean html = exportType <= 2;
		// Odd types (1, 3) are overviews with 6 columns; even types (2, 4) are details with 8.
		int columns = (exportType % 2 == 1) ? 6 : 8;
		String[] names = {"Tätigkeit", "Kategorie", "ab", "bis zum", "Priorität",
				showTasks == 3 ? "Abgeschlossen am" : "zuletzt durchgeführt", "Beschreibung", "Wiederholung"};
		GuiTableLabelProvider labels = new GuiTableLabelProvider(gui);
		try (PrintWriter out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(path), StandardCharsets.UTF_8))) {
			if (html) {
				out.println("<html><head><meta charset=\"UTF-8\"><title>Machdas</title></head><body>");
			}
			// An overview is one table with a header row; a detail gives each task its own table.
			if (columns == 6) {
				out.println((html ? "<table border=\"1\">" : "") + exportLine(names, columns, html, "th"));
			}
			for (Object object : list.getTasks()) {
				Task task = (Task)object;
				String[] values = new String[8];
				// Table columns 1 to 6 fill values 0 to 5, matching names 0 to 5.
				for (int i = 0; i < 6; i++) {
					values[i] = labels.getColumnText(task, i + 1);
				}
				values[6] = task.getDescription() == null ? "" : task.getDescription();
				values[7] = repeatToText(task.getRepeat());
				if (columns == 6) {
					out.println(exportLine(values, columns, html, "td"));
				} else {
					if (html) {
						out.println("<table border=\"1\">");
					}
					for (int i = 0; i < columns; i++) {
						out.println(exportLine(new String[] {names[i] + ":", values[i]}, 2, html, i == 0 ? "th" : "td"));
					}
					out.println(html ? "</table><p>" : "");
				}
			}
			if (html) {
				out.println((columns == 6 ? "</table>" : "") + "</body></html>");
			}
			// PrintWriter does not throw on write errors, so checkError is needed to reach the
			// warning.
			if (out.checkError()) {
				throw new IOException(path);
			}
			return true;
		} catch (IOException e) {
			gui.warningBox("Die Datei " + path + " konnte nicht gespeichert werden.");
			return false;
		}
	}
	
	private String exportLine(String[] texts, int columns, boolean html, String cell) {
		StringBuffer line = new StringBuffer(html ? "<tr>" : "");
		for (int i = 0; i < columns; i++) {
			if (html) {
				line.append("<").append(cell).append(">").append(escapeHtml(texts[i])).append("</").append(cell).append(">");
			} else {
				// Text cells are written unescaped, separated by tabs.
				line.append(i > 0 ? "\t" : "").append(texts[i]);
			}
		}
		return line.append(html ? "</tr>" : "").toString();
	}
	
	private static String escapeHtml(String text) {
		// "&" is replaced first so the entities added after it are not escaped again: "<" becomes
		// "&lt;", not "&amp;lt;".
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("\n", "<br>");
	}
	
	private static String repeatToText(Repeat repeat) {
		if (repeat == null) {
			return "-";
		}
		// The plain number is used for the kinds not handled by the switch.
		String value = Integer.toString(repeat.getValue());
		switch (repeat.getRepeatBase()) {
		case Repeat.DAYOFTHEWEEK :
		case Repeat.LASTXDAYOFTHEMONTH : value = Util.getDaysShortName(repeat.getValue());
			break;
		case Repeat.XWEEKYDAYOFTHEMONTH : value = repeat.getCodedWeek() + ". " + Util.getDaysShortName(repeat.getCodedDay());
			break;
		}
		return GuiEditTask.REPEAT_NAMES[repeat.getRepeatBase()] + ": " + value + ", Intervall " + repeat.getInterval()
				+ ", ab " + Util.dateToText(repeat.getBegin()) + ", bis " + Util.dateToText(repeat.getEnd())
				+ ", " + repeat.getShowForXdays() + " Tage vorher anzeigen";
	}
	
	/**
	 * Answers whether the window may close: unsaved changes are saved at once when saveAtExit is
	 * set, else the user is asked (cancel keeps the window). Once allowed, it asks nothing again.
	 */
	public boolean guiExit() {
		if (exitAllowed) {
			return true;
		}
		// With saveAtExit, changes are saved without asking (a list never saved still gets Save
		// As); otherwise the user is asked. A cancelled or failed save keeps the window open.
		if ((configuration.saveAtExit && hasChanged()) ? !guiSaveFile() : !saveChangesFirst("Machdas beenden")) {
			return false;
		}
		gui.closeEditWindows();
		endProgram();
		return true;
	}
	
	/**
	 * The same saves as guiExit, without any dialog, for a JVM that ends with the window open.
	 */
	public void guiShutdownExit() {
		if (exitAllowed) {
			return;
		}
		// No dialog is possible here, so a list without a file name is not written.
		if (configuration.saveAtExit && filename != null && hasChanged()) {
			try {
				writeList(filename, tasks.getTasks(), completedTasks.getTasks());
			} catch (IOException e) {
				// There is no window to show the error, so it goes to stderr.
				System.err.println("Machdas: " + filename + " konnte nicht gespeichert werden.");
			}
		}
		endProgram();
	}
	
	/**
	 * Stops the timer of the new day and writes a changed configuration; no exit is asked again.
	 */
	private void endProgram() {
		timer.cancel();
		if (configuration.needsSave) {
			guiSaveConfiguration();
		}
		exitAllowed = true;
	}
	
	private static File configurationFile(boolean inHomeDir) {
		// user.dir is the working directory.
		return new File(System.getProperty(inHomeDir ? "user.home" : "user.dir"), CONFIGURATION_FILENAME);
	}
	
	/**
	 * The configuration file is the Java serialization of the Configuration. The one in the
	 * user's home directory comes first; a file that can't be read leaves the defaults.
	 */
	private void readConfiguration() {
		File file = configurationFile(true);
		// The home-directory file wins when it exists; otherwise the one in the working directory
		// is read.
		boolean inHomeDir = file.isFile();
		if (!inHomeDir) {
			file = configurationFile(false);
		}
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
			configuration = (Configuration)in.readObject();
			configuration.checkAndUpdate();
			if (inHomeDir) {
				// Marks the source so a later save goes back to the home directory.
				configuration.setConfigurationInHomeDir();
			}
		} catch (IOException | ClassNotFoundException | ClassCastException e) {
			// keine oder keine lesbare Konfiguration: die Voreinstellungen bleiben
		}
	}
	
	public void guiSaveConfiguration() {
		// Saved to the home directory when it was read from there or saveConfigurationInHomeDir is
		// set; otherwise to the working directory.
		File file = configurationFile(configuration.isConfigurationInHomeDir() || configuration.saveConfigurationInHomeDir);
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
			out.writeObject(configuration);
			// needsSave is cleared only after a successful write.
			configuration.needsSave = false;
		} catch (IOException e) {
			System.err.println("Machdas: die Konfiguration konnte nicht in " + file + " gespeichert werden.");
		}
	}
}
