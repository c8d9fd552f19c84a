/*
 * Checks the date helpers in Util: comparison by calendar day with null ordered last, strict
 * parsing and formatting of text, and the month data for a calendar grid that starts on Sunday.
 */
package ml.machdas;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import org.junit.Test;

/**
 * The date rules that the table, the sorter, the cell editor and the calendar rest on.
 */
public class UtilTest {

	@Test
	public void compareDateGoesByDayAndPutsMissingDatesLast() {
		// Twenty hours apart on one day compare equal, so only the calendar day counts. A null
		// date sorts after any date, and two nulls are equal.
		Date morning = Util.createDate(24, 12, 2026);
		Date evening = new Date(morning.getTime() + 20 * 60 * 60 * 1000L);
		assertEquals(0, Util.compareDate(morning, evening));
		assertTrue(Util.compareDate(morning, Util.dateAdd(morning, 1)) < 0);
		assertTrue(Util.compareDate(null, morning) > 0);
		assertTrue(Util.compareDate(morning, null) < 0);
		assertEquals(0, Util.compareDate(null, null));
		assertTrue(Util.compareToday(null) > 0);
	}

	@Test
	public void textToDateReadsOnlyWholeValidDates() {
		// Only a whole, real date parses: 31 February, trailing text, words and empty text all
		// give null, and null formats as empty text.
		assertEquals(Util.createDate(24, 12, 2026), Util.textToDate("24.12.2026"));
		assertEquals("24.12.2026", Util.dateToText(Util.textToDate("24.12.2026")));
		assertNull(Util.textToDate("31.02.2026"));
		assertNull(Util.textToDate("24.12.2026 x"));
		assertNull(Util.textToDate("morgen"));
		assertNull(Util.textToDate(""));
		assertEquals("", Util.dateToText(null));
	}

	@Test
	public void monthInfosFitTheSundayFirstGrid() {
		// 1 December 2026 is a Tuesday, 1 February 2026 a Sunday
		assertArrayEquals(new int[] {2, 31, 30}, Util.getMonthInfos(12, 2026));
		assertArrayEquals(new int[] {0, 28, 31}, Util.getMonthInfos(2, 2026));
		assertEquals("So", Util.getDaysShortName(1));
		assertEquals("Dezember", Util.getMonthsName(12));
		// getDateInfos returns day, month and year; 2027 is no leap year, so the day after 28
		// February is 1 March.
		assertArrayEquals(new int[] {1, 3, 2027}, Util.getDateInfos(Util.dateAdd(Util.createDate(28, 2, 2027), 1)));
	}
}
