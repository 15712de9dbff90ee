package dalvarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import javax.swing.JList;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import org.junit.BeforeClass;
import org.junit.Test;

public class DalvaRixTest {

    static StandIn site;

    @BeforeClass
    public static void logIn() throws Exception {
        site = new StandIn("0.5");
        // Position i in the names file pairs with position i in the numbers file; the third number
        // has nine digits, so the site, which accepts only ten, refuses it.
        Files.writeString(Path.of(FileManager.globalpath + ".s2sc"), "Asha,Bala,Chitra");
        Files.writeString(Path.of(FileManager.globalpath + ".s2sm"), "9000000001,9000000002,900000003");
        StandIn.login("9876543210", "secret");
        StandIn.waitFor(() -> DalvaRix.ss != null && DalvaRix.ss.isShowing());
    }

    /** Picks the contacts, types the message, presses Send and waits till the send is over; returns the SMS it made. */
    static List<String> send(String message, int... contacts) throws Exception {
        int before = site.sms().size();
        SwingUtilities.invokeAndWait(() -> {
            try {
                ((JList<?>) StandIn.field(DalvaRix.ss, "contactlist")).setSelectedIndices(contacts);
                ((JTextArea) StandIn.field(DalvaRix.ss, "msgtxt")).setText(message);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            // Clears the last run's completion text so the wait below cannot pass on it.
            DalvaRix.ss.statuslbl.setText("Status : ");
        });
        StandIn.click(DalvaRix.ss, "sendbtn");
        StandIn.waitFor(() -> DalvaRix.ss.statuslbl.getText().equals("Status : Message sending completed"));
        return site.sms().subList(before, site.sms().size());
    }

    @Test
    public void sendsShortMessageWholeAndLongOneInNumberedParts() throws Exception {
        assertEquals(3, ((JList<?>) StandIn.field(DalvaRix.ss, "contactlist")).getModel().getSize());
        SwingUtilities.invokeAndWait(() -> MsgFailNotifier.mfn.setVisible(false));
        // Counts are taken relative to this point because the notifier's rows persist across the
        // tests in this class.
        int rows = MsgFailNotifier.mfn.msgfaildtm.getRowCount();
        assertEquals(List.of("SMS to 9000000001: Hello friends", "SMS to 9000000002: Hello friends"), send("Hello friends", 0, 1));
        StringBuilder longer = new StringBuilder();
        for (int i = 0; longer.length() < 600; i++) {
            longer.append(i).append(' ');
        }
        // These 600 characters exceed the site's 260 limit and must come back as three parts, each
        // headed "k/3" and a newline, which the site prints as backslash-n.
        String message = longer.substring(0, 600);
        List<String> parts = send(message, 1);
        assertEquals(3, parts.size());
        for (int k = 1; k <= 3; k++) {
            assertTrue(parts.get(k - 1).startsWith("SMS to 9000000002: " + k + "/3\\n"));
        }
        // The header has the same length for k from 1 to 3, so stripping one fixed length from
        // each part and joining the rest must give the original text back.
        assertEquals(message, parts.stream().map(p -> p.substring("SMS to 9000000002: 1/3\\n".length())).collect(Collectors.joining()));
        assertEquals(rows, MsgFailNotifier.mfn.msgfaildtm.getRowCount());
        assertFalse(MsgFailNotifier.mfn.isVisible());
    }

    @Test
    public void refusedNumberIsListedInOpenedNotifierAndOthersStillSent() throws Exception {
        int rows = MsgFailNotifier.mfn.msgfaildtm.getRowCount();
        assertEquals(List.of("SMS to 9000000001: Hi all"), send("Hi all", 0, 2));
        assertEquals(rows + 1, MsgFailNotifier.mfn.msgfaildtm.getRowCount());
        assertEquals("Chitra", MsgFailNotifier.mfn.msgfaildtm.getValueAt(rows, 0));
        assertEquals("Invalid mobile number", MsgFailNotifier.mfn.msgfaildtm.getValueAt(rows, 1));
        // The worker sets the status before it shows the notifier, so send() may return first;
        // hence the wait.
        StandIn.waitFor(MsgFailNotifier.mfn::isShowing);
    }

    @Test
    public void pageWithoutStatusMarkerGivesEmptyReason() {
        // A page without the "&nbsp;" marker that the send replies carry must give an empty reason
        // rather than an error.
        assertEquals("", DalvaRixCore.parseResponse("<html><body>Login</body></html>", "&nbsp;", "<"));
    }
}
