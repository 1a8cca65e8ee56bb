/*
 * An immutable review record: a first-seen time, a last-seen time in epoch milliseconds, and a
 * count. Each call to record returns a new state with the count raised by one. isExpiredAt checks
 * whether at least a given number of whole seconds lie between the last time and a date.
 */
package app.note.history;

import android.util.Log;

import java.util.Calendar;
import java.util.Date;

public class ReviewState {

	final long startTime;
	final long lastTime;
	final int count;

	ReviewState(long startTime, long lastTime, int count) {
		this.startTime = startTime;
		this.lastTime = lastTime;
		this.count = count;
	}

	/**
	 * The start time is fixed by the first record on a zero startTime and kept by later calls,
	 * while lastTime always moves to the given date.
	 */
	ReviewState record(Date date) {
		long start;
		if (this.startTime == 0) {
			start = date.getTime();
		} else {
			start = this.startTime;
		}
		return new ReviewState(start, date.getTime(), this.count + 1);
	}

	Date lastDate() {
		if (this.lastTime == 0) {
			return null;
		}
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(this.lastTime);
		return c.getTime();
	}

	boolean isExpired(int seconds) {
		Date date = new Date();
		return isExpiredAt(date, seconds);
	}

	boolean isExpiredAt(Date date, int seconds) {
		// Math.abs counts a date before lastTime the same as one after it. With lastTime 0 the
		// difference is the whole epoch time of the date.
		long diff = Math.abs(this.lastTime - date.getTime());
		Log.d("NEWER", "previousTime = " + this.lastTime);
		Log.d("NEWER", "date.getTime() = " + date.getTime());
		long diffSeconds = diff / 1000;
		Log.d("NEWER", "DIFF = " + diffSeconds);
		// Integer division truncates, so 59999 ms gives 59 s and seconds 60 is not yet expired.
		return seconds <= diffSeconds;
	}
	
	boolean hasCount() {
		return this.count != 0;
	}

	ReviewState recordNow() {
		return record(new Date());
	}

}
