package ml.machdas;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

/**
 * A repeat rule for a task: repeatBase picks one of the six kinds below, value and interval
 * parametrize it, begin/end bound it, and calcNext moves a task's due date to the next occurrence.
 */
public class Repeat implements Serializable, Cloneable {
	/**
	 * Erzeugt ein Repeat-Objekt mit folgendem Inhalt:
	 * EVERYXDAY: den base-Wert auf 1 setzen, value ist der Repeat-Interval in Tagen
	 * DAYOFTHEWEEK: den base-Wert auf 2 setzen, value enthät den Wochentag (1=So, 2=Mo ... 7=Sa)
	 * DAYOFTHEMONTH: den base-Wert auf 3 setzen, value enthält den Tag im Muster (1=1.Tag im Monat) 
	 * DAYBEFOREMONTHSEND: den base-Wert auf 4 setzen, value enthält einen Tag (1=letzter ...)
	 * XWEEKYDAYOFTHEMONTH: den base-Wert auf 5 setzen, die Tasks kommen an einem bestimmten Wochentag
	 *                      in einer bestimmten Woche des Monats
	 *                      value muss 8 * week + day enthalten
	 * LASTXDAYOFTHEMONTH: den base-Wert auf 6 setzen, die Tasks kommen an dem letzten gleichen 
	 * 						Wochentag des Monats
	 *                      value enthält den Wochentag (1=So, 2=Mo ... 7=Sa)
	 */
	private static final long serialVersionUID = 376361714077527678L;
	
	//Arten des Repeat
	private int repeatBase; //1 = alle x Tage, 2 = an einem bestimmten faktor 7 tag in der Woche, ...
	
	public static final int EVERYXDAY = 1;
	public static final int DAYOFTHEWEEK = 2;
	public static final int DAYOFTHEMONTH = 3;
	public static final int DAYBEFOREMONTHSEND = 4;
	public static final int XWEEKYDAYOFTHEMONTH = 5;
	public static final int LASTXDAYOFTHEMONTH = 6;
	
	private int value; //z.B. Tag im Monat (im Sinne von zweiter Montag im Monat), Intervall in Tagen
	private int interval; //z.B. alle zwei Monate
	private Date begin; //Beginn der Repeats
	private Date end; //Ende der Repeats
	private Date lastCompleted; //der letzte Termin, an dem erledigt wurde
	private int showForXdays; //zeige X Tage den Task vor seinem Faelligkeitsdatum an
	
	/**
	 * Dates are copied in setAll, so the clone shares no mutable Date with the original.
	 */
	public Object clone() {
		Repeat newRep = new Repeat();
		newRep.setAll(this);
		return newRep;
	}
	
	/**
	 * Overloads rather than overrides Object.equals, so collections and hashing still use
	 * identity.
	 */
	public boolean equals(Repeat other) {
		if (this.repeatBase == other.getRepeatBase()
				&& this.value == other.getValue()
				&& this.interval == other.getInterval()
				&& this.showForXdays == other.getShowForXdays()
				&& Util.compareDate(this.begin, other.getBegin()) == 0
				&& Util.compareDate(this.end, other.getEnd()) == 0
				&& Util.compareDate(this.lastCompleted, other.getLastCompleted()) == 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * Kopiere den uebergebenen Repeat hierein
	 * @param orig
	 */
	public void setAll(Repeat orig) {
		this.repeatBase = orig.repeatBase;
		this.value = orig.value;
		this.interval = orig.interval;
		if (orig.begin != null) {
			this.begin = (Date)orig.begin.clone();
		} else {
			this.begin = null;
		}
		if (orig.end != null) {
			this.end = (Date)orig.end.clone();
		} else {
			this.end = null;
		}
		if (orig.lastCompleted != null) {
			this.lastCompleted = (Date)orig.lastCompleted.clone();
		} else {
			this.lastCompleted = null;
		}
		this.showForXdays = orig.showForXdays;
	}
	
	/**
	 * Berechnet den naechsten Faelligkeitstag eines Repeats.
	 * Der naechste Faelligkeitstag ist der Tag des Repeats
	 * - der nach dem heutigen Tag kommt und
	 * - der nach dem Faelligkeitsdatum des uebergebenen Tasks kommt (der Task ist ein
	 *   Repeat-Task)
	 * - der nach dem Begin und nicht nach dem Ende des Repeats liegt
	 * @param task (Repeat-)Task
	 * @return true, wenn ein gueltiger Faelligkeitstag gefunden wurde,
	 *         sonst false
	 */
	public boolean calcNext(Task task) {
		//umwandeln in Calendar Objekte
		Calendar todayCal = Calendar.getInstance();
		todayCal.setTime(Util.getToday());
		// work starts from the task's current due date, or from begin at midnight if the task has
		// none yet; tmpCal keeps that starting point so the result always lies after both it and
		// today.
		Calendar work = (Calendar)todayCal.clone();
		if (task.getUntil() != null) {
			work.setTime(task.getUntil());
		} else {
			work.setTime(this.begin);
			work.set(Calendar.MILLISECOND, 0);
			work.set(Calendar.SECOND, 0);
			work.set(Calendar.MINUTE, 0);
			work.set(Calendar.HOUR_OF_DAY, 0);
		}
		Calendar tmpCal = (Calendar)work.clone();
		switch (this.repeatBase) {
		case EVERYXDAY:
			// do-while guarantees at least one step even if the start is already after today. A
			// value of 0 or less never passes today and loops forever.
			do {
				work.add(Calendar.DAY_OF_MONTH, this.value);
			} while (!work.after(todayCal));
			break;
		case DAYOFTHEWEEK: //work enthält den Wochentag der aktuellen Woche
			work.set(Calendar.DAY_OF_WEEK, this.value);
			// Both conditions must hold before stopping: strictly after today and strictly after
			// the old due date. An interval of 0 makes this loop endless.
			while (!work.after(todayCal) || !work.after(tmpCal)) {
				//gehe interval * 7 Tage weiter
				work.add(Calendar.DAY_OF_MONTH, this.interval * 7);
			}
			break;
		case DAYOFTHEMONTH: //work enthält einen Tag des Monats
			// Calendar is lenient by default, so a value of 31 in a 30-day month rolls into the
			// next month's first day.
			work.set(Calendar.DATE, this.value);
			while (!work.after(todayCal) || !work.after(tmpCal)) {
				work.add(Calendar.MONTH, this.interval);
				//Zuordnen des Tags muss noch einmal erfolgen, da der Tag in dem neuen Monat
				//evtl. nicht gueltig ist und auf den naechsten Monat verwiesen wird
				work.set(Calendar.DATE, this.value);
			}
			break;
		case DAYBEFOREMONTHSEND: //work enthält den Tag value Tage vor dem Monatsende
			// Going to the 1st, adding a month and subtracting value lands value days before the
			// next month's start; value 1 gives the last day, e.g. 31 January.
			work.set(Calendar.DATE, 1);
			work.add(Calendar.MONTH, 1);
			work.add(Calendar.DATE, -this.value);
			while (!work.after(todayCal) || !work.after(tmpCal)) {
				work.set(Calendar.DATE, 1);
				// The +1 makes up for the month consumed by the earlier jump to the 1st of the
				// following month.
				work.add(Calendar.MONTH, this.interval + 1);
				work.add(Calendar.DATE, -this.value);
			}
			break;
		case XWEEKYDAYOFTHEMONTH: //jeden xten Wochentag im Monat
			// Day and week are decoded from value = 8 * week + day; e.g. value 19 means week 2,
			// day 3 (second Tuesday).
			work.set(Calendar.DAY_OF_WEEK, this.getCodedDay());
			work.set(Calendar.DAY_OF_WEEK_IN_MONTH, this.getCodedWeek());
			// Day and week are set again after each month step because adding months keeps the day
			// of month, not the weekday position.
			while (!work.after(todayCal) || !work.after(tmpCal)) {
				work.add(Calendar.MONTH, this.interval);
				work.set(Calendar.DAY_OF_WEEK, this.getCodedDay());
				work.set(Calendar.DAY_OF_WEEK_IN_MONTH, this.getCodedWeek());
			}
			break;
		case LASTXDAYOFTHEMONTH: //jeden letzten gleichen Wochentag im Monat
			work.set(Calendar.DAY_OF_WEEK, this.value);
			// DAY_OF_WEEK_IN_MONTH of -1 selects the last such weekday in the month.
			work.set(Calendar.DAY_OF_WEEK_IN_MONTH, -1);
			while (!work.after(todayCal) || !work.after(tmpCal)) {
				work.add(Calendar.MONTH, this.interval);
				work.set(Calendar.DAY_OF_WEEK, this.value);
				work.set(Calendar.DAY_OF_WEEK_IN_MONTH, -1);
			}
			break;
		default: //ungueltigen RepeatBase uebermittelt
			return false;
		}//switch
		//pruefen, ob work innerhalb des Limits liegt
		// und wenn ja: einsetzen und zurueckkehren
		if (this.end == null || !this.end.before(work.getTime())) {
			task.setUntil(work.getTime());
			work.add(Calendar.DATE, -this.showForXdays);
			task.setFrom(work.getTime());
			return true;
		}
		//sonst false zurueckgeben
		return false;
	}//calcNext

	/**
	 * @return Returns the repeatBase.
	 */
	public int getRepeatBase() {
		return repeatBase;
	}

	
	/**
	 * @param repeatBase The repeatBase to set.
	 */
	public void setRepeatBase(int repeatBase) {
		this.repeatBase = repeatBase;
	}

	/**
	 * @return Returns the end.
	 */
	public Date getEnd() {
		return end;
	}

	
	/**
	 * @param end The end to set.
	 */
	public void setEnd(Date end) {
		this.end = end;
	}

	
	/**
	 * @return Returns the showForXdays.
	 */
	public int getShowForXdays() {
		return showForXdays;
	}

	
	/**
	 * @param showForXdays The showForXdays to set.
	 */
	public void setShowForXdays(int showForXdays) {
		this.showForXdays = showForXdays;
	}

	
	/**
	 * @return Returns the begin.
	 */
	public Date getBegin() {
		return begin;
	}

	
	/**
	 * @param begin The begin to set.
	 */
	public void setBegin(Date begin) {
		this.begin = begin;
	}

	
	/**
	 * @return Returns the interval.
	 */
	public int getInterval() {
		return interval;
	}

	
	/**
	 * @param interval The interval to set.
	 */
	public void setInterval(int interval) {
		this.interval = interval;
	}

	
	/**
	 * @return Returns the lastCompleted.
	 */
	public Date getLastCompleted() {
		return lastCompleted;
	}

	
	/**
	 * @param lastCompleted The lastCompleted to set.
	 */
	public void setLastCompleted(Date lastCompleted) {
		this.lastCompleted = lastCompleted;
	}

	
	/**
	 * @return Returns the value.
	 */
	public int getValue() {
		return value;
	}

	
	/**
	 * @param value The value to set.
	 */
	public void setValue(int value) {
		this.value = value;
	}

	
	/**
	 * Liefert die Woche m, wenn value durch 8*m + n dargestellt wird
	 * @return die Woche
	 */
	public int getCodedWeek() {
		// Valid only for values built by setCodedValue with a day of 0 to 7.
		return this.value / 8;
	}
	
	/**
	 * Liefert den Tag n, wenn value durch 8*m + n dargestellt wird
	 * @return der Tag
	 */
	public int getCodedDay() {
		return this.value % 8;
	}
	
	/**
	 * Kodiert den Wert so, dass Werte verschiedener Woche und verschiedenen
	 * Tag einen eindeutigen Wert bekommen
	 * Dazu wird dieser naiv durch 8 * Woche + Tag
	 * @param week
	 * @param day
	 */
	public void setCodedValue(int week, int day) {
		// Factor 8 leaves room for day numbers 1 to 7 (Sunday=1) without colliding with the next
		// week.
		this.value = day + (week * 8); 
	}


}
