package dalvarix;

import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/** Starts the stand-in site as the README does and points the program at it; helpers to drive the windows. */
class StandIn {

    static {
        try {
            // Runs when StandIn is first used; FileManager.globalpath reads user.home once, when
            // FileManager loads, so StandIn must be touched first for the files to land in this
            // temp folder.
            System.setProperty("user.home", Files.createTempDirectory("dalvarix-home").toString());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    final List<String> sms = new ArrayList<>();
    final Process process;
    final String port;

    StandIn(String latest) throws Exception {
        // Port 0 makes the site pick a free port, which it announces in its first line of output.
        process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/DalvaRixSite.java", "0",
                "stubs/accounts.txt", latest).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
        // Blocks until the site prints that line, for example "... listening on port 51234", whose
        // last word is the port.
        String first = out.readLine();
        System.setProperty("http.proxyHost", "localhost");
        port = first.substring(first.lastIndexOf(' ') + 1);
        System.setProperty("http.proxyPort", port);
        // Every later output line is an accepted SMS; the reader runs until the process's output
        // ends.
        new Thread(() -> {
            try {
                for (String line; (line = out.readLine()) != null; ) {
                    synchronized (sms) {
                        sms.add(line);
                    }
                }
            } catch (Exception e) {
            }
        }).start();
    }

    List<String> sms() {
        synchronized (sms) {
            // A copy taken under the lock, so callers can index and take sublists while the reader
            // keeps appending.
            return new ArrayList<>(sms);
        }
    }

    static void waitFor(BooleanSupplier condition) throws Exception {
        // Checks first, then sleeps 50 ms between checks, and fails after 20 seconds.
        for (long end = System.currentTimeMillis() + 20000; !condition.getAsBoolean(); Thread.sleep(50)) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
        }
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) throws Exception {
        // Looks only at fields declared by the owner's own class, not inherited ones.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(owner);
    }

    static void click(Object owner, String button) throws Exception {
        javax.swing.JButton b = field(owner, button);
        // Queued rather than awaited, so a modal dialog that the button opens cannot block the
        // test thread; callers wait for the effect instead.
        SwingUtilities.invokeLater(b::doClick);
    }

    /** Closes every window and opens the login window through main. */
    static void openLogin() throws Exception {
        for (Window w : Window.getWindows()) {
            w.dispose();
        }
        // Cleared so the wait below sees only the new window.
        LoginDalvaRix.ls = null;
        LoginDalvaRix.main(new String[0]);
        waitFor(() -> LoginDalvaRix.ls != null && LoginDalvaRix.ls.isShowing());
    }

    /** Opens the login window, types the pair and presses the login button. */
    static void login(String username, String password) throws Exception {
        openLogin();
        enter(username, password);
    }

    /** Types the pair into the open login window and presses the login button. */
    static void enter(String username, String password) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            try {
                ((javax.swing.JTextField) field(LoginDalvaRix.ls, "uname")).setText(username);
                ((javax.swing.JTextField) field(LoginDalvaRix.ls, "pwd")).setText(password);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        click(LoginDalvaRix.ls, "lgnbtn");
    }

    /** Waits for a window of the given type to show. */
    static <T extends Window> T showing(Class<T> type) throws Exception {
        List<T> found = new ArrayList<>();
        waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (type.isInstance(w) && w.isShowing()) {
                    found.add(type.cast(w));
                }
            }
            return !found.isEmpty();
        });
        // The wait ends on the first scan that finds a match, so this is the last match in
        // Window.getWindows() order from that scan.
        return found.get(found.size() - 1);
    }

    /** Waits for a message dialog, returns what it says and closes it. */
    static String dialogMessage() throws Exception {
        JDialog dialog = showing(JDialog.class);
        // The pane is taken before dispose so its message can still be read afterwards.
        JOptionPane pane = find(dialog, JOptionPane.class);
        SwingUtilities.invokeAndWait(dialog::dispose);
        return String.valueOf(pane.getMessage());
    }

    static <T> T find(Container c, Class<T> type) {
        // Searches depth-first and returns the first match, or null when none is found.
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            T found = child instanceof Container ? find((Container) child, type) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
