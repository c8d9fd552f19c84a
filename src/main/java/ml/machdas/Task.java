package ml.machdas;

import java.io.Serializable;
import java.util.Date;

/**
 * Setters change fields only when the value actually differs and then raise the shared changed
 * flag.
 */
public class Task implements Serializable {

	private static final long serialVersionUID = -8710647966424060073L;
	//Eigenschaften eines Tasks
	private static transient boolean changed = false; //haben sich Tasks geaendert?
	private String title = ""; //Bezeichnung / Titel des Tasks
	private String category = ""; //zu welcher Kategorie gehoert der Task
	private int priority = 2; //Dringlichkeit des Tasks
	/**
	 * Defaults to today so new tasks show up at once in the current list.
	 */
	private Date from = Util.getToday(); //ab welchem Datum soll der Task auf der Agenda angezeigt werden?
	private Date until; //bis zu welchem Datum ist der Task faellig
	private Repeat repeat; //Wiederholungen des Tasks
	private Date completed; //wann wurde der Task ein letztes Mal erledigt
	private String description;	//Beschreibung, Inhalt des Tasks
	
	
	/**
	 * Konstruktor
	 * Parameter: Task-title
	 */
	public Task(String newTitle){
		// Title starts as "", so an empty new title raises no change.
		setTitle(newTitle);
	} //Konstruktor
	
	/**
	 * Vergleicht auf Identitaet
	 */
	public boolean equals(Task other){
		if (other == this){
			return true;
		}
		return false;
	} //equals(Task other)
		
	public static boolean haveChanged(){
		return changed;	
	} //haveChanged()
	
	protected static void resetChanged(){
		changed = false;
	} //resetChanged
	
	public String getTitle(){
		return title;
	} //getTitle()
	
	public void setTitle(String newTitle){
		if (checkStringChange(title, newTitle)){
			title = newTitle;
		}
	} //setTitle(String newTitle)
	
	public String getDescription(){
		return description; 
	} //getDescription()
	
	public void setDescription(String description){
		if(checkStringChange(this.description, description)){
			this.description = description;
		}
	} //setDescription(String newDescription)
	
	public String getCategory(){
		return category;
	} //getCategory()
	
	public void setCategory(String newCategory){
		if (checkStringChange(category, newCategory)){
			category = newCategory;
		}
	} //setCategory(String newCategory)
	
	public int getPriority(){
		return priority;
	} //getPriority()
	
	public void setPriority(int newPriority){
		if (newPriority != priority){
			priority = newPriority;
			Task.changed = true;
		}
	} //setPriority(int newPriority)
	
	/**
	 * Returns a copy so callers cannot alter the stored date without passing through the change
	 * check.
	 */
	public Date getFrom(){
		if (from != null) {
			return (Date)from.clone();
		}
		return null;
	} //getFrom()
	
	public void setFrom(Date date){
		if (checkDateChange(from, date)){
			if (date == null) {
				from = null;
			} else if (from != null) {
				// An existing Date object is reused and only its time is overwritten; the caller's
				// Date is never stored directly.
				from.setTime(date.getTime());
			} else {
				from = (Date)date.clone();
			}
		}
	} //setFrom(Date date)
	
	public Date getUntil(){
		if (until != null) {
			return (Date)until.clone();
		}
		return null;
	} //getUntil()
	
	public void setUntil(Date date){
		if (checkDateChange(until, date)){
			if (date == null) {
				until = null;
			} else if (until != null) {
				until.setTime(date.getTime());
			} else {
				until = (Date)date.clone();
			}
		}		
	} //setUntil(Date date)
	
	public Repeat getRepeat(){
		if (repeat != null) {
			// A copy is returned; changes to it take effect only through setRepeat.
			return (Repeat)repeat.clone();
		}
		return null;
	} //getRepeat()
	
	public void setRepeat(Repeat repeat){
		if (checkRepeatChange(this.repeat, repeat)){
			if (repeat == null) {
				this.repeat = null;
			} else if (this.repeat != null) {
				// Existing Repeat is overwritten in place with setAll instead of taking the
				// caller's object.
				this.repeat.setAll(repeat);
			} else {
				this.repeat = (Repeat)repeat.clone();
			}
		}
	} //setRepeat(Repeat repeat)
	
	public Date getCompleted(){
		if (completed != null) {
			return (Date)completed.clone();
		}
		return null;
	} //getCompleted()
	
	public void setCompleted(Date completed){
		if (checkDateChange(this.completed, completed)){
			if (completed == null) {
				this.completed = null;
			} else if (this.completed != null) {
				this.completed.setTime(completed.getTime());
			} else {
				this.completed = (Date)completed.clone();
			}
		}
	} //setCompleted(Date date)
	
	/**
	 * Vergleicht die alten und neuen Daten miteinander, setzt bei einer Veraenderung
	 * das Task.changed auf true und kehrt mit true zurueck
	 * @param oldDate
	 * @param newDate
	 * @return
	 */
	private boolean checkDateChange(Date oldDate, Date newDate){
		if (Util.compareDate(oldDate, newDate) != 0){
			changed = true;
			return true;
		}
		return false;
	} //checkDateChange(Date oldDate, Date newDate)
	
	/**
	 * Vergleicht die alten und neuen Repeats miteinander, setzt bei einer
	 * Veraenderung das Task.changed auf true und kehrt mit true zurueck
	 * @param oldRepeat
	 * @param newRepeat
	 * @return
	 */
	private boolean checkRepeatChange(Repeat oldRepeat, Repeat newRepeat){
		// Two non-null repeats are compared by fields; otherwise a change exists only when exactly
		// one side is null.
		if (oldRepeat != null && newRepeat != null){
			if (!oldRepeat.equals(newRepeat)){
				changed = true;
				return true;
			}
		} else if (oldRepeat != newRepeat){
			changed = true;
			return true;
		}
		return false;
	} //checkRepeatChange(Repeat oldRepeat, Repeat newRepeat)
	
	/**
	 * Vergleicht die alten und neuen Strings miteinander, setzt bei einer Veraenderung
	 * das Task.changed auf true und kehrt mit true zurueck
	 * @param oldValue
	 * @param newValue
	 * @return
	 */
	private boolean checkStringChange(String oldValue, String newValue){
		// Same null handling as for repeats: null and null count as equal.
		if (oldValue != null && newValue != null){
			if (!oldValue.equals(newValue)){
				changed = true;
				return true;
			}
		} else if (oldValue != newValue){
			changed = true;
			return true;
		}
		return false;
	} //checkStringChange(String oldValue, String newValue)
	
} //Class Task
