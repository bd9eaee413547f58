package com.ti.msp430.USS.Application;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * Asks for confirmation before an existing file is chosen in any dialog that is not an open dialog
 * and does not select directories only.
 */
public class USSFileChooser extends JFileChooser {

    public void approveSelection()
    {
        boolean bFileConfirmed = true;          // Presume the selection is accepted.

        File oSelectedFile = this.getSelectedFile();

        // If the file name specified already exists then confirm with the user to overwrite file.
        if ( oSelectedFile.exists() )
            if ( getFileSelectionMode() != JFileChooser.DIRECTORIES_ONLY )
                // Not an open dialog, so this may involve overwriting an existing file
                if ( (getDialogType() != JFileChooser.OPEN_DIALOG) )
                    if ( JOptionPane.showConfirmDialog( this, "This file already exists. Overwrite existing file?", "File exists", JOptionPane.YES_NO_CANCEL_OPTION ) != JOptionPane.YES_OPTION )
                        bFileConfirmed = false; // User gets to pick another filename to avoid overwriting existing file

        // If approved, i.e. the user either specified a non-existing file or gave permission to overwrite the existing file then call the parent to determine the rest.
        if ( bFileConfirmed ) super.approveSelection();
    }
}
