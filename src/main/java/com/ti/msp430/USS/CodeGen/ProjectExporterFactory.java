/*
 * Offers a static method that takes an output directory and project name and returns a
 * ProjectExporter reference.
 */
package com.ti.msp430.USS.CodeGen;

import java.io.File;

public class ProjectExporterFactory {

    // Always returns null
    public static ProjectExporter buildProjectExporter(File outDir, String projectName) {
        return null;
    }

}
