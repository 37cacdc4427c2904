package com.brivoro.phototimer;

import android.content.Context;
import android.content.Intent;

class SwipeListener extends OnSwipeTouchListener {
    final Context context;

    public SwipeListener(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Receivers tell swipes apart only by the status extra: PrevView for right, NextView for left.
     */
    @Override
    public void onSwipeRight() {
        context.sendBroadcast(new Intent(Global.broadcastAction).putExtra(Global.paramStatus, Global.Status.PrevView));
    }

    @Override
    public void onSwipeLeft() {
        context.sendBroadcast(new Intent(Global.broadcastAction).putExtra(Global.paramStatus, Global.Status.NextView));
    }
}
