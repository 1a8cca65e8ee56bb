/*
 * Holds one note row with its dates as "yyyy-MM-dd HH:mm:ss" strings. The constructor parses both
 * strings into separate year-to-second fields, then derives sortKey, a year-month number taken
 * from the update or the creation date depending on sortMode. The text helpers zero-pad day, hour
 * and minute for display.
 */
package app.note.model;

import android.util.Log;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Calendar;

public class NoteBean implements 
	DateFormats.NoteItem,
	Serializable {
	public int id;
	public String text;
	public String creationDate;
	public String updateDate;
	public int ear;
	public int sortMode;

	public int creationYear;
	public int creationMonth;
	public int creationDay;
	public int creationHour;
	public int creationMinute;
	public int creationSecond;

	public int updateYear;
	public int updateMonth;
	public int updateDay;
	public int updateHour;
	public int updateMinute;
	public int updateSecond;

	public int sortKey;

	public NoteBean(
		int id,
		String text,
		String creationDate,
		String updateDate,
		int ear,
		int sortMode
		) {
		this.id = id;
		this.text = text;
		this.creationDate = creationDate;
		this.updateDate = updateDate;
		this.ear = ear;
		this.sortMode = sortMode;

		// One Calendar is reused for both dates. A ParseException is only logged, and the calendar
		// keeps its previous time: the current time for the creation fields, and the creation date
		// for the update fields.
		Calendar cal = Calendar.getInstance();
		//作成日時
		try {
			cal.setTime(DateFormats.dateTimeFormat.parse(creationDate));
		} catch (ParseException e) {
			Log.e("NOTEBEAN", e.toString());
		}
		this.creationYear = cal.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so adding 1 gives 1 to 12.
		this.creationMonth = cal.get(Calendar.MONTH) + 1;
		this.creationDay = cal.get(Calendar.DAY_OF_MONTH);
		this.creationHour = cal.get(Calendar.HOUR_OF_DAY);
		this.creationMinute = cal.get(Calendar.MINUTE);
		this.creationSecond = cal.get(Calendar.SECOND);
		//更新日時
		try {
			cal.setTime(DateFormats.dateTimeFormat.parse(updateDate));
		} catch (ParseException e) {
			Log.e("NOTEBEAN", e.toString());
		}
		this.updateYear = cal.get(Calendar.YEAR);
		this.updateMonth = cal.get(Calendar.MONTH) + 1;
		this.updateDay = cal.get(Calendar.DAY_OF_MONTH);
		this.updateHour = cal.get(Calendar.HOUR_OF_DAY);
		this.updateMinute = cal.get(Calendar.MINUTE);
		this.updateSecond = cal.get(Calendar.SECOND);
		//ソートキー
		this.sortKey = computeSortKey();
	}

	public int computeSortKey() {
		int key;
		// sortMode 0 or 1 groups by update month, and any other value groups by creation month.
		// year*100+month keeps years dominant: month 12 of year Y gives Y*100+12, which sorts
		// below month 1 of Y+1 at Y*100+101.
		if (sortMode == 0 || sortMode == 1) {
			key = updateYear * 100 + updateMonth;
		} else {
			key = creationYear * 100 + creationMonth;
		}
		return key;
	}

	public String creationDayText() {
		// %1$02d pads to two digits, so 7 becomes "07".
		return String.format("%1$02d", creationDay);
	}

	public String creationHourText() {
		return String.format("%1$02d", creationHour);
	}

	public String creationMinuteText() {
		return String.format("%1$02d", creationMinute);
	}

	public String updateDayText() {
		return String.format("%1$02d", updateDay);
	}

	public String updateHourText() {
		return String.format("%1$02d", updateHour);
	}

	public String updateMinuteText() {
		return String.format("%1$02d", updateMinute);
	}

}
