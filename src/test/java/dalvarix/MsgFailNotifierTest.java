/*
 * Opens the failure notifier through its main, fills two rows, then checks copying and saving.
 * Copy with no row selected raises a dialog; with a row selected it puts "name - reason" on the
 * clipboard. Save writes every row, each ended by CRLF, to the chosen name plus ".txt", and
 * reports failure when the target folder is missing.
 */
package dalvarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.io.File;
import java.nio.file.Files;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import org.junit.Test;

public class MsgFailNotifierTest {

    @Test
    public void mainOpensNotifierThatCopiesAndSavesRows() throws Exception {
        MsgFailNotifier.main(new String[0]);
        MsgFailNotifier n = StandIn.showing(MsgFailNotifier.class);
        // Rows are added on the event thread, where the table model is used.
        SwingUtilities.invokeAndWait(() -> {
            n.msgfaildtm.addRow(new Object[]{"Asha", "Invalid mobile number"});
            n.msgfaildtm.addRow(new Object[]{"Bala", "Message is longer than 260 characters"});
        });

        StandIn.click(n, "copybtn");
        assertTrue(StandIn.dialogMessage().endsWith("Please select anyone table value to copy"));
        SwingUtilities.invokeAndWait(() -> n.msgfailtbl.setRowSelectionInterval(1, 1));
        StandIn.click(n, "copybtn");
        StandIn.waitFor(() -> n.msgfailstatuslbl.getText().equals("Status : Selected information copied to Clipboard :)"));
        assertEquals("Bala - Message is longer than 260 characters",
                Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));

        File saved = new File(Files.createTempDirectory("fails").toFile(), "fails");
        save(n, saved);
        StandIn.waitFor(() -> n.msgfailstatuslbl.getText().equals("Status : Information saved successfully :)"));
        assertEquals("Asha - Invalid mobile number\r\nBala - Message is longer than 260 characters\r\n",
                Files.readString(new File(saved.getPath() + ".txt").toPath()));
        // Only fails.txt was written, so no folder named fails exists and this save must fail.
        save(n, new File(saved, "fails"));
        StandIn.waitFor(() -> n.msgfailstatuslbl.getText().equals("Status : Unable to save the information :("));
    }

    /**
     * Presses Save, finds the file chooser inside the dialog that opens, and approves the given
     * file on the event thread.
     */
    static void save(MsgFailNotifier n, File file) throws Exception {
        StandIn.click(n, "savebtn");
        JFileChooser chooser = StandIn.find(StandIn.showing(JDialog.class), JFileChooser.class);
        SwingUtilities.invokeAndWait(() -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
    }
}
