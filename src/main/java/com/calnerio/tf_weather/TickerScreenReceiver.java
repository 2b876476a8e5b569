/*
 * Broadcast receiver that holds a Ticker. On any broadcast it logs and calls
 * Ticker.startScreenListener with that Ticker, without checking the intent's action.
 */
package com.calnerio.tf_weather;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.util.WidgetHelper;

class TickerScreenReceiver extends BroadcastReceiver {

    final Ticker ticker;

    TickerScreenReceiver(Ticker ticker){ this.ticker = ticker; }

    @Override
    public void onReceive(Context context, Intent intent) {
        WidgetHelper.logDebug("Screen on!");
        Ticker.startScreenListener(ticker);
    }
}
