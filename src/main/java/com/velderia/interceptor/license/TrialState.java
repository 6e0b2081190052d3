package com.velderia.interceptor.license;

public class TrialState
{
    public final String message;
    public final int state;
    public final int daysLeft;

    public TrialState(String dayCountFormat, String expiredMessage)
    {
        // Counted from a fixed start time: state 0 for 360 days, state 1 with days left
        // for the following 30 days, state 2 afterwards.
        long millisIntoTrial = System.currentTimeMillis() - 1552094372611L;
        // Both bounds are inclusive: exactly 360 days in is still state 0.
        if (millisIntoTrial <= 31104000000L)
        {
            message = null;
            state = 0;
            daysLeft = Integer.MAX_VALUE;
        }
        else if (millisIntoTrial <= 33696000000L)
        {
            state = 1;
            // Integer division floors, so 5.9 days remaining shows as 5, and the last day shows 0
            // while state is still 1.
            daysLeft = (int)((33696000000L - millisIntoTrial) / 86400000L);
            message = String.format(dayCountFormat, daysLeft);
        }
        else
        {
            daysLeft = 0;
            state = 2;
            message = expiredMessage;
        }
    }
}
