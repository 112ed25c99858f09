/*
 * Timer task that, on each run, resends every pending frame of its CommandSender and counts the
 * run. After maxRetries runs it stops the sender's retry timer.
 */
package com.brivaza.android.sdk.ble.manager;

import java.util.TimerTask;

final class RetryTask extends TimerTask
{
    final CommandSender sender;

    RetryTask(CommandSender sender)
    {
        this.sender = sender;
    }

    @Override
    public final void run()
    {
        CommandSender.resendPending(sender);
        sender.retryCount++;
        String s = CommandSender.logTag;
        (new StringBuilder("\u91CD\u53D1\u6B21\u6570=")).append(sender.retryCount);
        // stopRetry also resets retryCount to 0 and cancels this task, so the fifth run is the
        // last.
        if (sender.retryCount >= sender.maxRetries)
        {
            String s1 = CommandSender.logTag;
            sender.stopRetry();
        }
    }
}
