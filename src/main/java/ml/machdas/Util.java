package ml.machdas;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.eclipse.swt.program.Program;

/**
 * Date helpers for the whole program. Dates are whole days at 00:00; months count 1 to 12 and
 * weekdays 1 (Sonntag) to 7 (Samstag), as in java.util.Calendar and Repeat.
 */
public class Util {
	
	private static final String DATE_FORMAT = "dd.MM.yyyy";
	private static final String[] MONTHS_NAME = {"Januar", "Februar", "März", "April", "Mai", "Juni",
			"Juli", "August", "September", "Oktober", "November", "Dezember"};
	private static final String[] DAYS_SHORT_NAME = {"So", "Mo", "Di", "Mi", "Do", "Fr", "Sa"};
	
	/**
	 * Liefert den heutigen Tag um 00:00:00.000
	 */
	public static Date getToday() {
		Calendar cal = Calendar.getInstance();
		// Calendar counts months from 0, createDate from 1.
		return createDate(cal.get(Calendar.DATE), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.YEAR));
	}
	
	/**
	 * Erzeugt ein Datum um 00:00 Uhr; month zaehlt von 1 bis 12
	 */
	public static Date createDate(int day, int month, int year) {
		Calendar cal = Calendar.getInstance();
		// clear() zeroes the time fields, so the date lands at 00:00:00.000 and not at the current
		// time.
		cal.clear();
		cal.set(year, month - 1, day);
		return cal.getTime();
	}
	
	/**
	 * Erzeugt ein Datum aus {Tag, Monat, Jahr}
	 */
	public static Date createDate(int[] dateInfos) {
		return createDate(dateInfos[0], dateInfos[1], dateInfos[2]);
	}
	
	/**
	 * Liefert {Tag, Monat (1 bis 12), Jahr}
	 */
	public static int[] getDateInfos(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return new int[] {cal.get(Calendar.DATE), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.YEAR)};
	}
	
	/**
	 * Liefert ein neues Datum, days Tage spaeter (negativ: frueher)
	 */
	public static Date dateAdd(Date date, int days) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.add(Calendar.DATE, days);
		return cal.getTime();
	}
	
	/**
	 * Vergleicht zwei Daten nach dem Kalendertag. Ein fehlendes Datum liegt nach jedem Datum, so
	 * ist eine Taetigkeit ohne Faelligkeit nie ueberfaellig; zwei fehlende Daten sind gleich.
	 * @return kleiner 0, 0 oder groesser 0
	 */
	public static int compareDate(Date first, Date second) {
		if (first == null || second == null) {
			// (null, date) gives 1, (date, null) gives -1, (null, null) gives 0.
			return (first == null ? 1 : 0) - (second == null ? 1 : 0);
		}
		return Integer.compare(dayNumber(first), dayNumber(second));
	}
	
	private static int dayNumber(Date date) {
		int[] infos = getDateInfos(date);
		// For example, 5 March 2024 gives 20240305, so comparing these numbers compares calendar
		// days.
		return infos[2] * 10000 + infos[1] * 100 + infos[0];
	}
	
	/**
	 * Vergleicht ein Datum mit dem heutigen Tag
	 */
	public static int compareToday(Date date) {
		return compareDate(date, getToday());
	}
	
	/**
	 * Liefert das Datum als "dd.MM.yyyy", "" fuer kein Datum
	 */
	public static String dateToText(Date date) {
		if (date == null) {
			return "";
		}
		// A new SimpleDateFormat on each call, because the class is not thread-safe and the
		// new-day timer runs on its own thread.
		return new SimpleDateFormat(DATE_FORMAT).format(date);
	}
	
	/**
	 * Liest ein Datum der Form "dd.MM.yyyy"; null, wenn der Text kein solches Datum ist
	 */
	public static Date textToDate(String text) {
		SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
		// Non-lenient parsing rejects dates like "31.02.2024" instead of rolling them into March.
		format.setLenient(false);
		ParsePosition position = new ParsePosition(0);
		Date date = format.parse(text, position);
		// Rejects trailing text such as "01.02.2024x"; for "" parse returns null, so the result is
		// null.
		if (position.getIndex() != text.length()) {
			return null;
		}
		return date;
	}
	
	/**
	 * Liefert den Namen des Monats month (1 = Januar)
	 */
	public static String getMonthsName(int month) {
		// Outside 1 to 12 this throws ArrayIndexOutOfBoundsException.
		return MONTHS_NAME[month - 1];
	}
	
	/**
	 * Liefert die Abkuerzung des Wochentags day (1 = So, 2 = Mo ... 7 = Sa)
	 */
	public static String getDaysShortName(int day) {
		// Outside 1 to 7 this throws ArrayIndexOutOfBoundsException.
		return DAYS_SHORT_NAME[day - 1];
	}
	
	/**
	 * Liefert {Tage des Vormonats vor dem 1. in einer mit Sonntag beginnenden Woche (0 bis 6),
	 * Tage des Monats, Tage des Vormonats}
	 */
	public static int[] getMonthInfos(int month, int year) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(createDate(1, month, year));
		// DAY_OF_WEEK runs from 1 (Sunday) to 7, so this gives 0 for a Sunday and 6 for a
		// Saturday.
		int leadingDays = cal.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		int monthDays = cal.getActualMaximum(Calendar.DATE);
		// Going back from January gives December of the previous year.
		cal.add(Calendar.MONTH, -1);
		return new int[] {leadingDays, monthDays, cal.getActualMaximum(Calendar.DATE)};
	}
	
	/**
	 * Oeffnet eine Adresse oder Datei im Browser des Desktops
	 * @return false, wenn nichts gestartet werden konnte
	 */
	public static boolean launchBrowser(String url) {
		return Program.launch(url);
	}
}
