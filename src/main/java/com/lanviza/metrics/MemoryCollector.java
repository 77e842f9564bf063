package com.lanviza.metrics;

import android.os.Debug;

import com.lanviza.Event;
import com.lanviza.offline.EventManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Event 5: bytes in use on the Java and the native heap.
 */
public class MemoryCollector implements Runnable {

    private final EventManager queue;

    public MemoryCollector(EventManager queue) {
        this.queue = queue;
    }

    @Override
    public void run() {
        Runtime runtime = Runtime.getRuntime();
        Map map = new HashMap(2);
        map.put("javaHeap", runtime.totalMemory() - runtime.freeMemory());
        map.put("nativeHeap", Debug.getNativeHeapAllocatedSize());
        queue.addEvent(new Event(5, map));
    }
}
