/*
 * Timer task that, when an event queue exists, adds an Event built with 0 and forces the queue to
 * flush.
 */
package com.lanviza.sdk;

import com.lanviza.Event;

import java.util.TimerTask;

class FlushTask extends TimerTask {
    final LanviZa fairy;

    FlushTask(LanviZa fairy) {
        this.fairy = fairy;
    }

    @Override
    public void run() {
        if (this.fairy.eventQueue != null) {
            Event msg = new Event(0);
            this.fairy.eventQueue.addEvent(msg);
            this.fairy.eventQueue.forceFlush();
        }
    }
}
