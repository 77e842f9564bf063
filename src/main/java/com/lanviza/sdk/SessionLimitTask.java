/*
 * Queues an Event built with 16 and a type of 2, then stops frame capture and shuts down the event
 * queue.
 */
package com.lanviza.sdk;

import com.lanviza.Event;

import java.util.HashMap;
import java.util.TimerTask;

/**
 * Ends the session once it runs longer than the configured limit.
 */
class SessionLimitTask extends TimerTask {
    final LanviZa fairy;

    SessionLimitTask(LanviZa fairy) {
        this.fairy = fairy;
    }

    @Override
    public void run() {
        // Stop the session
        LanviZa.logVerbose(this.fairy, "Session is longer than limit of " + Math.floor(this.fairy.options.getSessionLengthCap()) + " seconds");
        HashMap<String, Object> extras = new HashMap(2);
        extras.put("type", Integer.valueOf(2));
        Event msg = new Event(16, extras);
        this.fairy.eventQueue.addEvent(msg);
        // The frame task runs one last time before it is cancelled, and the queue is flushed
        // before it is disabled, so the final frame and this event are handled first.
        this.fairy.frameTask.run();
        this.fairy.frameTask.cancel();
        this.fairy.eventQueue.forceFlush();
        this.fairy.eventQueue.setDisabled(true);
    }
}
