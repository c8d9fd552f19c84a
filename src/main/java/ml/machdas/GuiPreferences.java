/*
 * Shows one configuration dialog whose checkboxes and filename field are bound directly to the
 * shared Configuration object, not to a copy. The constructor builds the widgets, lays them out,
 * and then has displayData copy the configuration fields into them, which needs the widgets to
 * exist. OK runs storeData to write every widget back and marks the configuration for saving;
 * Cancel closes without writing anything. As in the category dialog, a static active field keeps
 * at most one window open and is cleared by the dispose listener.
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
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class GuiPreferences {
  // Window handle
  private static GuiPreferences active = null;
  
  // Parent GUI interface
  Shell shell;
  GUI parentGui;

  // Machdas internal data
  Configuration mainConfig;
  
  // Widgets
  Text textFilename;
  private Button buttonFile;
  private Button buttonOk;
  private Button buttonCancel;
  private Button buttonLoadAtStart;
  private Button buttonSaveAtExit;
  private Button buttonNewTaskInEditor;
  private Button buttonColorTableEntries;
  private Button buttonSaveWindowSize;
  private Button buttonConfirmDelete;
  private Button buttonConfigurationInHomeDir;
  private Button buttonSaveFiltersAtExit;
  private Button buttonLaunchBrowserAfterHtmlExport;
  
  
  /**
   * Constructor with most important parameters.
   * 
   * @param parent Main GUI class to reference.
   * @param config Configuration data object.
   */
  GuiPreferences(GUI parent, Configuration config) {
    // A repeated call only focuses the open window, leaving this new object without a shell or
    // widgets.
    if (active != null) {
      // already opened => set focus only
      active.setFocus();
      return;
    }
    
    active = this;
    
    this.parentGui = parent;
    // Kept by reference, so storeData changes the caller's configuration directly and nothing
    // needs to be copied back later.
    this.mainConfig = config;
    
    // DIALOG_TRIM combined with MIN gives the window a title bar, border, close and minimize
    // buttons, but no maximize button.
    shell = new Shell(parentGui.display, SWT.DIALOG_TRIM |
                      SWT.MIN);
    shell.setText("Machdas Konfiguration");
    shell.setImage(parent.icon);
    // Clearing active on dispose lets a later constructor call open a new window, however this one
    // was closed.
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
    // Display configuration
    displayData();
    
    // Window is ready so resize it
    shell.pack();
    shell.open();
  }
  
  /**
   * Window was disposed so clear all relative data.
   */
  private void disposeThis() {
    // Reached only through the dispose listener, so the next constructor call can build a fresh
    // window.
    active = null;
  }
  
  /**
   * Creates all widgets within the given shell.
   */
  private void createWidgets(final Shell shell) {
    // Create the Widgets
    buttonLoadAtStart = new Button(shell, SWT.CHECK);
    buttonLoadAtStart.setText("Tätigkeitsliste bei Programmstart automatisch laden");

    buttonSaveAtExit = new Button(shell, SWT.CHECK);
    buttonSaveAtExit.setText("Tätigkeitsliste bei Programmende automatisch speichern");

    buttonNewTaskInEditor = new Button(shell, SWT.CHECK);
    buttonNewTaskInEditor.setText("Neue Tätigkeiten im Bearbeitungsfenster erstellen");

    buttonColorTableEntries = new Button(shell, SWT.CHECK);
    buttonColorTableEntries.setText("Überfällige Tätigkeiten farblich hervorheben");

    buttonSaveWindowSize = new Button(shell, SWT.CHECK);
    buttonSaveWindowSize.setText("Benutzerdefinierte Fensterposition und -größe bei Programmstart laden");

    buttonConfirmDelete = new Button(shell, SWT.CHECK);
    buttonConfirmDelete.setText("Endgültiges Löschen von Tätigkeiten bestätigen");

    buttonConfigurationInHomeDir = new Button(shell, SWT.CHECK);
    buttonConfigurationInHomeDir.setText("Konfiguration im Verzeichnis des Benutzers speichern");

    buttonSaveFiltersAtExit = new Button(shell, SWT.CHECK);
    buttonSaveFiltersAtExit.setText("Benutzerdefinierte Filtereinstellungen bei Programmstart laden");

    buttonLaunchBrowserAfterHtmlExport = new Button(shell, SWT.CHECK);
    buttonLaunchBrowserAfterHtmlExport.setText("Exportierte HTML-Dateien automatisch im Browser öffnen");

    
    buttonFile = new Button(shell, SWT.PUSH | SWT.CENTER);
    buttonFile.setBounds(150, 200, 50, 25);
    buttonFile.setText("Datei auswählen");
    buttonFile.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        String tmpString =
          parentGui.FileDialog(textFilename.getText(), SWT.OPEN);
        
        // A null result from the parent's file dialog leaves the field as it was.
        if (tmpString != null)
          textFilename.setText(tmpString);
      }
    });

    buttonOk = new Button(shell, SWT.PUSH | SWT.CENTER);
    buttonOk.setText("Konfiguration übernehmen");
    buttonOk.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        // storeData must run before dispose, because it reads widget states, and SWT widgets can
        // no longer be queried once the shell is disposed.
        storeData();
        mainConfig.needsSave = true;
        shell.dispose();
      }
    });

    buttonCancel = new Button(shell, SWT.PUSH | SWT.CENTER);
    buttonCancel.setText("Abbrechen");
    buttonCancel.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        // Nothing is written back; changes made in the dialog exist only in the widgets and vanish
        // with them.
        shell.dispose();
      }
    });

    textFilename = new Text(shell, SWT.BORDER);
  }

  /**
   * Puts all widgets in order that have been created in "createWidgets()".
   */  
  private void arrangeWidgets() {
    // Shell is a simple form layout
    FormData formData;
    
    // Put: buttonLoadAtStart
    formData = new FormData();
    formData.top = new FormAttachment(0, 0);
    formData.left = new FormAttachment(0, 0);
    buttonLoadAtStart.setLayoutData(formData);

    // Put: textFilename
    formData = new FormData();
    formData.top = new FormAttachment(buttonLoadAtStart, 5);
    // Places the filename field 5 px below the load checkbox and 15 px in from its left edge; the
    // width of 220 px sets its size.
    formData.left = new FormAttachment(buttonLoadAtStart, 15, SWT.LEFT);
    formData.width = 220;
    textFilename.setLayoutData(formData);

    // Put: buttonFile
    formData = new FormData();
    // The file button's bottom edge attaches to the field's vertical center, and its left edge
    // sits 5 px right of the field.
    formData.bottom = new FormAttachment(textFilename, 0, SWT.CENTER);
    formData.left = new FormAttachment(textFilename, 5);
    buttonFile.setLayoutData(formData);
    
    // Put: buttonSaveAtExit
    formData = new FormData();
    // The order on screen follows these top attachments, not the creation order: save at exit, new
    // task, confirm delete, browser launch, colors, window size, filters, and last the home
    // directory option.
    formData.top = new FormAttachment(textFilename, 10);
    formData.left = new FormAttachment(0, 0);
    buttonSaveAtExit.setLayoutData(formData);

    // Put: buttonNewTaskInEditor
    formData = new FormData();
    formData.top = new FormAttachment(buttonSaveAtExit, 5);
    formData.left = new FormAttachment(0, 0);
    buttonNewTaskInEditor.setLayoutData(formData);

    // Put: buttonConfirmDelete
    formData = new FormData();
    formData.top = new FormAttachment(buttonNewTaskInEditor, 5);
    formData.left = new FormAttachment(0, 0);
    buttonConfirmDelete.setLayoutData(formData);

    // Put: buttonLaunchBrowserAfterHtmlExport
    formData = new FormData();
    formData.top = new FormAttachment(buttonConfirmDelete, 5);
    formData.left = new FormAttachment(0, 0);
    buttonLaunchBrowserAfterHtmlExport.setLayoutData(formData);

    // Put: buttonColorTableEntries
    formData = new FormData();
    formData.top = new FormAttachment(buttonLaunchBrowserAfterHtmlExport, 5);
    formData.left = new FormAttachment(0, 0);
    buttonColorTableEntries.setLayoutData(formData);

    // Put: buttonSaveWindowSize
    formData = new FormData();
    formData.top = new FormAttachment(buttonColorTableEntries, 5);
    formData.left = new FormAttachment(0, 0);
    buttonSaveWindowSize.setLayoutData(formData);

    // Put: buttonSaveFiltersAtExit
    formData = new FormData();
    formData.top = new FormAttachment(buttonSaveWindowSize, 5);
    formData.left = new FormAttachment(0, 0);
    buttonSaveFiltersAtExit.setLayoutData(formData);

    // Put: buttonConfigurationInHomeDir
    formData = new FormData();
    formData.top = new FormAttachment(buttonSaveFiltersAtExit, 5);
    formData.left = new FormAttachment(0, 0);
    buttonConfigurationInHomeDir.setLayoutData(formData);

    // Put: buttonCancel
    formData = new FormData();
    // Cancel sits 15 px below the last checkbox at the right edge, with OK 5 px to its left and
    // their tops aligned.
    formData.top = new FormAttachment(buttonConfigurationInHomeDir, 15);
    formData.right = new FormAttachment(100, 0);
    buttonCancel.setLayoutData(formData);

    // Put: buttonOk
    formData = new FormData();
    formData.top = new FormAttachment(buttonCancel, 0, SWT.TOP);
    formData.right = new FormAttachment(buttonCancel, -5);
    buttonOk.setLayoutData(formData);
  }
  
  /**
   * Writes all configuration data found in mainConfig to the widgets.
   */
  private void displayData() {
    buttonLoadAtStart.setSelection(mainConfig.loadAtStart);
    // filename must not be null here, since SWT's Text.setText throws IllegalArgumentException for
    // null.
    textFilename.setText(mainConfig.filename);
    buttonSaveAtExit.setSelection(mainConfig.saveAtExit);
    buttonNewTaskInEditor.setSelection(mainConfig.addTaskDialog);
    buttonColorTableEntries.setSelection(mainConfig.colorTableEntries);
    buttonSaveWindowSize.setSelection(mainConfig.loadWindowSize);
    buttonConfirmDelete.setSelection(mainConfig.confirmDelete);
    buttonLaunchBrowserAfterHtmlExport.setSelection(mainConfig.launchBrowserAfterHtmlExport);
    
    // Configuration already in home directory: option is fixed
    if (mainConfig.isConfigurationInHomeDir()) {
      // When isConfigurationInHomeDir is true, the box is forced checked and disabled, so
      // storeData later writes true into saveConfigurationInHomeDir whatever the stored value was.
      buttonConfigurationInHomeDir.setEnabled(false);
      buttonConfigurationInHomeDir.setSelection(true); // override config value
    }
    else {
      buttonConfigurationInHomeDir.setSelection(mainConfig.saveConfigurationInHomeDir);
    }

    // buttonSaveFiltersAtExit is bound to loadFiltersAtStart, both here and in storeData.
    buttonSaveFiltersAtExit.setSelection(mainConfig.loadFiltersAtStart);
  }

  /**
   * Records all changes in this window into the mainConfig object.
   */
  final void storeData() {
    // Every widget is copied back unconditionally, so confirming an unchanged dialog still
    // rewrites each field with its same value.
    mainConfig.loadAtStart = buttonLoadAtStart.getSelection();
    mainConfig.filename = textFilename.getText();
    mainConfig.saveAtExit = buttonSaveAtExit.getSelection();
    mainConfig.addTaskDialog = buttonNewTaskInEditor.getSelection();
    // color table entries require a table update
    if (mainConfig.colorTableEntries != buttonColorTableEntries.getSelection()) {
      // refreshTable runs only when the color option actually changed, and the field is assigned
      // first, so the refresh happens after the new value is in place.
      mainConfig.colorTableEntries = buttonColorTableEntries.getSelection();
      parentGui.refreshTable();
    }
    
    mainConfig.loadWindowSize = buttonSaveWindowSize.getSelection();
    mainConfig.confirmDelete = buttonConfirmDelete.getSelection();
    mainConfig.launchBrowserAfterHtmlExport = buttonLaunchBrowserAfterHtmlExport.getSelection();
    mainConfig.saveConfigurationInHomeDir = buttonConfigurationInHomeDir.getSelection();
    mainConfig.loadFiltersAtStart = buttonSaveFiltersAtExit.getSelection();
    // Sets needsSave itself, so any caller of storeData marks the configuration for saving, not
    // only the OK handler.
    mainConfig.needsSave = true;
  }
  
  /**
   * Set the focus on this window.
   */
  private void setFocus() {
    shell.setFocus();
  }
}
