package com.ti.msp430.USS.CodeGen;

import com.ti.msp430.Common.Directory;
import com.ti.msp430.Common.StaticInfo;
import com.ti.msp430.USS.Application.Application;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.TreeMap;
import java.util.regex.Pattern;

public class ProjectExporter {

    protected String projectName;
    protected File outDir;
    protected static String USER_CODE_DIR = "TL_UserCode";
    protected static String USER_CONFIG = "TL_UserConfig";
    protected static String SRC_DIR = "src";
    protected TreeMap<String, Callback> callbacks;
    protected BufferedWriter oStream;
    protected Date dateTime;
    protected String deviceName = "MSPFR6047";

    /**
     * Each implementation writes the replacement for one whole tag line through oStream; the tag
     * line itself is never copied.
     */
    public interface Callback {

        public void execute();
    }

    class CDC_COPYRIGHT implements Callback {

        public void execute() {
            try {

                URL resource = ProjectExporter.class.getResource("Copyright.h");

                BufferedReader reader =
                        new BufferedReader(
                        new InputStreamReader(resource.openStream()));

                String line;

                while ((line = reader.readLine()) != null) {
                    oStream.write(line);
                    oStream.newLine();
                }

                reader.close();
            } catch (IOException ex) {
                StaticInfo.debug(ex.getMessage(), 0);
            }

        }
    }

    class CDC_PROJECTSPEC_PROJECT_NAME implements Callback {

        public void execute() {
            writeBuf(String.format("   name=\"%s\"", projectName));
        }
    }

    class CDC_PROJECTSPEC_DEVICE_NAME implements Callback {

        public void execute() {
            writeBuf(deviceName);
        }
    }

    // Write copy statements for all files found in source root
    // Don't copy the CCS or IAR specific files
    class CDC_PROJECTSPEC_SOURCE_FILES implements Callback {
        public void execute() {

            File srcDir = getSrcDest();
            // "\\\\" is a regex for one backslash; Windows paths are turned into forward-slash
            // form so the prefix tests and the emitted paths match.
            String srcDirStr = srcDir.getAbsolutePath().replaceAll("\\\\", "/");
            StaticInfo.debug("        Update project spec with file copy statements ", 1);
            ArrayList<File> fList = new ArrayList<File>();

            Directory.listFiles(srcDir, fList);

            for (File file : fList) {

                String fileName = file.getAbsolutePath().replaceAll("\\\\", "/");
                String fileParent = file.getParent().replaceAll("\\\\", "/");

                // Skip this for CCS and IAR specific folders in the source code
                if (fileName.contains(srcDirStr + "/CCS") || fileName.contains(srcDirStr + "/IAR")) {
                    StaticInfo.debug("    Skip " + fileName, 2);
                    continue;
                }

                StaticInfo.debug("    Copy " + fileName, 2);

                // Paths become relative to the output root, e.g. "drivers/uart.c" with parent
                // "drivers"; a root-level file keeps no slash and gets no targetDirectory.
                fileName = fileName.replace(srcDirStr + "/", "");
                fileParent = fileParent.replace(srcDirStr + "/", "");

                // Produce a properly formatted copy statement
                String copyStr;

                // Should we copy to a sub folder?
                if (fileName.contains("/")) { 
                    copyStr = String.format("    <file action=\"copy\" path=\"../%s\" targetDirectory=\"%s\" />",
                                fileName, fileParent);
                } else {
                    copyStr = String.format("    <file action=\"copy\" path=\"../%s\" />",
                                fileName);
                }

                writeBuf(copyStr);
            }

        }
    }

    class CDC_IAR_EWW_EWP_PATH implements Callback {

        public void execute() {
            writeBuf(String.format(
                    "   <path>$WS_DIR$/%s.ewp</path>", projectName));
        }
    }

    class CDC_IAR_EWD_DDF_PATH implements Callback {

        public void execute() {
            // The file name is the lowercased device name, e.g. "mspfr6047.ddf".
            writeBuf(
                    String.format(
                    "                    <state>$TOOLKIT_DIR$/config/%s.ddf</state>",
                    deviceName.toLowerCase()));
        }
    }

    class CDC_IAR_EWP_CHIP_SELECT implements Callback {

        public void execute() {
            writeBuf(String.format(
                    "          <state>%s\t%s</state>", deviceName, deviceName));
        }
    }

    class CDC_IAR_EWP_XCL implements Callback {

        public void execute() {
            // e.g. "MSPFR6047" becomes "mspfr6047" and then "lnkfr6047".
            String xclStr = deviceName.toLowerCase().replace("msp", "lnk");
            writeBuf(String.format("          <state>$TOOLKIT_DIR$/config/%s.xcl</state>", xclStr));
        }
    }

    // Create virtual groups for all folders in our source root
    class CDC_IAR_EWP_SOURCE_FILES implements Callback
    {
        public void execute() {
            File srcDir = getSrcDest();
            StaticInfo.debug("        Update EWP file with source files", 1);

            String srcDirStr = srcDir.getAbsolutePath().replaceAll("\\\\", "/");
            // Quoting treats the root path literally; the optional slash makes the root itself map
            // to "" and strips the leading slash from subfolders, e.g. "C:/out/drivers/uart"
            // becomes "drivers/uart".
            String regEx = Pattern.quote(srcDirStr) + "/?";
            String srcDirStr2 = srcDirStr + "/"; // used for final substitution

            TreeMap<String, ArrayList<File> > tmap = Directory.getFileTree(srcDir);
            // Starts as the root's segments, since "".split("/") is {""}, so the root folder
            // matches at index 0 and opens no group.
            String[] lastSegments = {""};

            for (String path : tmap.keySet()) 
            {
                // The regular expression substitution operates on strings with forward
                // slashes rather than back slashes.  And we have to use "\\\\" to convert
                // a single back slash into something that regEx is happy with.
                String path2 = path.replaceAll("\\\\", "/");
                path2 = path2.replaceAll(regEx, ""); // may result in an empty string, that's ok

                ArrayList<String> array = new ArrayList<String>();

                for (File f : tmap.get(path)) 
                {
                    // Grab the name that we will insert into the project file.
                    String s = f.getAbsolutePath().replaceAll("\\\\", "/"); // forward slashes only
                    if (s.endsWith(".h") || s.endsWith(".c") ||s.endsWith(".r43")) {
                        // The project file sits in the IAR subfolder, hence $PROJ_DIR$/.. plus the
                        // path relative to the output root.
                        s = s.replace(srcDirStr2, ""); // remove leading path
                        String relPath = String.format("  <file><name>$PROJ_DIR$/../%s</name></file>", s);
                        array.add(relPath);
                    }
                }

                // Folders with no .h, .c or .r43 files emit nothing and leave lastSegments
                // unchanged, so their parent groups stay open for the next folder.
                if (array.size() > 0) {

                    String[] segs = path2.trim().split("/");

                    // Are we starting a new group? ... how far did we get?
                    int index = lastSegments.length;
                    for (int i = 0; i < lastSegments.length; ++i) {
                        if (i >= segs.length || !lastSegments[i].equals(segs[i])) {
                            index = i;
                            break;
                        }
                    }

                    for (int i = index; i < lastSegments.length; ++i) {
                        // An empty segment is the root, which never opened a group, so it must not
                        // close one either.
                        if (!lastSegments[i].equals("")) {
                            writeBuf("</group>");  // close tag for this
                        }
                    }


                    for (int i = index; i < segs.length; ++i) {
                        if (!segs[i].equals("")) {
                            writeBuf(String.format("<group><name>%s</name>", segs[i]));
                        }
                    }

                    lastSegments = segs;

                    for (String ent : array) {
                        writeBuf(ent);
                    }
                }
            }

            // Closes every group still open after the last folder, so each <group> has a matching
            // </group>.
            for (int i = 0; i < lastSegments.length; ++i) {
                if (!lastSegments[i].equals("")) {
                    writeBuf("</group>");  // close tag for this
                }
            }
        }
    }


    class CDC_DATE implements Callback {

        public void execute() {
            try {
                oStream.newLine();
                oStream.write(
                        String.format("// Generated by Captivate Design Center v%s on %s",
                        StaticInfo.getVersion(), dateTime.toString()));
                oStream.newLine();
                oStream.newLine();
            } catch (IOException e) {
                StaticInfo.debug(e.getMessage(), 0);
            }
        }
    }

    public ProjectExporter(File outDir, String projectName) {
        this.outDir = outDir;
        this.projectName = projectName;

        // Keys must be uppercase with angle brackets, because processFile uppercases the first
        // token before looking it up here.
        callbacks = new TreeMap<String, Callback>();
        callbacks.put("<CDC_COPYRIGHT>", new CDC_COPYRIGHT());
        callbacks.put("<CDC_DATE>", new CDC_DATE());
        callbacks.put("<CDC_PROJECTSPEC_PROJECT_NAME>", new CDC_PROJECTSPEC_PROJECT_NAME());
        callbacks.put("<CDC_PROJECTSPEC_DEVICE_NAME>", new CDC_PROJECTSPEC_DEVICE_NAME());
        callbacks.put("<CDC_PROJECTSPEC_SOURCE_FILES>", new CDC_PROJECTSPEC_SOURCE_FILES());
        callbacks.put("<CDC_IAR_EWW_EWP_PATH>", new CDC_IAR_EWW_EWP_PATH());
        callbacks.put("<CDC_IAR_EWD_DDF_PATH>", new CDC_IAR_EWD_DDF_PATH());
        callbacks.put("<CDC_IAR_EWP_CHIP_SELECT>", new CDC_IAR_EWP_CHIP_SELECT());
        callbacks.put("<CDC_IAR_EWP_XCL>", new CDC_IAR_EWP_XCL());
        callbacks.put("<CDC_IAR_EWP_SOURCE_FILES>", new CDC_IAR_EWP_SOURCE_FILES());
    }

    /**
     * Write to buffer
     * @param line
     */
    protected void writeBuf(String line) {
        try {
            oStream.write(line);
            oStream.newLine();
        } catch (IOException ex) {
            StaticInfo.debug(ex.getMessage(), 0);

        }
    }

    /**
     * Return a string that is legal for a C99 identifier such as a function or
     * variable name
     *
     * @param text
     * @return a legal C99 identifier
     */
    public String makeLegalC99(String text) {

        // Non-alpha-numeric characters are replaced with underscores
        String legalC99 = text.replaceAll("[^0-9a-zA-Z_]", "_");

        // names cannot start with a number so prefix them with
        // the letter a
        if (Pattern.matches("^[0-9].*", legalC99)) {
            legalC99 = "a" + legalC99;
        }

        // The name Slider is prefixed as well
        if (Pattern.matches("^Slider$", legalC99)) {
            legalC99 = "a" + legalC99;
        }

        return legalC99;
    }


    private File getSrcDest() {
        return new File(outDir.getAbsolutePath());
    }

    /**
     * Copy a template's source directory to an output project directory
     *
     * @param srcDir
     * @param dstDir
     * @return true if the copy succeeded
     */
    protected boolean copyTemplateSource(File srcDir, File dstDir) {

        if (!srcDir.exists()) {
            StaticInfo.error("Directory does not exist: " + srcDir.getAbsolutePath());
            return false;
        }

        // Make sure any prior existing output folder is clean
        if (dstDir.exists()) {
            try {
                Directory.delete(dstDir);
            } catch (IOException e) {
                StaticInfo.error("Could not delete: " + dstDir.getAbsolutePath());
                return false;
            }
        }

        try {
            StaticInfo.debug(
                    "Copy tempate source from " + srcDir.getAbsolutePath()
                    + " to " + dstDir.getAbsolutePath(), 1);

            Directory.copy(srcDir, dstDir);

        } catch (IOException e) {

            StaticInfo.error("Could not copy: " + srcDir.getAbsolutePath()
                    + " to " + dstDir.getAbsolutePath());

            return false;
        }

        return true;
    }

    /**
     * Process a single file looking for CDC tags ..
     *
     * @param file the file whose CDC tags are replaced
     * @return true if the file was read and rewritten; else false, and the file is left as it was
     */
    protected boolean processFile(File file) {

        StaticInfo.debug("    Processing: " + file.getAbsolutePath(), 1);
        boolean success = true;

        // Output goes to a sibling "<name>_new" file; the original is replaced only after it has
        // been read through to the end.
        try (FileWriter fstream =
                    new FileWriter(file.getAbsoluteFile() + "_new");
             FileInputStream fstream2 =
                    new FileInputStream(file.getAbsolutePath())) {

            // oStream is a field shared with every Callback, so it must be set before the first
            // tag is handled, and processFile calls on one instance must never overlap.
            oStream = new BufferedWriter(fstream);

            DataInputStream in = new DataInputStream(fstream2);
            BufferedReader br = new BufferedReader(new InputStreamReader(in));

            String line;

            // Read through the file line by line looking for CDC tags
            while ((line = br.readLine()) != null) {

                // Only the first whitespace-separated token is checked, and it is uppercased, so
                // "<cdc_date> extra" matches <CDC_DATE> and the rest of that line is dropped; an
                // empty line gives "" and is copied through.
                String[] tokens = line.trim().split("\\s+");

                String cmd = tokens[0].toUpperCase();

                if (cmd.startsWith("<CDC")) {
                    Callback callback = callbacks.get(cmd);

                    if (callback != null) {
                        callback.execute();
                    } else {
                        StaticInfo.debug("   ERROR: Unrecognized token '" + cmd + "'", 0);
                    }

                } else if (!cmd.startsWith("//CDC")) { // Drop //CDC lines
                    oStream.write(line);
                    oStream.newLine();
                }
            }

            in.close();
            oStream.close();

        } catch (IOException ex) {
            StaticInfo.debug(ex.getMessage(), 0);
            // On a read or write failure the partial copy is removed and the original stays as it
            // was.
            new File(file.getAbsoluteFile() + "_new").delete();
            return false;
        }

        // Now delete the original file and replace it with the newly generated
        // version that has had the CDC tags replaced
        try {
            // The original is deleted before the rename, because File.renameTo may refuse to
            // overwrite on some platforms; if the delete fails, the rewritten copy stays beside
            // the original under the _new name.
            if (file.delete()) {
                File file2 = new File(file.getAbsoluteFile() + "_new");
                if (!file2.renameTo(file)) {
                    StaticInfo.debug("Rename failed" + file2.getAbsolutePath(), 0);
                }
            } else {
                StaticInfo.debug("Delete failed" + file.getAbsolutePath(), 0);
            }
        } catch (Exception ex) {
            StaticInfo.debug(ex.getMessage(), 0);
        }

        return success;
    }

    // Rename the CCS project spec and replace its CDC tags
    protected boolean processCcsProjectSpec(String dirName) {

        File projectSpec = new File(dirName + "/CCS/DesignCenter.projectspec");

        File finalProjectSpec =
                new File(dirName + "/CCS/" + projectName + ".projectspec");

        // Clears any earlier output so the rename can succeed; if the template file is absent,
        // processFile then fails to open it and returns false.
        finalProjectSpec.delete();

        if (!projectSpec.renameTo(finalProjectSpec)) {
            StaticInfo.debug("Rename failed" + finalProjectSpec.getAbsolutePath(), 0);
        }

        StaticInfo.debug("Create project spec: " + finalProjectSpec.getAbsolutePath(), 1);

        return processFile(finalProjectSpec);
    }

    protected boolean processIarProjectSpec(String dirName) {

        String ext[] = {".ewp", ".eww", ".ewd"};

        for (String e : ext) {
            File projectFile = new File(dirName + "/IAR/DesignCenter" + e);

            File finalProjectFile =
                    new File(dirName + "/IAR/" + projectName + e);

            // Each of the three template files is renamed independently, so one failed rename does
            // not stop the others.
            finalProjectFile.delete();

            if (!projectFile.renameTo(finalProjectFile)) {
                StaticInfo.debug("Rename failed" + finalProjectFile.getAbsolutePath(), 0);
            }
        }

        StaticInfo.debug("Process IAR project files", 1);

        for (String e : ext) {
            File file =
                    new File(dirName + "/IAR/" + projectName + e);

            StaticInfo.debug("Process IAR project file: " + file.getAbsolutePath(), 1);
            processFile(file);
        }

        return true;
    }

    /**
     * Export the current design to an output project directory
     */
    public void export() {


        // Stamped once per run, so every <CDC_DATE> written in this export shows the same time.
        this.dateTime = new Date();

        // Get folder that contains the applicable project template
        File templateSrcDir =
                new File(Application.appinstance().getDeviceDir() + "/");

        // Output folder
        File dstDir = getSrcDest();

        // A failed copy stops the export before any template file is renamed or rewritten.
        if (!copyTemplateSource(templateSrcDir, dstDir)) {
            return;
        }

        // Replace the contents of the project spec xml file
        processCcsProjectSpec(dstDir.getAbsolutePath());

        // IAR specific project spec processing
        processIarProjectSpec(dstDir.getAbsolutePath());

        // Process all of the generated files
        StaticInfo.debug(
                String.format("Process generated code %s", USER_CODE_DIR), 1);

        File fl[] = new File(dstDir.getAbsolutePath()
                + "/" + USER_CODE_DIR).listFiles();
        for (File f : fl) {
            if (f.getAbsolutePath().matches(".*\\.[ch]$")) {
            }

        }
        File designDir = new File(dstDir + File.separator + "DesignCenterFiles");
        designDir.mkdir();
        File modelFile = new File(designDir.getAbsolutePath() + File.separator + Application.instance().getDesignCenterModel());
        Application.instance().saveDesign(modelFile);
    }

    public void updateUserConfig() {

        this.dateTime = new Date();

        // Output folder
        File dstDir = getSrcDest();

        // Only the two user config files are recopied from the template and re-tagged; the rest of
        // the output folder is untouched.
        String userCodeDir = String.format("%s/%s", dstDir.getAbsolutePath(), USER_CODE_DIR);
        String userCodeTemplateDir = String.format("%s/%s", Application.appinstance().getDeviceDir(), USER_CODE_DIR);
        ArrayList<String> fileNameList = new ArrayList<String>();
        fileNameList.add(USER_CONFIG + ".c");
        fileNameList.add(USER_CONFIG + ".h");

        for (String fileName : fileNameList) {
            File templateSrcFile = new File(userCodeTemplateDir + "/" + fileName);

            File dstFile = new File(userCodeDir + "/" + fileName);
            if (copyTemplateSource(templateSrcFile, dstFile)) {
                if (!processFile(dstFile)) {
                }
            }
        }
        File designDir = new File(dstDir + File.separator + "DesignCenterFiles");
        File modelFile = new File(designDir.getAbsolutePath() + File.separator + Application.instance().getDesignCenterModel());
        Application.instance().saveDesign(modelFile);
    }
}
