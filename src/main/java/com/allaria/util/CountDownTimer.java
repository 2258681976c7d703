package com.allaria.util;

/**
 * Count-down used by the GPS buttons: the platform's timer does the ticking, and cancel() may be
 * called from onFinish.
 */
public abstract class CountDownTimer extends android.os.CountDownTimer {

	public CountDownTimer(long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
	}
}
