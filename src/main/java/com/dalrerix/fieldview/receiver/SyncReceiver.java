/*
 * Tracks sync state from broadcasts: the SyncService completion action sets P2D2's state to
 * STOPPED, and any other action moves it to SYNCING only when it is currently STOPPED.
 */
package com.dalrerix.fieldview.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalrerix.fieldview.P2D2;

public class SyncReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        if ("com.dalrerix.fieldview.SyncService.COMPLETE".equals(intent.getAction()))
        {
            P2D2.setSyncState(P2D2.SyncState.STOPPED);
        }
        else
        {
            // Leaves every state other than STOPPED untouched.
            if (P2D2.getSyncState() == P2D2.SyncState.STOPPED)
            {
                P2D2.setSyncState(P2D2.SyncState.SYNCING);
            }
        }
    }
}
