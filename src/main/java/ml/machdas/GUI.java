/*
 * Builds and runs the SWT main window of the task planner: a menu bar, a right-click menu, filter
 * combos and radio buttons, an editable JFace table of tasks, and action buttons. User actions are
 * handled by inner listener classes, which either forward to the Machdas controller's gui* methods
 * or change the shared TaskList directly. The TaskList is the table's input, and the content
 * provider registers on it as a change listener, so changes to the list reach the viewer through
 * that provider. Callers must run create() before display(), because display() opens the shell and
 * then runs the event loop until the shell is disposed. enableAddTask switches the window between
 * two modes; each mode has its own column widths, kept in extra slots of columnWidth.
 */
package ml.machdas;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.events.ShellListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;

/**
 * Owns the Display, the main Shell, all widgets and the task list shown in the table. Every widget
 * reference here stays null until create() has run.
 */
public class GUI {
	protected Display display;
	private Shell shell;
	protected Image icon, iconI, iconR, iconRI, iconCalendar;
	protected Machdas mainMachdas;
	/**
	 * Holds this same instance so that inner and anonymous classes can pass it to dialogs, sorters
	 * and the label provider.
	 */
	GUI thisGui;
	private Table table;
	private TableColumn[] column;
	TableViewer tableViewer;
	/**
	 * The list shown in the table, starting empty. setTasks replaces its contents, and filtered
	 * lists are passed in from outside through that method.
	 */
	protected TaskList taskList = new TaskList();
	/**
	 * Mode flag set only by enableAddTask. When true, add and complete actions are enabled and
	 * reactivate is disabled. It also decides which columnWidth slots StoreSizeListener writes.
	 */
	private boolean addTaskAllowed;
	
	private static final String	ICON_COLUMN = "icon";
	private static final String	TITLE_COLUMN = "title";
	private static final String	CATEGORY_COLUMN = "category";
	private static final String	FROM_COLUMN = "from";
	private static final String	UNTIL_COLUMN = "until";
	private static final String	PRIORITY_COLUMN = "priority";
	private static final String	COMPLETED_COLUMN = "completed";
	
	/**
	 * Column property names, in the same order as the index constants below; the viewer and the
	 * cell modifier identify columns by these strings.
	 */
	private String[] 			columnNames = new String[] { ICON_COLUMN, TITLE_COLUMN, CATEGORY_COLUMN,
	                        	                 				FROM_COLUMN, UNTIL_COLUMN, PRIORITY_COLUMN, COMPLETED_COLUMN };
	/**
	 * ICON through COMPLETED (0 to 6) are both table column positions and columnWidth indices.
	 * NOFROM (7) and NOCOMPLETED (8) exist only as extra width slots. They let the FROM and
	 * COMPLETED columns keep a separate width for each mode.
	 */
	public final static int ICON = 0,
	                        TITLE = ICON + 1,
	                        CATEGORY = TITLE + 1,
	                        FROM = CATEGORY + 1,
	                        UNTIL = FROM + 1,
	                        PRIORITY = UNTIL + 1,
	                        COMPLETED = PRIORITY + 1,
	                        LASTCOLUMN = COMPLETED,
	                        NOFROM = LASTCOLUMN + 1,
	                        NOCOMPLETED = NOFROM + 1;
	
	/**
	 * Nine default widths, one for each index constant including the two extra slots. create()
	 * replaces the array with a copy from the configuration when saved window settings are loaded.
	 */
	private int[] 				columnWidth = {20, 380, 100, 60, 60, 70, 60, 60, 60};
	
	private Menu menuBar;
	private MenuItem fileMenuHeader, fileLoadItem, fileSaveItem, fileSaveAsItem, fileNewItem,
					importTasksListItem, fileSaveSelectionItem, fileExitItem, exportSubMenuItem,
					exportHtmlOverview, exportHtmlDetail, exportTextOverview, exportTextDetail,
					taskMenuHeader, taskAddItem, taskEditItem,  taskCompleteItem, taskCompleteNoRepeatCheckItem, 
					taskDeleteItem, taskReactivateItem, categoryEditItem, configMenuHeader,
					configurationItem, helpMenuHeader, helpHomepageItem, helpLicenceItem, helpAboutItem,
					contextTaskEditItem, contextTaskCompleteItem, contextTaskCompleteNoRepeatCheckItem,
					contextTaskDeleteItem, contextTaskReactivateItem, contextExportSubMenuItem,
					contextExportHtmlOverview, contextExportHtmlDetail, contextExportTextOverview,
					contextExportTextDetail;
	private Menu taskMenu, configMenu, helpMenu, contextMenu, exportSubMenu, contextExportSubMenu;
	
	private Button[] listChoices = new Button[3];
	private Button addButton, editButton, completeButton, deleteButton;
	private Combo comboCategory, comboPrio;
	private CellEditor[] cellEditors;
	private ComboBoxCellEditor comboCategoryTable;
	private Combo comboType;

	/**
	 * Creates the Display at once, so it exists before create() builds any image or widget on it.
	 */
	public GUI(Machdas nm)
	{
		mainMachdas = nm;
		thisGui = this;
		display = new Display();
	}	

	/**
	 * Builds the complete window; display() must not be called before this. The steps run in
	 * order: shell and images, size, menus, widgets, saved filters, and finally the close
	 * handlers.
	 */
	public void create()
	{
		shell = new Shell();
		// changeName writes to the shell's title, so it can only be called after the shell exists.
		changeName("");
		icon = ImageDescriptor.createFromFile(GUI.class, "images/MachdasIcon32.png").createImage(display);
		shell.setImage(icon);
		iconI = ImageDescriptor.createFromFile(GUI.class, "images/icon-i.png").createImage(display);
		iconRI = ImageDescriptor.createFromFile(GUI.class, "images/icon-ri.png").createImage(display);
		iconR = ImageDescriptor.createFromFile(GUI.class, "images/icon-r.png").createImage(display);
		iconCalendar = ImageDescriptor.createFromFile(GUI.class, "images/icon-calendar.png").createImage(display);
		GridLayout layout = new GridLayout();
		shell.setLayout(layout);
		// With saved window settings, size, position and column widths come from the
		// configuration. Otherwise the shell gets a fixed 780x500 and the default widths stay.
		if(mainMachdas.getConfiguration().loadWindowSize){
			shell.setSize(mainMachdas.getConfiguration().mainWindowWidth, mainMachdas.getConfiguration().mainWindowHeight);
			shell.setLocation(mainMachdas.getConfiguration().mainWindowXPos, mainMachdas.getConfiguration().mainWindowYPos);
			// The array is cloned, so resizing columns later does not change the configuration's
			// array until StoreSizeListener writes a copy back.
			columnWidth = mainMachdas.getConfiguration().tableColumnWidth.clone();
		}
		else {
			shell.setSize(780, 500);
		}
	    createMenu(shell);
	    createContextMenu(shell);
		Composite composite = new Composite(shell, SWT.NONE);
		createWidgets(composite);
		// Saved filters can only be applied here, after createWidgets has created the combos.
		// SWT's select and setText change the combos without sending selection events, so the
		// combo listeners do not run for these values.
		if(mainMachdas.getConfiguration().loadFiltersAtStart){
			comboType.select(mainMachdas.getConfiguration().filterType);
			comboPrio.select(mainMachdas.getConfiguration().filterPriority);
			if (mainMachdas.getConfiguration().filterCategory != null) comboCategory.setText(mainMachdas.getConfiguration().filterCategory);
		}
	    // A close request on the Display (application-level quit) and a close of the main shell
	    // both ask mainMachdas.guiExit() whether closing may go ahead.
	    display.addListener(SWT.Close, new DisplayCloseListener());
		shell.addShellListener(new ShellCloseListener());
	}

	/**
	 * Opens the window and runs the SWT event loop until the shell is disposed. The thread sleeps
	 * whenever no event is waiting. This call returns only after the window is gone.
	 */
	public void display()
	{
		shell.open();

		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
	}

	/**
	 * Closing the shell fires ShellCloseListener, which may veto the close. If the shell still
	 * exists after that, it is disposed directly.
	 */
	public void close()
	{
		shell.close();
		if (shell != null && !shell.isDisposed())
		{
			shell.dispose();
		}
	}

	/**
	 * Releases the label provider's resources, then calls Display.close(). That sends the
	 * Display's Close event to DisplayCloseListener, and the Display is disposed only if that
	 * event is not vetoed.
	 */
	public void dispose()
	{
		tableViewer.getLabelProvider().dispose();
		display.close();
	}

	/**
	 * Builds the menu bar with four drop-down menus: file, task, settings and help. Every item
	 * gets its own listener instance.
	 */
	private void createMenu(Shell shell)
	{
		menuBar = new Menu(shell, SWT.BAR);

		fileMenuHeader = new MenuItem(menuBar, SWT.CASCADE);
		fileMenuHeader.setText("&Datei");

		Menu fileMenu = new Menu(shell, SWT.DROP_DOWN);
		fileMenuHeader.setMenu(fileMenu);

		fileNewItem = new MenuItem(fileMenu, SWT.PUSH);
		fileNewItem.setText("&Neu");
		fileNewItem.addSelectionListener(new NewFileListener());
		
		fileLoadItem = new MenuItem(fileMenu, SWT.PUSH);
		fileLoadItem.setText("&Laden");
		fileLoadItem.addSelectionListener(new LoadListener());
		
		fileSaveItem = new MenuItem(fileMenu, SWT.PUSH);
		fileSaveItem.setText("&Speichern");
		fileSaveItem.addSelectionListener(new SaveListener());
		
		fileSaveAsItem = new MenuItem(fileMenu, SWT.PUSH);
		fileSaveAsItem.setText("Speichern &unter");
		fileSaveAsItem.addSelectionListener(new SaveAsListener());
		
		new MenuItem(fileMenu, SWT.SEPARATOR);
		
		importTasksListItem = new MenuItem(fileMenu, SWT.PUSH);
		importTasksListItem.setText("&weitere Tätigkeiten laden");
		importTasksListItem.addSelectionListener(new ImportTasksListener());
		
		fileSaveSelectionItem = new MenuItem(fileMenu, SWT.PUSH);
		fileSaveSelectionItem.setText("&Auswahl speichern unter");
		fileSaveSelectionItem.addSelectionListener(new SaveSelectionListener());
		
		new MenuItem(fileMenu, SWT.SEPARATOR);
		
		// This cascade item opens a submenu with four export formats. Each format calls
		// callMachdasExport with a fixed type number from 1 to 4.
		exportSubMenuItem = new MenuItem(fileMenu, SWT.CASCADE);
		exportSubMenuItem.setText("Auswahl &exportieren");
		exportSubMenu = new Menu(shell, SWT.DROP_DOWN);
		exportSubMenuItem.setMenu(exportSubMenu);
		
		exportHtmlOverview = new MenuItem(exportSubMenu, SWT.PUSH);
		exportHtmlOverview.setText("HTML-Datei Übersicht");
		exportHtmlOverview.addSelectionListener(new ExportHtmlOverviewListener());

		exportHtmlDetail = new MenuItem(exportSubMenu, SWT.PUSH);
		exportHtmlDetail.setText("HTML-Datei Detailansicht");
		exportHtmlDetail.addSelectionListener(new ExportHtmlDetailListener());

		exportTextOverview = new MenuItem(exportSubMenu, SWT.PUSH);
		exportTextOverview.setText("Text-Datei Übersicht");
		exportTextOverview.addSelectionListener(new ExportTextOverviewListener());

		exportTextDetail = new MenuItem(exportSubMenu, SWT.PUSH);
		exportTextDetail.setText("Text-Datei Detailansicht");
		exportTextDetail.addSelectionListener(new ExportTextDetailListener());

		new MenuItem(fileMenu, SWT.SEPARATOR);
		
		fileExitItem = new MenuItem(fileMenu, SWT.PUSH);
		fileExitItem.setText("B&eenden");
		fileExitItem.addSelectionListener(new ExitListener());
		
		taskMenuHeader = new MenuItem(menuBar, SWT.CASCADE);
		taskMenuHeader.setText("&Tätigkeit");
		taskMenu = new Menu(shell, SWT.DROP_DOWN);
		taskMenuHeader.setMenu(taskMenu);
		
		taskAddItem = new MenuItem(taskMenu, SWT.PUSH);
		taskAddItem.setText("&Hinzufügen");
		taskAddItem.addSelectionListener(new AddNewTaskListener());
		
		taskEditItem = new MenuItem(taskMenu, SWT.PUSH);
		taskEditItem.setText("&Bearbeiten");
		taskEditItem.addSelectionListener(new EditTaskListener());
		
		taskCompleteItem = new MenuItem(taskMenu, SWT.PUSH);
		taskCompleteItem.setText("&Abschließen");
		taskCompleteItem.addSelectionListener(new CompleteTaskListener());

		taskCompleteNoRepeatCheckItem = new MenuItem(taskMenu, SWT.PUSH);
		taskCompleteNoRepeatCheckItem.setText("einschließlich &Wiederholungen abschließen");
		taskCompleteNoRepeatCheckItem.addSelectionListener(new CompleteTaskNoRepeatCheckListener());
		
		taskDeleteItem = new MenuItem(taskMenu, SWT.PUSH);
		taskDeleteItem.setText("&Löschen");
		taskDeleteItem.addSelectionListener(new DelTaskListener());
		
		taskReactivateItem = new MenuItem(taskMenu, SWT.PUSH);
		taskReactivateItem.setText("&Reaktivieren");
		taskReactivateItem.addSelectionListener(new ReactivateTaskListener());
		
		new MenuItem(taskMenu, SWT.SEPARATOR);

		categoryEditItem = new MenuItem(taskMenu, SWT.PUSH);
		categoryEditItem.setText("&Kategorien bearbeiten");
		categoryEditItem.addSelectionListener(new EditCategoryListener());
	
		configMenuHeader = new MenuItem(menuBar, SWT.CASCADE);
		configMenuHeader.setText("&Einstellungen");

		configMenu = new Menu(shell, SWT.DROP_DOWN);
		configMenuHeader.setMenu(configMenu);
		
		// The three settings items are all assigned to the same field, so after this method the
		// field refers only to the last one.
		configurationItem = new MenuItem(configMenu, SWT.PUSH);
		configurationItem.setText("&Filtereinstellungen speichern");
		configurationItem.addSelectionListener(new StoreFiltersListener());

		configurationItem = new MenuItem(configMenu, SWT.PUSH);
		configurationItem.setText("Fenster&größe speichern");
		configurationItem.addSelectionListener(new StoreSizeListener());

		configurationItem = new MenuItem(configMenu, SWT.PUSH);
		configurationItem.setText("&Konfiguration");
		configurationItem.addSelectionListener(new PreferencesListener());
	
		helpMenuHeader = new MenuItem(menuBar, SWT.CASCADE);
		helpMenuHeader.setText("&Hilfe");
		helpMenu = new Menu(shell, SWT.DROP_DOWN);
		helpMenuHeader.setMenu(helpMenu);
		
		helpHomepageItem = new MenuItem(helpMenu, SWT.PUSH);
		helpHomepageItem.setText("&Homepage");
		helpHomepageItem.addSelectionListener(new LaunchHpListener());
		
		helpLicenceItem = new MenuItem(helpMenu, SWT.PUSH);
		helpLicenceItem.setText("&Lizenzinformationen");
		helpLicenceItem.addSelectionListener(new ShowLicenceListener());
		
		helpAboutItem = new MenuItem(helpMenu, SWT.PUSH);
		helpAboutItem.setText("&über Machdas");
		helpAboutItem.addSelectionListener(new ShowAboutListener());

		// The menus are only shown once the bar is attached to the shell.
		shell.setMenuBar(menuBar);
		return;
	}

	/**
	 * Builds the pop-up menu for table rows, using the same listener classes as the main menu.
	 * ContextMenuListener shows it only when at least one row is selected.
	 */
	private void createContextMenu(Shell shell)
	{
		contextMenu = new Menu(shell, SWT.POP_UP);

		contextTaskEditItem = new MenuItem(contextMenu, SWT.PUSH);
		contextTaskEditItem.setText("&Bearbeiten");
		contextTaskEditItem.addSelectionListener(new EditTaskListener());
		
		contextTaskCompleteItem = new MenuItem(contextMenu, SWT.PUSH);
		contextTaskCompleteItem.setText("&Abschließen");
		contextTaskCompleteItem.addSelectionListener(new CompleteTaskListener());

		contextTaskCompleteNoRepeatCheckItem = new MenuItem(contextMenu, SWT.PUSH);
		contextTaskCompleteNoRepeatCheckItem.setText("einschließlich &Wiederholungen abschließen");
		contextTaskCompleteNoRepeatCheckItem.addSelectionListener(new CompleteTaskNoRepeatCheckListener());
		
		contextTaskDeleteItem = new MenuItem(contextMenu, SWT.PUSH);
		contextTaskDeleteItem.setText("&Löschen");
		contextTaskDeleteItem.addSelectionListener(new DelTaskListener());
		
		contextTaskReactivateItem = new MenuItem(contextMenu, SWT.PUSH);
		contextTaskReactivateItem.setText("&Reaktivieren");
		contextTaskReactivateItem.addSelectionListener(new ReactivateTaskListener());

		new MenuItem(contextMenu, SWT.SEPARATOR);
		
		contextExportSubMenuItem = new MenuItem(contextMenu, SWT.CASCADE);
		contextExportSubMenuItem.setText("Auswahl &exportieren");
		contextExportSubMenu = new Menu(shell, SWT.DROP_DOWN);
		contextExportSubMenuItem.setMenu(contextExportSubMenu);
		
		contextExportHtmlOverview = new MenuItem(contextExportSubMenu, SWT.PUSH);
		contextExportHtmlOverview.setText("HTML-Datei Übersicht");
		contextExportHtmlOverview.addSelectionListener(new ExportHtmlOverviewListener());

		contextExportHtmlDetail = new MenuItem(contextExportSubMenu, SWT.PUSH);
		contextExportHtmlDetail.setText("HTML-Datei Detailansicht");
		contextExportHtmlDetail.addSelectionListener(new ExportHtmlDetailListener());

		contextExportTextOverview = new MenuItem(contextExportSubMenu, SWT.PUSH);
		contextExportTextOverview.setText("Text-Datei Übersicht");
		contextExportTextOverview.addSelectionListener(new ExportTextOverviewListener());

		contextExportTextDetail = new MenuItem(contextExportSubMenu, SWT.PUSH);
		contextExportTextDetail.setText("Text-Datei Detailansicht");
		contextExportTextDetail.addSelectionListener(new ExportTextDetailListener());

		return;
	}
	
	/**
	 * Lays out the main area as a 7-column grid. Filter groups come first, then the table spanning
	 * all 7 columns, then one button per cell.
	 */
	private void createWidgets(Composite composite)
	{
		GridData gridData = new GridData(GridData.FILL_BOTH);
		composite.setLayoutData(gridData);
		GridLayout layout = new GridLayout(7, false);
		layout.marginWidth = 4;
		composite.setLayout(layout);

		createFilterWidgets(composite);
		createTable(composite);
		// The viewer wraps the table, so the table has to be created first.
		createTableViewer();
		// The content provider and label provider must be set before setInput, because JFace needs
		// a content provider to handle the input.
		tableViewer.setContentProvider(new TableViewerContentProvider());
		tableViewer.setLabelProvider(new GuiTableLabelProvider(thisGui));
		// Setting the input calls TableViewerContentProvider.inputChanged, which registers the
		// provider as a change listener on taskList.
		tableViewer.setInput(taskList);
		createButtons(composite);
	}

	/**
	 * Builds the radio group that chooses which task set is shown, and the filter group with its
	 * priority, category and type combos. Each control reports the user's choice to mainMachdas.
	 */
	private void createFilterWidgets(Composite composite)
	{
		Group chooseList = new Group(composite, SWT.NONE);
		chooseList.setText("Tätigkeiten anzeigen");
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 3;
		chooseList.setLayout(gridLayout);
		GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
		gridData.horizontalSpan = 3;
		chooseList.setLayoutData(gridData);

		// The three radio buttons call separate controller methods. Only the first starts
		// selected, and resetView returns to that state.
		listChoices[0] = new Button(chooseList, SWT.RADIO);
		listChoices[0].setSelection(true);
		listChoices[0].setText("aktuell");
		listChoices[0].addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				mainMachdas.guiChangeToCurTasks();
			}			
		});		

		listChoices[1] = new Button(chooseList, SWT.RADIO);
		listChoices[1].setText("zukünftig");
		listChoices[1].addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				mainMachdas.guiChangeToFutTasks();
			}			
		});		

		listChoices[2] = new Button(chooseList, SWT.RADIO);
		listChoices[2].setText("abgeschlossen");
		listChoices[2].addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				mainMachdas.guiChangeToOldTasks();
			}			
		});		

		
		Group chooseFilter = new Group(composite, SWT.NONE);
		chooseFilter.setText("Anzeige filtern");
		GridLayout gridLayoutCF = new GridLayout();
		gridLayoutCF.numColumns = 6;
		chooseFilter.setLayout(gridLayoutCF);
		GridData gridDataCF = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
		gridDataCF.horizontalSpan = 6;
		chooseFilter.setLayoutData(gridDataCF);

		Label priorityLabel = new Label(chooseFilter, SWT.NONE);
		priorityLabel.setText("Priorität ab:");
		comboPrio = new Combo(chooseFilter, SWT.READ_ONLY);
		// The combo holds the priority names in controller order, so the selected index is passed
		// as the minimum priority. Index 0 is selected at the start.
		comboPrio.setItems(mainMachdas.getPriorities().getPriorityArray());
		comboPrio.select(0);
		comboPrio.addSelectionListener(new SelectionAdapter() {   
			public void widgetSelected(SelectionEvent e) {
				Combo cb = (Combo) e.getSource();           
				mainMachdas.guiMinPriortyChange(cb.getSelectionIndex());        
			}        
		});			

		Label categorieLabel = new Label(chooseFilter, SWT.NONE);
		categorieLabel.setText("Kategorie:");
		comboCategory = new Combo(chooseFilter, SWT.READ_ONLY);
		comboCategory.setItems(mainMachdas.getCategories().getCategoryArray());
		// The extra entry at position 0 stands for no category filter. It moves every real
		// category one index down. For example, the first category from getCategoryArray ends up
		// at index 1.
		comboCategory.add("alle",0);
		comboCategory.select(0);
		comboCategory.addSelectionListener(new SelectionAdapter() {   
			public void widgetSelected(SelectionEvent e) {
				Combo cb = (Combo) e.getSource();           
				// Index 0 becomes a null filter, and any other index passes the visible category
				// name.
				if(cb.getSelectionIndex() == 0) {
					mainMachdas.guiFilterCategoryChange(null);
				}
				else {
					mainMachdas.guiFilterCategoryChange(cb.getText());
				}
			}        
		});			
		
		Label typeLabel = new Label(chooseFilter, SWT.NONE);
		typeLabel.setText("Art:");
		comboType = new Combo(chooseFilter, SWT.READ_ONLY);
		// The type filter is passed as a bare index: 0 means all, 1 one-time, 2 repeating.
		comboType.setItems(new String [] {"alle", "einmalig", "wiederholend"});
		comboType.select(0);
		comboType.addSelectionListener(new SelectionAdapter() {   
			public void widgetSelected(SelectionEvent e) {
				Combo cb = (Combo) e.getSource();           
				mainMachdas.guiTypeFilterChange(cb.getSelectionIndex());        
			}        
		});			
	}
	
	/**
	 * Creates the four action buttons, each 80 pixels wide. Add, edit and delete use the same
	 * listener classes as the menus; the complete button uses CompleteTaskListener.
	 */
	private void createButtons(Composite composite)
	{
		addButton = new Button(composite, SWT.PUSH | SWT.CENTER);
		addButton.setText("Hinzufügen");
		GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		gridData.widthHint = 80;
		addButton.setLayoutData(gridData);
		addButton.addSelectionListener(new AddNewTaskListener());

		editButton = new Button(composite, SWT.PUSH | SWT.CENTER);
		editButton.setText("Bearbeiten");
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		gridData.widthHint = 80;
		editButton.setLayoutData(gridData);
		editButton.addSelectionListener(new EditTaskListener());

		completeButton = new Button(composite, SWT.PUSH | SWT.CENTER);
		completeButton.setText("Abschließen");
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		gridData.widthHint = 80;
		completeButton.setLayoutData(gridData);
		completeButton.addSelectionListener(new CompleteTaskListener());

		deleteButton = new Button(composite, SWT.PUSH | SWT.CENTER);
		deleteButton.setText("Löschen");
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		gridData.widthHint = 80;
		deleteButton.setLayoutData(gridData);
		deleteButton.addSelectionListener(new DelTaskListener());
	}
	
	/**
	 * Creates a multi-select, full-row table with seven columns. Clicking the header of any column
	 * except the icon column installs a new sorter for that column.
	 */
	private void createTable(Composite composite)
	{
		table = new Table(composite, SWT.MULTI | SWT.HIDE_SELECTION | SWT.FULL_SELECTION
								| SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		GridData gridData = new GridData(GridData.FILL_BOTH);
		gridData.grabExcessVerticalSpace = true;
		gridData.horizontalSpan = 7;
		table.setLayoutData(gridData);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		
		// The array is indexed by the column constants and only covers the seven real columns, not
		// the extra width slots.
		column = new TableColumn[7];
		column[GUI.ICON] = new TableColumn(table, SWT.CENTER, GUI.ICON);
		column[GUI.ICON].setText(" ");
		column[GUI.ICON].setWidth(columnWidth[GUI.ICON]);

		column[GUI.TITLE] = new TableColumn(table, SWT.LEFT, GUI.TITLE);
		column[GUI.TITLE].setText("Tätigkeit");
		column[GUI.TITLE].setWidth(columnWidth[GUI.TITLE]);
		column[GUI.TITLE].addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				tableViewer.setSorter(new GuiDisplaySorter(thisGui, GUI.TITLE));
			}
		});

		column[GUI.CATEGORY] = new TableColumn(table, SWT.LEFT, GUI.CATEGORY);
		column[GUI.CATEGORY].setText("Kategorie");
		column[GUI.CATEGORY].setWidth(columnWidth[GUI.CATEGORY]);
		column[GUI.CATEGORY].addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				tableViewer.setSorter(new GuiDisplaySorter(thisGui, GUI.CATEGORY));
			}
		});

		column[GUI.FROM] = new TableColumn(table, SWT.CENTER, GUI.FROM);
		column[GUI.FROM].setText("ab");
		column[GUI.FROM].setWidth(columnWidth[GUI.FROM]);
		column[GUI.FROM].addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				tableViewer.setSorter(new GuiDisplaySorter(thisGui, GUI.FROM));
			}
		});
		
		column[GUI.UNTIL] = new TableColumn(table, SWT.CENTER, GUI.UNTIL);
		column[GUI.UNTIL].setText("bis zum");
		column[GUI.UNTIL].setWidth(columnWidth[GUI.UNTIL]);
		column[GUI.UNTIL].addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				tableViewer.setSorter(new GuiDisplaySorter(thisGui,GUI.UNTIL));
			}
		});
		
		column[GUI.PRIORITY] = new TableColumn(table, SWT.LEFT, GUI.PRIORITY);
		column[GUI.PRIORITY].setText("Priorität");
		column[GUI.PRIORITY].setWidth(columnWidth[GUI.PRIORITY]);
		column[GUI.PRIORITY].addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				tableViewer.setSorter(new GuiDisplaySorter(thisGui,GUI.PRIORITY));
			}
		});
		
		column[GUI.COMPLETED] = new TableColumn(table, SWT.CENTER, GUI.COMPLETED);
		column[GUI.COMPLETED].setText("Abgeschlossen am");
		// COMPLETED starts with the NOCOMPLETED slot, and FROM with the FROM slot. These are the
		// widths enableAddTask uses when adding is allowed.
		column[GUI.COMPLETED].setWidth(columnWidth[GUI.NOCOMPLETED]);
		column[GUI.COMPLETED].addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				tableViewer.setSorter(new GuiDisplaySorter(thisGui,GUI.COMPLETED));
			}
		});

	}
	
	/**
	 * Connects the viewer to the table with cell editors, a cell modifier, the default sorter and
	 * the edit and context-menu triggers.
	 */
	private void createTableViewer()
	{
		tableViewer = new TableViewer(table);
		// Hash lookup lets add, remove and update find a task's row without scanning the whole
		// table.
		tableViewer.setUseHashlookup(true);

		tableViewer.setColumnProperties(columnNames);
		// Create the cell editors
		cellEditors = new CellEditor[columnNames.length];

		// Column 2 : Title (Text Cell Editor)
		TextCellEditor textEditor = new TextCellEditor(table);
		((Text) textEditor.getControl()).setTextLimit(80);
		// Editors are indexed by column position. Positions 0 (icon) and 6 (completed) have no
		// editor, so those cells cannot be edited in place.
		cellEditors[1] = textEditor;

		// Column 3 : Category (Combo Cell Editor)
		comboCategoryTable = new ComboBoxCellEditor(table, mainMachdas.getCategories().getCategoryArray(), SWT.READ_ONLY);
		// The category editor is kept in a field so that changeCategories can later replace its
		// items.
		cellEditors[2] = comboCategoryTable;

		// Column 4 : From (Text Cell Editor)
		textEditor = new TextCellEditor(table);
		cellEditors[3] = textEditor;

		// Column 5 : Until (Text Cell Editor)
		textEditor = new TextCellEditor(table);
		cellEditors[4] = textEditor;

		// Column 6 : Priority (Combo Cell Editor)
		cellEditors[5] = new ComboBoxCellEditor(table, mainMachdas.getPriorities().getPriorityArray(), SWT.READ_ONLY);

		// The editors must be installed before the cell modifier, which decides which column
		// property can be changed.
		tableViewer.setCellEditors(cellEditors);

		// Set the cell modifier for the viewer
		tableViewer.setCellModifier(new GuiCellModifier(mainMachdas, this));

		// Set the default sorter for the viewer
		tableViewer.setSorter(new GuiDisplaySorter(thisGui,GUI.UNTIL));
		
		// A double-click on a row opens the same edit dialog as the Edit menu item and button.
		tableViewer.addDoubleClickListener(new EditTaskListener());
		// The context menu is not attached to the table permanently. It is shown on each menu
		// request, and only when there is a selection.
		table.addListener(SWT.MenuDetect, new ContextMenuListener());
	}

	/**
	 * Gives the table its rows from taskList and receives the list's change notifications, which
	 * it turns into viewer add, remove, update and refresh calls.
	 */
	class TableViewerContentProvider implements IStructuredContentProvider, ITaskListCommandProxy{
		/**
		 * The argument is ignored: the rows always come from the taskList field, as an array copy
		 * of its task vector.
		 */
		public Object[] getElements(Object object)
		{
			return taskList.getTasks().toArray();
		}

		public void addTask(Task task)
		{
			tableViewer.add(task);
		}

		public void removeTask(Task task)
		{
			tableViewer.remove(task);
		}

		public void updateTask(Task task)
		{
			tableViewer.update(task, null);
		}

		public void updateTasks()
		{
			tableViewer.refresh();
		}

		/**
		 * Will be called from JFace when input will be set to viewer.
		 */
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
		{
			// The new input gets this provider as a change listener and the old input loses it, so
			// only the current list sends changes to the viewer.
			if (newInput != null)
				((TaskList) newInput).addChangeListener(this);
			if (oldInput != null)
				((TaskList) oldInput).removeChangeListener(this);
		}

		/**
		 * Will be called from Jface while disposing.
		 */
		public void dispose()
		{
			// Removes the listener from the current taskList when the viewer disposes the
			// provider.
			taskList.removeChangeListener(this);
		}
	}	

	class ContextMenuListener implements Listener {
		public void handleEvent(Event event) {
			// The pop-up appears at the event's screen position only if the selection has at least
			// one element, so the menu actions always have something to work on.
			if(((IStructuredSelection)tableViewer.getSelection()).iterator().hasNext()) {
				contextMenu.setLocation(event.x, event.y);
				contextMenu.setVisible(true);
			}
		}
	}
	
	class SaveListener implements SelectionListener
	{
		public void widgetDefaultSelected(SelectionEvent event)
		{
		}
		public void widgetSelected(SelectionEvent event)
		{
			mainMachdas.guiSaveFile();
		}
	}

	class SaveAsListener implements SelectionListener
	{
		public void widgetDefaultSelected(SelectionEvent event)
		{
		}
		public void widgetSelected(SelectionEvent event)
		{
			mainMachdas.guiSaveFileAs();
		}
	}
	
	class SaveSelectionListener implements SelectionListener
	{
		public void widgetDefaultSelected(SelectionEvent event)
		{
		}
		public void widgetSelected(SelectionEvent event)
		{
			// Copies the selected tasks into a new list. With nothing selected, and only if the
			// user answers yes, the whole displayed list is saved instead.
			TaskList tmpTaskList = new TaskList();
			Iterator iterator = ((IStructuredSelection)tableViewer.getSelection()).iterator();
			while (iterator.hasNext()) {
				Task task = (Task)iterator.next();
				tmpTaskList.addTask(task);
			}
			if(tmpTaskList.getNrTasks() == 0) {
				if (yesNoBox("Sollen alle angezeigten Tätigkeiten gespeichert werden?", "Keine Tätigkeiten markiert") == 1) {
					mainMachdas.guiSaveSelectionAs(taskList);
				}
			}
			else {
				mainMachdas.guiSaveSelectionAs(tmpTaskList);
			}
		}
	}

	class ExportHtmlOverviewListener implements SelectionListener
	{
		public void widgetDefaultSelected(SelectionEvent event)
		{
		}
		public void widgetSelected(SelectionEvent event)
		{
			callMachdasExport(1);
		}
	}
	
	class ExportHtmlDetailListener implements SelectionListener
	{
		public void widgetDefaultSelected(SelectionEvent event)
		{
		}
		public void widgetSelected(SelectionEvent event)
		{
			callMachdasExport(2);
		}
	}

	class ExportTextOverviewListener implements SelectionListener
	{
		public void widgetDefaultSelected(SelectionEvent event)
		{
		}
		public void widgetSelected(SelectionEvent event)
		{
			callMachdasExport(3);
		}
	}
	
	class ExportTextDetailListener implements SelectionListener
	{
		public void widgetDefaultSelected(SelectionEvent event)
		{
		}
		public void widgetSelected(SelectionEvent event)
		{
			callMachdasExport(4);
		}
	}
	
	/**
	 * Shared by the four export listeners. The exportType (1 and 2 HTML, 3 and 4 text) is passed
	 * to the controller and later picks the file filters in ExportDialog. As with saving a
	 * selection, an empty selection leads to an offer to export the whole displayed list.
	 */
	private void callMachdasExport(int exportType) {
		TaskList tmpTaskList = new TaskList();
		Iterator iterator = ((IStructuredSelection)tableViewer.getSelection()).iterator();
		while (iterator.hasNext()) {
			Task task = (Task)iterator.next();
			tmpTaskList.addTask(task);
		}
		if(tmpTaskList.getNrTasks() == 0) {
			if (yesNoBox("Sollen alle angezeigten Tätigkeiten exportiert werden?", "Keine Tätigkeiten markiert") == 1) {
				mainMachdas.guiExportSelectionAs(taskList, exportType);
			}
		}
		else {
			mainMachdas.guiExportSelectionAs(tmpTaskList, exportType);
		}		
	}
	
	class ImportTasksListener implements SelectionListener
	{
		public void widgetDefaultSelected(SelectionEvent event)
		{
		}
		public void widgetSelected(SelectionEvent event)
		{
			mainMachdas.guiMergeTaskList();
		}
	}

	class LoadListener implements SelectionListener
	{
		public void widgetDefaultSelected(SelectionEvent event)
		{
		}
		public void widgetSelected(SelectionEvent event)
		{
			mainMachdas.guiLoadFile();
		}
	}

	class NewFileListener implements SelectionListener
	{
		public void widgetDefaultSelected(SelectionEvent event)
		{
		}
		public void widgetSelected(SelectionEvent event)
		{
			mainMachdas.guiNewFile();
		}
	}

	class ExitListener implements SelectionListener
	{
		public void widgetDefaultSelected(SelectionEvent event)
		{
		}
		public void widgetSelected(SelectionEvent event)
		{
			// Only closes the shell, so exiting from the menu goes through the same guiExit check
			// in ShellCloseListener as closing the window.
			shell.close();
		}
	}
	
	/**
	 * Only shellClosed does anything; the other shell events are left empty.
	 */
	class ShellCloseListener implements ShellListener
    {
        public void shellActivated(ShellEvent e)
        {
        }

        public void shellDeactivated(ShellEvent e)
        {
        }

        public void shellDeiconified(ShellEvent e)
        {
        }

        public void shellIconified(ShellEvent e)
        {
        }

        public void shellClosed(ShellEvent e)
        {
        	//  dispose of the display as soon as the shell is closed
        	e.doit = mainMachdas.guiExit();
        	// If the controller allows the exit, resources are released before SWT disposes the
        	// shell. If doit is false, the window stays open.
        	if (e.doit)
        	{
        		thisGui.dispose();
        	}
        }
    }
	
	/**
	 * Handles SWT.Close on the Display, including the one sent by dispose(). Whatever guiExit
	 * returns decides whether the Display closes.
	 */
	class DisplayCloseListener implements Listener {
		public void handleEvent(Event e) {
			e.doit = mainMachdas.guiExit();
		}
	}

	class ShowAboutListener implements SelectionListener
	{
		public void widgetDefaultSelected(SelectionEvent event)
		{
		}
		public void widgetSelected(SelectionEvent event)
		{
			new GuiAbout(thisGui);			
		}
	}

	class ShowLicenceListener implements SelectionListener
	{
		public void widgetDefaultSelected(SelectionEvent event)
		{
		}
		public void widgetSelected(SelectionEvent event)
		{
			// Shows a fixed licence notice in an information box.
			infoBox("Machdas - der einfache und effektive Tätigkeitsplaner\n"+
					 "Copyright (C) 2006  Erika Mustermann\n"+
					"\nDieses Programm ist freie Software. Sie können es unter den Bedingungen "+
					"der GNU General Public License, wie von der Free Software Foundation herausgegeben, weitergeben "+
					"und/oder modifizieren, entweder unter Version 2 der Lizenz oder (wenn Sie es wünschen) jeder späteren Version.\n\n"+
					"Die Veröffentlichung dieses Programms erfolgt in der Hoffnung, dass es Ihnen von Nutzen sein wird,"+
					" aber OHNE JEDE GEWÄHRLEISTUNG - sogar ohne die implizite Gewährleistung der MARKTREIFE oder der EIGNUNG"+
					" FÜR EINEN BESTIMMTEN ZWECK.\nDetails finden Sie in der GNU General Public License.\n\n"+
					"Sie sollten eine Kopie der GNU General Public License zusammen mit diesem Programm erhalten haben."+
					" Falls nicht, schreiben Sie an die Free Software Foundation, Inc., 675 Mass Ave, Cambridge, MA 02139, USA.");
								
		}
	}

	class LaunchHpListener implements SelectionListener
	{
		public void widgetDefaultSelected(SelectionEvent event)
		{
		}
		public void widgetSelected(SelectionEvent event)
		{
			// Util.launchBrowser reports failure with false. The user then gets a warning with the
			// address to open by hand.
			if (!Util.launchBrowser("http://machdas-home.example/machdas.html")) {
				warningBox("Konnte keinen Browser starten!\nBesuchen Sie http://machdas-home.example");
			}
		}
	}
	
	/**
	 * Creates a task with an empty title. If a real category filter is active (index not 0), the
	 * task gets that category.
	 */
	class AddNewTaskListener implements SelectionListener
	{
		public void widgetDefaultSelected(SelectionEvent event)
		{
		}
		public void widgetSelected(SelectionEvent event)
		{
			Task tmpTask = new Task("");
			if (comboCategory.getSelectionIndex()!=0) {
				tmpTask.setCategory(comboCategory.getText());
			}
			// With the dialog option on, the new task goes to GuiEditTask together with the list.
			// Otherwise it is added at once with the title "Neu", and the controller is told.
			if (mainMachdas.getConfiguration().addTaskDialog) {
				new GuiEditTask(thisGui, taskList, tmpTask);
			} else {
				tmpTask.setTitle("Neu");
				taskList.addTask(tmpTask);
				mainMachdas.guiTaskAdded(tmpTask);
			}
		}
	}

	class DelTaskListener implements SelectionListener
	{
		public void widgetDefaultSelected(SelectionEvent event)
		{
		}
		public void widgetSelected(SelectionEvent event)
		{
			// Nothing happens on an empty selection. When the configuration asks for confirmation,
			// only a yes answer (1) lets the deletion continue.
			if (((IStructuredSelection)tableViewer.getSelection()).size() > 0)
			{
				if (mainMachdas.getConfiguration().confirmDelete)
				{
					String msg;
					if(((IStructuredSelection)tableViewer.getSelection()).size() == 1) {
						msg = "Ausgewählten Eintrag endgültig löschen?";
					}
					else
					{
						// The message includes the count. For example, three selected rows give
						// "Ausgewählte 3 Einträge endgültig löschen?".
						msg = "Ausgewählte " + ((IStructuredSelection)tableViewer.getSelection()).size() + " Einträge endgültig löschen?";
					}
					if (yesNoBox(msg, "Einträge löschen") != 1)
					{
						return;
					}
				}
				// Each selected task is first removed from the displayed list and then reported to
				// the controller, one task at a time.
				Iterator iterator = ((IStructuredSelection)tableViewer.getSelection()).iterator();
				while (iterator.hasNext()) {
					Task task = (Task)iterator.next();
					taskList.removeTask(task);
					mainMachdas.guiTaskRemoved(task);
				}
			}
			return;
		}
	}
	
	/**
	 * Removes each selected task from the displayed list and hands it to the controller to be
	 * reactivated. Its menu items are only enabled while adding is not allowed.
	 */
	class ReactivateTaskListener implements SelectionListener
	{
		public void widgetDefaultSelected(SelectionEvent event)
		{
		}
		public void widgetSelected(SelectionEvent event)
		{
			Iterator iterator = ((IStructuredSelection)tableViewer.getSelection()).iterator();
			while (iterator.hasNext()) {
				Task task = (Task)iterator.next();
				taskList.removeTask(task);
				mainMachdas.guiTaskReactivated(task);
			}
		}
	}
	
	/**
	 * Used for the menu items, the button and the viewer's double-click, so all three go through
	 * doit().
	 */
	class EditTaskListener implements SelectionListener, IDoubleClickListener
	{
		public void widgetDefaultSelected(SelectionEvent event)
		{
		}
		public void widgetSelected(SelectionEvent event)
		{
			doit();
		}
		public void doubleClick(DoubleClickEvent event) {
			doit();
		}
		
		/**
		 * Opens a separate edit dialog for each selected task. With five rows selected, five
		 * dialogs open; with no selection, nothing happens.
		 */
		public void doit() {
			Iterator iterator = ((IStructuredSelection)tableViewer.getSelection()).iterator();
			if (iterator.hasNext()) {
				while (iterator.hasNext()) {
					Task task = (Task)iterator.next();
					new GuiEditTask(thisGui, task);
				}
			}
		}
	}

	/**
	 * Completes each selected task through the controller. When guiTaskCompleted returns true, the
	 * task stays and its row is updated. When it returns false, the task is removed from the
	 * displayed list.
	 */
	class CompleteTaskListener implements SelectionListener
	{
		public void widgetDefaultSelected(SelectionEvent event)
		{
		}
		public void widgetSelected(SelectionEvent event)
		{
			Iterator iterator = ((IStructuredSelection)tableViewer.getSelection()).iterator();
			while (iterator.hasNext()) {
				Task task = (Task)iterator.next();
				if (mainMachdas.guiTaskCompleted(task)) {
					taskList.taskChanged(task);
				}
				else {
					taskList.removeTask(task);
				}
			}
		}
	}
	
	class CompleteTaskNoRepeatCheckListener implements SelectionListener
	{
		public void widgetDefaultSelected(SelectionEvent event)
		{
		}
		public void widgetSelected(SelectionEvent event)
		{
			Iterator iterator = ((IStructuredSelection)tableViewer.getSelection()).iterator();
			while (iterator.hasNext()) {
				Task task = (Task)iterator.next();
				// The task is always removed from the displayed list here, whatever the controller
				// does with it.
				mainMachdas.guiTaskCompletedNoRepeatCheck(task);
				taskList.removeTask(task);
			}
		}
	}
	
	class EditCategoryListener implements SelectionListener
	{
		public void widgetDefaultSelected(SelectionEvent event)
		{
		}
		public void widgetSelected(SelectionEvent event)
		{
			new GuiEditCategories(thisGui, mainMachdas.getCategories());
		}
	}
	
	/**
	 * Copies the current filter choices into the configuration and marks it for saving. Category
	 * index 0 is stored as null, the same way the category combo's listener treats it.
	 */
	class StoreFiltersListener implements SelectionListener
	{
		public void widgetDefaultSelected(SelectionEvent event)
		{
		}
		public void widgetSelected(SelectionEvent event)
		{
			mainMachdas.getConfiguration().filterPriority = comboPrio.getSelectionIndex();
			mainMachdas.getConfiguration().filterType = comboType.getSelectionIndex();
			if(comboCategory.getSelectionIndex() == 0) {
				mainMachdas.getConfiguration().filterCategory = null;
			}
			else{
				mainMachdas.getConfiguration().filterCategory = comboCategory.getText();
			}
			// Setting needsSave is all that happens here; the message tells the user the settings
			// are written when the program ends.
			mainMachdas.getConfiguration().needsSave = true;
			infoBox("Ihre derzeitigen Filtereinstellungen werden bei Programmende gespeichert.");
		}
	}
	
	/**
	 * Copies the window size, position and current column widths into the configuration and marks
	 * it for saving.
	 */
	class StoreSizeListener implements SelectionListener
	{
		public void widgetDefaultSelected(SelectionEvent event)
		{
		}
		public void widgetSelected(SelectionEvent event)
		{
			mainMachdas.getConfiguration().tableColumnWidth = columnWidth.clone();
			mainMachdas.getConfiguration().mainWindowWidth = shell.getSize().x;
			mainMachdas.getConfiguration().mainWindowHeight = shell.getSize().y;
			mainMachdas.getConfiguration().mainWindowXPos = shell.getLocation().x;
			mainMachdas.getConfiguration().mainWindowYPos = shell.getLocation().y;
			// Columns shown in both modes use their own slot. FROM and COMPLETED write into the
			// slots of the current mode, in the same way as enableAddTask.
			columnWidth[GUI.ICON] = column[GUI.ICON].getWidth();
			columnWidth[GUI.TITLE] = column[GUI.TITLE].getWidth();
			columnWidth[GUI.CATEGORY] = column[GUI.CATEGORY].getWidth();
			columnWidth[GUI.UNTIL] = column[GUI.UNTIL].getWidth();
			columnWidth[GUI.PRIORITY] = column[GUI.PRIORITY].getWidth();
			// The other mode's slots keep their last values. For example, while adding is allowed,
			// the NOFROM and COMPLETED slots are left as they are.
			if(addTaskAllowed) {
				columnWidth[GUI.FROM] = column[GUI.FROM].getWidth();
				columnWidth[GUI.NOCOMPLETED] = column[GUI.COMPLETED].getWidth();
			}
			else {
				columnWidth[GUI.NOFROM] = column[GUI.FROM].getWidth();
				columnWidth[GUI.COMPLETED] = column[GUI.COMPLETED].getWidth();			
			}
			mainMachdas.getConfiguration().tableColumnWidth = columnWidth.clone();
			mainMachdas.getConfiguration().needsSave = true;
			infoBox("Ihre derzeitigen Fenstereinstellungen werden bei Programmende gespeichert.");
		}
	}

	class PreferencesListener implements SelectionListener
	{
		public void widgetDefaultSelected(SelectionEvent event)
		{
		}
		public void widgetSelected(SelectionEvent event)
		{
			new GuiPreferences(thisGui, mainMachdas.getConfiguration());			
		}
	}
	
	/**
	 * Returns the task list's own vector.
	 */
	public Vector getTasks()
	{
		return taskList.getTasks();
	}

	/**
	 * Replaces the displayed tasks. The list's change notification then refreshes the whole table.
	 */
	public void setTasks(Vector newTasks)
	{
		taskList.setTasks(newTasks);
		refreshTable();
	}
	
	public TaskPriorities getPriorities()
	{
		return mainMachdas.getPriorities();
	}

	/**
	 * Gives the priority names only for the priority column property; any other property gets an
	 * empty array.
	 */
	public String[] getPrioChoices(String property)
	{
		if (GUI.PRIORITY_COLUMN.equals(property))
		{
			return mainMachdas.getPriorities().getPriorityArray();
			
		}
		return new String[] {};
	}
	
	/**
	 * Switches between the mode with adding and completing and the mode with reactivating. It
	 * enables or disables the matching menu items and buttons and swaps the FROM and COMPLETED
	 * widths. With initial set to true, the switch runs even if the mode is unchanged.
	 */
	protected void enableAddTask(boolean shouldWork, boolean initial)
	{
		// When the mode is unchanged and this is not the first call, nothing is done, so widths
		// are not swapped twice.
		if (addTaskAllowed != shouldWork || initial) {
			addTaskAllowed = shouldWork;
			taskAddItem.setEnabled(shouldWork);
			taskCompleteItem.setEnabled(shouldWork);
			taskCompleteNoRepeatCheckItem.setEnabled(shouldWork);
			taskReactivateItem.setEnabled(! shouldWork);
			addButton.setEnabled(shouldWork);
			completeButton.setEnabled(shouldWork);
			contextTaskReactivateItem.setEnabled(! shouldWork);
			contextTaskCompleteItem.setEnabled(shouldWork);
			contextTaskCompleteNoRepeatCheckItem.setEnabled(shouldWork);
			if (shouldWork) {
				column[GUI.COMPLETED].setText("zuletzt durchgeführt");
				// When not initial, the width of the mode being left is saved first. For example,
				// switching to adding stores FROM's width in NOFROM, then sets FROM from the FROM
				// slot (60 by default).
				if (! initial)
				columnWidth[GUI.NOFROM] = column[GUI.FROM].getWidth();
				column[GUI.FROM].setWidth(columnWidth[GUI.FROM]);
				if (! initial)
				columnWidth[GUI.COMPLETED] = column[GUI.COMPLETED].getWidth();
				column[GUI.COMPLETED].setWidth(columnWidth[GUI.NOCOMPLETED]);
			}
			else {
				column[GUI.COMPLETED].setText("Abgeschlossen am");
				// This is the opposite swap. FROM's width goes into the FROM slot and COMPLETED's
				// into NOCOMPLETED, then the reactivate-mode slots NOFROM and COMPLETED are
				// applied.
				if (! initial)
				columnWidth[GUI.FROM] = column[GUI.FROM].getWidth();
				column[GUI.FROM].setWidth(columnWidth[GUI.NOFROM]);
				if (! initial)
				columnWidth[GUI.NOCOMPLETED] = column[GUI.COMPLETED].getWidth();
				column[GUI.COMPLETED].setWidth(columnWidth[GUI.COMPLETED]);
			}
		}
	}
	
	/**
	 * Installs a new category set in the controller and reloads both the filter combo and the
	 * table's category editor. It then clears the category filter in the controller.
	 */
	public void changeCategories(TaskCategories newCat){
		mainMachdas.setCategories(newCat);
		comboCategory.setEnabled(false);
		String tmpString = comboCategory.getText();
		// Replacing the items clears the old selection. The leading entry is then added again, and
		// index 0 is selected, which means no category filter.
		comboCategory.setItems(mainMachdas.getCategories().getCategoryArray());
		comboCategory.add("Alle",0);
		comboCategory.setText(tmpString);
		comboCategory.select(0);
		comboCategory.setEnabled(true);
		// The table's category editor is deactivated while its items are replaced, so an open
		// editor does not keep the old list.
		comboCategoryTable.deactivate();
		comboCategoryTable.setItems(mainMachdas.getCategories().getCategoryArray());
		comboCategoryTable.activate();
		comboCategory.setEnabled(true);
		mainMachdas.guiFilterCategoryChange(null);
	}
	
	protected void saveConfiguration() {
		mainMachdas.guiSaveConfiguration();
	}
	
	/**
	 * The returned list is backed by columnNames and has a fixed size.
	 */
	protected List getColumnNames(){
		return Arrays.asList(columnNames);
	}
	
	/**
	 * Goes through taskList so its change listeners, including the content provider, update the
	 * task's row.
	 */
	public void taskChanged(Task task)
	{
		taskList.taskChanged(task);
	}

	/**
	 * Marks every task as changed on the list; the listeners turn this into a full refresh of the
	 * table.
	 */
	public void refreshTable()
	{
		taskList.allTasksChanged();
	}

	/**
	 * Puts the filter combos back on index 0 and selects the first radio button. None of these
	 * calls sends selection events, so the controller is not told.
	 */
	public void resetView()
	{
		comboType.select(0);
		comboPrio.select(0);
		comboCategory.select(0);
		listChoices[0].setSelection(true);
		listChoices[1].setSelection(false);
		listChoices[2].setSelection(false);
	}
	
	/**
	 * A null text leaves only the base title. Any other text is added after one space, so
	 * "tasks.nm" becomes the base title, a space, then "tasks.nm".
	 */
	public void changeName(String text)
	{
		if (text == null)
			text = "";
		else
			text = " " + text;
		shell.setText("Machdas 1.02" + text);
	}
	
	/**
	 * syncExec runs the controller update on the UI thread, and the calling thread waits until it
	 * is done. This allows the call from a thread other than the UI thread.
	 */
	protected void timerNewDay() {
		display.syncExec(new Runnable() {
		    public void run() {
		    	mainMachdas.guiChangeTasks();
		    }
		});		
	}
	
	/**
	 * Closes every open task edit dialog and category dialog through their static close methods.
	 */
	public void closeEditWindows() {		
		GuiEditTask.CloseAll();
		GuiEditCategories.CloseAll();
	}
	
	protected boolean callGuiShutdownExit() {
		// Once the Display is disposed, syncExec can no longer be used, so false tells the caller
		// that the shutdown exit did not run.
		if (! display.isDisposed())
		{
			display.syncExec(new Runnable() {
				public void run() {
					mainMachdas.guiShutdownExit();
				}
			});
			return true;
		}
		return false;
	}
	  
	/**
	 * Returns the chosen path, or null if the user cancels.
	 */
	public String LoadDialog(){
		return FileDialog(null, SWT.OPEN);
	}
	  
	/**
	 * The given name is filled in as the default file name in the save dialog.
	 */
	public String SaveDialog(String filename){
		return FileDialog(filename, SWT.SAVE);
	}
	  
	/**
	 * Each call uses a temporary shell as the dialog's parent and disposes it after open()
	 * returns. The filter offers task-list files first and all files second.
	 */
	protected String FileDialog(String filename, int style){
		Shell shell = new Shell();
		FileDialog dialog = new FileDialog(shell, style);
		dialog.setFilterNames(new String [] { "Tätigkeitslisten (*.nm)", "Alle Dateien (*.*)"});
		dialog.setFilterExtensions(new String [] {"*.nm", "*.*"});
		dialog.setFileName(filename);
		String path = dialog.open();
		shell.dispose();
		return(path);
	}
	
	/**
	 * Export types 1 and 2 get HTML filters; every higher type gets text filters. Like FileDialog,
	 * it returns null when cancelled.
	 */
	public String ExportDialog(String filename, int exportType){
		Shell shell = new Shell();
		FileDialog dialog = new FileDialog(shell, SWT.SAVE);
		if(exportType <= 2) {
			dialog.setFilterNames(new String [] { "HTML-Dateien (*.html)", "HTML-Dateien (*.htm)", "Alle Dateien (*.*)"});
			dialog.setFilterExtensions(new String [] {"*.html", "*.htm", "*.*"});
		}
		else {
			dialog.setFilterNames(new String [] { "Text-Dateien (*.txt)", "Alle Dateien (*.*)"});
			dialog.setFilterExtensions(new String [] {"*.txt", "*.*"});
		}		
		dialog.setFileName(filename);
		String path = dialog.open();
		shell.dispose();
		return(path);
	}
	
	/**
	 * Shows a blocking warning with a temporary parent shell, which is disposed once the user
	 * closes the box.
	 */
	public void warningBox(String message)
	{
		Shell parent = new Shell();
		MessageBox popup = new MessageBox(parent, SWT.ICON_WARNING | SWT.OK);
		popup.setText("Machdas");
		popup.setMessage(message);
		popup.open();
		parent.dispose();
	}

	/**
	 * Same as warningBox, but with an information icon.
	 */
	public void infoBox(String message)
	{
		Shell parent = new Shell();
		MessageBox popup = new MessageBox(parent, SWT.ICON_INFORMATION | SWT.OK);
		popup.setText("Machdas");
		popup.setMessage(message);
		popup.open();
		parent.dispose();
	}

	// returns 1 for yes, 2 for no, 0 for cancel
	public int messageBox(String message, String Title)
	{
		// This box and yesNoBox use the main shell as their parent, unlike the boxes that create a
		// temporary shell.
		MessageBox box = new MessageBox(shell, SWT.ICON_WARNING | SWT.CANCEL | SWT.YES | SWT.NO);
		box.setText(Title);
		box.setMessage(message);
		int retval = box.open();
		switch (retval)
		{
			case SWT.YES:
				return 1;
			case SWT.NO:
				return 2;
			case SWT.CANCEL:
				return 0;
			default:
				return 0;
		}
	}

	// returns 1 for yes, 2 for no, 0 otherwise
	public int yesNoBox(String message, String Title)
	{
		// Callers compare the result with 1, so closing the box without an answer counts the same
		// as no.
		MessageBox box = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO);
		box.setText(Title);
		box.setMessage(message);
		int retval = box.open();
		switch (retval)
		{
			case SWT.YES:
				return 1;
			case SWT.NO:
				return 2;
			default:
				return 0;
		}
	}
}
