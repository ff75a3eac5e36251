/*
 * Value holder ordered by priority alone, lowest first; id, label and the start and end times play
 * no part in comparison.
 */
package app.model;

public class PrioritizedItem implements Comparable {
	public long id;
	public int priority;
	public String label;
	public long startTime;
	public long endTime;

	public PrioritizedItem(long id, int priority, String label, long startTime, long endTime) {
		this.id = id;
		this.priority = priority;
		this.label = label;
		this.startTime = startTime;
		this.endTime = endTime;
	}
	
	/**
	 * Compares with explicit branches instead of subtraction, so extreme values such as
	 * Integer.MIN_VALUE against 1 cannot overflow into the wrong sign.
	 */
	public int comparePriority(PrioritizedItem item) {
		if(this.priority > item.priority)
			return 1;
		else if(this.priority < item.priority)
			return -1;
		else 
			return 0;
	}


	@Override
	public int compareTo(Object arg0) {
		PrioritizedItem item = (PrioritizedItem) arg0;
		return comparePriority(item);
	}

}
