/*
 * Timer task that, on each run, makes its CommandSender resend the parts of its windowed command
 * not yet marked in ackMask.
 */
package com.brivaza.android.sdk.ble.manager;

import java.util.TimerTask;

final class ResendTask extends TimerTask
{
    final CommandSender sender;

    ResendTask(CommandSender sender)
    {
        this.sender = sender;
    }

    @Override
    public final void run()
    {
        sender.resendWindow();
    }
}
