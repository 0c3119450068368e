/*
 * Holds one stored location sample: an int id, nullable coordinates, accuracy, altitude, bearing,
 * an activity code and a creation date. Each optional value is a boxed type, so an absent value
 * stays null and VisitDaoImpl writes it as SQL NULL. equals, hashCode and toString all cover the
 * same eight fields, so two instances read from the same row compare equal.
 */
package app.visit;

import kotlin.jvm.internal.Intrinsics;

import java.util.Date;

public final class Visit {

	public final int id;

	/**
	 * Nullable; null means no value and is stored as NULL, not 0.
	 */
	public final Double latitude;

	public final Double longitude;

	public final Float accuracy;

	public final Double altitude;

	public final Float bearing;

	public final Integer activity;

	/**
	 * Stored by VisitDaoImpl as epoch milliseconds through DateConverter.
	 */
	public final Date cDate;


	public Visit(final int id,
				final Double latitude,
				final Double longitude,
				final Float accuracy,
				final Double altitude,
				final Float bearing,
				final Integer activity,
				final Date cDate)
	{
		super();

		this.id = id;
		this.latitude = latitude;
		this.longitude = longitude;
		this.accuracy = accuracy;
		this.altitude = altitude;
		this.bearing = bearing;
		this.activity = activity;
		this.cDate = cDate;
	}


	@Override
	public boolean equals(final Object other) {
		// The same reference returns true at once; a non-Visit returns false; otherwise every
		// field must match.
		if (this != other) {
			if (other instanceof Visit) {
				Visit otherVisit = (Visit)other;
				// Intrinsics.areEqual is a null-safe equals, so two null fields match; the boxed
				// Double.equals treats NaN as equal to NaN but 0.0 as different from -0.0.
				if (this.id == otherVisit.id
					&& Intrinsics.areEqual(this.latitude, otherVisit.latitude) && Intrinsics.areEqual(this.longitude, otherVisit.longitude)
					&& Intrinsics.areEqual(this.accuracy, otherVisit.accuracy) && Intrinsics.areEqual(this.altitude, otherVisit.altitude)
					&& Intrinsics.areEqual(this.bearing, otherVisit.bearing) && Intrinsics.areEqual(this.activity, otherVisit.activity)
					&& Intrinsics.areEqual(this.cDate, otherVisit.cDate))
				{
					return true;
				}
			}
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		// Each step adds one field's hash and multiplies by 31, with null adding 0, and int
		// overflow wraps. For example, id 1 with every other field null gives 31 to the seventh
		// power, 27512614111, which wraps to 1742810335.
		int result = Integer.hashCode(this.id) * 31;
		result = (result + (this.latitude != null ? this.latitude.hashCode() : 0)) * 31;
		result = (result + (this.longitude != null ? this.longitude.hashCode() : 0)) * 31;
		result = (result + (this.accuracy != null ? this.accuracy.hashCode() : 0)) * 31;
		result = (result + (this.altitude != null ? this.altitude.hashCode() : 0)) * 31;
		result = (result + (this.bearing != null ? this.bearing.hashCode() : 0)) * 31;
		result = (result + (this.activity != null ? this.activity.hashCode() : 0)) * 31;
		result = result + (this.cDate != null ? this.cDate.hashCode() : 0);
		return result;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		// A null field is appended as the text null.
		builder.append("Visit(id=").append(this.id);
		builder.append(", latitude=").append(this.latitude);
		builder.append(", longitude=").append(this.longitude);
		builder.append(", accuracy=").append(this.accuracy);
		builder.append(", altitude=").append(this.altitude);
		builder.append(", bearing=").append(this.bearing);
		builder.append(", activity=").append(this.activity);
		builder.append(", cDate=").append(this.cDate);
		builder.append(")");
		return builder.toString();
	}
}
