/*
 * Licensed results block only when the trial state is 2 or more, showing the trial message;
 * unlicensed results always block with their own message.
 */
package com.velderia.interceptor.license;

public final class CheckOutcome
{
    public final boolean blocked;
    public final String message;

    public CheckOutcome(LicenseResult result, TrialState trialState)
    {
        if (result.licensed)
        {
            blocked = trialState.state >= 2;
            message = trialState.message;
        }
        else
        {
            blocked = true;
            message = result.message;
        }
    }
}
