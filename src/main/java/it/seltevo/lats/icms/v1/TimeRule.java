package it.seltevo.lats.icms.v1;

import com.muscariello.smm.SMMException;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Utility class for calculating if current time is in a period of maximum x seconds from midnight
 * 
 *
 */
class TimeRule {

	private Integer startTime;
	private Integer endTime;

	private boolean nullrule;

	/**
	 * get the start time - in seconds from midnight - of the time window frame
	 * @return
	 */
	public Integer getStartTime() {
		return startTime;
	}
	/**
	 * set the start time of the time window frame in seconds from midnight
	 * @param startTime
	 */
	public void setStartTime(Integer startTime) {
		this.startTime = startTime;
	}
	/**
	 * get the end time - in seconds from midnight - of the time window frame
	 * @return
	 */
	public Integer getEndTime() {
		return endTime;
	}
	/**
	 * set the end time of the time window frame in seconds from midnight
	 * @param endTime
	 */
	public void setEndTime(Integer endTime) {
		this.endTime = endTime;
	}
	/**
	 * check if a GregorianTime is inside the TimeRule window
	 * @param date the date to check
	 * @return true if inside, false otherwise
	 */
	public boolean checkTime(final GregorianCalendar date) {
		// A null or blank period string builds a rule that matches no time at all.
		if (nullrule) return false;

		int h = date.get(Calendar.HOUR_OF_DAY);
		int m = date.get(Calendar.MINUTE);

		// Seconds are dropped, so 14:30:59 gives 14*3600 + 30*60 = 52200.
		int calc = ((h * 3600)+(m*60));

		// Both bounds are inclusive. init requires start < end, so a window never wraps past
		// midnight.
		if ((calc >= startTime) && (calc <= endTime)) return true;
		return false;
	}
	/**
	 * check if current time is inside the TimeRule window
	 * @return true if inside, false otherwise
	 */
	public boolean checkTime() {
		return checkTime(new GregorianCalendar());
	}
	/**
	 * Create a time window frame from a "HH:MM-HH:MM" string
	 * @param parse the period_string to parse
	 * @throws SMMException
	 */
	public TimeRule(final String parse) throws SMMException {
		if ((parse==null) || (parse.trim().isEmpty())) {
			nullrule = true;
			return;
		}

		// "08:00-12:30" splits into exactly two halves. A missing or extra dash is rejected.
		String[] parsed = parse.split("\\-");
		if (parsed.length!=2) throw new SMMException("Bad Period Syntax: " + parse);

		String[] hourly = parsed[0].split(":");
		String[] hourly2 = parsed[1].split(":");
		if ((hourly.length!=2) || (hourly2.length!=2)) throw new SMMException("Bad Period Syntax: " + parse);

		try {
			int[] ni = new int[4];

			ni[0] = Integer.parseInt(hourly[0]);
			ni[1] = Integer.parseInt(hourly[1]);
			ni[2] = Integer.parseInt(hourly2[0]);
			ni[3] = Integer.parseInt(hourly2[1]);
			// "08:00-12:30" gives 28800 and 45000. Hours and minutes are not range-checked. The
			// catch turns both a parse failure and init's rejection into the same syntax error.
			init(new Integer((ni[0]*3600)+(ni[1]*60)), new Integer((ni[2]*3600)+(ni[3]*60)));
		} catch (Exception ex) {
			throw new SMMException("Bad Period Syntax: " + parse);
		}
	}
	/**
	 * Create a time window frame from two seconds from midnight
	 * @param start start time in seconds from midnight
	 * @param end end time in seconds from midnight
	 * @throws SMMException
	 */
	public TimeRule(final Integer start, final Integer end) throws SMMException {
		init(start, end);
	}
	
	private void init(final Integer start, final Integer end) throws SMMException {
		// Equal or reversed bounds are rejected, so a zero-length window cannot be built.
		if (start >= end) throw new SMMException("Bad Period");
		startTime = start;
		endTime = end;
		nullrule = false;
	}
}
