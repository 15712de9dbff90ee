package dalvarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import javax.swing.JLabel;
import javax.swing.JTextField;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class LoginDalvaRixTest {

    static StandIn site;

    @BeforeClass
    public static void startSite() throws Exception {
        site = new StandIn("0.5");
    }

    @Before
    public void forgetLastLogin() {
        new File(FileManager.globalpath + ".s2sc").delete();
        new File(FileManager.globalpath + ".s2sm").delete();
        // Clearing the static handles keeps the waits from passing on windows left over from
        // earlier tests.
        DalvaRix.ss = null;
        UpdateNotifier.un = null;
        MsgFailNotifier.mfn = null;
    }

    static void waitForMainWindow() throws Exception {
        // Login has finished once the main window shows and the login window is hidden.
        StandIn.waitFor(() -> DalvaRix.ss != null && DalvaRix.ss.isShowing() && !LoginDalvaRix.ls.isVisible());
    }

    @Test
    public void mainOpensCentredLoginWindow() throws Exception {
        StandIn.openLogin();
        assertEquals("DalvaRix Login", LoginDalvaRix.ls.getTitle());
        Point centre = GraphicsEnvironment.getLocalGraphicsEnvironment().getCenterPoint();
        // A one-pixel tolerance absorbs the rounding when an odd width or height is halved.
        assertEquals(centre.x, LoginDalvaRix.ls.getX() + LoginDalvaRix.ls.getWidth() / 2, 1);
        assertEquals(centre.y, LoginDalvaRix.ls.getY() + LoginDalvaRix.ls.getHeight() / 2, 1);
    }

    @Test
    public void rightPairLogsInAndOpensMainWindow() throws Exception {
        StandIn.login("9876543210", "secret");
        waitForMainWindow();
        assertTrue(site.sms().contains("SMS to 9876543210: Hi Ravi,\\nHow you doing?\\nI am DalvaRixClient.\\n"
                + "Thank you for using me.I hope that we can be good friends while you using me.:)"));
        // .s2s sits in the temp home folder and holds semicolon-separated fields: the stored
        // password, the mobile number and the account name.
        String[] stored = Files.readString(Path.of(System.getProperty("user.home"), ".s2s")).split(";");
        // For "secret", 6 characters times 33 gives 198; the 33rd character of each group is the
        // password character itself.
        assertEquals(6 * 33, stored[0].length());
        for (int i = 0; i < 6; i++) {
            assertEquals("secret".charAt(i), stored[0].charAt(i * 33 + 32));
        }
        assertEquals("9876543210", stored[1]);
        assertEquals("Ravi", stored[2]);
        assertTrue(new File(FileManager.globalpath + ".s2sc").exists() && new File(FileManager.globalpath + ".s2sm").exists());
        // With both contact files deleted before the test, login leaves them present but lists no
        // contacts.
        assertEquals(0, DalvaRixCore.names.length);
        assertEquals(0, MsgFailNotifier.mfn.msgfaildtm.getRowCount());
        assertNull("0.5 is no newer version", UpdateNotifier.un);
    }

    @Test
    public void emptyPasswordShowsDialogAndSendsNothing() throws Exception {
        StandIn.login("9876543210", "");
        assertEquals("UserName and Password can't be empty", StandIn.dialogMessage());
        // The unchanged status label shows that no request was made.
        assertEquals("", ((JLabel) StandIn.field(LoginDalvaRix.ls, "lgnstatuslbl")).getText());
    }

    @Test
    public void wrongPasswordClearsFieldsAndRetryLogsIn() throws Exception {
        StandIn.login("9876543210", "wrong");
        JLabel status = StandIn.field(LoginDalvaRix.ls, "lgnstatuslbl");
        StandIn.waitFor(() -> status.getText().equals("Invalid username or password"));
        assertEquals(Color.RED, status.getForeground());
        // A failed attempt empties and re-enables both fields so the user can type again in the
        // same window.
        for (String name : new String[]{"uname", "pwd"}) {
            JTextField f = StandIn.field(LoginDalvaRix.ls, name);
            assertEquals("", f.getText());
            assertTrue(f.isEnabled());
        }
        StandIn.enter("9876543210", "secret");
        waitForMainWindow();
    }

    @Test
    public void unreachableSiteEnablesFieldsForRetry() throws Exception {
        try {
            // Binding a free port and closing it at once leaves a port that nothing listens on, so
            // the program's proxied requests are refused.
            try (ServerSocket closed = new ServerSocket(0)) {
                System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
            }
            StandIn.login("9876543210", "secret");
            JLabel status = StandIn.field(LoginDalvaRix.ls, "lgnstatuslbl");
            StandIn.waitFor(() -> status.getForeground() == Color.RED);
        } finally {
            // Restored in finally so that later tests still reach the site.
            System.setProperty("http.proxyPort", site.port);
        }
        // The typed pair is still in the fields, so pressing login again succeeds.
        StandIn.click(LoginDalvaRix.ls, "lgnbtn");
        waitForMainWindow();
    }

    @Test
    public void refusedWelcomeSmsIsListedAndLoginGoesOn() throws Exception {
        // A five-digit id logs in at the site but fails its ten-digit check, so the welcome SMS is
        // refused while login still completes.
        StandIn.login("98765", "secret");
        waitForMainWindow();
        assertEquals(1, MsgFailNotifier.mfn.msgfaildtm.getRowCount());
        assertEquals("Kavi", MsgFailNotifier.mfn.msgfaildtm.getValueAt(0, 0));
        assertEquals("Invalid mobile number", MsgFailNotifier.mfn.msgfaildtm.getValueAt(0, 1));
    }

    @Test
    public void newerVersionOpensUpdateNotifier() throws Exception {
        // Its constructor repoints http.proxyPort to this 0.6 site, so the login below asks it for
        // the version; the finally block stops it and points back.
        StandIn newer = new StandIn("0.6");
        try {
            StandIn.login("9876543210", "secret");
            waitForMainWindow();
            assertTrue(UpdateNotifier.un.isShowing());
            assertEquals("Version 0.6", UpdateNotifier.un.versionlbl.getText());
            assertEquals("http://localhost/dalvarix-0.6.jar", ((JLabel) StandIn.field(UpdateNotifier.un, "linklbl")).getText());
        } finally {
            newer.process.destroy();
            System.setProperty("http.proxyPort", site.port);
        }
    }
}
