// Stand-in for the SMS website and the version host that DalvaRix talks to; neither can be reached here.
// Not the real site: it keeps sessions and accounts in memory and prints each SMS it accepts instead of sending it.
// Start: java stubs/DalvaRixSite.java [port (8080)] [accounts file (stubs/accounts.txt)] [latest version (0.5)] [download link]
// The program reaches it as its HTTP proxy (-Dhttp.proxyHost=localhost -Dhttp.proxyPort=PORT), so requests are
// routed by path whatever host they name. It listens on loopback only; port 0 takes a free one, printed at start.
// A plain socket server, since the JDK's HttpServer would send "Set-cookie", which the program does not look for.

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class DalvaRixSite {

    static final Map<String, String[]> accounts = new HashMap<>();   // mobile -> {password, name}
    static final Map<String, String> sessions = new HashMap<>();     // session cookie -> logged-in mobile
    static final SecureRandom random = new SecureRandom();
    static String latest, link;

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args.length > 0 ? args[0] : "8080");
        latest = args.length > 2 ? args[2] : "0.5";
        link = args.length > 3 ? args[3] : "http://localhost/dalvarix-" + latest + ".jar";
        for (String line : Files.readAllLines(Path.of(args.length > 1 ? args[1] : "stubs/accounts.txt"))) {
            String[] f = line.split(",", 3);
            if (f.length == 3) {
                accounts.put(f[0].trim(), new String[]{f[1].trim(), f[2].trim()});
            }
        }
        try (ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress())) {
            System.out.println("Stand-in site listening on port " + server.getLocalPort());
            while (true) {
                try (Socket s = server.accept()) {
                    s.getOutputStream().write(serve(new BufferedInputStream(s.getInputStream())).getBytes(StandardCharsets.UTF_8));
                } catch (Exception e) {
                    System.err.println(e);
                }
            }
        }
    }

    // Reads one request and answers it whole; the connection is closed after each answer.
    static String serve(InputStream in) throws Exception {
        String path = new URI(line(in).split(" ")[1]).getPath();   // the target is absolute when we are the proxy
        String session = null;
        int length = 0;
        for (String h; !(h = line(in)).isEmpty(); ) {
            String name = h.substring(0, h.indexOf(':')).trim(), value = h.substring(h.indexOf(':') + 1).trim();
            if (name.equalsIgnoreCase("Content-Length")) {
                length = Integer.parseInt(value);
            } else if (name.equalsIgnoreCase("Cookie")) {
                for (String c : value.split(";")) {
                    if (c.trim().startsWith("ASPSESSIONID")) {
                        session = c.trim();
                    }
                }
            }
        }
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(in.readNBytes(length), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        String mobile = session == null ? null : sessions.get(session);
        switch (path) {
            case "/mainpage.asp":
                StringBuilder name = new StringBuilder("ASPSESSIONID");
                for (int i = 0; i < 8; i++) {
                    name.append((char) ('A' + random.nextInt(26)));
                }
                return answer("200 OK", "Set-Cookie: " + name + "=" + Long.toHexString(random.nextLong()) + "; path=/\r\n",
                        "<html><body><form action=\"auth.asp\" method=\"post\">Login</form></body></html>");
            case "/auth.asp":
                String[] account = accounts.get(form.getOrDefault("userid", ""));
                if (session != null && account != null && account[0].equals(form.get("Password"))) {
                    sessions.put(session, form.get("userid"));
                    return answer("302 Found", "Location: user/dashboard.asp\r\n", "<html><body><a href=\"user/dashboard.asp\">Continue</a></body></html>");
                }
                return answer("200 OK", "", "<html><body>Wrong user id or password. <form action=\"auth.asp\">Login</form></body></html>");
            case "/user/dashboard.asp":
                if (mobile == null) {
                    return answer("302 Found", "Location: /mainpage.asp\r\n", "");
                }
                return answer("200 OK", "", "<html><body><b>Welcome " + accounts.get(mobile)[1] + " </b></body></html>");
            case "/user/send_sms_next.asp":
                String no = form.getOrDefault("txtMobileNo", ""), msg = form.getOrDefault("txtMessage", "");
                String result = "Message Sent Successfully";
                if (mobile == null) {
                    result = "Your session has expired, please login again";
                } else if (!no.matches("\\d{10}")) {
                    result = "Invalid mobile number";
                } else if (msg.length() > 260) {
                    result = "Message is longer than 260 characters";
                } else {
                    System.out.println("SMS to " + no + ": " + msg.replace("\n", "\\n"));
                }
                return answer("200 OK", "", "<html><body><b>Status :</b>&nbsp;" + result + "</body></html>");
            case "/version.txt":
                return answer("200 OK", "", latest + "\n");
            case "/download.txt":
                return answer("200 OK", "", link + "\n");
            default:
                return answer("404 Not Found", "", "Not found");
        }
    }

    static String line(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int c; (c = in.read()) != '\n' && c != -1; ) {
            if (c != '\r') {
                b.write(c);
            }
        }
        return b.toString(StandardCharsets.UTF_8);
    }

    static String answer(String status, String headers, String body) {
        return "HTTP/1.1 " + status + "\r\n" + headers + "Content-Type: text/html\r\nContent-Length: "
                + body.getBytes(StandardCharsets.UTF_8).length + "\r\nConnection: close\r\n\r\n" + body;
    }
}
