/*
 * Value holder for a single share timestamp, set by the constructor.
 */
package com.braritia.twiddle.model;

public class TimeSharedRecord {
	public long timeShared;

	public TimeSharedRecord(long timeShared) {
		this.timeShared = timeShared;
	}
}
