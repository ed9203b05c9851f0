// Stand-in for the photo web service at http://photos.example/PhotoServer/PhotoServlet, a server
// that can't be had. Run: java stubs/PhotoServer.java <port> <folder>, and start the app's JVM with
// -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port> so its requests reach this server.
// The folder holds:
//   accounts.txt        "service user password" lines; a line without a password signs in on the user alone
//   albums/<album>/*    the pictures of each album; uploads are assembled into albums/Uploads/photo<n>.jpg
//   invites.txt         one "number<TAB>text" line for each invite sent
// Every answer starts with a UTF string (DataOutputStream.writeUTF), as the app reads it; m=pic answers
// the picture itself (a thumbnail when thumb=true).
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.SecureRandom;
import java.util.*;
import javax.imageio.ImageIO;

public class PhotoServer {
    private final File folder;
    private final File albums;
    private final Map<String, String> captchas = new HashMap<>(); // "service user" -> digits the next login must carry
    private final Set<String> tokens = new HashSet<>();           // users signed in: the app's upload token
    private final Random random = new SecureRandom();

    PhotoServer(File folder) {
        this.folder = folder;
        this.albums = new File(folder, "albums");
    }

    public static void main(String[] args) throws IOException {
        System.setProperty("java.awt.headless", "true");
        PhotoServer server = new PhotoServer(new File(args[1]));
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        http.createContext("/PhotoServer/PhotoServlet", server::handle);
        http.start();
        System.out.println("PhotoServer on port " + args[0] + ", folder " + args[1]);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        for (String pair : (query == null ? "" : query).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        String m = q.getOrDefault("m", "");
        String w = q.getOrDefault("w", "");
        try {
            if (m.equals("auth")) {
                out.writeUTF(tokens.contains(q.get("token")) ? "ok" : "fail");
            } else if (m.equals("login")) {
                login(w, q.getOrDefault("u", ""), q.getOrDefault("pass", ""), q.getOrDefault("captcha", ""), out);
            } else if (m.equals("albums")) {
                File[] dirs = list(albums, true);
                out.writeInt(dirs.length);
                for (File dir : dirs) {
                    out.writeUTF(URLEncoder.encode(dir.getName(), StandardCharsets.UTF_8));
                    out.writeUTF(dir.getName());
                    out.writeUTF(list(dir, false).length + " pictures");
                }
            } else if (m.equals("albumpics")) {
                String album = new File(q.getOrDefault("albumid", "")).getName();
                File[] pics = list(new File(albums, album), false);
                String host = ex.getRequestHeaders().getFirst("Host");
                out.writeInt(pics.length);
                for (File pic : pics) {
                    out.writeUTF("http://" + host + "/PhotoServer/PhotoServlet?m=pic&albumid="
                            + URLEncoder.encode(album, StandardCharsets.UTF_8) + "&name="
                            + URLEncoder.encode(pic.getName(), StandardCharsets.UTF_8) + "&thumb=" + q.get("thumb"));
                }
            } else if (m.equals("pic")) {
                File pic = new File(new File(albums, new File(q.get("albumid")).getName()), new File(q.get("name")).getName());
                out.write("true".equals(q.get("thumb")) ? thumbnail(pic) : Files.readAllBytes(pic.toPath()));
            } else if (m.equals("upload") && "block".equals(q.get("file"))) {
                out.writeUTF(block(w, new DataInputStream(ex.getRequestBody())) ? "ok" : "fail");
            } else if (m.equals("upload") && "finish".equals(q.get("file"))) {
                out.writeUTF(finish(w) ? "ok" : "fail");
            } else if (m.equals("invite") && q.containsKey("number")) {
                String line = q.get("number") + "\t" + q.getOrDefault("text", "").replace('\n', ' ') + "\n";
                Files.write(new File(folder, "invites.txt").toPath(), line.getBytes(StandardCharsets.UTF_8),
                        StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                out.writeUTF("ok");
            } else {
                out.writeUTF("fail");
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            bytes.reset();
            out.writeUTF("fail");
        }
        System.out.println(m + " " + q + " -> " + bytes.size() + " bytes");
        ex.sendResponseHeaders(200, bytes.size());
        ex.getResponseBody().write(bytes.toByteArray());
        ex.close();
    }

    // ok for a known user with the right password and, after a failed login, the captcha shown then;
    // a wrong password or captcha answers a new captcha; an unknown user fails.
    private void login(String w, String user, String pass, String captcha, DataOutputStream out) throws IOException {
        String key = w + " " + user;
        String expected = captchas.remove(key);
        String password = null;
        File accounts = new File(folder, "accounts.txt");
        for (String line : accounts.exists() ? Files.readAllLines(accounts.toPath()) : new ArrayList<String>()) {
            String[] f = line.trim().split("\\s+");
            if (f.length >= 2 && f[0].equals(w) && f[1].equals(user)) {
                password = f.length > 2 ? f[2] : pass;
            }
        }
        if (password == null) {
            out.writeUTF("fail");
        } else if (password.equals(pass) && (expected == null || expected.equals(captcha))) {
            tokens.add(user);
            out.writeUTF("ok");
        } else {
            String digits = "";
            for (int i = 0; i < 5; i++) {
                digits += random.nextInt(10);
            }
            captchas.put(key, digits);
            BufferedImage img = new BufferedImage(100, 32, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, 100, 32);
            g.setColor(Color.GRAY);
            for (int i = 0; i < 6; i++) {
                g.drawLine(random.nextInt(100), random.nextInt(32), random.nextInt(100), random.nextInt(32));
            }
            g.setColor(Color.BLACK);
            g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 22));
            for (int i = 0; i < digits.length(); i++) {
                g.drawString(digits.substring(i, i + 1), 8 + i * 18, 22 + random.nextInt(7) - 3);
            }
            g.dispose();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(img, "png", png);
            out.writeUTF("captcha");
            out.writeInt(png.size());
            out.write(png.toByteArray());
        }
    }

    // appends a block to the service's upload when its checksum (sum of the signed bytes) holds
    private boolean block(String w, DataInputStream in) throws IOException {
        byte[] data = new byte[in.readInt()];
        long checksum = in.readLong();
        in.readFully(data);
        long sum = 0;
        for (byte b : data) {
            sum += b;
        }
        if (sum != checksum) {
            return false;
        }
        Files.write(part(w).toPath(), data, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        return true;
    }

    // the blocks received become a new picture of the Uploads album
    private boolean finish(String w) throws IOException {
        File dir = new File(albums, "Uploads");
        dir.mkdirs();
        int n = list(dir, false).length + 1;
        while (new File(dir, "photo" + n + ".jpg").exists()) {
            n++;
        }
        return part(w).renameTo(new File(dir, "photo" + n + ".jpg"));
    }

    private File part(String w) {
        return new File(folder, "upload-" + new File(w).getName() + ".part");
    }

    private static File[] list(File dir, boolean folders) {
        File[] files = dir.listFiles(f -> f.isDirectory() == folders && !f.getName().startsWith("."));
        if (files == null) {
            return new File[0];
        }
        Arrays.sort(files);
        return files;
    }

    // a JPEG at most 96 pixels on its longer side; pictures ImageIO can't read are sent as they are
    private static byte[] thumbnail(File pic) throws IOException {
        BufferedImage img = ImageIO.read(pic);
        if (img == null) {
            return Files.readAllBytes(pic.toPath());
        }
        double scale = Math.min(1.0, 96.0 / Math.max(img.getWidth(), img.getHeight()));
        int tw = Math.max(1, (int) (img.getWidth() * scale)), th = Math.max(1, (int) (img.getHeight() * scale));
        BufferedImage thumb = new BufferedImage(tw, th, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = thumb.createGraphics();
        g.drawImage(img, 0, 0, tw, th, null);
        g.dispose();
        ByteArrayOutputStream jpg = new ByteArrayOutputStream();
        ImageIO.write(thumb, "jpg", jpg);
        return jpg.toByteArray();
    }
}
