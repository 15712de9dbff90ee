/*
 * Small fixed-size window announcing a newer release: a notice line, a bold version label and the
 * download link. The link is copied from DalvaRixCore.downloadlink when the window is built.
 * versionlbl is public and shows only "Version " here; the tests expect it to read "Version 0.6"
 * once a 0.6 release is reported. Unlike the main window it sets no close operation, so under
 * JFrame's default, closing it only hides it.
 */
package dalvarix;

import javax.swing.GroupLayout;
import javax.swing.LayoutStyle;

public class UpdateNotifier extends javax.swing.JFrame {

    /**
     * Static handle to the notifier; tests expect it to stay null when the site reports no newer
     * version.
     */
    public static UpdateNotifier un;

    public UpdateNotifier() {
        initComponents();
        setAlwaysOnTop(Settings.istop);
    }

    private void initComponents() {

        jLabel1 = new javax.swing.JLabel();
        versionlbl = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        linklbl = new javax.swing.JLabel();

        setTitle("Update Notifier");
        setResizable(false);

        jLabel1.setText("A newer DalvaRix is available :)");

        versionlbl.setFont(new java.awt.Font("Arial", java.awt.Font.BOLD, 11));
        versionlbl.setText("Version ");

        jLabel2.setText("Download it from :");

        linklbl.setFont(new java.awt.Font("Arial", java.awt.Font.PLAIN, 11));
        // Read once here, so DalvaRixCore.downloadlink must hold the link before the constructor
        // runs.
        linklbl.setText(DalvaRixCore.downloadlink);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // All four labels stack in one left-aligned column, with at least 40 pixels of space to
        // their right.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel1)
                    .addComponent(versionlbl)
                    .addComponent(jLabel2)
                    .addComponent(linklbl))
                .addContainerGap(40, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel1)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(versionlbl)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jLabel2)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(linklbl)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        pack();
    }
    // Variables declaration - do not modify
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel linklbl;
    public javax.swing.JLabel versionlbl;
    // End of variables declaration
}
