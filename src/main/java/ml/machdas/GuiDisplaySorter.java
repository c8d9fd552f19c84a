/*
 * Orders tasks in the table viewer by the column chosen at construction. Text columns use the
 * inherited collator, dates use Util.compareDate, and priority sorts descending. For the completed
 * column, show-tasks mode 3 compares completion dates. Any other mode compares the last completion
 * of repeating tasks and puts non-repeating ones after them.
 */
package ml.machdas;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

public class GuiDisplaySorter extends ViewerSorter {
	private GUI parentGui;
	private int sortCriteria;

	public GuiDisplaySorter(GUI gui, int criteria) {
        parentGui = gui;
        sortCriteria = criteria;
	}

	public int compare(Viewer viewer, Object object1, Object object2) {
		Task task1 = (Task) object1;
		Task task2 = (Task) object2;
		
		switch (sortCriteria) {
		case GUI.TITLE : return collator.compare(task1.getTitle(), task2.getTitle());
		case GUI.CATEGORY : return collator.compare(task1.getCategory(), task2.getCategory());
		case GUI.FROM : return Util.compareDate(task1.getFrom(), task2.getFrom());
		case GUI.UNTIL : return Util.compareDate(task1.getUntil(), task2.getUntil());
		case GUI.PRIORITY : return comparePriority(task1, task2);
		case GUI.COMPLETED : if (parentGui.mainMachdas.getShowTasks() != 3) {
						// Neither repeating compares equal, and a non-repeating task1 sorts after
						// task2.
						if (task1.getRepeat() == null) {
							if (task2.getRepeat() == null) {
								return 0;
							}
							return 1;
						}
						if (task2.getRepeat() == null) {
							return -1;
						}
						return Util.compareDate(task1.getRepeat().getLastCompleted(), task2.getRepeat().getLastCompleted());
					} else {
						return Util.compareDate(task1.getCompleted(), task2.getCompleted());
					}
		}
		// Any other criterion compares as equal, leaving the order unchanged.
		return 0;
	}
	
	private int comparePriority (Task task1, Task task2) {
		int result = task1.getPriority() - task2.getPriority();
		// Flips the sign so higher priorities sort first: priorities 3 and 1 give 2, returned as
		// -1.
		result = (result < 0) ? 1 : (result > 0) ? -1 : 0;
		return result;
	}
	
	public int getSortCriteria () {
		return sortCriteria;
	}
}
