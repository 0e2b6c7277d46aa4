// Stand-in for the app's web backend (port 80): accounts, version check, share uploads, share list and pages.
package backend;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Backend implements HttpHandler {
	static final String SHARE = "http://www.share-host.example/beat/";
	static final Map<String, String> users = new HashMap<>();
	static int shares;
	static Path dir;

	/** The version versioncheck.php reports: the system property backend.version, read at each request. */
	static String version() {
		return System.getProperty("backend.version", "1.0");
	}

	/** Starts the server once per JVM, on daemon threads, at the address the hosts file gives the app's servers. */
	public static synchronized void start() {
		if (System.getProperties().putIfAbsent("backend.started", "1") != null)
			return;
		try {
			dir = Files.createTempDirectory("backend");
			HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("www.service.example"), 80), 0);
			s.createContext("/", new Backend());
			s.setExecutor(Executors.newFixedThreadPool(4, r -> {
				Thread t = new Thread(r);
				t.setDaemon(true);
				return t;
			}));
			Thread t = new Thread(s::start);// the dispatcher thread inherits daemon from its starter
			t.setDaemon(true);
			t.start();
			t.join();
		} catch (Exception e) {
			System.getProperties().remove("backend.started");
			throw new IllegalStateException(e);
		}
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		Thread.currentThread().join();
	}

	@Override
	public void handle(HttpExchange x) throws IOException {
		String ct = x.getRequestHeaders().getFirst("Content-Type");
		byte[] in = x.getRequestBody().readAllBytes(), out;
		Map<String, String> q = form(x.getRequestURI().getRawQuery());
		String[] type = { "text/plain; charset=UTF-8" };
		int code = 200;
		try {
			boolean multi = ct != null && ct.startsWith("multipart/");
			if (!multi)
				q.putAll(form(new String(in, UTF_8)));
			synchronized (Backend.class) {
				out = answer(x.getRequestURI().getPath(), q, multi ? multipart(in, ct) : null, type);
			}
		} catch (Exception e) {
			code = 500;
			out = String.valueOf(e).getBytes(UTF_8);
		}
		if (out == null) {
			code = 404;
			out = "Not found".getBytes();
		}
		if (code != 200)
			type[0] = "text/plain; charset=UTF-8";
		x.getResponseHeaders().set("Content-Type", type[0]);
		x.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
		x.getResponseBody().write(out);
		x.close();
	}

	static byte[] answer(String path, Map<String, String> q, Map<String, byte[]> m, String[] type) throws IOException {
		String u = q.get("username"), p = q.get("password"), s;
		switch (path) {
		case "/app/registor/register.php":
			s = u == null || u.isEmpty() || p == null || p.isEmpty() ? "register_error_2"
					: users.putIfAbsent(u, p) == null ? "register_success" : "register_error_3";
			break;
		case "/app/registor/login.php":
			s = p != null && p.equals(users.get(u)) ? "login_success" : "login_error";
			break;
		case "/brivatia/registor/changepsw.php":
			s = !users.containsKey(u) ? "change_error_2"
					: users.replace(u, p, q.get("newpassword")) ? "change_success" : "change_error_3";
			break;
		case "/brivatia/versioncheck.php":
			type[0] = "application/json";
			s = "{\"version\":" + json(version()) + ",\"url\":\"http://www.vendor.example/brivatia/BrivaTia.apk\"}";
			break;
		case "/brivatia/BrivaTia.apk":
			type[0] = "application/vnd.android.package-archive";
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			try (ZipOutputStream z = new ZipOutputStream(b)) {
				z.putNextEntry(new ZipEntry("version.txt"));
				z.write(("BrivaTia " + version() + "\n").getBytes(UTF_8));
			}
			return b.toByteArray();
		case "/brivatia/upload.php":
			u = text(m.get("username"));
			if (!users.containsKey(u) || !users.get(u).equals(text(m.get("password"))))
				return "upload error".getBytes();
			m.remove("password");
			m.putIfAbsent("LocalTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()).getBytes());
			Path d = Files.createDirectories(dir.resolve("" + (shares + 1)));
			for (Map.Entry<String, byte[]> e : m.entrySet())
				Files.write(d.resolve(e.getKey()), e.getValue());
			s = "upload success-" + SHARE + "share.php?id=" + ++shares;
			break;
		case "/brivatia/sharelist.php":
			type[0] = "application/json";
			int n = Integer.parseInt(q.get("number")), top = "1".equals(q.get("type"))
					? Math.min(Integer.parseInt(q.get("index")), shares) : shares;
			StringBuilder a = new StringBuilder("[");
			for (int id = top; id > 0 && id > top - n; id--)
				a.append(a.length() > 1 ? "," : "").append("{\"id\":\"" + id + "\",\"max_id\":\"" + shares
						+ "\",\"img\":\"" + SHARE + "img.php?id=" + id + "\",\"name\":" + json(field(id, "Name"))
						+ ",\"content\":" + json(field(id, "Content")) + ",\"time\":" + json(field(id, "LocalTime")) + "}");
			s = a.append("]").toString();
			break;
		case "/beat/img.php":
			byte[] img = file(q.get("id"), "file");
			img = img != null ? img : file(q.get("id"), "file2");
			String t = img == null ? null : URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(img));
			type[0] = t != null ? t : "application/octet-stream";
			return img;
		case "/beat/share.php":
			if (file(q.get("id"), "Name") == null)
				return null;
			int id = Integer.parseInt(q.get("id"));
			type[0] = "text/html; charset=UTF-8";
			s = page(field(id, "Name"), "<p>" + esc(field(id, "Content")) + "</p><p>" + esc(field(id, "LocalTime"))
					+ "</p><img src=\"img.php?id=" + id + "\">");
			break;
		case "/":
		case "/app/brivatia/doc/":
		case "/app/brivatia/doc/index.php":
			type[0] = "text/html; charset=UTF-8";
			String f = q.getOrDefault("fname", "home");
			s = page(f, "<p>Document " + esc(f) + ", language " + esc(q.getOrDefault("lang", "")) + "</p>");
			break;
		default:
			return null;
		}
		return s.getBytes(UTF_8);
	}

	static byte[] file(String id, String part) throws IOException {
		Path f = id == null || !id.matches("\\d+") ? null : dir.resolve(id).resolve(part);
		return f != null && Files.exists(f) ? Files.readAllBytes(f) : null;
	}

	static String field(int id, String part) throws IOException {
		return text(file("" + id, part));
	}

	static String text(byte[] b) {
		return b == null ? "" : new String(b, UTF_8);
	}

	static Map<String, String> form(String s) {
		Map<String, String> m = new HashMap<>();
		for (String kv : s == null ? new String[0] : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0)
				m.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
		}
		return m;
	}

	/** Parts of a multipart/form-data body by name. */
	static Map<String, byte[]> multipart(byte[] in, String ct) {
		Map<String, byte[]> m = new HashMap<>();
		String s = new String(in, ISO_8859_1), d = "\r\n--" + ct.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
		s = "\r\n" + s;
		for (int i = s.indexOf(d), j; i >= 0 && (j = s.indexOf(d, i + d.length())) > 0; i = j) {
			int h = s.indexOf("\r\n\r\n", i + d.length());
			Matcher n = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(s.substring(i, h));
			if (n.find())
				m.put(n.group(1), Arrays.copyOfRange(in, h + 2, j - 2));
		}
		return m;
	}

	static String page(String title, String body) {
		return "<html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>" + esc(title)
				+ "</h1>" + body + "</body></html>";
	}

	static String esc(String s) {
		return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static String json(String s) {
		StringBuilder b = new StringBuilder("\"");
		for (char c : s.toCharArray())
			b.append(c == '"' || c == '\\' ? "\\" + c : c < ' ' ? String.format("\\u%04x", (int) c) : "" + c);
		return b.append('"').toString();
	}
}
