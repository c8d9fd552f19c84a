/*
 * Keeps an ordered list of category names with a changed flag that every successful mutation sets
 * and only resetChanged clears. Add, delete, rename and swap find entries by equals through
 * indexOf or removeElement, return false when a name is missing (or already present, for add), and
 * then leave the flag untouched.
 */
package ml.machdas;

import java.io.Serializable;
import java.util.Vector;

public class TaskCategories implements Serializable, Cloneable {
	
	private static final long serialVersionUID = -7527516137600377690L;
	/**
	 * Transient, so a deserialized instance starts with the flag false.
	 */
	private transient boolean changed = false;
	private Vector categories = new Vector();
	
	/**
	 * Macht eine Kopie des Objektes
	 * @return
	*/
	public Object clone() {
		TaskCategories newTC = new TaskCategories();
		// The vector copy is shallow, so both objects share the String elements; the copy's
		// changed flag starts false.
		newTC.categories = (Vector)categories.clone();
		return newTC;
	}

	public boolean haveChanged() {
		return this.changed;
	}
	
	protected void resetChanged() {
		this.changed = false;
	}
	
	/**
	 * Appends without the duplicate check of addCategory and without setting the changed flag.
	 */
	public void addDefaultCategories(){
		categories.add("-");
		categories.add("privat");
		categories.add("Beruf");
		categories.add("Hobby");
		categories.add("Familie");
		categories.add("Sport");
		categories.add("Einkaufen");
	}//addDefaultCategories()
	
	public int getNrCategories(){
		return categories.size();
	}//getNrCategories()
	
	public String[] getCategoryArray(){
		String[] CategoryArray = new String[0];
		CategoryArray = (String[])categories.toArray(CategoryArray);
			
		return CategoryArray;
	}//getCategoryArray()

	/**
	 * Returns the live vector, so edits made through it skip the changed flag.
	 */
	public Vector getCategories(){
		return categories;
	}//getCategories()
	
	public void setCategories(Vector newCategories){
		categories = newCategories;
		changed = true;	
	}//setCategories()
	
	public String getCategory(int index){
		if (index >= 0 && index < categories.size()){
			return (String)categories.get(index);
		} else {
			return null;
		}
	}//getCategory()
	
	public boolean addCategory(String newCat){
		int index = categories.indexOf(newCat);
		
		if (index != -1){
			return false;
		} else{
			categories.add(newCat);
			changed = true;
		}
		return true;
	}//addCategory()
	
	public boolean delCategory(String delCat){
		if (categories.removeElement(delCat) == true){
			changed = true;
			return true;
		} else {
			return false;
		}
	}
	
	public boolean chgCategory(String oldCat, String modCat){
		int index = categories.indexOf(oldCat);
		
		if (index != -1){
			categories.set(index, modCat);
			changed = true;
			return true;
		} else {
			return false;
		}
	}//chgCategory()
	
	/**
	 * Swaps the positions of two names, e.g. [A, B, C] with A and C becomes [C, B, A].
	 */
	public boolean exchgCategory(String firstCat, String secondCat){
		int tmpF = categories.indexOf(firstCat);
		int tmpS = categories.indexOf(secondCat);
		
		if (tmpF != -1 && tmpS != -1){
			categories.set(tmpF, secondCat);
			categories.set(tmpS, firstCat);
			changed = true;
			return true;
		} else {
			return false;
		}	
	}//exchgCategory()
	
}//Class TaskCategories
