/*
 * Starts the program once per JVM with its own temporary workspace, connects it to the board, and
 * offers the polling and component-search helpers the other test classes use. app() is
 * synchronized and starts the program only while Application.getFrame() is null, so later calls
 * just reconnect and return the same instance. The helpers walk the Swing component tree and the
 * open windows, and waitFor turns a slow or missing result into an assertion failure.
 */
package com.ti.msp430.USS.Application;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ti.msp430.Common.StaticInfo;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.beans.Beans;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/** The program started once for all tests, as main does, against the board stand-in (stubs/board). */
public class TestApp {

    /** Starts the program once (as main does, against the board stand-in in stubs/board) and connects. */
    public static synchronized Application app() throws Exception {
        if (Application.getFrame() == null) {
            // A jna.library.path already set is kept; otherwise JNA loads native libraries from
            // the stubs/board directory.
            if (System.getProperty("jna.library.path") == null) {
                System.setProperty("jna.library.path", new File("stubs/board").getAbsolutePath());
            }
            // An English default locale keeps the labels and messages the tests compare in one
            // language.
            Locale.setDefault(Locale.ENGLISH);
            Beans.setDesignTime(true);
            // Each JVM run gets a new, empty workspace directory.
            StaticInfo.setArgs(new String[] {"-workspace", Files.createTempDirectory("uss-ws").toString()});
            Application app = new Application();
            app.init();
            // The program runs its loop on a daemon thread, so the loop does not keep the JVM
            // alive after the tests end.
            Thread loop = new Thread(app);
            loop.setDaemon(true);
            loop.start();
        }
        Application app = Application.appinstance();
        // Connecting on every call restores a connection an earlier test dropped.
        SwingUtilities.invokeAndWait(app::HidConnect);
        waitFor(app::isHidConnected);
        return app;
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 100 times at 100 ms, about ten seconds, then asserts once more, so a
        // condition that turns true at the end still passes.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    public static <T extends Component> List<T> find(Container root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        // Searches depth first in component order, also inside matches, so nested components of
        // the same type are included; tests rely on this order when they index the result.
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) {
                found.add(type.cast(c));
            }
            if (c instanceof Container) {
                found.addAll(find((Container) c, type));
            }
        }
        return found;
    }

    public static AbstractButton button(Container root, String text) {
        // Takes the first button whose text matches exactly; get() throws NoSuchElementException
        // if there is none.
        return find(root, AbstractButton.class).stream().filter(b -> text.equals(b.getText())).findFirst().get();
    }

    /** The showing dialog with the title, or null. */
    public static JDialog dialog(String title) {
        for (Window w : Window.getWindows()) {
            if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle())) {
                return (JDialog) w;
            }
        }
        return null;
    }

    /** The first showing window of the type, or null. */
    public static <T extends Window> T showing(Class<T> type) {
        for (Window w : Window.getWindows()) {
            if (type.isInstance(w) && w.isShowing()) {
                return type.cast(w);
            }
        }
        return null;
    }
}
