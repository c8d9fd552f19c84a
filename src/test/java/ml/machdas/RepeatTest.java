/*
 * Checks Repeat.calcNext, which moves a repeating task's due date on. task() builds a task with a
 * due date, a repeat kind with its value and interval, and a begin of 1 January 2099. next()
 * asserts that calcNext returned true and gives the new due date as text.
 */
package ml.machdas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Repeat.calcNext, the rule that moves a repeating task on when it is completed. The dates lie
 * far ahead, so the next date depends on the due date only, not on today.
 */
public class RepeatTest {

	private Task task(String until, int base, int value, int interval) {
		Task task = new Task("Wiederholung");
		task.setUntil(Util.textToDate(until));
		Repeat repeat = new Repeat();
		repeat.setRepeatBase(base);
		repeat.setValue(value);
		repeat.setInterval(interval);
		repeat.setBegin(Util.textToDate("01.01.2099"));
		task.setRepeat(repeat);
		return task;
	}

	private String next(Task task) {
		assertTrue(task.getRepeat().calcNext(task));
		return Util.dateToText(task.getUntil());
	}

	@Test
	public void calcNextFindsTheNextDateOfEachKind() {
		// 1 January 2099 is a Thursday
		assertEquals("04.01.2099", next(task("01.01.2099", Repeat.EVERYXDAY, 3, 0)));
		// Weekday 2 is Monday, counting Sunday as 1: from Thursday 1 January the next Monday is
		// the 5th, and interval 2 moves on to the 12th.
		assertEquals("12.01.2099", next(task("01.01.2099", Repeat.DAYOFTHEWEEK, 2, 2)));
		// The first 15th after 20 January is 15 February, and interval 2 makes it 15 March.
		assertEquals("15.03.2099", next(task("20.01.2099", Repeat.DAYOFTHEMONTH, 15, 2)));
		assertEquals("31.01.2099", next(task("01.01.2099", Repeat.DAYBEFOREMONTHSEND, 1, 1)));
		// Value 1 means the last day and 2 the day before it: February 2099 has 28 days, so the
		// result is 27 February.
		assertEquals("27.02.2099", next(task("31.01.2099", Repeat.DAYBEFOREMONTHSEND, 2, 1)));
		Task secondTuesday = task("01.01.2099", Repeat.XWEEKYDAYOFTHEMONTH, 0, 1);
		Repeat repeat = secondTuesday.getRepeat();
		// Coded as the second occurrence of weekday 3, Tuesday; the Tuesdays of January 2099 fall
		// on the 6th and the 13th.
		repeat.setCodedValue(2, 3);
		secondTuesday.setRepeat(repeat);
		assertEquals("13.01.2099", next(secondTuesday));
		// The last weekday 6, Friday, of January 2099 falls on the 30th.
		assertEquals("30.01.2099", next(task("01.01.2099", Repeat.LASTXDAYOFTHEMONTH, 6, 1)));
	}

	/**
	 * With no due date the step starts from the begin: 1 January plus 7 days gives 8 January.
	 */
	@Test
	public void calcNextStartsFromTheBeginWithoutDueDate() {
		Task task = task("01.01.2099", Repeat.EVERYXDAY, 7, 0);
		task.setUntil(null);
		assertEquals("08.01.2099", next(task));
	}

	/**
	 * The first step reaches the end date exactly and sets the start three days earlier. The next
	 * step would pass the end, so calcNext returns false and the due date stays.
	 */
	@Test
	public void calcNextStopsAtTheEndAndShowsTheTaskEarly() {
		Task task = task("01.01.2099", Repeat.EVERYXDAY, 7, 0);
		Repeat repeat = task.getRepeat();
		repeat.setShowForXdays(3);
		repeat.setEnd(Util.textToDate("08.01.2099"));
		task.setRepeat(repeat);
		assertEquals("08.01.2099", next(task));
		assertEquals("05.01.2099", Util.dateToText(task.getFrom()));
		assertFalse(task.getRepeat().calcNext(task));
		assertEquals("08.01.2099", Util.dateToText(task.getUntil()));
	}
}
