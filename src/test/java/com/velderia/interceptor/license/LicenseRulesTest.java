/*
 * Runs the licence rules against the shadow system clock: LicenseResult built by create or by its
 * Builder, TrialState read at chosen instants, and CheckOutcome combining the two into blocked and
 * a message. The clock is set to points around a window that starts 360 days after TRIAL_START and
 * ends 390 days after it, one millisecond apart at each edge. A non-licensed result is blocked
 * with its reason even before the window opens, and a licensed one is only blocked after the
 * window ends.
 */
package com.velderia.interceptor.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The licence rules; the package is instrumented so that the trial reads the host's clock. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.velderia.interceptor.license")
public class LicenseRulesTest {

	/**
	 * The reference instant the trial rules count from, in milliseconds.
	 */
	private static final long TRIAL_START = 1552094372611L;
	/**
	 * One day in milliseconds: 24 × 60 × 60 × 1000.
	 */
	private static final long DAY = 86400000L;

	@Test
	public void trialDatesAndStatusDecideBypass() {
		// A LICENSED result drops its reason, so message is null. The retryable flag keeps the
		// false it was given.
		final LicenseResult licensed = LicenseResult.create(LicenseStatus.LICENSED, false, "reason");
		assertTrue(licensed.licensed);
		assertFalse(licensed.retryable);
		assertNull(licensed.message);

		// Exactly 360 days in, the state is still 0, and a licensed result is neither blocked nor
		// given a message.
		assertTrue(SystemClock.setCurrentTimeMillis(TRIAL_START + 360 * DAY));
		final TrialState trial = trial();
		assertEquals(0, trial.state);
		final CheckOutcome inTrial = new CheckOutcome(licensed, trial);
		assertFalse(inTrial.blocked);
		assertNull(inTrial.message);
		for (LicenseStatus status : new LicenseStatus[] {LicenseStatus.VERIFICATION_RETRY,
				LicenseStatus.NOT_LICENSED, LicenseStatus.VERIFICATION_ERROR}) {
			// Each non-licensed status, built with retryable true, is blocked with its own reason
			// as the message, even while the trial state is 0.
			final LicenseResult unpaid = new LicenseResult.Builder().setStatus(status, true).setReason("unpaid").build();
			assertFalse(unpaid.licensed);
			assertTrue(unpaid.retryable);
			final CheckOutcome outcome = new CheckOutcome(unpaid, trial);
			assertTrue(outcome.blocked);
			assertEquals("unpaid", outcome.message);
		}

		// One millisecond after day 360, the state becomes 1. 390 days minus (360 days + 1 ms) is
		// 30 days less 1 ms, which counts as 29 days, filled into "%d days left".
		SystemClock.setCurrentTimeMillis(TRIAL_START + 360 * DAY + 1);
		final TrialState ending = trial();
		assertEquals(1, ending.state);
		assertEquals(29, ending.daysLeft);
		final CheckOutcome warned = new CheckOutcome(licensed, ending);
		assertFalse(warned.blocked);
		assertEquals("29 days left", warned.message);

		// At exactly 390 days, 0 days are left but the state is still 1.
		SystemClock.setCurrentTimeMillis(TRIAL_START + 390 * DAY);
		assertEquals(0, trial().daysLeft);
		assertEquals(1, trial().state);

		// One millisecond later, a licensed result is blocked with "expired".
		SystemClock.setCurrentTimeMillis(TRIAL_START + 390 * DAY + 1);
		final CheckOutcome over = new CheckOutcome(licensed, trial());
		assertTrue(over.blocked);
		assertEquals("expired", over.message);
	}

	/**
	 * The trial is read again at each call, so every new TrialState reflects the clock as last
	 * set.
	 */
	private static TrialState trial() {
		return new TrialState("%d days left", "expired");
	}
}
