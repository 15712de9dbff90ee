/*
 * Main window with a list of contact names beside a message box, a Send button and a status line.
 * Pressing Send reads the selected indices and the text, then starts a new thread. That thread
 * hands each pick to DalvaRixCore.splitMessage, together with the number and name at the same
 * index of DalvaRixCore.mnos and DalvaRixCore.names, so those two arrays must stay parallel and
 * match the list. When every pick has been tried, it sets the status text; if
 * MsgFailNotifier.mfn's table gained rows during the run, it also shows that window over this one.
 */
package dalvarix;

import javax.swing.GroupLayout;
import javax.swing.LayoutStyle;

public class DalvaRix extends javax.swing.JFrame {

    /**
     * Static handle to the main window; here it serves only as the anchor for centring the failure
     * notifier, and tests poll it to know the main window is up.
     */
    public static DalvaRix ss;

    public DalvaRix() {
        initComponents();
        // List position i stands for names[i], which the send handler pairs with mnos[i].
        contactlist.setListData(DalvaRixCore.names);
        setAlwaysOnTop(Settings.istop);
    }

    private void initComponents() {

        jScrollPane1 = new javax.swing.JScrollPane();
        contactlist = new javax.swing.JList<String>();
        jScrollPane2 = new javax.swing.JScrollPane();
        msgtxt = new javax.swing.JTextArea();
        sendbtn = new javax.swing.JButton();
        statuslbl = new javax.swing.JLabel();

        // Closing this window ends the whole program, other open windows included.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("DalvaRix");

        contactlist.setFont(new java.awt.Font("Arial", java.awt.Font.PLAIN, 11));
        contactlist.setToolTipText("Pick one or more contacts");
        jScrollPane1.setViewportView(contactlist);

        msgtxt.setColumns(30);
        msgtxt.setLineWrap(true);
        msgtxt.setRows(8);
        jScrollPane2.setViewportView(msgtxt);

        sendbtn.setText("Send");
        sendbtn.setToolTipText("Send the message to the selected contacts");
        sendbtn.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                sendbtnActionPerformed(evt);
            }
        });

        statuslbl.setFont(new java.awt.Font("Arial", java.awt.Font.PLAIN, 11));
        statuslbl.setText("Status : ");

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The top row holds the list at a fixed 150 wide and the message box, which takes any
        // extra width; the bottom row puts the status label on the left and the button on the
        // right, with a stretchable gap between them.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(statuslbl)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 200, Short.MAX_VALUE)
                        .addComponent(sendbtn)))
                .addContainerGap())
        );
        // Both scroll panes start 160 tall and share any extra height; the label and button sit
        // below them on a common text baseline.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 160, Short.MAX_VALUE)
                    .addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 160, Short.MAX_VALUE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(statuslbl)
                    .addComponent(sendbtn))
                .addContainerGap())
        );
        pack();
    }

    private void sendbtnActionPerformed(java.awt.event.ActionEvent evt) {
        // Read on the event thread before the worker starts; getSelectedIndices gives ascending
        // order, so contacts are sent from top to bottom.
        final int picked[] = contactlist.getSelectedIndices();
        final String msg = msgtxt.getText();
        new Thread() {

            @Override
            public void run() {
                // Row count before sending; any growth afterwards means at least one message of
                // this run was refused. MsgFailNotifier.mfn must already exist.
                int failed = MsgFailNotifier.mfn.msgfaildtm.getRowCount();
                for (int i : picked) {
                    try {
                        // A failure throws only out of this contact's call; it is printed and the
                        // loop goes on to the next pick.
                        DalvaRixCore.splitMessage(DalvaRixCore.mnos[i], DalvaRixCore.names[i], msg);
                    } catch (Exception e) {
                        System.out.println(e);
                    }
                }
                // Set once every pick has been tried, even if some failed; tests wait for this
                // exact text to know the run is over.
                statuslbl.setText("Status : Message sending completed");
                if (MsgFailNotifier.mfn.msgfaildtm.getRowCount() > failed) {
                    MsgFailNotifier.mfn.setLocationRelativeTo(ss);
                    MsgFailNotifier.mfn.setVisible(true);
                }
            }
        }.start();
    }
    // Variables declaration - do not modify
    private javax.swing.JList<String> contactlist;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JTextArea msgtxt;
    private javax.swing.JButton sendbtn;
    /**
     * Public so tests can reset and read the status text.
     */
    public javax.swing.JLabel statuslbl;
    // End of variables declaration
}
