/*
 * Checks that the shared CountTimer refuses a resend for a phone whose start time is recent. It
 * also checks that a phone backdated by the full COUNT_SECONDS window, or one never stored, may
 * send.
 */
package com.dorsanix.client.component;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CountTimerTest {

    @Test
    public void refusesAResendForTheSamePhoneInsideTheWindow() {
        DorsanixCloudApplication.CountTimer timer = DorsanixCloudApplication.getCountTimer();
        timer.start();
        timer.storeStartTime("13800000001", System.currentTimeMillis());
        // Backdated by COUNT_SECONDS × 1000 ms, so this phone's window has fully elapsed.
        timer.storeStartTime("13800000002", System.currentTimeMillis() - DorsanixCloudApplication.CountTimer.COUNT_SECONDS * 1000L);

        assertFalse(timer.canSend("13800000001"));
        assertTrue(timer.canSend("13800000002"));
        assertTrue(timer.canSend("13800000003"));
        // Stops the timer that this test started.
        timer.cancel();
    }
}
