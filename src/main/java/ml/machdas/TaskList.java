package ml.machdas;

import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

/**
 * Holds tasks and notifies registered listeners on add, remove and update. The change flag is per
 * list.
 */
public class TaskList {
	
	private transient boolean changed = false;
	private Vector tasks = new Vector(10);
	/**
	 * HashSet gives no order, so listeners may be notified in any order.
	 */
	private transient Set changeListeners = new HashSet(); 

	/**
	 * liefert true, wenn die TaskList geaendert wurde
	 */
	public boolean hasChanged() {
		return this.changed;
	}

	protected void resetChanged() {
		this.changed = false;
	}
	
	public int getNrTasks(){
		return tasks.size();	
	}
	
	public Vector getTasks(){
		return tasks;
	} //Method end getTasks()
	
	public Task getTask(int index){
		if (index >= 0 && index < tasks.size()){
			return (Task)tasks.get(index);
		} else {
			return null;
		}
	} //Method end getTask(int index)
	
	/**
	 * Getter for filtered Tasks 
	 * <ul>
	 * <li>priority: minimale Prioritaet</li>
	 * <li>category: String</li>
	 * <li>period: Zeitspanne - 0=alle Tasks, 1=nur einzelne Task,
	 *                          2=nur wiederholende Tasks</li>
	 * </ul>
	 * 
	 * Liefert einen Vector aller Tasks, die die Filterkriterien entsprechen</br>
	 * @param priority
	 * @param category
	 * @return
	 */
	public Vector getFilteredTasks(int priority, String category, int period){
		Vector retTasks = new Vector();
		Task tmpTask;
		
			// Matching on category is exact; a task with a null category throws here unless
			// category is null.
			for (int index = 0; index < this.tasks.size(); index++){
				tmpTask = (Task)tasks.get(index);
								
				if ((category == null || tmpTask.getCategory().equals(category) != false) && 
					tmpTask.getPriority() >= priority && 
				    (period == 0 ||									//alle Tasks
					(period == 1 && tmpTask.getRepeat() == null) || //einmalige Tasks
					(period == 2 && tmpTask.getRepeat() != null))){	//oder Repeat-Tasks
					//tmpTask hat entsprechende Konditionen
					retTasks.add(tmpTask);
					}
			}
					
		return retTasks;
	}//getFilteredTasks()
	
	/**
	 * Getter for current Tasks
	 * <ul>
	 * <li>priority: minimale Prioritaet</li>
	 * <li>category: String</li>
	 * <li>period: Zeitspanne - 0=alle Tasks, 1=nur einzelne Task,
	 *                          2=nur wiederholende Tasks</li>
	 * </ul>
	 * 
	 * Liefert einen Vector aller Tasks, deren Anzeigedatum (task.getFrom())
	 * nicht nach heute liegt und die die Filterkriterien entsprechen</br>
	 * @param priority
	 * @param category
	 * @return
	 */
	public Vector getCurTasks(int priority, String category, int period){
		Date today = Util.getToday();
		Task tmpTask;
		Vector retTasks = new Vector();			
		
			for (int index = 0; index < tasks.size(); index++){
				tmpTask = (Task)tasks.get(index);		
								
				if ((category == null || tmpTask.getCategory().equals(category) != false) &&
					    tmpTask.getFrom().after(today) == false &&
						tmpTask.getPriority() >= priority &&
					    (period == 0 ||									//alle Tasks
					(period == 1 && tmpTask.getRepeat() == null) || //einmalige Tasks
					(period == 2 && tmpTask.getRepeat() != null))){	//oder Repeat-Tasks
					//tmpTask liegt im gueltigen Zeitraum
					retTasks.add(tmpTask);	
				}
			}

		return retTasks;
	}//getCurrentTasks()
	
	/**
	 * Getter for future Tasks
	 * <ul>
	 * <li>priority: minimale Prioritaet</li>
	 * <li>category: String</li>
	 * <li>period: Zeitspanne - 0=alle Tasks, 1=nur einzelne Task,
	 *                          2=nur wiederholende Tasks</li>
	 * </ul>
	 * 
	 * Liefert einen Vector aller Tasks, deren Anzeigedatum nach heute liegt
	 * und die die Filterkriterien entsprechen</br>
	 * @param priority
	 * @param category
	 * @return
	 */
	public Vector getFutTasks(int priority, String category, int period){
		Date today = Util.getToday();
		Task tmpTask;
		Vector retTasks = new Vector();			
		
			for (int index = 0; index < tasks.size(); index++){
				tmpTask = (Task)tasks.get(index);		
								
				if ((category == null || tmpTask.getCategory().equals(category) != false) &&
					    tmpTask.getFrom().compareTo(today) > 0 &&
						tmpTask.getPriority() >= priority &&
						(period == 0 ||									//alle Tasks
					(period == 1 && tmpTask.getRepeat() == null) || //einmalige Tasks
					(period == 2 && tmpTask.getRepeat() != null))){	//oder Repeat-Tasks
					//tmpTask liegt im gueltigen Zeitraum
					retTasks.add(tmpTask);		
				}
			}

		return retTasks;
	}//getFutTasks()
	
	public void setTasks(Vector newTasks){
		// Replaces the list without notifying listeners; call allTasksChanged if they must
		// refresh.
		tasks = newTasks;
		changed = true;
	} //Method end setTasks()
	
	public Task addTask(){
		Task task = new Task("");
		// Appends at the end, so tasks keep insertion order.
		tasks.add(tasks.size(), task);
		changed = true;
		Iterator it = changeListeners.iterator();
		while(it.hasNext()) {
			ITaskListCommandProxy pt = (ITaskListCommandProxy)it.next(); 
			pt.addTask(task);
		}
		return task;
	} //Method end addTask()
	
	public void addTask(Task task){
		tasks.add(tasks.size(), task);
		changed = true;
		Iterator it = changeListeners.iterator();
		while(it.hasNext()) {
			ITaskListCommandProxy pt = (ITaskListCommandProxy)it.next(); 
			pt.addTask(task);
		}
	} //Method end addTask()
	
	public void removeTask(Task task){
		// Vector.remove uses Object.equals, which Task does not override, so removal is by
		// identity.
		tasks.remove(task);
		changed = true;
		Iterator it = changeListeners.iterator();
		while(it.hasNext()) {
			ITaskListCommandProxy pt = (ITaskListCommandProxy)it.next(); 
			pt.removeTask(task);
		}
	} //Method end removeTask()
	
	/**
	 * Teilt allen Listenern mit, dass sich ein bestimmter Task
	 * veraendert hat und zu aktualisieren ist.
	 * @param task
	 */
	public void taskChanged(Task task) {
		Iterator it = changeListeners.iterator();
		while(it.hasNext()) {
			ITaskListCommandProxy pt = (ITaskListCommandProxy)it.next(); 
			pt.updateTask(task);
		}
	}
	
	/**
	 * Teilt allen Listenern mit, dass alle Tasks
	 * zu aktualisieren sind.
	 */
	public void allTasksChanged() {
		Iterator it = changeListeners.iterator();
		while(it.hasNext()) {
			ITaskListCommandProxy pt = (ITaskListCommandProxy)it.next(); 
			pt.updateTasks();
		}
	}

	public void addChangeListener(ITaskListCommandProxy aTaskList) {
		changeListeners.add(aTaskList);
	}
	
	public void removeChangeListener(ITaskListCommandProxy aTaskList) {
		changeListeners.remove(aTaskList);
	}
	
}//Class TaskList
