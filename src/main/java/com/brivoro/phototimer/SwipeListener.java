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
     * Receivers tell swipes apart only by the "status" extra: 7 for right, 6 for left.
     */
    @Override
    public void onSwipeRight() {
        context.sendBroadcast(new Intent("com.brivoro.phototimer.Broadcast").putExtra("status", 7));
    }

    @Override
    public void onSwipeLeft() {
        context.sendBroadcast(new Intent("com.brivoro.phototimer.Broadcast").putExtra("status", 6));
    }
}
