package com.ti.msp430.Common;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Recursive file-tree helpers: copy, delete and list.
 */
public class Directory {

    /** Copies a file or a folder tree into to, merging into what is there. */
    public static void copy(File from, File to) throws IOException {
        // A missing target folder is created with its parents; if the target exists as a regular
        // file, mkdirs fails and the copy stops with an IOException.
        if (from.isDirectory()) {
            if (!to.isDirectory() && !to.mkdirs()) {
                throw new IOException("Could not create " + to.getAbsolutePath());
            }
            File[] children = from.listFiles();
            // listFiles gives null when the folder can't be read, so this throws instead of
            // copying nothing without notice.
            if (children == null) {
                throw new IOException("Could not list " + from.getAbsolutePath());
            }
            for (File child : children) {
                copy(child, new File(to, child.getName()));
            }
        } else {
            // Files already at the target are overwritten; other files there are left alone, which
            // makes a folder copy a merge.
            Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /** Deletes a file or a folder tree; a missing path does nothing. */
    public static void delete(File f) throws IOException {
        if (!f.exists()) {
            return;
        }
        // A symbolic link is deleted as a link and never followed, so the folder it points to is
        // not emptied.
        File[] children = Files.isSymbolicLink(f.toPath()) ? null : f.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        // Files.delete throws if the path can't be removed, e.g. a folder that still holds
        // entries.
        Files.delete(f.toPath());
    }

    /** Adds the regular files under dir, recursively, to out. */
    public static void listFiles(File dir, ArrayList<File> out) {
        File[] children = dir.listFiles();
        // An unreadable folder adds nothing and raises no error.
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                listFiles(child, out);
            } else if (child.isFile()) {
                out.add(child);
            }
        }
    }

    /** Each folder under root (root included), by absolute path, with the files directly in it. */
    public static TreeMap<String, ArrayList<File>> getFileTree(File root) {
        TreeMap<String, ArrayList<File>> tree = new TreeMap<String, ArrayList<File>>();
        addToTree(root, tree);
        return tree;
    }

    private static void addToTree(File dir, TreeMap<String, ArrayList<File>> tree) {
        ArrayList<File> files = new ArrayList<File>();
        // The folder is put in before its children are read, so empty or unreadable folders still
        // get an entry; the TreeMap orders the entries by path string.
        tree.put(dir.getAbsolutePath(), files);
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                addToTree(child, tree);
            } else if (child.isFile()) {
                files.add(child);
            }
        }
    }
}
