/*
 * Declares callbacks to add, update or remove one Task, and to update all tasks.
 */
package ml.machdas;

public interface ITaskListCommandProxy {
  public void addTask(Task task);
  public void updateTask(Task task);
  public void updateTasks();
  public void removeTask(Task task);
}
