package com.ti.msp430.USS.DesignCenter;

import com.ti.msp430.BaseBeans.BaseBean;
import com.ti.msp430.Common.StaticInfo;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;

/**
 * Runs a batch file (-batch FILE): an XML document whose root holds one
 * element per command, run in order through the callback registered under
 * the element's name. Unknown or failing commands are reported and skipped;
 * the program exits when the file is done.
 */
public class BatchFileCommandProcessor {

    protected interface Callback {
        void execute(Element element);
    }

    protected Map<String, Callback> callbacks = new HashMap<String, Callback>();

    public BatchFileCommandProcessor() {
    }

    /** True when the active design holds a bean of that name. */
    protected boolean beanExists(String name) {
        BeanBox bb = DesignCenter.getActiveBeanBox();
        if (bb != null) {
            for (BaseBean b : bb.getBeans()) {
                if (name != null && name.equals(b.getName())) {
                    return true;
                }
            }
        }
        return false;
    }

    public void execute(File file) {
        Document doc;
        try {
            doc = new SAXBuilder().build(file);
        } catch (Exception e) {
            StaticInfo.error("Unable to read batch file " + file.getPath() + ": " + e.getMessage());
            System.exit(1);
            return;
        }
        for (Element e : doc.getRootElement().getChildren()) {
            Callback cb = callbacks.get(e.getName());
            if (cb == null) {
                StaticInfo.error("Unknown batch command: " + e.getName());
                continue;
            }
            StaticInfo.debug("Batch command " + e.getName());
            try {
                cb.execute(e);
            } catch (Exception ex) {
                StaticInfo.error("Batch command " + e.getName() + " failed: " + ex);
            }
        }
        System.exit(0);
    }
}
