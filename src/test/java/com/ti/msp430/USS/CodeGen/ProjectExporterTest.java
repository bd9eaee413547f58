/*
 * Tests how the exporter turns template placeholder tags into project files that list the source
 * files in the output folder. One helper builds such a folder with empty sources, a CCS project
 * spec and IAR project files, each holding a placeholder line. Another helper reads values back
 * with a DOM parser. The CCS test checks relative paths and target directories, and the IAR test
 * checks that sources are nested into folder groups.
 */
package com.ti.msp430.USS.CodeGen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class ProjectExporterTest {

    /** An output folder as export() leaves it after copying the template: sources, CCS and IAR project files. */
    private static ProjectExporter project(Path out, String... sources) throws Exception {
        Files.createDirectories(out.resolve("CCS"));
        Files.createDirectories(out.resolve("IAR"));
        for (String s : sources) {
            Files.createDirectories(out.resolve(s).getParent());
            Files.writeString(out.resolve(s), "");
        }
        // The tests read the results as meter.projectspec and meter.ewp, named after the second
        // constructor argument rather than these template names.
        Files.writeString(out.resolve("CCS/DesignCenter.projectspec"), "<projectSpec>\n<CDC_PROJECTSPEC_SOURCE_FILES>\n</projectSpec>\n");
        for (String e : new String[] {".ewp", ".eww", ".ewd"}) {
            Files.writeString(out.resolve("IAR/DesignCenter" + e), "<project>\n<CDC_IAR_EWP_SOURCE_FILES>\n</project>\n");
        }
        return new ProjectExporter(out.toFile(), "meter");
    }

    /** The attribute (or, for "", the text) of each element with the tag, in document order. */
    private static List<String> values(Path xml, String tag, String attribute) throws Exception {
        NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml.toFile()).getElementsByTagName(tag);
        List<String> values = new ArrayList<String>();
        for (int i = 0; i < nodes.getLength(); i++) {
            Element e = (Element) nodes.item(i);
            values.add(attribute.isEmpty() ? e.getTextContent() : e.getAttribute(attribute));
        }
        return values;
    }

    @Test
    void projectSpecCopiesEachSourceFromAnOutputFolderWithParentheses(@TempDir Path tmp) throws Exception {
        // Parentheses and a plus sign in the folder name must not stop the sources from being
        // found and listed.
        Path out = tmp.resolve("meter (copy+1)");
        assertTrue(project(out, "main.c", "lib/sub/a.h").processCcsProjectSpec(out.toString()));

        List<String> paths = values(out.resolve("CCS/meter.projectspec"), "file", "path");
        // Sorted because the test does not fix the order of the listed files.
        Collections.sort(paths);
        assertEquals(List.of("../lib/sub/a.h", "../main.c"), paths);
        assertTrue(values(out.resolve("CCS/meter.projectspec"), "file", "targetDirectory").contains("lib/sub"));
    }

    @Test
    void iarProjectGroupsTheSourcesByFolder(@TempDir Path tmp) throws Exception {
        Path out = tmp.resolve("meter (copy+1)"), flat = tmp.resolve("flat");
        project(out, "main.c", "lib/sub/a.h").processIarProjectSpec(out.toString());
        project(flat, "main.c").processIarProjectSpec(flat.toString());

        // Group and file name elements are both read in document order: the root file first, then
        // the nested groups lib and sub, then the header inside them.
        assertEquals(List.of("$PROJ_DIR$/../main.c", "lib", "sub", "$PROJ_DIR$/../lib/sub/a.h"),
                values(out.resolve("IAR/meter.ewp"), "name", ""));
        // sources only at the root: no group, and no group closed
        assertEquals(List.of("$PROJ_DIR$/../main.c"), values(flat.resolve("IAR/meter.ewp"), "name", ""));
    }
}
