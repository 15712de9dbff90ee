/*
 * Shows the login window and, when the button is pressed, runs the whole startup sequence on a
 * background thread. It gets the session cookie if none is held yet, logs in, fetches the display
 * name and creates the failure window. It then saves credentials to a file in the user's home
 * directory and sends a welcome SMS to the account's own number. After that it makes sure the
 * contact files exist, loads them, checks for updates and finally swaps this window for the main
 * one. Failures re-enable the inputs, except a missing host, which ends the program.
 */
package dalvarix;

import java.awt.Color;
import java.io.File;
import java.io.FileWriter;
import java.net.UnknownHostException;

import javax.swing.GroupLayout;
import javax.swing.JOptionPane;
import javax.swing.LayoutStyle;

public class LoginDalvaRix extends javax.swing.JFrame {

    /**
     * This is the alphabet for the random filler that storeUserInfo puts around each password
     * character.
     */
    static final String PASSWORD_CHARS = "1234567890abcdefghijklmnopqrstuvwxyz";
    /**
     * main sets this field, and the login thread uses it to hide the window once the main window
     * is showing.
     */
    public static LoginDalvaRix ls = null;

    public LoginDalvaRix() {
        initComponents();
    }

    private void initComponents() {

        jLabel1 = new javax.swing.JLabel();
        uname = new javax.swing.JTextField();
        lgnbtn = new javax.swing.JButton();
        jLabel2 = new javax.swing.JLabel();
        lgnstatuslbl = new javax.swing.JLabel();
        pwd = new javax.swing.JPasswordField();

        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("DalvaRix Login");
        setResizable(false);

        jLabel1.setFont(new java.awt.Font("Arial", java.awt.Font.PLAIN, 11));
        jLabel1.setText("Username :");

        lgnbtn.setIcon(new javax.swing.ImageIcon(getClass().getResource("/image_resources/login.png")));
        lgnbtn.setToolTipText("Login to DalvaRix");
        lgnbtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                lgnbtnActionPerformed(evt);
            }
        });

        jLabel2.setFont(new java.awt.Font("Arial", java.awt.Font.PLAIN, 11));
        jLabel2.setText("Password :");

        lgnstatuslbl.setFont(new java.awt.Font("Arial", java.awt.Font.PLAIN, 11));

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addGroup(GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                        .addComponent(lgnstatuslbl)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 176, Short.MAX_VALUE)
                        .addComponent(lgnbtn, GroupLayout.PREFERRED_SIZE, 32, GroupLayout.PREFERRED_SIZE))
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel1)
                            .addComponent(jLabel2))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addComponent(pwd, GroupLayout.DEFAULT_SIZE, 142, Short.MAX_VALUE)
                            .addComponent(uname, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 142, Short.MAX_VALUE))))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(uname, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel1))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(pwd, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel2))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(lgnbtn)
                    .addComponent(lgnstatuslbl))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        pack();
    }

    /**
     * Both fields must be non-empty before any network work starts. The work runs on a separate
     * thread so the blocking HTTP calls do not freeze the window while they wait.
     */
    private void lgnbtnActionPerformed(java.awt.event.ActionEvent evt) {
        if (!(uname.getText().isEmpty()) && !(String.valueOf(pwd.getPassword()).isEmpty())) {
            new Thread() {

                @Override
                public void run() {
                    try {
                        lgnbtn.setEnabled(false);
                        uname.setEnabled(false);
                        pwd.setEnabled(false);
                        lgnstatuslbl.setForeground(Color.BLACK);
                        lgnstatuslbl.setText("Validating your login...");
                        // The cookie is fetched only once, so a retry after a failed login reuses
                        // the same session.
                        if (DalvaRixCore.getAspsessioncookie().isEmpty()) {
                            DalvaRixCore.initialize();
                        }
                        DalvaRixCore.loginDalvaRix(uname.getText(), String.valueOf(pwd.getPassword()));
                        if (DalvaRixCore.login) {
                            lgnstatuslbl.setForeground(Color.BLUE);
                            lgnstatuslbl.setText("Login successful. Please wait");
                            System.out.println("Retrieving dalvarix user name from dalvarix");
                            DalvaRixCore.getDalvaRixUser();
                            // The failure window must exist before the first sendSMS, because a
                            // failed send writes into its table. Its constructor also reads
                            // site2smsuser, so it has to come after getDalvaRixUser.
                            MsgFailNotifier.mfn = new MsgFailNotifier();
                            System.out.println("Storing user info");
                            storeUserInfo();
                            LoadProgress.username = uname.getText();
                            // The login user name is passed as the destination number, so the
                            // welcome text goes to the account holder. "Thanks" makes sendSMS
                            // record the outcome in DalvaRixCore.thanks.
                            DalvaRixCore.sendSMS(LoadProgress.username, "Hi " + DalvaRixCore.site2smsuser + ",\nHow you doing?\nI am DalvaRixClient.\nThank you for using me." + "I hope that we can be good friends while you using me." + ":)", DalvaRixCore.site2smsuser, "Thanks");
                            Thread.sleep(1000);
                            File f = new File(FileManager.globalpath + ".s2sc");
                            // createNewFile does nothing when the file already exists, so saved
                            // contacts survive. Without this step, the next two reads would throw
                            // on the first run.
                            f.createNewFile();
                            f = new File(FileManager.globalpath + ".s2sm");
                            f.createNewFile();
                            DalvaRixCore.getContactNames();
                            DalvaRixCore.getMobileNos();
                            DalvaRixCore.checkLatestVersion();
                            DalvaRix.ss = new DalvaRix();
                            DalvaRix.ss.setLocationRelativeTo(null);
                            DalvaRix.ss.setVisible(true);
                            ls.setVisible(false);
                        } else {
                            lgnbtn.setEnabled(true);
                            uname.setEnabled(true);
                            pwd.setEnabled(true);
                            lgnstatuslbl.setForeground(Color.RED);
                            lgnstatuslbl.setText("Invalid username or password");
                            uname.setText("");
                            pwd.setText("");
                            uname.requestFocus();
                        }
                    } catch (UnknownHostException ue) {
                        System.out.println("Internet connectivity isn't available");
                        JOptionPane.showMessageDialog(null, "Hi Friend, Is your internet connection working properly?" + "\nI'm unable to connect to http://www.dalvarix.com." + "\nPlease check your internet connectivity & launch me again :)", "Site2SMSClient", JOptionPane.INFORMATION_MESSAGE);
                        System.exit(0);
                    } catch (Exception e) {
                        System.out.println(e);
                        lgnbtn.setEnabled(true);
                        uname.setEnabled(true);
                        pwd.setEnabled(true);
                        lgnstatuslbl.setForeground(Color.RED);
                        lgnstatuslbl.setText("Unable to login, please try again");
                    }
                }
            }.start();
        } else {
            JOptionPane.showMessageDialog(this, "UserName and Password can't be empty", "Login Manager", JOptionPane.INFORMATION_MESSAGE);
        }
    }

    /**
     * The output is each password character preceded by 32 random characters, then
     * ";username;display name". A 3-character password gives 99 characters, with the real ones at
     * indexes 32, 65 and 98. Errors are only printed, so login goes on even if the file cannot be
     * written.
     */
    public void storeUserInfo() {
        try (FileWriter f = new FileWriter(System.getProperty("user.home") + File.separatorChar + ".s2s")) {
            StringBuilder sb = new StringBuilder();
            char[] tmppwd = pwd.getPassword();
            for (int i = 0; i < tmppwd.length; i++) {
                // A fresh 32-character block is made for every character.
                sb.append(encodePassword().append(tmppwd[i]));
            }
            sb.append(";");
            sb.append(uname.getText());
            sb.append(";");
            sb.append(DalvaRixCore.site2smsuser);
            f.write(sb.toString());
        } catch (Exception e) {
            System.out.println(e);
        }
    }

    public StringBuilder encodePassword() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 32; i++) {
            // Math.random() times 35 truncates to 0..34, so idx runs from 1 to 35 and the first
            // character of PASSWORD_CHARS is never picked.
            int idx = 1 + (int) (Math.random() * (PASSWORD_CHARS.length() - 1));
            sb.append(PASSWORD_CHARS.charAt(idx));
        }
        return sb;
    }

    public static void main(String args[]) {
        try {
            // If the system look and feel cannot be set, the error is only printed and the default
            // is used.
            javax.swing.UIManager.setLookAndFeel(javax.swing.UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {
            System.out.println(e);
        }

        java.awt.EventQueue.invokeLater(new Runnable() {

            public void run() {
                ls = new LoginDalvaRix();
                ls.setLocationRelativeTo(null);
                ls.setVisible(true);
            }
        });
    }
    // Variables declaration - do not modify
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JButton lgnbtn;
    private javax.swing.JLabel lgnstatuslbl;
    private javax.swing.JPasswordField pwd;
    private javax.swing.JTextField uname;
    // End of variables declaration
}
