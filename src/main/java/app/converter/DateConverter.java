/*
 * Converts between a Date and its epoch milliseconds as a Long, passing null through unchanged in
 * both directions.
 */
package app.converter;

import java.util.Date;

public final class DateConverter {
	
	public final Long toLong(Date date) {
		return date != null ? Long.valueOf(date.getTime()) : null;
	}
	
	public final Date toDate(Long value) {
		return value != null ? new Date(value.longValue()) : null;
	}
}
