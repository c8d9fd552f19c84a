/*
 * Opens a window that edits one task and writes it back only when OK is pressed. The constructor
 * registers the window in openWindows, builds the shell, lets createWidgets stack label and field
 * rows with FormLayout, and copies the task into the widgets with displayData. enableRepeatWidgets
 * keeps the repeat widgets and the value label in step with the chosen repeat kind. On OK,
 * storeData checks the dates and writes them into the task, and the window then either adds the
 * new task or reports the change before it closes. Disposing the shell, by any route, removes the
 * window from openWindows, which CloseAll relies on.
 */
package ml.machdas;

import java.util.Date;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

/**
 * Edit window for one task, with date pickers and the repeat settings. Several windows may be open
 * at once, one per task; the task changes only through the OK button.
 */
public class GuiEditTask {
	/**
	 * Names of the repeat kinds; the index is Repeat's repeatBase, 0 means no repeat.
	 */
	static final String[] REPEAT_NAMES = {"keine", "alle x Tage", "Wochentag", "Tag im Monat",
			"Tag vor Monatsende", "Wochentag einer Woche im Monat", "letzter Wochentag im Monat"};
	/**
	 * Indexed by the same repeat base as REPEAT_NAMES, so both arrays need one entry per
	 * comboRepeat item; enableRepeatWidgets puts the entry for the selected kind on labelValue.
	 */
	private static final String[] VALUE_NAMES = {"Wert:", "alle x Tage:", "Wert:", "Tag im Monat:",
			"Tag vor Monatsende (1 = letzter):", "Woche im Monat:", "Wert:"};
	
	// All open windows
	static Vector openWindows = new Vector();
	
	Shell shell;
	GUI parentGui;
	/**
	 * Edited in place by storeData, so it changes only when the dates are valid and OK is pressed.
	 */
	Task task;
	// List the new task joins on OK; null when an existing task is edited
	private TaskList taskList;
	
	// Widgets
	Text textTitle, textFrom, textUntil, textDescription, textBegin, textEnd;
	Combo comboCategory, comboPriority, comboRepeat, comboWeekday;
	Spinner spinnerValue, spinnerInterval, spinnerShowForXdays;
	Button buttonOk;
	private Button buttonCancel;
	private Label labelValue;
	
	/**
	 * Window for a new task, which joins taskList and Machdas on OK.
	 */
	GuiEditTask(GUI parent, TaskList taskList, Task task) {
		// The delegated constructor already builds and opens the window; taskList can be set
		// afterwards because only the OK handler reads it.
		this(parent, task);
		this.taskList = taskList;
		shell.setText("Neue Tätigkeit");
	}
	
	/**
	 * Window for an existing task.
	 */
	GuiEditTask(GUI parent, Task task) {
		this.parentGui = parent;
		this.task = task;
		// The dispose listener below removes the window again, whether it closes through OK,
		// Cancel, the title bar or CloseAll.
		openWindows.add(this);
		
		shell = new Shell(parentGui.display);
		shell.setText("Tätigkeit bearbeiten");
		shell.setImage(parent.icon);
		shell.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				openWindows.remove(GuiEditTask.this);
			}
		});
		FormLayout layout = new FormLayout();
		layout.marginHeight = 5;
		layout.marginWidth = 5;
		shell.setLayout(layout);
		
		// Widgets must exist before displayData fills them, and pack runs after both so the window
		// fits its content.
		createWidgets();
		displayData();
		
		shell.pack();
		shell.open();
	}
	
	/**
	 * Creates the widgets, each under the one before with its label on the left.
	 */
	private void createWidgets() {
		textTitle = new Text(shell, SWT.BORDER);
		textTitle.setTextLimit(80);
		// The first row passes null as above and so attaches to the top of the form; each later
		// row hangs under the control passed to it.
		row("Tätigkeit:", textTitle, null, 300);
		
		comboCategory = new Combo(shell, SWT.READ_ONLY);
		// Items are read once when the window opens, so categories added later do not appear here.
		comboCategory.setItems(parentGui.mainMachdas.getCategories().getCategoryArray());
		row("Kategorie:", comboCategory, textTitle, SWT.DEFAULT);
		
		comboPriority = new Combo(shell, SWT.READ_ONLY);
		comboPriority.setItems(parentGui.mainMachdas.getPriorities().getPriorityArray());
		row("Priorität:", comboPriority, comboCategory, SWT.DEFAULT);
		
		textFrom = dateField("ab:", comboPriority);
		
		textUntil = dateField("bis zum:", textFrom);
		
		textDescription = new Text(shell, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
		row("Beschreibung:", textDescription, textUntil, 300);
		((FormData)textDescription.getLayoutData()).height = 60;
		
		comboRepeat = new Combo(shell, SWT.READ_ONLY);
		comboRepeat.setItems(REPEAT_NAMES);
		comboRepeat.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				enableRepeatWidgets();
			}
		});
		row("Wiederholung:", comboRepeat, textDescription, SWT.DEFAULT);
		
		// Value and interval start at 1, since a repeat of 0 never reaches a next date.
		spinnerValue = new Spinner(shell, SWT.BORDER);
		// Arguments are selection, minimum, maximum, digits, increment and page increment, giving
		// whole numbers from 1 to 999.
		spinnerValue.setValues(1, 1, 999, 0, 1, 10);
		labelValue = row(VALUE_NAMES[0], spinnerValue, comboRepeat, SWT.DEFAULT);
		
		comboWeekday = new Combo(shell, SWT.READ_ONLY);
		for (int day = 1; day <= 7; day++) {
			comboWeekday.add(Util.getDaysShortName(day));
		}
		// Index 1 is the second entry of getDaysShortName, so the weekday combo starts on Mo.
		comboWeekday.select(1);
		row("Wochentag:", comboWeekday, spinnerValue, SWT.DEFAULT);
		
		spinnerInterval = new Spinner(shell, SWT.BORDER);
		spinnerInterval.setValues(1, 1, 999, 0, 1, 10);
		row("alle x Wochen / Monate:", spinnerInterval, comboWeekday, SWT.DEFAULT);
		
		textBegin = dateField("Beginn (leer: ab):", spinnerInterval);
		
		textEnd = dateField("Ende (leer: keines):", textBegin);
		
		spinnerShowForXdays = new Spinner(shell, SWT.BORDER);
		spinnerShowForXdays.setValues(0, 0, 999, 0, 1, 10);
		row("Tage vorher anzeigen:", spinnerShowForXdays, textEnd, SWT.DEFAULT);
		
		buttonCancel = new Button(shell, SWT.PUSH | SWT.CENTER);
		buttonCancel.setText("Abbrechen");
		buttonCancel.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				shell.dispose();
			}
		});
		FormData formData = new FormData();
		// Cancel sits 15 pixels under the last row at the right edge; OK is aligned to its top and
		// placed 5 pixels to its left.
		formData.top = new FormAttachment(spinnerShowForXdays, 15);
		formData.right = new FormAttachment(100, 0);
		buttonCancel.setLayoutData(formData);
		
		buttonOk = new Button(shell, SWT.PUSH | SWT.CENTER);
		buttonOk.setText("OK");
		buttonOk.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// When storeData rejects a date, it returns false and the window stays open for
				// correction.
				if (storeData()) {
					if (taskList != null) {
						// A new task joins taskList unless the completed view (3) is shown, but it
						// always joins the open tasks of Machdas.
						if (parentGui.mainMachdas.getShowTasks() != 3) {
							taskList.addTask(task);
						}
						parentGui.mainMachdas.guiTaskAdded(task);
					} else {
						parentGui.taskChanged(task);
					}
					shell.dispose();
				}
			}
		});
		formData = new FormData();
		formData.top = new FormAttachment(buttonCancel, 0, SWT.TOP);
		formData.right = new FormAttachment(buttonCancel, -5);
		buttonOk.setLayoutData(formData);
		// Enter in a single-line field then triggers OK.
		shell.setDefaultButton(buttonOk);
	}
	
	/**
	 * Puts field under above (at the top when null), with a label of text on its left.
	 */
	private Label row(String text, Control field, Control above, int width) {
		FormData formData = new FormData();
		formData.top = (above == null) ? new FormAttachment(0, 0) : new FormAttachment(above, 5);
		// Every field starts 190 pixels from the left edge, which leaves that width for the label
		// column; SWT.DEFAULT as width keeps the preferred size.
		formData.left = new FormAttachment(0, 190);
		formData.width = width;
		field.setLayoutData(formData);
		
		Label label = new Label(shell, SWT.NONE);
		label.setText(text);
		formData = new FormData();
		// The label is centred vertically on its field.
		formData.top = new FormAttachment(field, 0, SWT.CENTER);
		formData.left = new FormAttachment(0, 0);
		label.setLayoutData(formData);
		// Returned so a caller can relabel it later, as enableRepeatWidgets does with labelValue.
		return label;
	}
	
	/**
	 * A date field under above; the button right of it opens the calendar, and a picked date goes
	 * into the field.
	 */
	private Text dateField(String text, Control above) {
		final Text field = new Text(shell, SWT.BORDER);
		row(text, field, above, 100);
		Button button = new Button(shell, SWT.PUSH);
		button.setImage(parentGui.iconCalendar);
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The calendar starts on the field's date, or on today when the field is empty or
				// unreadable; the ab and bis dates are read at the moment of the click and are
				// null when empty.
				Date date = Util.textToDate(field.getText().trim());
				Shell calendarShell = new Shell(shell, SWT.DIALOG_TRIM);
				calendarShell.setText("Datum wählen");
				final GuiCalendar calendar = new GuiCalendar(calendarShell, (date == null) ? Util.getToday() : date,
						Util.textToDate(textFrom.getText().trim()), Util.textToDate(textUntil.getText().trim()));
				calendarShell.addDisposeListener(new DisposeListener() {
					public void widgetDisposed(DisposeEvent e) {
						// A null date means nothing was picked; the isDisposed check skips writing
						// once the edit window, parent of the calendar shell, is gone.
						if (calendar.getDate() != null && !field.isDisposed()) {
							field.setText(Util.dateToText(calendar.getDate()));
						}
					}
				});
				calendarShell.pack();
				calendarShell.open();
			}
		});
		FormData formData = new FormData();
		formData.top = new FormAttachment(field, 0, SWT.CENTER);
		formData.left = new FormAttachment(field, 5);
		button.setLayoutData(formData);
		return field;
	}
	
	/**
	 * Shows the task's data in the widgets.
	 */
	private void displayData() {
		textTitle.setText(task.getTitle());
		comboCategory.setText(task.getCategory());
		comboPriority.select(task.getPriority());
		textFrom.setText(Util.dateToText(task.getFrom()));
		textUntil.setText(Util.dateToText(task.getUntil()));
		// A null description shows as an empty field.
		textDescription.setText(task.getDescription() == null ? "" : task.getDescription());
		Repeat repeat = task.getRepeat();
		if (repeat == null) {
			comboRepeat.select(0);
		} else {
			comboRepeat.select(repeat.getRepeatBase());
			if (repeat.getRepeatBase() == Repeat.XWEEKYDAYOFTHEMONTH) {
				// This kind codes week and weekday into one value; weekdays count 1 to 7 and combo
				// indices 0 to 6, so coded day 3 (Di) selects index 2.
				spinnerValue.setSelection(repeat.getCodedWeek());
				comboWeekday.select(repeat.getCodedDay() - 1);
			} else if (repeat.getRepeatBase() == Repeat.DAYOFTHEWEEK || repeat.getRepeatBase() == Repeat.LASTXDAYOFTHEMONTH) {
				// For these kinds the value is the weekday itself.
				comboWeekday.select(repeat.getValue() - 1);
			} else {
				spinnerValue.setSelection(repeat.getValue());
			}
			spinnerInterval.setSelection(repeat.getInterval());
			textBegin.setText(Util.dateToText(repeat.getBegin()));
			textEnd.setText(Util.dateToText(repeat.getEnd()));
			spinnerShowForXdays.setSelection(repeat.getShowForXdays());
		}
		// Runs after loading so the enabled widgets and the value label match the loaded kind.
		enableRepeatWidgets();
	}
	
	/**
	 * Enables only the repeat settings that the chosen kind reads.
	 */
	private void enableRepeatWidgets() {
		int base = comboRepeat.getSelectionIndex();
		labelValue.setText(VALUE_NAMES[base]);
		// Relayout so the label takes the size of its new text.
		shell.layout();
		spinnerValue.setEnabled(base == Repeat.EVERYXDAY || base == Repeat.DAYOFTHEMONTH
				|| base == Repeat.DAYBEFOREMONTHSEND || base == Repeat.XWEEKYDAYOFTHEMONTH);
		comboWeekday.setEnabled(base == Repeat.DAYOFTHEWEEK || base == Repeat.XWEEKYDAYOFTHEMONTH
				|| base == Repeat.LASTXDAYOFTHEMONTH);
		// The interval applies only to the kinds listed after "alle x Tage", whose base values are
		// above EVERYXDAY.
		spinnerInterval.setEnabled(base > Repeat.EVERYXDAY);
		// Beginning, end and days-before apply to every repeat kind, and to none when the kind is
		// 0.
		textBegin.setEnabled(base > 0);
		textEnd.setEnabled(base > 0);
		spinnerShowForXdays.setEnabled(base > 0);
	}
	
	/**
	 * Writes the widgets into the task. A date that can't be read shows a warning and changes
	 * nothing (false); "ab" is always needed, the other dates may stay empty.
	 */
	final boolean storeData() {
		int base = comboRepeat.getSelectionIndex();
		Text[] dateFields = {textFrom, textUntil, textBegin, textEnd};
		// Without a repeat only ab and bis are checked; with one, Beginn and Ende are checked too.
		// ab must parse even when empty, the others only when not empty, so an empty bis passes
		// and "1.1." fails.
		for (int i = 0; i < (base == 0 ? 2 : 4); i++) {
			String text = dateFields[i].getText().trim();
			if ((i == 0 || text.length() > 0) && Util.textToDate(text) == null) {
				parentGui.warningBox("Ungültiges Datum: \"" + text + "\"\nBitte als TT.MM.JJJJ eingeben.");
				dateFields[i].setFocus();
				// Returns before any setter runs, so a rejected date leaves the whole task
				// unchanged.
				return false;
			}
		}
		task.setTitle(textTitle.getText().trim());
		// With no category picked, the task keeps its old one.
		if (comboCategory.getSelectionIndex() != -1) {
			task.setCategory(comboCategory.getText());
		}
		task.setPriority(comboPriority.getSelectionIndex());
		task.setFrom(Util.textToDate(textFrom.getText().trim()));
		task.setUntil(Util.textToDate(textUntil.getText().trim()));
		// A null description stays null while the field is empty.
		if (task.getDescription() != null || textDescription.getText().length() > 0) {
			task.setDescription(textDescription.getText());
		}
		if (base == 0) {
			// Choosing no repeat drops any earlier Repeat.
			task.setRepeat(null);
			return true;
		}
		// A fresh Repeat is built on each save; only the last completion date is carried over from
		// the old one.
		Repeat repeat = new Repeat();
		if (task.getRepeat() != null) {
			repeat.setLastCompleted(task.getRepeat().getLastCompleted());
		}
		repeat.setRepeatBase(base);
		if (base == Repeat.XWEEKYDAYOFTHEMONTH) {
			// The week comes from the spinner, and the weekday index goes back to 1 to 7 by adding
			// 1.
			repeat.setCodedValue(spinnerValue.getSelection(), comboWeekday.getSelectionIndex() + 1);
		} else if (base == Repeat.DAYOFTHEWEEK || base == Repeat.LASTXDAYOFTHEMONTH) {
			repeat.setValue(comboWeekday.getSelectionIndex() + 1);
		} else {
			repeat.setValue(spinnerValue.getSelection());
		}
		repeat.setInterval(spinnerInterval.getSelection());
		Date begin = Util.textToDate(textBegin.getText().trim());
		// An empty Beginn takes the task's ab date, which was already set above.
		repeat.setBegin((begin == null) ? task.getFrom() : begin);
		repeat.setEnd(Util.textToDate(textEnd.getText().trim()));
		repeat.setShowForXdays(spinnerShowForXdays.getSelection());
		task.setRepeat(repeat);
		if (task.getUntil() == null) {
			// Runs after setFrom and setRepeat so calcNext sees the new values, and only when the
			// task has no bis date.
			repeat.calcNext(task);
		}
		return true;
	}
	
	/**
	 * Closes every open edit window; their tasks stay as they were.
	 */
	public static void CloseAll() {
		// Each dispose fires the listener that removes the window from openWindows, so the loop
		// walks a copy and not the changing Vector.
		Object[] windows = openWindows.toArray();
		for (int i = 0; i < windows.length; i++) {
			((GuiEditTask)windows[i]).shell.dispose();
		}
	}
}
