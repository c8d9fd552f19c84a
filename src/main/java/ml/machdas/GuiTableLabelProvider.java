package ml.machdas;

import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

/**
 * Supplies cell text, icons and colours for the task table; each row object must be a Task.
 */
public class GuiTableLabelProvider extends LabelProvider 
  implements ITableLabelProvider, IColorProvider {

  // Parents
  private GUI parentGui;
  
  /**
   * Constructor to connect GUI through this provide.
   * 
   * @param gui GUI program usually containing all objects.
   */
  GuiTableLabelProvider(GUI gui) {
    this.parentGui = gui;
  }
  
  /**
   * Called to provide the text to display in a particular column.
   */
  public String getColumnText(Object object, int iColumn) {
    // Column 0 shows only an icon, so its text stays empty, as does any unknown column.
    String result = "";
    Task   task   = (Task)object;
    
    switch (iColumn) {
    case GUI.ICON: // Symbol and Repeat column
      break;
    case GUI.TITLE: // Title column
      result = task.getTitle();
      break;
    case GUI.CATEGORY: // Category name column
      result = task.getCategory();
      break;
    case GUI.FROM: // Start date column
      result = Util.dateToText(task.getFrom());
      break;
    case GUI.UNTIL: // Due date column
      result = Util.dateToText(task.getUntil());
      break;
    case GUI.PRIORITY: // Priority column
      String [] priorities = parentGui.getPriorities().getPriorityArray();
      // The priority is used directly as an array index and must lie within the priority list.
      result = priorities[task.getPriority()];
      break;
    case GUI.COMPLETED: // Last repeat/completed date
      // View mode 3 is treated as the completed-tasks view: it shows the completion date instead
      // of the last repeat.
      if (parentGui.mainMachdas.getShowTasks() != 3) {
        // show latest repeat entry if available
        if (task.getRepeat() != null)
          result = Util.dateToText(task.getRepeat().getLastCompleted());
        else
          result = "-";
      }
      else // show date of completion
        result = Util.dateToText(task.getCompleted());
      break;
    }

    return result;
  }

  /**
   * Called to provide the color for the foreground of the task.
   * Overdue tasks are colored red, tasks due today blue.
   */
  public Color getForeground(Object object) {
    // no color at all desired
    if (parentGui.mainMachdas.getConfiguration().colorTableEntries == false)
      return null;
    
    Task task = (Task)object;
    int  dateCmp;
    
    // In view mode 3 the due date is compared with the completion date, so red means finished
    // late; otherwise it is compared with today.
    if (parentGui.mainMachdas.getShowTasks() == 3)
      dateCmp = Util.compareDate(task.getUntil(), task.getCompleted());
    else
      dateCmp = Util.compareToday(task.getUntil());
      
    if (dateCmp <= 0) // Overdue task
      if (dateCmp == 0) // or due today
        return parentGui.display.getSystemColor(SWT.COLOR_BLUE);
      else
        return parentGui.display.getSystemColor(SWT.COLOR_RED);
    else
      return null;      
  }

  /**
   * Called to provide the color for the background of the task.
   * Every task due before its start date is colored dark yellow.
   */
  public Color getBackground(Object object) {
    // no color at all desired
    if (parentGui.mainMachdas.getConfiguration().colorTableEntries == false)
      return null;
      
    // A due date earlier than the start date marks an inconsistent task, shown with a dark yellow
    // background.
    if (Util.compareDate(((Task)object).getUntil(),
                         ((Task)object).getFrom()) < 0)
      return parentGui.display.getSystemColor(SWT.COLOR_DARK_YELLOW);
    else
      return null; // use default color
  }

  /**
   * Called to provide the image to display in a particular column.
   * 
   * @param object Task object to check for symbols.
   * @param iColumn Selected column to be highlighted.
   * 
   * @return Image object containing the desired icon.
   */
  public Image getColumnImage(Object object, int iColumn) {
    if (iColumn != GUI.ICON) return null; // only symbol column shows images
    
    Task task = (Task)object;
    
    // A null or empty description counts as none; the icon shows whether the task has a
    // description, a repeat, or both.
    if (task.getDescription() == null ||
        task.getDescription().equals("")) {
      // Show repeat icon or nothing
      if (task.getRepeat() != null)
        return parentGui.iconR;
      else
        return null;
    }
    // description
    if (task.getRepeat() != null)
      return parentGui.iconRI;
    else
      return parentGui.iconI;
  }
}
