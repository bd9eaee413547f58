/*
 * Collects panel-refresh requests from any thread in a lock-free queue and runs them in batches on
 * the event dispatch thread. put only enqueues. Nothing runs until processAll drains the queue
 * into a local list and runs each non-null panel in arrival order.
 */
package com.ti.msp430.Gui;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;
import javax.swing.SwingUtilities;

/**
 * Thread-safe queue of panel refreshes; processAll() runs every queued panel on the EDT.
 */
public class GuiUpdateQueue {

    private static final ConcurrentLinkedQueue<GuiUpdateEvent> queue = new ConcurrentLinkedQueue<GuiUpdateEvent>();

    public static void put(GuiUpdateEvent event) {
        queue.add(event);
    }

    public static void processAll() {
        final ArrayList<GuiUpdateEvent> events = new ArrayList<GuiUpdateEvent>();
        GuiUpdateEvent e;
        // Draining into a local list first means events put after this loop wait for the next
        // processAll.
        while ((e = queue.poll()) != null) {
            events.add(e);
        }
        if (events.isEmpty()) {
            return;
        }
        Runnable runAll = () -> {
            for (GuiUpdateEvent ev : events) {
                if (ev.getPanel() != null) {
                    ev.getPanel().run();
                }
            }
        };
        // Runs at once when already on the EDT; otherwise it is queued with invokeLater.
        if (SwingUtilities.isEventDispatchThread()) {
            runAll.run();
        } else {
            SwingUtilities.invokeLater(runAll);
        }
    }
}
