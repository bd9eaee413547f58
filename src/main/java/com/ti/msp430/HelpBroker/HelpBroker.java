/*
 * Builds links into the help pages by appending "#" and a page id to the help URL given at
 * construction.
 */
package com.ti.msp430.HelpBroker;

import com.ti.msp430.Gui.HtmlLinkLabel;

/**
 * Resolves help page ids against the help URL.
 */
public class HelpBroker {

    private final String helpUrl;
    private String currentId;

    public HelpBroker(String helpUrl) {
        // null becomes "", and links are then just "#" followed by the id.
        this.helpUrl = (helpUrl == null) ? "" : helpUrl;
    }

    public void setCurrentId(String id) {
        currentId = id;
    }

    public HtmlLinkLabel getHtmlLinkLabel(String title, String linkId) {
        return new HtmlLinkLabel(title, helpUrl + "#" + linkId);
    }
}
