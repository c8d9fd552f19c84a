/*
 * Lets the task table be edited in place. getValue turns a task field into the value an editor
 * shows for a column, and modify writes the edited value back and reports the task through
 * gui.taskChanged. The column is the index of the property in gui.getColumnNames, matched against
 * GUI's column constants. getValue receives the Task itself, while modify receives the TableItem
 * and reads the Task from its data.
 */
package ml.machdas;

import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.swt.widgets.TableItem;

public class GuiCellModifier implements ICellModifier {
	private GUI gui;
	private Machdas mainNochMachen;
	
	public GuiCellModifier(Machdas mainprog, GUI gui) {
		this.gui = gui;
		mainNochMachen = mainprog;
	}

	public boolean canModify(Object object, String property) {
		return true;
	}

	public Object getValue(Object object, String property) {
		int column = gui.getColumnNames().indexOf(property);
		Object result = null;
		Task task = (Task) object;
		
		 switch (column) {
		case GUI.ICON : break;
		case GUI.TITLE : result = task.getTitle();
			break;
		case GUI.CATEGORY : {
			String stringValue = task.getCategory();
			String choices[] = mainNochMachen.getCategories().getCategoryArray();
			int i;
			// Searches from the end and stops at 0, so an unknown category maps to the first
			// choice; 'Work' in {A, Work, B} gives 1.
			for (i = choices.length - 1; (!stringValue.equals(choices[i])) && i > 0; i--) { }
			result = new Integer(i);
		}
			break;
		case GUI.FROM : result = Util.dateToText(task.getFrom());
			break;
		case GUI.UNTIL : result = Util.dateToText(task.getUntil());
			break;
		case GUI.PRIORITY : result = new Integer(task.getPriority());
			break;
		case GUI.COMPLETED : 
			break;
		default : result = "";
		}
		return result;
	}

	public void modify(Object object, String property, Object input) {
		int column = gui.getColumnNames().indexOf(property);
		TableItem item = (TableItem) object;
		Task task = (Task) item.getData();
		
		switch (column) {
		case GUI.TITLE : String contentString = ((String) input).trim();
			task.setTitle (contentString);
			break;
		case GUI.CATEGORY : contentString = mainNochMachen.getCategories().getCategoryArray()[((Integer) input).intValue()].trim();
			if (!task.getCategory().equals(contentString)) {
				task.setCategory(contentString);
			}
			break;
		case GUI.FROM : contentString = ((String) input).trim();
			// An unparsable text leaves the start date as it was, while the UNTIL case below
			// stores whatever textToDate returns.
			if (Util.textToDate(contentString) != null) {
				task.setFrom(Util.textToDate(contentString));
			}
			break;
		case GUI.UNTIL : contentString = ((String) input).trim();
			task.setUntil(Util.textToDate(contentString));
			break;
		// The editor's value is an index into the priority choices and is stored directly as the
		// priority.
		case GUI.PRIORITY : contentString = gui.getPrioChoices(property)[((Integer) input).intValue()].trim();
			if (task.getPriority() != ((Integer) input).intValue()) {
				task.setPriority((Integer) input);
			}
			break;
		default : 
		}
		// Reached for every column, including unchanged values and columns the switch ignores.
		gui.taskChanged(task);
	}
}
