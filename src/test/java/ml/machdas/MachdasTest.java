/*
 * Runs the real Machdas main window end to end. Each test calls start() for a fresh Machdas and
 * GUI and adds tasks through task(). It then finds widgets by their visible text or tree position,
 * fires Selection events at them and reads the table back through rows() as a comma-joined list of
 * titles. setUp points user.home and user.dir at temporary folders before start(), so list and
 * configuration files stay inside the test. tearDown shuts down and disposes the display unless
 * the test already did so. Modal dialogs are answered by escapeNextDialog, which must be armed
 * before the call that opens the dialog.
 */
package ml.machdas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * What a user does in the main window, run through the real window under Xvfb:
 * Machdas builds it, the tests press its buttons, menus and combos.
 */
public class MachdasTest {

	/**
	 * JUnit creates a fresh folder before each test and removes it afterwards, so files written by
	 * one test, machdas.cfg included, never reach the next.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	/**
	 * These stand in for the user's home and working directory; storedConfiguration(home) and
	 * storedConfiguration(workDir) tell which of the two the program wrote its configuration to.
	 */
	private File home, workDir;
	private Machdas machdas;
	private GUI gui;
	/**
	 * False from the moment escapeNextDialog is armed until its timer runs. The timer can only run
	 * while an event loop is turning, so a true value right after the call that should open a
	 * dialog shows that a dialog stayed open long enough to receive the Escape.
	 */
	private boolean dialogClosed;

	/**
	 * The properties are set before start(), because the exit tests later look for machdas.cfg in
	 * exactly these two folders.
	 */
	@Before
	public void setUp() throws Exception {
		home = folder.newFolder("home");
		workDir = folder.newFolder("work");
		System.setProperty("user.home", home.getPath());
		System.setProperty("user.dir", workDir.getPath());
	}

	/**
	 * Tests that leave through Beenden, or that dispose the display themselves, need no cleanup.
	 * Otherwise guiShutdownExit runs first, while the display is still alive, and only then is the
	 * display disposed.
	 */
	@After
	public void tearDown() {
		if (gui != null && !gui.display.isDisposed()) {
			machdas.guiShutdownExit();
			gui.display.dispose();
		}
	}

	/**
	 * Builds a new Machdas on every call, so a test that exits and calls start() again sees what
	 * the first run stored rather than objects kept in memory. Task.resetChanged is static, so its
	 * state would otherwise carry over from an earlier run in the same JVM.
	 */
	private void start() {
		machdas = new Machdas();
		machdas.start();
		gui = machdas.gui;
		Task.resetChanged();
	}

	/**
	 * Dates are counted from today, so a test means the same thing whatever day it runs: fromDays
	 * 0 lands in the aktuell view, 1 in zukünftig, and untilDays null leaves the task without a
	 * due date. The task is also returned so tests can select, change or complete it.
	 */
	private Task task(String title, String category, int priority, int fromDays, Integer untilDays) {
		Task task = new Task(title);
		task.setCategory(category);
		task.setPriority(priority);
		task.setFrom(Util.dateAdd(Util.getToday(), fromDays));
		task.setUntil(untilDays == null ? null : Util.dateAdd(Util.getToday(), untilDays));
		machdas.guiTaskAdded(task);
		return task;
	}

	/**
	 * Only the kind and its value vary; interval 1 and a begin of today are fixed. With EVERYXDAY
	 * and 7, completing the task moves its due date seven days on, as
	 * completeMovesOneOffTasksAndRepeatsRepeatingOnes checks.
	 */
	private void repeat(Task task, int base, int value) {
		Repeat repeat = new Repeat();
		repeat.setRepeatBase(base);
		repeat.setValue(value);
		repeat.setInterval(1);
		repeat.setBegin(Util.getToday());
		task.setRepeat(repeat);
	}

	/**
	 * Matches on the title prefix because a loaded or saved list appends its path after "Machdas
	 * 1.02". Dialogs and edit windows have other titles and are skipped. Returns null when no main
	 * window is open.
	 */
	private Shell mainShell() {
		for (Shell shell : gui.display.getShells()) {
			if (shell.getText().startsWith("Machdas 1.02")) {
				return shell;
			}
		}
		return null;
	}

	/**
	 * Walks the widget tree depth first, each parent before its children, and appends matches in
	 * that order; combo(index) depends on this order staying fixed.
	 */
	private void collect(Composite parent, Class type, List found) {
		for (Control child : parent.getChildren()) {
			if (type.isInstance(child)) {
				found.add(child);
			}
			if (child instanceof Composite) {
				collect((Composite)child, type, found);
			}
		}
	}

	/**
	 * Exact, case-sensitive match on the label, searched only in the main window. Returns null
	 * when nothing matches, and click(null) then fails with a NullPointerException.
	 */
	private Button button(String text) {
		List buttons = new ArrayList();
		collect(mainShell(), Button.class, buttons);
		for (Object button : buttons) {
			if (((Button)button).getText().equals(text)) {
				return (Button)button;
			}
		}
		return null;
	}

	/**
	 * Same search as button() but in any shell, for dialogs. When no button matches it does
	 * nothing, so only a later assertion catches a wrong label.
	 */
	private void clickIn(Shell shell, String text) {
		List buttons = new ArrayList();
		collect(shell, Button.class, buttons);
		for (Object button : buttons) {
			if (((Button)button).getText().equals(text)) {
				click((Button)button);
				return;
			}
		}
	}

	/**
	 * Picks by position in tree order, not by name. In these tests index 0 narrows by priority, 1
	 * by category and 2 by repeat, as filterCombosNarrowTheTable shows.
	 */
	private Combo combo(int index) {
		List combos = new ArrayList();
		collect(mainShell(), Combo.class, combos);
		return (Combo)combos.get(index);
	}

	/**
	 * Mnemonic markers are stripped before comparing, so "&Neu" matches "Neu". Submenus are
	 * searched depth first and the first match wins; a hit inside a submenu is looked up twice,
	 * once to test and once to return. Returns null when the text is found nowhere.
	 */
	private MenuItem menuItem(Menu menu, String text) {
		for (MenuItem item : menu.getItems()) {
			if (item.getText().replace("&", "").equals(text)) {
				return item;
			}
			if (item.getMenu() != null && menuItem(item.getMenu(), text) != null) {
				return menuItem(item.getMenu(), text);
			}
		}
		return null;
	}

	/**
	 * notifyListeners runs the listeners but changes no widget state, so a radio button is
	 * selected first, as a real click would do. Combos get no such help, which is why choose()
	 * selects before clicking.
	 */
	private void click(Widget widget) {
		if (widget instanceof Button && (((Button)widget).getStyle() & SWT.RADIO) != 0) {
			((Button)widget).setSelection(true);
		}
		widget.notifyListeners(SWT.Selection, new Event());
	}

	/**
	 * Combo.select sends no Selection event in SWT, so the event is fired by hand to make the
	 * window react; item is an index into the combo's entries.
	 */
	private void choose(int comboIndex, int item) {
		combo(comboIndex).select(item);
		click(combo(comboIndex));
	}

	/**
	 * The viewer selection is what Bearbeiten, Abschließen, Löschen and the context menu act on;
	 * passing several tasks selects them all at once.
	 */
	private void select(Task... tasks) {
		gui.tableViewer.setSelection(new StructuredSelection(tasks));
	}

	private Table table() {
		return gui.tableViewer.getTable();
	}

	/**
	 * Reads column 1, the title, of every row in display order. Three rows titled c, b and a give
	 * "c,b,a", and an empty table gives "".
	 */
	private String rows() {
		StringBuffer rows = new StringBuffer();
		for (int i = 0; i < table().getItemCount(); i++) {
			rows.append(i > 0 ? "," : "").append(table().getItem(i).getText(1));
		}
		return rows.toString();
	}

	/**
	 * Presses Escape in the next dialog, as a user closes it; dialogClosed tells it was open.
	 */
	private void escapeNextDialog() {
		// Reset first, so an Escape from earlier in the test cannot make a later check pass.
		dialogClosed = false;
		// Fires 300 ms later from whatever event loop is running, normally that of the dialog the
		// next call opens.
		gui.display.timerExec(300, new Runnable() {
			public void run() {
				Event event = new Event();
				event.type = SWT.KeyDown;
				event.keyCode = SWT.ESC;
				event.character = SWT.ESC;
				// post() puts the key through the platform event queue, so it reaches the focused
				// dialog as typed input; KeyDown and KeyUp share one Event with only the type
				// changed.
				gui.display.post(event);
				event.type = SWT.KeyUp;
				gui.display.post(event);
				dialogClosed = true;
			}
		});
	}

	/**
	 * These files sit in the temporary root, apart from home and work, so they never mix with
	 * machdas.cfg.
	 */
	private File file(String name) {
		return new File(folder.getRoot(), name);
	}

	/**
	 * Reads machdas.cfg from dir with Java serialization; a missing file throws, which fails the
	 * test.
	 */
	private Configuration storedConfiguration(File dir) throws Exception {
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(dir, "machdas.cfg")))) {
			return (Configuration)in.readObject();
		}
	}

	/**
	 * Writes a Configuration where start() will look for it, so a test can seed an older version
	 * before the program starts.
	 */
	private void storeConfiguration(Configuration configuration) throws Exception {
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(workDir, "machdas.cfg")))) {
			out.writeObject(configuration);
		}
	}

	/**
	 * Covers two runs. The first saves a list with a priority 3 and a priority 1 task, sets combo
	 * 0 to index 2, stores the filter settings and asks for list and filters to be loaded at
	 * start. The second run must come up with the file name in the title, the full menu bar and
	 * the same filter.
	 */
	@Test
	public void startShowsTheWindowWithTheStoredConfigurationAndList() throws Exception {
		start();
		task("Steuer", "Beruf", 3, 0, null);
		task("Garten", "privat", 1, 0, null);
		assertTrue(machdas.saveFile(file("liste.nm").getPath()));
		click(button("aktuell"));
		// Index 2 hides the priority 1 task, so seeing only "Steuer" after the restart shows that
		// the filter was restored, not just the list.
		choose(0, 2);
		escapeNextDialog();
		// The store dialog is closed with Escape, and dialogClosed confirms that it opened.
		click(menuItem(mainShell().getMenuBar(), "Filtereinstellungen speichern"));
		assertTrue(dialogClosed);
		machdas.getConfiguration().loadFiltersAtStart = true;
		machdas.getConfiguration().loadAtStart = true;
		machdas.getConfiguration().filename = file("liste.nm").getPath();
		assertTrue(machdas.guiExit());
		gui.display.dispose();

		start();
		assertEquals("Machdas 1.02 " + file("liste.nm").getPath(), mainShell().getText());
		String menus = "";
		for (MenuItem item : mainShell().getMenuBar().getItems()) {
			menus += item.getText().replace("&", "") + " ";
		}
		assertEquals("Datei Tätigkeit Einstellungen Hilfe ", menus);
		for (String text : new String[] {"Hinzufügen", "Bearbeiten", "Abschließen", "Löschen"}) {
			assertNotNull(text, button(text));
		}
		assertEquals(2, combo(0).getSelectionIndex());
		assertEquals("Steuer", rows());
	}

	@Test
	public void viewsShowCurrentFutureAndCompletedTasks() {
		start();
		task("heute", "-", 2, 0, null);
		task("morgen", "-", 2, 1, null);
		// This task starts three days ago but is completed today, so column 6 later shows today's
		// date, not its start.
		Task done = task("erledigt", "-", 2, -3, null);
		machdas.guiTaskCompletedNoRepeatCheck(done);
		click(button("aktuell"));
		assertEquals("heute", rows());
		click(button("zukünftig"));
		assertEquals("morgen", rows());
		click(button("abgeschlossen"));
		assertEquals("erledigt", rows());
		// In the completed view adding and completing are disabled, while Reaktivieren stays
		// enabled.
		assertFalse(button("Hinzufügen").getEnabled());
		assertFalse(button("Abschließen").getEnabled());
		assertTrue(menuItem(mainShell().getMenuBar(), "Reaktivieren").getEnabled());
		assertEquals("Abgeschlossen am", table().getColumn(6).getText());
		assertEquals(Util.dateToText(Util.getToday()), table().getItem(0).getText(6));
	}

	@Test
	public void filterCombosNarrowTheTable() {
		start();
		task("privat hoch", "privat", 3, 0, null);
		task("Beruf gering", "Beruf", 1, 0, null);
		Task repeating = task("Sport", "Sport", 2, 0, null);
		// A bare Repeat is enough for index 2 of the repeat combo to keep Sport.
		repeating.setRepeat(new Repeat());
		click(button("aktuell"));
		// Index 2 of combo 0 drops the priority 1 task "Beruf gering" and keeps priorities 3 and
		// 2.
		choose(0, 2);
		assertEquals("privat hoch,Sport", rows());
		choose(2, 2);
		assertEquals("Sport", rows());
		// Both other combos go back to index 0 first, so only the category narrows the last check.
		choose(0, 0);
		choose(2, 0);
		choose(1, combo(1).indexOf("Beruf"));
		assertEquals("Beruf gering", rows());
	}

	@Test
	public void columnHeaderSortsTheRows() {
		start();
		task("b", "-", 1, 0, 5);
		task("a", "-", 4, 0, null);
		task("c", "-", 2, 0, 1);
		click(button("aktuell"));
		// The default order goes by due date with missing dates last: c is due in 1 day, b in 5,
		// and a has none.
		assertEquals("c,b,a", rows());
		click(table().getColumn(1));
		// Column 1 sorts by title.
		assertEquals("a,b,c", rows());
		click(table().getColumn(5));
		// Column 5 sorts by priority, highest first: a has 4, c has 2, b has 1.
		assertEquals("a,c,b", rows());
	}

	@Test
	public void coloursMarkOverdueDueTodayAndDueBeforeStart() {
		start();
		task("überfällig", "-", 2, -5, -1);
		task("heute", "-", 2, 0, 0);
		task("falsch", "-", 2, 0, 3);
		click(button("aktuell"));
		// Sorting by title puts falsch, heute and überfällig at rows 0, 1 and 2, and the colour
		// checks below index by that order.
		click(table().getColumn(1));
		machdas.guiFilterCategoryChange(null);
		Table table = table();
		// Overdue text is red and text due today is blue.
		assertEquals(gui.display.getSystemColor(SWT.COLOR_RED), table.getItem(2).getForeground(1));
		assertEquals(gui.display.getSystemColor(SWT.COLOR_BLUE), table.getItem(1).getForeground(1));
		Task wrong = (Task)table.getItem(0).getData();
		// A due date before the start date marks the row background dark yellow once
		// gui.taskChanged has shown the new dates.
		wrong.setFrom(Util.dateAdd(Util.getToday(), -1));
		wrong.setUntil(Util.dateAdd(Util.getToday(), -2));
		gui.taskChanged(wrong);
		assertEquals(gui.display.getSystemColor(SWT.COLOR_DARK_YELLOW), table.getItem(0).getBackground(1));
		// With colouring off, refreshTable gives the row the table's own background.
		machdas.getConfiguration().colorTableEntries = false;
		gui.refreshTable();
		assertEquals(table.getBackground(), table.getItem(0).getBackground(1));
	}

	@Test
	public void addTaskOpensTheEditWindowOrAddsNeu() {
		start();
		// The category chosen in the filter combo becomes the preset category in the edit window.
		choose(1, combo(1).indexOf("Hobby"));
		click(button("Hinzufügen"));
		GuiEditTask edit = (GuiEditTask)GuiEditTask.openWindows.lastElement();
		assertEquals("Hobby", edit.comboCategory.getText());
		edit.textTitle.setText("Gitarre");
		edit.textUntil.setText(Util.dateToText(Util.dateAdd(Util.getToday(), 7)));
		edit.textDescription.setText("Saiten kaufen");
		// Choosing a weekday repeat gives the task a repeat beginning today and the iconRI image
		// in column 0.
		edit.comboRepeat.select(Repeat.DAYOFTHEWEEK);
		click(edit.buttonOk);
		assertTrue(edit.shell.isDisposed());
		assertEquals("Gitarre", rows());
		assertEquals(gui.iconRI, table().getItem(0).getImage(0));
		Task added = (Task)table().getItem(0).getData();
		assertEquals(Repeat.DAYOFTHEWEEK, added.getRepeat().getRepeatBase());
		assertEquals(Util.getToday(), added.getRepeat().getBegin());

		// With the dialog switched off, Hinzufügen adds a task titled Neu straight away; switching
		// views and back shows that it really joined the list.
		machdas.getConfiguration().addTaskDialog = false;
		click(button("Hinzufügen"));
		assertEquals("Gitarre,Neu", rows());
		click(button("zukünftig"));
		click(button("aktuell"));
		assertEquals("Gitarre,Neu", rows());

		// The edit window is confirmed while the completed view is shown. The table stays empty
		// there and the new task turns up under aktuell, so the window does not depend on the view
		// it was opened from.
		machdas.getConfiguration().addTaskDialog = true;
		click(button("Hinzufügen"));
		edit = (GuiEditTask)GuiEditTask.openWindows.lastElement();
		edit.textTitle.setText("später bestätigt");
		click(button("abgeschlossen"));
		click(edit.buttonOk);
		assertEquals("", rows());
		click(button("aktuell"));
		assertEquals("Gitarre,Neu,später bestätigt", rows());
	}

	@Test
	public void editWindowChangesOnlyItsTaskAndRefusesWrongDates() {
		start();
		Task first = task("erste", "-", 2, 0, null);
		Task second = task("zweite", "-", 2, 0, null);
		click(button("aktuell"));
		select(second);
		click(button("Bearbeiten"));
		GuiEditTask edit = (GuiEditTask)GuiEditTask.openWindows.lastElement();
		edit.textTitle.setText("zweite geändert");
		edit.comboPriority.select(4);
		// 32.13.2026 is no valid date. OK then shows a message, closed by Escape, and the window
		// stays open while the task keeps its old title, so nothing is applied in part.
		edit.textUntil.setText("32.13.2026");
		escapeNextDialog();
		click(edit.buttonOk);
		assertTrue(dialogClosed);
		assertFalse(edit.shell.isDisposed());
		assertEquals("zweite", second.getTitle());
		edit.textUntil.setText("24.12.2099");
		// A valid date lets all three changes through at once, and the other task is untouched.
		click(edit.buttonOk);
		assertEquals("zweite geändert", second.getTitle());
		assertEquals(4, second.getPriority());
		assertEquals("24.12.2099", Util.dateToText(second.getUntil()));
		assertEquals("erste", first.getTitle());
		assertEquals("erste,zweite geändert", rows());
		// Priority index 4 is shown as "sehr hoch" in column 5.
		assertEquals("sehr hoch", table().getItem(1).getText(5));
	}

	@Test
	public void cellEditorChangesTheValue() {
		start();
		Task task = task("alt", "-", 2, 0, 3);
		click(button("aktuell"));
		TableItem item = table().getItem(0);
		// The cell modifier takes property names and raw values: category and priority as indices
		// into their lists, dates as text.
		gui.tableViewer.getCellModifier().modify(item, "title", "neu");
		gui.tableViewer.getCellModifier().modify(item, "category", Integer.valueOf(2));
		// Text that is no date sets today as the start, and empty due text clears the due date;
		// priority index 0 reads "sehr gering".
		gui.tableViewer.getCellModifier().modify(item, "from", "kein Datum");
		gui.tableViewer.getCellModifier().modify(item, "until", "");
		gui.tableViewer.getCellModifier().modify(item, "priority", Integer.valueOf(0));
		assertEquals("neu", item.getText(1));
		assertEquals("Beruf", task.getCategory());
		assertEquals(Util.getToday(), task.getFrom());
		assertNull(task.getUntil());
		assertEquals("sehr gering", item.getText(5));
	}

	@Test
	public void completeMovesOneOffTasksAndRepeatsRepeatingOnes() {
		start();
		Task once = task("einmal", "-", 2, 0, 0);
		Task weekly = task("wöchentlich", "-", 2, 0, 0);
		repeat(weekly, Repeat.EVERYXDAY, 7);
		click(button("aktuell"));
		// Both tasks are completed in one click.
		select(once, weekly);
		click(button("Abschließen"));
		// The one-off task leaves the current view. The weekly one stays, with its due date seven
		// days on and today in column 6.
		assertEquals("wöchentlich", rows());
		assertEquals(Util.dateAdd(Util.getToday(), 7), weekly.getUntil());
		assertEquals(Util.dateToText(Util.getToday()), table().getItem(0).getText(6));
		click(button("abgeschlossen"));
		assertEquals("einmal", rows());
		assertEquals(Util.getToday(), once.getCompleted());
	}

	@Test
	public void completeWithRepeatsMovesTheTaskWhateverItsRepeat() {
		start();
		Task daily = task("täglich", "-", 2, 0, 0);
		repeat(daily, Repeat.EVERYXDAY, 1);
		click(button("aktuell"));
		select(daily);
		// This menu entry completes the task outright even though it repeats daily, so it leaves
		// the current view and shows up as completed.
		click(menuItem(mainShell().getMenuBar(), "einschließlich Wiederholungen abschließen"));
		assertEquals("", rows());
		click(button("abgeschlossen"));
		assertEquals("täglich", rows());
	}

	@Test
	public void deleteRemovesTheTasksAfterTheConfirmation() {
		start();
		Task task = task("weg", "-", 2, 0, null);
		click(button("aktuell"));
		select(task);
		// Escape on the confirmation cancels the delete, so the row stays.
		escapeNextDialog();
		click(button("Löschen"));
		assertTrue(dialogClosed);
		assertEquals("weg", rows());
		// Without confirmation the task goes at once; switching views and back shows that it left
		// the list, not only the table.
		machdas.getConfiguration().confirmDelete = false;
		click(button("Löschen"));
		assertEquals("", rows());
		click(button("zukünftig"));
		click(button("aktuell"));
		assertEquals("", rows());
	}

	@Test
	public void reactivateOpensCompletedTasksAgain() {
		start();
		Task task = task("wieder", "-", 2, 0, null);
		machdas.guiTaskCompletedNoRepeatCheck(task);
		click(button("abgeschlossen"));
		select(task);
		// Reactivating clears the completion date and moves the task from the completed view back
		// to aktuell.
		click(menuItem(mainShell().getMenuBar(), "Reaktivieren"));
		assertEquals("", rows());
		assertNull(task.getCompleted());
		click(button("aktuell"));
		assertEquals("wieder", rows());
	}

	@Test
	public void editedCategoriesReachTheFilterAndTheTableEditor() {
		start();
		click(menuItem(mainShell().getMenuBar(), "Kategorien bearbeiten"));
		// The category dialog is the newest shell, and its first Text field takes the new name.
		Shell shell = gui.display.getShells()[gui.display.getShells().length - 1];
		List found = new ArrayList();
		collect(shell, Text.class, found);
		((Text)found.get(0)).setText("Garten");
		clickIn(shell, "Hinzufügen");
		clickIn(shell, "Daten übernehmen");
		// Accepting closes the dialog, and the category filter combo then lists the new name.
		assertTrue(shell.isDisposed());
		assertTrue(combo(1).indexOf("Garten") > 0);
		Task task = task("Beet", "-", 2, 0, null);
		click(button("aktuell"));
		// Index 7 is where Garten lands in the category list, the same index that
		// savedListLoadsBackTheSame reads with getCategory(7).
		gui.tableViewer.getCellModifier().modify(table().getItem(0), "category", Integer.valueOf(7));
		assertEquals("Garten", task.getCategory());
	}

	@Test
	public void newListAsksFirstAndEmptiesTheList() {
		start();
		task("alt", "-", 2, 0, null);
		click(button("aktuell"));
		// With an unsaved task, Neu asks first; Escape cancels and the list is kept.
		escapeNextDialog();
		click(menuItem(mainShell().getMenuBar(), "Neu"));
		assertTrue(dialogClosed);
		assertEquals("alt", rows());
		assertTrue(machdas.saveFile(file("alt.nm").getPath()));
		// Once the list is saved, Neu empties it without asking and the title drops the file name.
		click(menuItem(mainShell().getMenuBar(), "Neu"));
		assertEquals("", rows());
		assertEquals("Machdas 1.02", mainShell().getText());
	}

	@Test
	public void savedListLoadsBackTheSame() {
		start();
		Task repeating = task("wöchentlich", "Garten", 2, 0, 3);
		repeat(repeating, Repeat.DAYOFTHEWEEK, 2);
		task("später", "-", 1, 4, null);
		// One task per view, a repeating one among them, plus an extra category, so the reload can
		// be checked in all three views.
		machdas.guiTaskCompletedNoRepeatCheck(task("fertig", "-", 2, 0, null));
		machdas.getCategories().addCategory("Garten");
		assertTrue(machdas.saveFile(file("liste.nm").getPath()));
		// guiNewFile empties the list first, so everything seen afterwards comes from the file.
		machdas.guiNewFile();
		assertTrue(machdas.loadFile(file("liste.nm").getPath()));
		click(button("aktuell"));
		assertEquals("wöchentlich", rows());
		assertEquals(Repeat.DAYOFTHEWEEK, ((Task)table().getItem(0).getData()).getRepeat().getRepeatBase());
		click(button("zukünftig"));
		assertEquals("später", rows());
		click(button("abgeschlossen"));
		assertEquals("fertig", rows());
		assertEquals("Garten", machdas.getCategories().getCategory(7));
	}

	@Test
	public void mergeAddsTheTasksOfAnotherFile() {
		start();
		task("andere", "Garten", 2, 0, null);
		machdas.getCategories().addCategory("Garten");
		assertTrue(machdas.saveFile(file("andere.nm").getPath()));
		machdas.guiNewFile();
		task("eigene", "-", 2, 0, null);
		assertTrue(machdas.mergeFile(file("andere.nm").getPath()));
		click(button("aktuell"));
		// Merging keeps the current tasks and appends those from the file after them; the file's
		// category arrives as well.
		assertEquals("eigene,andere", rows());
		assertEquals("Garten", machdas.getCategories().getCategory(7));
	}

	@Test
	public void savedSelectionHoldsJustTheSelectedTasks() {
		start();
		Task chosen = task("gewählt", "-", 2, 0, null);
		task("nicht gewählt", "-", 2, 0, null);
		TaskList selection = new TaskList();
		selection.addTask(chosen);
		// Only tasks in the TaskList passed in are written, and loading that file replaces the
		// whole list, so "nicht gewählt" is gone.
		assertTrue(machdas.saveSelection(selection, file("auswahl.nm").getPath()));
		assertTrue(machdas.loadFile(file("auswahl.nm").getPath()));
		click(button("aktuell"));
		assertEquals("gewählt", rows());

		// A completed task saved this way loads back as completed.
		machdas.guiTaskCompletedNoRepeatCheck(chosen);
		click(button("abgeschlossen"));
		assertTrue(machdas.saveSelection(selection, file("erledigt.nm").getPath()));
		assertTrue(machdas.loadFile(file("erledigt.nm").getPath()));
		click(button("aktuell"));
		assertEquals("", rows());
		click(button("abgeschlossen"));
		assertEquals("gewählt", rows());
	}

	@Test
	public void unreadableFileGivesAWarningAndKeepsTheList() throws Exception {
		start();
		task("bleibt", "-", 2, 0, null);
		Files.write(file("kaputt.nm").toPath(), "keine Liste".getBytes(StandardCharsets.UTF_8));
		escapeNextDialog();
		// Loading a file that holds no list returns false with a warning and keeps the list;
		// merging a missing file does the same.
		assertFalse(machdas.loadFile(file("kaputt.nm").getPath()));
		assertTrue(dialogClosed);
		escapeNextDialog();
		assertFalse(machdas.mergeFile(file("fehlt.nm").getPath()));
		assertTrue(dialogClosed);
		click(button("aktuell"));
		assertEquals("bleibt", rows());
	}

	@Test
	public void exportWritesEachKind() throws Exception {
		start();
		Task first = task("Brief <wichtig>", "Beruf", 3, 0, 2);
		first.setDescription("Porto & Umschlag");
		repeat(first, Repeat.LASTXDAYOFTHEMONTH, 6);
		task("nicht gewählt", "-", 2, 0, null);
		TaskList selection = new TaskList();
		selection.addTask(first);
		selection.addTask(task("Anruf 2", "privat", 2, 0, null));
		// Sized 5 so that texts[type] matches export types 1 to 4; slot 0 stays empty.
		String[] texts = new String[5];
		for (int type = 1; type <= 4; type++) {
			assertTrue(machdas.exportFile(selection, type, file("export" + type).getPath()));
			texts[type] = new String(Files.readAllBytes(file("export" + type).toPath()), StandardCharsets.UTF_8);
			assertFalse(texts[type].contains("nicht gewählt"));
			assertTrue(texts[type].contains("Anruf 2"));
		}
		// Type 1 is an HTML table with markup characters escaped and no description.
		assertTrue(texts[1].contains("<td>Brief &lt;wichtig&gt;</td><td>Beruf</td>"));
		assertTrue(texts[1].contains("<body>\n<table border=\"1\"><tr><th>Tätigkeit</th>"));
		assertTrue(texts[1].endsWith("</td></tr>\n</table></body></html>\n"));
		assertFalse(texts[1].contains("Umschlag"));
		// Type 2 includes the escaped description and the repeat written out, with value 6 of
		// LASTXDAYOFTHEMONTH reading as Fr.
		assertTrue(texts[2].contains("Porto &amp; Umschlag"));
		assertTrue(texts[2].contains("letzter Wochentag im Monat: Fr"));
		// Type 3 is tab-separated with a header line and no description.
		assertTrue(texts[3].startsWith("Tätigkeit\tKategorie\tab\tbis zum\tPriorität\tzuletzt durchgeführt"));
		assertTrue(texts[3].contains("Brief <wichtig>\tBeruf\t"));
		assertFalse(texts[3].contains("Porto"));
		// Type 4 writes label, tab and value per field; priority 3 reads as hoch.
		assertTrue(texts[4].contains("Beschreibung:\tPorto & Umschlag"));
		assertTrue(texts[4].contains("Priorität:\thoch"));
	}

	@Test
	public void exitSavesOrAsksAndWritesTheConfiguration() throws Exception {
		start();
		assertTrue(machdas.saveFile(file("liste.nm").getPath()));
		task("ungespeichert", "-", 2, 0, null);
		// With an unsaved task and saving at exit off, Beenden asks first; Escape cancels and the
		// window stays.
		escapeNextDialog();
		click(menuItem(mainShell().getMenuBar(), "Beenden"));
		assertTrue(dialogClosed);
		assertFalse(mainShell().isDisposed());

		// With saving at exit on, Beenden saves the list and closes the display without asking,
		// and machdas.cfg in the working directory holds the changed confirmDelete.
		machdas.getConfiguration().saveAtExit = true;
		machdas.getConfiguration().confirmDelete = false;
		machdas.getConfiguration().needsSave = true;
		click(menuItem(mainShell().getMenuBar(), "Beenden"));
		assertTrue(gui.display.isDisposed());
		assertFalse(storedConfiguration(workDir).confirmDelete);

		start();
		assertTrue(machdas.loadFile(file("liste.nm").getPath()));
		click(button("aktuell"));
		assertEquals("ungespeichert", rows());
	}

	@Test
	public void settingsAreKeptInTheHomeDirectoryWhenChosen() throws Exception {
		start();
		click(menuItem(mainShell().getMenuBar(), "Konfiguration"));
		Shell shell = gui.display.getShells()[gui.display.getShells().length - 1];
		List buttons = new ArrayList();
		collect(shell, Button.class, buttons);
		// setSelection fires no event, so the outcome shows that the dialog takes the checkbox
		// states when Konfiguration übernehmen is pressed.
		for (Object object : buttons) {
			Button button = (Button)object;
			if (button.getText().startsWith("Endgültiges Löschen")) {
				button.setSelection(false);
			} else if (button.getText().startsWith("Konfiguration im Verzeichnis")) {
				button.setSelection(true);
			}
		}
		clickIn(shell, "Konfiguration übernehmen");
		escapeNextDialog();
		// Saving the window size shows a dialog, which is closed with Escape.
		click(menuItem(mainShell().getMenuBar(), "Fenstergröße speichern"));
		assertTrue(dialogClosed);
		click(menuItem(mainShell().getMenuBar(), "Beenden"));
		assertTrue(gui.display.isDisposed());
		// With the home directory option on, exit writes machdas.cfg to home and none to the
		// working directory.
		assertFalse(new File(workDir, "machdas.cfg").exists());
		assertTrue(storedConfiguration(home).loadWindowSize == false);

		start();
		// The next start reads from home: confirmDelete stays off and the stored width equals the
		// window's width.
		assertFalse(machdas.getConfiguration().confirmDelete);
		assertTrue(machdas.getConfiguration().isConfigurationInHomeDir());
		assertEquals(mainShell().getSize().x, machdas.getConfiguration().mainWindowWidth);
	}

	@Test
	public void contextMenuActsOnTheSelectedRows() throws Exception {
		start();
		Task task = task("rechts", "-", 2, 0, null);
		click(button("aktuell"));
		// The context menu is private in GUI, so it is read by reflection to check its visibility.
		java.lang.reflect.Field field = GUI.class.getDeclaredField("contextMenu");
		field.setAccessible(true);
		Menu contextMenu = (Menu)field.get(gui);
		// Without a selection, MenuDetect leaves the menu hidden. With a selection it shows, and
		// its Abschließen completes the selected task.
		table().notifyListeners(SWT.MenuDetect, new Event());
		assertFalse(contextMenu.isVisible());
		select(task);
		table().notifyListeners(SWT.MenuDetect, new Event());
		assertTrue(contextMenu.isVisible());
		click(menuItem(contextMenu, "Abschließen"));
		assertEquals("", rows());
	}

	@Test
	public void oldConfigurationIsBroughtUpToDate() throws Exception {
		Configuration old = new Configuration();
		// A configuration marked 0.6, with small column widths and confirmDelete off, is stored
		// before start.
		old.version = 0.6f;
		old.tableColumnWidth = new int[] {1, 2, 3, 4, 5, 6, 7, 0, 0};
		old.confirmDelete = false;
		storeConfiguration(old);
		start();
		Configuration configuration = machdas.getConfiguration();
		// Loading brings it to version 1.0, sets column widths 1, 7 and 8 to 440, 60 and 60, and
		// switches confirmDelete back on.
		assertEquals(1.0f, configuration.version, 0.0f);
		assertEquals(440, configuration.tableColumnWidth[1]);
		assertEquals(60, configuration.tableColumnWidth[7]);
		assertEquals(60, configuration.tableColumnWidth[8]);
		assertTrue(configuration.confirmDelete);
	}

	@Test
	public void newDayRefreshesTheViews() {
		start();
		Task daily = task("täglich", "-", 2, 0, 0);
		repeat(daily, Repeat.EVERYXDAY, 1);
		click(button("aktuell"));
		select(daily);
		click(button("Abschließen"));
		assertEquals("täglich", rows());
		// Completing the daily task leaves its row until the view is rebuilt; timerNewDay rebuilds
		// it and the row goes.
		gui.timerNewDay();
		assertEquals("", rows());
	}

	@Test
	public void shutdownSavesWithoutDialogs() throws Exception {
		start();
		machdas.getConfiguration().saveAtExit = true;
		assertTrue(machdas.saveFile(file("liste.nm").getPath()));
		task("vor dem Ende", "-", 2, 0, null);
		machdas.getConfiguration().needsSave = true;
		// callGuiShutdownExit saves the list and the configuration with no dialog, so no
		// escapeNextDialog is armed; the display is disposed by hand afterwards.
		assertTrue(gui.callGuiShutdownExit());
		assertTrue(storedConfiguration(workDir).saveAtExit);
		gui.display.dispose();
		start();
		assertTrue(machdas.loadFile(file("liste.nm").getPath()));
		click(button("aktuell"));
		assertEquals("vor dem Ende", rows());
	}

	@Test
	public void helpShowsTheAboutWindow() {
		start();
		click(menuItem(mainShell().getMenuBar(), "über Machdas"));
		Shell about = gui.display.getShells()[gui.display.getShells().length - 1];
		// The about window's title ends in a space.
		assertEquals("über Machdas ", about.getText());
		about.dispose();
		// Lizenzinformationen opens a dialog, which is closed with Escape.
		escapeNextDialog();
		click(menuItem(mainShell().getMenuBar(), "Lizenzinformationen"));
		assertTrue(dialogClosed);
	}

	@Test
	public void calendarReturnsTheClickedDay() {
		start();
		// The calendar is built on a plain shell of its own. The first Label reading "1" in tree
		// order is taken as the first of the month.
		Shell shell = new Shell(gui.display);
		GuiCalendar calendar = new GuiCalendar(shell, Util.createDate(12, 12, 2026));
		shell.pack();
		List labels = new ArrayList();
		collect(shell, Label.class, labels);
		Label first = null;
		for (Object label : labels) {
			if (first == null && ((Label)label).getText().equals("1")) {
				first = (Label)label;
			}
		}
		Event event = new Event();
		event.x = 1;
		event.y = 1;
		// MouseDown and MouseUp inside that label pick 1 December 2026 and dispose the shell.
		first.notifyListeners(SWT.MouseDown, event);
		first.notifyListeners(SWT.MouseUp, event);
		assertEquals(Util.createDate(1, 12, 2026), calendar.getDate());
		assertTrue(shell.isDisposed());
	}
}
