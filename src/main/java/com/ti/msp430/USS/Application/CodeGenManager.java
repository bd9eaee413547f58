/*
 * Writes C header files from templates into a directory chosen by the user. saveHeader gets the
 * folder from showSaveDialog, reads the water-compensation mode and the pattern number, and passes
 * them to generateTemplateFiles. generateTemplateFiles copies each template line by line and
 * replaces any line that holds a "<tag_...>" marker with text produced by CodeGenParam. Templates
 * are loaded from classpath resources unless Application.headerFilePath is set. showSaveDialog
 * stores the last approved folder in a static field.
 */
package com.ti.msp430.USS.Application;

import com.ti.msp430.USS.DesignCenter.DesignCenter;
import com.ti.msp430.USS.HidEvents.USSHidInterface;

import java.awt.Frame;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

public class CodeGenManager {

    /**
     * Set only when a folder is approved and not cancelled at the overwrite prompt; it keeps its
     * previous value otherwise.
     */
    public static File lastSavedLocation;

    public static void saveHeader(){

	//Choose the directory
	File directory = showSaveDialog();
	if(directory == null){// Cancelled
	    return;
	}

	// Getting the required function inputs
	boolean isWaterCompensationEnabled = Application.appinstance().isWaterMode();
	// The value's string form must contain a '.', as a double's does; its integer part becomes the
	// pattern type, e.g. "3.0" becomes "3" and then 3.
	String pattern = "" + CodeGenParam.getValueForID(USSHidInterface.CMD_SEND_PATTERN);
	String patternIndex = pattern.substring(0,pattern.indexOf("."));
	int patternType = Integer.parseInt(patternIndex);

	// generate the header files
	CodeGenManager cgm = new CodeGenManager();
	cgm.generateTemplateFiles(	directory,
					isWaterCompensationEnabled,
					patternType);
    }

    public static File showSaveDialog()
    {
	USSFileChooser filechooser = new USSFileChooser();
	filechooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
	filechooser.setFileFilter( new FileFilter(){
	    public boolean accept( File f ){
		return f.isDirectory();
	    }

	    public String getDescription(){
		return "Any folder";
	    }
	});

	filechooser.setDialogType(JFileChooser.SAVE_DIALOG);
	filechooser.setApproveButtonToolTipText("Select the directory where the source shall be written");
	filechooser.setDialogTitle("Choose header files directory");
	// The chooser opens in a "headers" folder under the log path; mkdir creates only that last
	// level.
	File dir = new File(Application.getLogPath() + File.separatorChar + "headers");
	if(dir.exists() == false){
	    dir.mkdir();
	}
	filechooser.setCurrentDirectory(dir);

	// A throwaway Frame serves as the chooser's parent and is disposed as soon as the dialog
	// returns.
	Frame frame = new Frame();
	int filepickerreturnval = filechooser.showDialog(frame,"Select");
	frame.dispose();
	if(filepickerreturnval != JFileChooser.APPROVE_OPTION){
	    return null; // Cancelled
	}else{
	    filechooser.getSelectedFile().mkdirs(); // a new folder name typed in the dialog
	    String[] contents = filechooser.getSelectedFile().list();
	    // list() returns null for a path that is not a readable directory, and that case skips the
	    // overwrite prompt just as an empty folder does.
	    if(contents != null && contents.length > 0){
		Object[] options = { "OK", "Cancel" };
		DesignCenter.instance();
		int choice = JOptionPane.showOptionDialog(
			DesignCenter.getFrame(),
			String.format("WARNING: '%s' is not empty.\nAll existing contents will be overwritten.\nPress OK to overwrite directory contents and continue with code generation.\nPress Cancel to cancel and choose another target directory.",filechooser.getSelectedFile().getAbsolutePath()),
			null,
			JOptionPane.OK_CANCEL_OPTION,
			JOptionPane.WARNING_MESSAGE,
			null,
			options,
			options[1]);
		if(choice != 0) { // "Cancel" or the dialog closed
		    return null;
		}
	    }
	    lastSavedLocation = filechooser.getSelectedFile();
	}
	// Reached only on the approve path, since both cancel cases return earlier.
	filechooser.setVisible(false);
	frame.setVisible(false);
	return lastSavedLocation;
    }

    public void generateTemplateFiles(
	    File directory,
	    boolean isWaterCompensationEnabled,
	    int patternType)
    {// call the template writer as many times as required
	// The first two headers are always written; the interpolation table is added only in
	// water-compensation mode.
	List <String> listOfFileNames = new ArrayList<String>();
	listOfFileNames.add("USS_userConfig.h");
	listOfFileNames.add("USS_meterVFRCalib.h");
	if(isWaterCompensationEnabled){
	    listOfFileNames.add("USS_intrplCorrLUT.h");
	}

	InputStream templateFile = null;
	for(int i=0;i<listOfFileNames.size();i++){
	    String filename = listOfFileNames.get(i);
	    if (Application.headerFilePath == null)
		templateFile = getClass().getResourceAsStream("/CodeGen_Template/" + filename);
	    else {
		File tempfile;
		// The file name is appended to headerFilePath with no separator, so that path must already
		// end with one.
		tempfile = new File(Application.headerFilePath + filename );
		try {
			templateFile = new FileInputStream(tempfile);
		} catch (FileNotFoundException e) {
			Application.showMessage("Generation Error", "Unable to read the template " + tempfile.getPath());
			// Returning here stops generation, so earlier files stay written and later ones are
			// not produced.
			return;
		}
	    }
	    Scanner templateReader = null;
	    templateReader = new Scanner(templateFile);

	    BufferedWriter targetFile = null;
	    try {
		File target = new File(directory.getAbsolutePath() + File.separatorChar + filename);
		targetFile = new BufferedWriter(new FileWriter(target));
	    } catch (IOException e) {
		Application.showMessage("Generation Error", "Unable to write the header file " + e.getMessage());
		// Closing the Scanner also closes the template stream it wraps.
		templateReader.close();
		return;
	    }

	    while(templateReader.hasNextLine()){
		String nextLine = templateReader.nextLine();
		String outputLine = "";
		// Check if the line contains a tag
		if(nextLine.contains("<tag_") == true){
		    boolean macro = false;
		    if(nextLine.contains("(") && nextLine.contains(")")){
			macro = true;
		    }
		    String tag = nextLine.substring(nextLine.indexOf("<tag_") + "<tag_".length(), nextLine.indexOf(">"));
		    CodeGenParam param = new CodeGenParam(tag, isWaterCompensationEnabled, patternType);
		    String constdef = nextLine.substring(0, nextLine.indexOf("<tag_"));
		    outputLine = constdef + param.getOutputForParam();
		    if(macro == true){
			outputLine = outputLine + ")";
		    }
		}else{
		    outputLine = nextLine;
		}
		try {
		    targetFile.write(outputLine);
		    targetFile.newLine();
		} catch (IOException e) {
		    Application.showMessage("Generation Error", "Unable to write the header file " + filename + ": " + e.getMessage());
		    // break stops copying this file only; the template and the target are still closed,
		    // and the loop moves on to the next file.
		    break;
		}
	    }
	    templateReader.close();

	    try {
		targetFile.close();
	    } catch (IOException e) {
		Application.showMessage("Generation Error", "Unable to write the header file " + filename + ": " + e.getMessage());
	    }
	}
}
}
