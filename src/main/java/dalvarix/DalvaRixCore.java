/*
 * Wraps every HTTP exchange with the SMS site and the update host in static methods that share one
 * connection, reader, writer and session cookie. initialize must run first to obtain the session
 * cookie. loginDalvaRix and every later request send that cookie back. Long texts pass through
 * splitMessage into sendSMS, which records each failure in the table of the MsgFailNotifier
 * window. The contact names and numbers are read from two local files as comma-separated arrays.
 */
package dalvarix;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

public class DalvaRixCore {

    public static String currentversion = "0.5";
    public static String latestversion = "";
    public static String downloadlink = "";
    /**
     * u, uc, tmp, pw and br are shared by every method, and each method reassigns them before it
     * uses them.
     */
    private static URL u;
    private static HttpURLConnection uc;
    private static String tmp;
    private static String aspsessioncookie = "";
    private static PrintWriter pw;
    private static BufferedReader br;
    public static boolean login = false;
    /**
     * These hold the state of the current splitMessage call and are reset at its start.
     */
    private static int msglen, noofmsg, lastmsglen, count;   //Variables related to message splitting.
    public static String names[], mnos[];
    public static String site2smsuser = "";
    public static String smsresponse = "";
    /**
     * Only a send marked "Thanks" changes this flag, so it tells whether the welcome message got
     * through.
     */
    public static boolean thanks = true;

    public static void initialize() throws Exception {
        System.out.println("Getting startup cookie from dalvarix.com");
        u = new URL("http://dalvarix.com/mainpage.asp");
        uc = (HttpURLConnection) u.openConnection();
        Map<String, List<String>> headerFields = uc.getHeaderFields();
        // If several Set-Cookie headers mention ASP, the last one wins.
        if (headerFields.containsKey("Set-Cookie")) {
            List<String> header = headerFields.get("Set-Cookie");
            for (int i = 0; i < header.size(); i++) {
                tmp = header.get(i);
                if (tmp.contains("ASP")) {
                    aspsessioncookie = tmp;
                }
            }
        }
        if (!(aspsessioncookie.isEmpty())) {
            // Only the name=value part before the first ';' is kept, dropping attributes such as
            // path, because that is what the Cookie header expects.
            aspsessioncookie = aspsessioncookie.substring(0, aspsessioncookie.indexOf(";"));
            System.out.println("aspsessioncookie : " + aspsessioncookie);
        }
    }

    public static void loginDalvaRix(String username, String password) throws Exception {
        u = new URL("http://dalvarix.com/auth.asp");
        uc = (HttpURLConnection) u.openConnection();
        uc.setRequestProperty("Cookie", aspsessioncookie);
        uc.setDoOutput(true);
        uc.setRequestMethod("POST");
        // With redirects turned off, the redirect page itself is read, so success is judged by
        // whether that page mentions the dashboard page.
        uc.setInstanceFollowRedirects(false);
        pw = new PrintWriter(new OutputStreamWriter(uc.getOutputStream()), true);
        pw.print("userid=" + URLEncoder.encode(username, "UTF-8") + "&Password=" + URLEncoder.encode(password, "UTF-8") + "&Submit=Login");
        pw.flush();
        pw.close();
        br = new BufferedReader(new InputStreamReader(uc.getInputStream()));
        String k = "";
        while ((tmp = br.readLine()) != null) {
            k += tmp;
        }
        br.close();
        if (k.contains("dashboard.asp")) {
            login = true;
            System.out.println("DalvaRix login success :)");
        } else {
            login = false;
            System.out.println("DalvaRix login failed :(");
        }
    }

    public static String getAspsessioncookie() {
        return aspsessioncookie;
    }

    /**
     * Passing "Thanks" as thanksmsg marks the welcome message, so its result is stored in thanks.
     * A failed send adds a row to MsgFailNotifier.mfn, so that window must exist before any send.
     */
    public static void sendSMS(String destno, String msg, String name, String thanksmsg) throws Exception {
        u = new URL("http://dalvarix.com/user/send_sms_next.asp");
        uc = (HttpURLConnection) u.openConnection();
        uc.setRequestProperty("Cookie", aspsessioncookie);
        uc.setDoOutput(true);
        uc.setRequestMethod("POST");
        uc.setInstanceFollowRedirects(false);
        pw = new PrintWriter(new OutputStreamWriter(uc.getOutputStream()), true);
        System.out.println("Now sending \"" + msg + "\" to " + name + " (" + destno + ")");
        pw.print("txtMobileNo=" + URLEncoder.encode(destno, "UTF-8") + "&txtMessage=" + URLEncoder.encode(msg, "UTF-8"));
        pw.flush();
        pw.close();
        br = new BufferedReader(new InputStreamReader(uc.getInputStream()));
        String k = "";
        while ((tmp = br.readLine()) != null) {
            k += tmp;
        }
        br.close();
        // The status text sits after the last "&nbsp;" and before the next tag.
        smsresponse = parseResponse(k, "&nbsp;", "<");
        System.out.println(smsresponse);
        if (smsresponse.contains("Sent")) {
            if (thanksmsg.equals("Thanks")) {
                thanks = true;
            }
            System.out.println("Msg sent :)");
        } else {
            if (thanksmsg.equals("Thanks")) {
                thanks = false;
            }
            MsgFailNotifier.mfn.msgfaildtm.insertRow(MsgFailNotifier.mfn.msgfaildtm.getRowCount(), new Object[]{name, smsresponse});
            System.out.println("Msg sending failed");
        }
    }

    /**
     * Cuts from the last occurrence of stringStart, removes every stringStart left in that tail,
     * and stops at the first stringEnd. For example, "x&nbsp;Sent<b>" gives "Sent". It returns ""
     * when stringStart is absent and the whole tail when stringEnd is absent.
     */
    public static String parseResponse(String response, String stringStart, String stringEnd) {
        if (!response.contains(stringStart)) {
            return "";
        }
        response = response.substring(response.lastIndexOf(stringStart));
        response = response.replace(stringStart, "");
        if (response.contains(stringEnd)) {
            response = response.substring(0, response.indexOf(stringEnd));
        }
        return response;
    }

    public static void getContactNames() throws Exception {
        // Only the first line of the file is read, so an empty file gives an empty array rather
        // than null.
        br = new BufferedReader(new FileReader(FileManager.globalpath + ".s2sc"));
        tmp = br.readLine();
        br.close();
        if (tmp != null) {
            names = tmp.split(",");
        } else {
            names = new String[0];
        }
    }

    public static void getMobileNos() throws Exception {
        br = new BufferedReader(new FileReader(FileManager.globalpath + ".s2sm"));
        tmp = br.readLine();
        br.close();
        if (tmp != null) {
            mnos = tmp.split(",");
        } else {
            mnos = new String[0];
        }
    }

    /**
     * A message of up to 260 characters goes out whole. For a 600-character message, noofmsg =
     * (600+255)/256 = 3 and lastmsglen = 600-512 = 88, so the parts are 256, 256 and 88 characters
     * long.
     */
    public static void splitMessage(String destno, String name, String msg) throws Exception {
        msglen = msg.length();
        if (msglen <= 260) {
            DalvaRix.ss.statuslbl.setText("Status : Now sending message to " + name);
            sendSMS(destno, msg, name, "");
            Thread.sleep(100);
        } else {      // longer messages go out in parts of 256 characters, each with a "count/total" prefix

            String qcktmp = "";
            // This is ceiling division, so 257 characters still count as two parts.
            noofmsg = (msglen + 255) / 256;
            lastmsglen = msglen - (noofmsg - 1) * 256;
            count = 0;
            while (msg.length() != 0) {     // any no of messages will get splitted
                count++;
                if (count != noofmsg) {  // when for upto second last message
                    qcktmp = msg.substring(0, 256);
                    msg = msg.substring(256);
                } else {     // if no of messges are 4 then when count=4 it will be last message to send which has length of lastmsglen
                    qcktmp = msg.substring(0, lastmsglen);
                    msg = msg.substring(lastmsglen);
                }
                // With one-digit counts the prefix is 4 characters, so a full part is 260
                // characters, the same as the limit for a single message.
                String prefix = count + "/" + noofmsg + "\n";
                qcktmp = prefix + qcktmp;
                DalvaRix.ss.statuslbl.setText("Status : Now sending " + count + "/" + noofmsg + " of message to " + name);
                sendSMS(destno, qcktmp, name, "");
                System.out.println(qcktmp);
                Thread.sleep(100);  //delay of 0.1 sec between messages.
            }         //end of while
        }         //end of else
    }

    public static void getDalvaRixUser() throws Exception {
        u = new URL("http://dalvarix.com/user/dashboard.asp");
        uc = (HttpURLConnection) u.openConnection();
        uc.setRequestProperty("Cookie", aspsessioncookie);
        br = new BufferedReader(new InputStreamReader(uc.getInputStream()));
        String k = "";
        while ((tmp = br.readLine()) != null) {
            k += tmp;
        }
        br.close();
        // The user name is taken as the text after the last "Welcome " up to the next space, so
        // "Welcome abc def" yields "abc".
        site2smsuser = parseResponse(k, "Welcome ", " ");
        System.out.println("User : " + site2smsuser);
    }

    public static void checkLatestVersion() throws Exception {
        System.out.println("Current version : " + currentversion);
        System.out.println("Checking latest version...");
        u = new URL("http://site2smsclient.sourceforge.net/version.txt");
        uc = (HttpURLConnection) u.openConnection();
        br = new BufferedReader(new InputStreamReader(uc.getInputStream()));
        latestversion = br.readLine();
        br.close();
        System.out.println("Latest version : " + latestversion);
        // Versions are compared as floats, so "0.10" reads as 0.1 and counts as older than "0.5".
        if (Float.parseFloat(currentversion) < Float.parseFloat(latestversion)) {
            getDownloadLink();
            UpdateNotifier.un = new UpdateNotifier();
            UpdateNotifier.un.setLocationRelativeTo(DalvaRix.ss);
            UpdateNotifier.un.versionlbl.setText("Version " + latestversion);
            UpdateNotifier.un.setVisible(true);
        }
    }

    public static void getDownloadLink() throws Exception {
        System.out.println("Retrieving download link...");
        u = new URL("http://site2smsclient.sourceforge.net/download.txt");
        uc = (HttpURLConnection) u.openConnection();
        br = new BufferedReader(new InputStreamReader(uc.getInputStream()));
        downloadlink = br.readLine();
        br.close();
        System.out.println("Download Link : " + downloadlink);
    }
}
