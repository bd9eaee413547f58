package com.ti.msp430.USS.DesignCenter;

import java.io.File;

import javax.swing.filechooser.FileSystemView;

/**
 * The ProjectFileSystemView restricts a JFileChooser to a single 
 * project root directory and its direct subdirectories, and names 
 * newly created folders "New_Project".
 *  
 */
public class ProjectFileSystemView extends FileSystemView {

    File root;
    /**
     * A single-element array holding the root, returned as is by getRoots.
     */
    File[] roots = new File[1];

    public ProjectFileSystemView(File root) {
        this.root = root;
        roots[0] = root;
    }

    /**
     * The name is always the same. If the folder already exists, mkdir fails quietly and the
     * existing folder is returned.
     */
    public File createNewFolder(File containingDir) {
        File newDirectory = new File(containingDir, "New_Project");
        newDirectory.mkdir();

        return newDirectory;
    }

    public File getDefaultDirectory() {
        return root;
    }

    public File getHomeDirectory() {
        return root;
    }

    public File[] getRoots() {
        return roots;
    }

    /**
     * Only the root and its direct children can be entered, so browsing stops one level below the
     * root.
     */
    public Boolean isTraversable(File f) {
        return ((f.getParentFile().equals(root)) || f.equals(root));
    }
}
