/*
 * Group header for one year and month, with counters that start at zero. sortKey uses the same
 * year*100+month formula as NoteBean, and label shows "year / MM".
 */
package app.note.model;

public class YearMonthHeader implements DateFormats.NoteItem {
	public int year;
	public int month;
	public int count;
	public int foldedCount;

	public int sortKey;

	public YearMonthHeader(int year, int month) {
		this.year = year;
		this.month = month;
		this.count = 0;
		this.foldedCount = 0;
		this.sortKey = year * 100 + month;
	}

	public String label() {
		String m = String.format("%1$02d", month);
		return year + " / " + m;
	}
}
