/*
 * Value holder pairing an anonymity flag with the time a share happened.
 */
package com.braritia.twiddle.model;

public class AnonymousShareRecord {
	public boolean isAnonymous;
	public long timeShared;

	public AnonymousShareRecord(boolean isAnonymous, long timeShared) {
		this.isAnonymous = isAnonymous;
		this.timeShared = timeShared;
	}
}
