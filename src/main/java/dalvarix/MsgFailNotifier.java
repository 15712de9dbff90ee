/*
 * Collects messages that could not be sent, as contact and reason rows that DalvaRixCore.sendSMS
 * appends through the public table model. It lets the user copy one selected row to the clipboard
 * or save all rows to a text file. A single instance is kept in mfn. It is built after the display
 * name is known, because the greeting label reads it at construction.
 */
package dalvarix;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.io.File;
import java.io.FileWriter;

import javax.swing.GroupLayout;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.LayoutStyle;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.DefaultTableModel;

public class MsgFailNotifier extends javax.swing.JFrame {

    public static MsgFailNotifier mfn;

    public MsgFailNotifier() {
        initComponents();
        sorrylbl.setText("Sorry " + DalvaRixCore.site2smsuser + ",");
        // Settings.istop decides whether this window stays above the others.
        setAlwaysOnTop(Settings.istop);
    }

    private void initComponents() {

        jScrollPane4 = new javax.swing.JScrollPane();
        String quickdata[][] = {};
        String quickcol[] = {"Contact", "Reason"};
        msgfaildtm = new DefaultTableModel(quickdata, quickcol);

        // Cells are read-only, so a row shows exactly what sendSMS recorded.
        msgfailtbl = new javax.swing.JTable(msgfaildtm) {

            @Override
            public boolean isCellEditable(int rowIndex, int colIndex) {
                return false;   //Disallow the editing of any cell
            }
        };
        sorrylbl = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        jLabel3 = new javax.swing.JLabel();
        savebtn = new javax.swing.JButton();
        copybtn = new javax.swing.JButton();
        msgfailstatuslbl = new javax.swing.JLabel();

        setTitle("Message Fail Notifier");
        setResizable(false);

        msgfailtbl.setFont(new java.awt.Font("Arial", java.awt.Font.PLAIN, 11));
        msgfailtbl.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        jScrollPane4.setViewportView(msgfailtbl);
        msgfailtbl.getTableHeader().setReorderingAllowed(false);

        sorrylbl.setText("Sorry ");

        jLabel2.setText("I am unable to send SMS to the following list of your friends. :(");

        jLabel3.setText("I wish the problem can be solved soon. :)");

        savebtn.setIcon(new javax.swing.ImageIcon(getClass().getResource("/image_resources/save-icon.png")));
        savebtn.setToolTipText("Save the information to a text file");
        savebtn.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                savebtnActionPerformed(evt);
            }
        });
        copybtn.setIcon(new javax.swing.ImageIcon(getClass().getResource("/image_resources/copy-icon.png")));
        copybtn.setToolTipText("Copy the selected table value to Clipboard");
        copybtn.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                copybtnActionPerformed(evt);
            }
        });
        msgfailstatuslbl.setText("Status : ");

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(sorrylbl).addComponent(jLabel2)).addContainerGap(110, Short.MAX_VALUE)).addGroup(layout.createSequentialGroup().addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(jScrollPane4, GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE).addComponent(jLabel3)).addContainerGap()).addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addComponent(msgfailstatuslbl).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 287, Short.MAX_VALUE).addComponent(copybtn, GroupLayout.PREFERRED_SIZE, 33, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(savebtn, GroupLayout.PREFERRED_SIZE, 33, GroupLayout.PREFERRED_SIZE).addContainerGap()))));
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addComponent(sorrylbl).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jLabel2).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jLabel3).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jScrollPane4, GroupLayout.PREFERRED_SIZE, 109, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING).addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(savebtn).addComponent(copybtn)).addComponent(msgfailstatuslbl)).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
        pack();
    }

    private void copybtnActionPerformed(java.awt.event.ActionEvent evt) {
        // getSelectedRow returns -1 when nothing is selected, and it is checked here before it is
        // used as a row index.
        if (msgfailtbl.getSelectedRow() == -1) {
            JOptionPane.showMessageDialog(this, "Hey " + DalvaRixCore.site2smsuser + ",Please select anyone table value to copy", "Site2SMSClient", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        // The copied text has the form "contact - reason", the same line format the save action
        // writes.
        StringSelection s = new StringSelection(msgfaildtm.getValueAt(msgfailtbl.getSelectedRow(), 0).toString() + " - " + msgfaildtm.getValueAt(msgfailtbl.getSelectedRow(), 1).toString());
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        // The selection is also passed as its own owner, which StringSelection supports.
        clipboard.setContents(s, s);
        msgfailstatuslbl.setText("Status : " + "Selected information copied to Clipboard :)");
    }

    private void savebtnActionPerformed(java.awt.event.ActionEvent evt) {
        // The chooser opens in the working directory, with a default file name that has no
        // extension.
        JFileChooser fc = new JFileChooser(".");
        fc.setFileFilter(new FileNameExtensionFilter("Text File", "TXT"));
        fc.setSelectedFile(new File("DalvaRixClient_Message_Fail_Notification"));
        int showSaveDialog = fc.showSaveDialog(this);
        if (showSaveDialog == JFileChooser.APPROVE_OPTION) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < msgfaildtm.getRowCount(); i++) {
                // Lines end in "\r\n", and an empty table produces an empty file.
                sb.append(msgfaildtm.getValueAt(i, 0).toString()).append(" - ").append(msgfaildtm.getValueAt(i, 1).toString()).append("\r\n");
            }
            String path = fc.getSelectedFile().getAbsolutePath();
            // ".txt" is added unless the path already ends with it in any case, so "report"
            // becomes "report.txt" and "A.TXT" stays as it is.
            try (FileWriter f = new FileWriter(path.toLowerCase().endsWith(".txt") ? path : path + ".txt")) {
                f.write(sb.toString());
            } catch (Exception e) {
                msgfailstatuslbl.setText("Status : " + "Unable to save the information :(");
                // The return keeps a failure from being overwritten by the success message below.
                return;
            }
            msgfailstatuslbl.setText("Status : " + "Information saved successfully :)");
        }
    }

    /**
     * Started on its own, the window shows an empty table, and because site2smsuser is still "",
     * the greeting reads "Sorry ,".
     */
    public static void main(String args[]) {

        java.awt.EventQueue.invokeLater(new Runnable() {

            public void run() {
                new MsgFailNotifier().setVisible(true);
            }
        });
    }
    // Variables declaration - do not modify
    public javax.swing.JTable msgfailtbl;
    private javax.swing.JScrollPane jScrollPane4;
    private javax.swing.JLabel sorrylbl;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    public javax.swing.JLabel msgfailstatuslbl;
    public javax.swing.JButton savebtn;
    public javax.swing.JButton copybtn;
    /**
     * This model is public so that DalvaRixCore.sendSMS can append rows to it directly.
     */
    public DefaultTableModel msgfaildtm;
    // End of variables declaration
}
