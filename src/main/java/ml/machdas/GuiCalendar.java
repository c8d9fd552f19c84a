/*
 * Builds a month calendar inside a caller's shell. The arrow buttons step the shown month through
 * changeMonth, and setMonth fills a fixed grid of 42 day labels: trailing days of the previous
 * month, the month itself, then leading days of the next. colorDayButtonBackground marks the
 * from–until range, today and the given date. Releasing a click inside a label turns its grid
 * index into a date counted from displayFirstDate, stores it in returnDate and disposes the shell.
 * Callers therefore read getDate after the shell closes.
 */
package ml.machdas;

import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class GuiCalendar {
    
    private Shell shell;
    private Display display;
    private Button before;
    private Button next;
    private Label monat;
    private Label[] wTag;
    private Composite composite;
    private Label[] day;
    private int displayMonth;
    private int displayYear;
    /**
     * Date of grid cell 0; each cell's date is this plus its index, which mouseUp relies on.
     */
    private Date displayFirstDate;
    /**
     * The preselected date, painted yellow; dateFrom and dateUntil bound the shaded range.
     */
    private Date date;
    private Date dateFrom;
    private Date dateUntil;
    /**
     * Stays null until a day is picked.
     */
    public Date returnDate;
    
    public GuiCalendar(Shell tmpshell, Date date) {
    	this(tmpshell, date, null, null);
    }
    
    public GuiCalendar(Shell tmpshell, Date tmpDate, Date from, Date until) {
    	date = tmpDate;
    	dateFrom = from;
    	dateUntil = until;
    	displayMonth = Util.getDateInfos(date)[1];
    	displayYear = Util.getDateInfos(date)[2];
    	shell = tmpshell;
    	display = shell.getDisplay ();
        createAndArrangeWidgets();
        setMonth(displayMonth, displayYear);
    }
    
    private void createAndArrangeWidgets() {
        composite = new Composite(shell, SWT.NONE);
        
        GridLayout layout = new GridLayout();
        // Grid of seven columns: arrow, month label over five columns and arrow, then a full-width
        // separator, seven weekday headers and 42 day labels in six rows.
        layout.numColumns = 7;
        layout.marginWidth = 0;
        // The shell gets its own default GridLayout; the seven-column layout configured around
        // this line belongs to the composite.
        shell.setLayout(new GridLayout());
        layout.makeColumnsEqualWidth = true;
        layout.verticalSpacing = 1;
        layout.horizontalSpacing = 1;
        composite.setLayout(layout);
        
        before = new Button(composite, SWT.ARROW|SWT.LEFT); 
        before.addSelectionListener(new PreviousMonthListener(this));
        GridData griddata = new GridData();
        griddata.widthHint = 20;
        griddata.heightHint = 20;
        before.setLayoutData(griddata);
                
        monat = new Label(composite, SWT.CENTER);
        griddata = new GridData();
        griddata.horizontalSpan = 5;
        griddata.grabExcessHorizontalSpace = true;
        griddata.horizontalAlignment = GridData.FILL;
        monat.setLayoutData(griddata);
        
        next = new Button(composite, SWT.ARROW|SWT.RIGHT);
        next.pack();
        next.addSelectionListener(new NextMonthListener(this));
        griddata = new GridData();        
        griddata.widthHint = 20;
        griddata.heightHint = 20;
        next.setLayoutData(griddata);
        
        Label separator = new Label(composite, SWT.SEPARATOR | SWT.HORIZONTAL);
        griddata = new GridData();
        griddata.horizontalSpan = 7;
        griddata.grabExcessHorizontalSpace = true;
        griddata.horizontalAlignment = GridData.FILL;
        separator.setLayoutData(griddata);
        
        griddata = new GridData();
        griddata.grabExcessHorizontalSpace = true;
        griddata.horizontalAlignment = GridData.FILL;
        
        wTag = new Label[7];
        for (int i = 0; i < 7; i++) {
            wTag[i] = new Label(composite, SWT.CENTER);
            wTag[i].setText(Util.getDaysShortName(i + 1));
            wTag[i].setLayoutData(griddata);
        }
        
        // Fixed at 42 cells, and setMonth rewrites every one of them on each call.
        day = new Label[42];
        griddata = new GridData();
        griddata.widthHint = 20;
        griddata.heightHint = 16;
        griddata.grabExcessHorizontalSpace = true;
        griddata.horizontalAlignment = GridData.FILL;
            for (int i = 0; i < 42; i++) {
                day[i] = new Label(composite, SWT.CENTER | SWT.SHADOW_OUT);
                day[i].setLayoutData(griddata);
                day[i].addMouseListener(new MouseButtonPressListener());
            }
    }
    
    /**
     * direction is +1 or -1 from the arrow listeners, e.g. month 1 with -1 becomes 0, which wraps
     * to 12 of the previous year.
     */
    final void changeMonth(int direction) {
    	this.displayMonth = displayMonth + direction;

    	if (this.displayMonth > 12) {
    		this.displayYear++;
    		this.displayMonth = displayMonth - 12;
    	} else if (this.displayMonth < 1) {
    		this.displayYear--;
    		this.displayMonth = displayMonth + 12;
    	}
    	
    	setMonth (displayMonth, displayYear);
    }
    
    
    
    public void setMonth (int month, int year) {
    
    	monat.setText (Util.getMonthsName (month) + " " + year);
    		int[] tmpInfo = Util.getMonthInfos(month, year);
    		// Guarantees at least two leading days from the previous month: a value of 1 becomes
    		// 8, showing a whole extra week.
    		if (tmpInfo[0] < 2) {
    			tmpInfo[0] = tmpInfo[0] + 7;
    		}
    		      
    		// Previous month for the leading cells; January wraps to December of year - 1.
    		int tmpMonth = month - 1;
    		int tmpYear = year;
    		if (tmpMonth == 0) {
    			tmpMonth = 12;
    			tmpYear = year - 1; 
    		}
    		// Index 2 serves as the previous month's last day: with 31 there and 3 leading cells,
    		// the grid starts on the 29th, and cells 0 to 2 show 29, 30 and 31 in the shadow
    		// color.
    		displayFirstDate = Util.createDate((tmpInfo[2] - tmpInfo[0] + 1), tmpMonth, tmpYear);
    		int dayCount = 0;
    		for (; dayCount < tmpInfo[0]; dayCount++) {
    			day[dayCount].setText((tmpInfo[2]-tmpInfo[0]+1+ dayCount) + "");
    			day[dayCount].setForeground(display.getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
    			colorDayButtonBackground(day[dayCount], (tmpInfo[2]-tmpInfo[0]+1+ dayCount), tmpMonth, tmpYear);
    		}
    		int a;
    		for (a = 1; a <= tmpInfo[1]; a++) {
    			day[dayCount].setText ( a + "");
    			day[dayCount].setForeground(display.getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));
    			colorDayButtonBackground(day[dayCount], a, month, year);
    			dayCount++;
    		}
    		      
    		tmpMonth = month + 1;
    		tmpYear = year;
    		if (tmpMonth == 13) {
    			tmpMonth = 1;
    			tmpYear = year + 1; 
    		}
    		a = 1;
    		// Remaining cells up to 42 count 1, 2, ... into the next month; 3 leading cells plus
    		// 30 days leave 9.
    		for (; dayCount < 42; dayCount++) {
    			day[dayCount].setText (a + "");
    			day[dayCount].setForeground(display.getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
    			colorDayButtonBackground(day[dayCount], a, tmpMonth, tmpYear);
    			a++;
    		}
    }
    
    /**
     * Order matters: range shading comes first, today's blue replaces the foreground setMonth just
     * set, and the selected date's yellow overrides any shading.
     */
    private void colorDayButtonBackground(Label button, int day, int month, int year) {
    	Date tmpDate = Util.createDate(new int[] {day, month, year});
    	if (Util.compareDate(tmpDate, dateFrom) >= 0 && Util.compareDate(tmpDate, dateUntil) <= 0) {
    		button.setBackground(display.getSystemColor(SWT.COLOR_WIDGET_HIGHLIGHT_SHADOW));
    	} else button.setBackground(display.getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
    	if (tmpDate.equals(Util.getToday())) {button.setForeground(display.getSystemColor(SWT.COLOR_BLUE));}
    	if (tmpDate.equals(date)) {
    		button.setBackground(display.getSystemColor(SWT.COLOR_YELLOW));
    	}
    }
        
    public Composite getComposite() {
        return composite;
    }
    
    public Date getDate() {
    	return returnDate;
    }
    
    class MouseButtonPressListener implements MouseListener {
    	Color color;
    	
    	public void mouseDoubleClick(MouseEvent e) {
    	}
    	
    	/**
    	 * Saves the current background so that a release outside the label can restore it.
    	 */
    	public void mouseDown(MouseEvent e) {
    		Label tmpButton = (Label)e.getSource();
    		color = tmpButton.getBackground();
    		tmpButton.setBackground(display.getSystemColor(SWT.COLOR_RED));

    	}
    	
    	public void mouseUp(MouseEvent e) {
    	    Label tmpButton = (Label)e.getSource();
    	    // A release outside the label's bounds cancels the pick; inside, the label's index is
    	    // searched for in day, where it is always found because these listeners are attached
    	    // only to day labels.
    	    if (e.x >= 0 && e.x <= tmpButton.getSize().x && e.y >= 0 && e.y <= tmpButton.getSize().y) {
    			int i = 0;
    	    	while (tmpButton != day[i]) {
    	    		i++;
    	    	}
    	    	// With the grid starting on the 29th of a 31-day month, index 5 gives the 3rd of
    	    	// the shown month.
    	    	returnDate = Util.dateAdd(displayFirstDate, i);
    	    	// Disposing the caller's shell ends its event loop, as main shows, after which
    	    	// getDate returns this date.
    	    	shell.dispose();
    	    } else {
    	    	tmpButton.setBackground(color);
    	    }
    	}
    }
    
    public static void main(String[] args) {   
        Display mDisplay = new Display();
        Shell mShell = new Shell(mDisplay,SWT.BORDER | SWT.CLOSE | SWT.MIN | SWT.TITLE);
        mShell.setBackground(mDisplay.getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
        // Demo with today preselected and the range shaded from four days before to 18 days after;
        // it prints null if closed without a pick.
        GuiCalendar guiCal = new GuiCalendar(mShell, Util.getToday(), Util.dateAdd(Util.getToday(), -4), Util.dateAdd(Util.getToday(), 18));
        mShell.pack();
        mShell.open();
        while (!mShell.isDisposed()) {
        	if(!mDisplay.readAndDispatch())
        		mDisplay.sleep();
        }
        System.out.println(guiCal.getDate());
    }
    
}
