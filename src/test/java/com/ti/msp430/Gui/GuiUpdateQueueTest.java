/*
 * Checks that GuiUpdateEvents put on GuiUpdateQueue from another thread run in the order they were
 * put, on the event dispatch thread, once processAll is called.
 */
package com.ti.msp430.Gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.Test;

class GuiUpdateQueueTest {

    @Test
    void processAllRunsEveryQueuedPanelOnTheEventThread() throws Exception {
        // Copy-on-write lists, because the updates add to them on the event thread and this thread
        // reads them afterwards.
        List<String> ran = new CopyOnWriteArrayList<>();
        List<Boolean> onEdt = new CopyOnWriteArrayList<>();
        Thread producer = new Thread(() -> {
            for (String name : new String[] {"config", "waveform"}) {
                GuiUpdateQueue.put(new GuiUpdateEvent(() -> {
                    ran.add(name);
                    onEdt.add(SwingUtilities.isEventDispatchThread());
                }));
            }
        });
        producer.start();
        producer.join();

        // Each empty invokeAndWait returns only after the event thread has run everything posted
        // before it, so the updates are done before the asserts read the lists.
        GuiUpdateQueue.processAll();
        SwingUtilities.invokeAndWait(() -> { });
        GuiUpdateQueue.processAll();
        SwingUtilities.invokeAndWait(() -> { });

        assertEquals(List.of("config", "waveform"), ran);
        assertTrue(onEdt.stream().allMatch(b -> b));
    }
}
