/*
 * Shared date formats for the note model, plus a marker type for list items.
 */
package app.note.model;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateFormats {
	public static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.JAPANESE);
	public static SimpleDateFormat compactDateFormat;
	public static SimpleDateFormat minuteFormat;

	static {
		compactDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.JAPANESE);
		minuteFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.JAPANESE);
	}

	/**
	 * Has no members. NoteBean and YearMonthHeader both implement it, so either can be handled as
	 * this one type.
	 */
	public interface NoteItem {}
}
