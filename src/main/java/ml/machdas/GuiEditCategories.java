/*
 * Shows one dialog for editing the category list, working on a TaskCategories clone. Each button
 * calls into the clone and then reloads the SWT list from getCategoryArray, so list positions
 * always follow the clone's order. Edits reach the parent only when OK passes the clone to
 * changeCategories; Cancel or closing the window drops them. The static active field allows only
 * one window at a time: the constructor registers itself, and the dispose listener clears the
 * field whichever way the shell goes away.
 */
package ml.machdas;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class GuiEditCategories {
  // Window handle
  private static GuiEditCategories active = null;

  Shell shell;

  // Machdas internal data
  TaskCategories categories;

  // Parent GUI
  GUI parentGui;

  // Widgets
  Text categoryText;

  private Button buttonAdd;
  private Button buttonChange;
  private Button buttonDel;
  private Button buttonOk;
  private Button buttonCancel;
  private Button buttonUp;
  private Button buttonDown;

  List list;


  /**
   * Constructor with most important parameters.
   * 
   * @param parent Main GUI class to reference
   * @param categories Task categories object
   */
  GuiEditCategories(GUI parent, TaskCategories categories) {
    // A second call while a window is open only focuses that window, and the fields of this new
    // object stay null.
    if (active != null) {
      // already opened => set focus only
      active.setFocus();
      return;
    }
    
    active = this;

    this.parentGui = parent;
    // Working on the clone means the parent's categories change only when OK calls
    // changeCategories.
    this.categories = (TaskCategories)categories.clone(); // work with a copy
    
    shell = new Shell(parentGui.display);
    shell.setText("Kategorien ändern");
    shell.setImage(parent.icon);
    // Clearing active on dispose covers OK, Cancel, the window's own close button and CloseAll
    // alike.
    shell.addDisposeListener(new DisposeListener() {
      public void widgetDisposed(DisposeEvent e) {
        disposeThis();
      }
    });
    FormLayout layout = new FormLayout();
    layout.marginHeight = 5;
    layout.marginWidth  = 5;
    shell.setLayout(layout);
    
    // Initialize all widgets
    createWidgets(shell);
    // Put them in place
    arrangeWidgets();
    
    // Window is ready so resize it
    shell.pack();
    shell.open();
  }

  /**
   * Creates all widgets within the given shell.
   */
  private void createWidgets(final Shell shell) {
    // Create the left list
    list = new List(shell, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL);
    // Every handler below reloads the items from this same array after changing categories, so
    // list indices match the clone.
    list.setItems(categories.getCategoryArray());
    list.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        // Copies the clicked name into the text field, so Change starts from the current name.
        categoryText.setText(list.getItem(list.getSelectionIndex()));
      }
    });

    // Create the text field
    categoryText = new Text(shell, SWT.BORDER);
    
    // Create moving buttons
    buttonUp = new Button(shell, SWT.UP | SWT.ARROW);
    buttonUp.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        int selected = list.getSelectionIndex();
        // Index 0 has no entry above it, and -1 means nothing is selected. For example, with index
        // 2 selected, the names at 2 and 1 go to exchgCategory, the list is reloaded, and the
        // selection moves to 1, so repeated clicks keep moving the same entry.
        if (selected >= 1) {
          categories.exchgCategory(list.getItem(selected), list.getItem(selected - 1));
          list.setItems(categories.getCategoryArray());
          list.setSelection(selected - 1);
        }
      }
    });

    buttonDown = new Button(shell, SWT.DOWN | SWT.ARROW);
    buttonDown.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        int selected = list.getSelectionIndex();
        // The upper bound leaves out the last entry: with 4 items, index 3 fails 3 < 3. Index 1 is
        // exchanged with 2, and the selection follows to 2.
        if (selected >= 0 && selected < list.getItemCount() - 1) {
          categories.exchgCategory(list.getItem(selected), list.getItem(selected + 1));
          list.setItems(categories.getCategoryArray());
          list.setSelection(selected + 1);
        }
      }
    });

    // Create adding/remove buttons
    buttonAdd = new Button(shell, SWT.PUSH | SWT.CENTER);
    buttonAdd.setText("Hinzufügen");
    buttonAdd.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        categories.addCategory(categoryText.getText());
        list.setItems(categories.getCategoryArray());
      }
    });

    buttonChange = new Button(shell, SWT.PUSH | SWT.CENTER);
    buttonChange.setText("Ändern");
    buttonChange.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        // -1 means no selection. The old name is read from the list before the reload, because
        // after the reload that index may point to a different entry.
        if (list.getSelectionIndex() != -1) {
          String oldName = list.getItem(list.getSelectionIndex());
          categories.chgCategory(oldName, categoryText.getText());
          list.setItems(categories.getCategoryArray());
        }
      }
    });
    
    buttonDel = new Button(shell, SWT.PUSH | SWT.CENTER);
    buttonDel.setText("Löschen");
    buttonDel.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        if (list.getSelectionIndex() != -1) {
          String name = list.getItem(list.getSelectionIndex());
          categories.delCategory(name);
          list.setItems(categories.getCategoryArray());
        }
      }
    });
    
    // Create default buttons
    buttonOk = new Button(shell, SWT.PUSH | SWT.CENTER);
    buttonOk.setText("Daten übernehmen");
    buttonOk.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        // At least one category must remain. With an empty list, a warning is shown and the window
        // stays open.
        if (list.getItemCount() == 0)
          parentGui.warningBox("Mindestens eine Kategorie muss existieren.");
        else {
          // Hands over the edited clone. Disposing afterwards fires the dispose listener, which
          // clears active.
          parentGui.changeCategories(categories);
          shell.dispose();
        }
      }
    });

    buttonCancel = new Button(shell, SWT.PUSH | SWT.CENTER);
    buttonCancel.setText("Abbrechen");
    buttonCancel.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        shell.dispose();
      }
    });
  }

  /**
   * Puts all widgets in order that have been created in "createWidgets()".
   */  
  private void arrangeWidgets() {
    // Shell is a simple form layout
    FormData formData;
    
    // Put: buttonCancel
    formData = new FormData();
    // Cancel sits in the bottom-right corner and anchors the rest: OK goes 5 px to its left,
    // Delete 15 px above it, and Change and Add chain leftwards from Delete with 5 px gaps.
    formData.bottom = new FormAttachment(100, 0);
    formData.right = new FormAttachment(100, 0);
    buttonCancel.setLayoutData(formData);
    
    // Put: buttonOk
    formData = new FormData();
    formData.top = new FormAttachment(buttonCancel, 0, SWT.TOP);
    formData.right = new FormAttachment(buttonCancel, -5);
    buttonOk.setLayoutData(formData);

    // Put: buttonDel
    formData = new FormData();
    formData.bottom = new FormAttachment(buttonCancel, -15);
    formData.right = new FormAttachment(100, 0);
    buttonDel.setLayoutData(formData);
    
    // Put: buttonChange
    formData = new FormData();
    formData.top = new FormAttachment(buttonDel, 0, SWT.TOP);
    formData.right = new FormAttachment(buttonDel, -5);
    buttonChange.setLayoutData(formData);
    
    // Put: buttonAdd
    formData = new FormData();
    formData.top = new FormAttachment(buttonChange, 0, SWT.TOP);
    formData.right = new FormAttachment(buttonChange, -5);
    buttonAdd.setLayoutData(formData);
    
    // Put: categoryText
    formData = new FormData();
    formData.bottom = new FormAttachment(buttonDel, -5);
    formData.left = new FormAttachment(0, 20);
    // The right offset of -50 leaves a strip at the right edge for the arrow buttons, which attach
    // 5 px to the right of the list.
    formData.right = new FormAttachment(100, -50);
    categoryText.setLayoutData(formData);

    // Put: list
    formData = new FormData();
    formData.top = new FormAttachment(0, 0);
    // The list spans from the top edge to 5 px above the text field, so it takes any extra height
    // when the shell grows.
    formData.bottom = new FormAttachment(categoryText, -5);
    formData.left = new FormAttachment(0, 20);
    formData.right = new FormAttachment(100, -50);
    formData.height = 160;
    list.setLayoutData(formData);
    
    // Put: buttonUp
    formData = new FormData();
    // Up's bottom edge sits 2 px below the list's vertical center, and Down hangs 5 px below Up,
    // so the pair sits beside the middle of the list.
    formData.bottom = new FormAttachment(list, 2, SWT.CENTER);
    formData.right = new FormAttachment(100, 0);
    formData.left = new FormAttachment(list, 5);
    buttonUp.setLayoutData(formData);

    // Put: buttonDown
    formData = new FormData();
    formData.top = new FormAttachment(buttonUp, 5);
    formData.right = new FormAttachment(100, 0);
    formData.left = new FormAttachment(list, 5);
    buttonDown.setLayoutData(formData);
  }

  /**
   * Closes the current window free of user interaction.
   * Function must only be called from outside!
   */
  public void close() {
    // close() normally ends in dispose and so clears active; the check below disposes the shell
    // only if it still exists afterwards.
    shell.close();
    
    if (shell != null && !shell.isDisposed())
      shell.dispose();
  }

  /**
   * Static wrapper function to close opened windows
   * from any point in the program.
   */
  public static void CloseAll() {
    // Does nothing when no window is open.
    if (active != null)
      active.close();
  }
  
  /**
   * Window was disposed so clear all relative data.
   */
  private void disposeThis() {
    // Reached only through the dispose listener; resetting the field lets the next constructor
    // call open a new window.
    active = null;
  }
  
  /**
   * Set the focus on this window.
   */
  private void setFocus() {
    shell.setFocus();
  }
}
