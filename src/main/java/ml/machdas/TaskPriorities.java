/*
 * Supplies five priority labels from lowest to highest; getPriorityArray hands out the same array
 * instance each time.
 */
package ml.machdas;

import java.io.Serializable;

public class TaskPriorities implements Serializable {
	
	private static final long serialVersionUID = 8387759679918149773L;
	
	private String[] PRIORITY_ARRAY = {"sehr gering", "gering", 
			"mittel", "hoch", "sehr hoch"};
	
	public String[] getPriorityArray(){
		return PRIORITY_ARRAY;
	}
}
