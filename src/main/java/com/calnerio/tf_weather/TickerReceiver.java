/*
 * Calls Ticker.startScreenListener for the Ticker it was built with on every broadcast received,
 * without reading the intent.
 */
package com.calnerio.tf_weather;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class TickerReceiver extends BroadcastReceiver {
    final Ticker ticker;

    TickerReceiver(Ticker ticker) {
        this.ticker = ticker;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Ticker.startScreenListener(this.ticker);
    }
}
