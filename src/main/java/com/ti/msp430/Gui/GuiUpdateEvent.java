package com.ti.msp430.Gui;

/**
 * A request to refresh one panel on the event dispatch thread.
 */
public class GuiUpdateEvent {

    private final Runnable panel;

    public GuiUpdateEvent(Runnable panel) {
        this.panel = panel;
    }

    public Runnable getPanel() {
        return panel;
    }
}
