/*
 * Stand-in for the servers the app calls: the upload server (upload-host.example/upload.php),
 * the photo-effects server (effects-host.example/effects/apply) and the analytics server
 * (analytics-host.example/add-event). One small local server answers for all three, dispatching
 * by path; the JVM maps the host names to 127.0.0.1 through stubs/hosts (-Djdk.net.hosts.file).
 * It answers on a plain HTTP port and on an HTTPS port whose certificate is the JVM's default key store
 * (-Djavax.net.ssl.keyStore, made by the build as target/stub-tls.p12); the links it answers take the
 * scheme of the request.
 * It is not the real renderer: an "effect" is the upload scaled to fit the asked size.
 *
 * POST /upload.php           multipart field "image" -> 200, text URL https://upload-host.example/images/<id>.jpg
 * GET  /effects/apply?image=<url>&template=<name>&size=<px>
 *                            -> 200, text URL https://effects-host.example/results/<id>.jpg
 *                            or an error word: 400 invalid_rectangle (size not a positive number),
 *                            404 url_not_found (image not uploaded here), 422 bad_image (does not decode),
 *                            413 too_large (a side over 4000 px), 422 no_face (one flat colour)
 * GET  /images/*, /results/* the stored bytes
 * GET  /add-event?...        prints the query, 200
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;
import javax.net.ssl.SSLContext;

public class StubServer {
	static final int MAX_SIDE = 4000;

	private final HttpServer[] servers;
	private final Map<String, byte[]> files = new ConcurrentHashMap<>();
	private final AtomicInteger ids = new AtomicInteger();

	private StubServer(HttpServer... servers) {
		this.servers = servers;
	}

	public static StubServer start(int port, int tlsPort) throws Exception {
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", tlsPort), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
		StubServer stub = new StubServer(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0), https);
		for (HttpServer server : stub.servers) {
			server.createContext("/", stub::handle);
			server.start();
		}
		return stub;
	}

	public void stop() {
		for (HttpServer server : servers) {
			server.stop(0);
		}
	}

	public static void main(String[] args) throws Exception {
		start(80, 443);
		System.out.println("stub server on 127.0.0.1:80 and :443");
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] body = ex.getRequestBody().readAllBytes();
		try {
			if (path.equals("/upload.php") && ex.getRequestMethod().equals("POST")) {
				byte[] image = imagePart(ex.getRequestHeaders().getFirst("Content-Type"), body);
				if (image == null) {
					answer(ex, 400, "no image field");
				} else {
					answer(ex, 200, store(ex, "upload-host.example", "/images/", image));
				}
			} else if (path.equals("/effects/apply")) {
				Map<String, String> q = query(ex.getRequestURI().getRawQuery());
				applyEffect(ex, q.get("image"), q.get("size"));
			} else if (path.equals("/add-event")) {
				System.out.println("add-event " + ex.getRequestURI().getRawQuery());
				answer(ex, 200, "");
			} else if (files.containsKey(path)) {
				ex.getResponseHeaders().set("Content-Type", "image/jpeg");
				send(ex, 200, files.get(path));
			} else {
				answer(ex, 404, "not found");
			}
		} catch (RuntimeException e) {
			answer(ex, 500, e.toString());
		}
	}

	private void applyEffect(HttpExchange ex, String imageUrl, String sizeText) throws IOException {
		int size;
		try {
			size = Integer.parseInt(sizeText);
		} catch (NumberFormatException e) {
			size = 0;
		}
		byte[] bytes = imageUrl == null ? null : files.get(URI.create(imageUrl).getPath());
		BufferedImage src = null;
		try {
			src = bytes == null ? null : ImageIO.read(new ByteArrayInputStream(bytes));
		} catch (IOException ignored) {
		}
		if (size <= 0) {
			answer(ex, 400, "invalid_rectangle");
		} else if (bytes == null) {
			answer(ex, 404, "url_not_found");
		} else if (src == null) {
			answer(ex, 422, "bad_image");
		} else if (src.getWidth() > MAX_SIDE || src.getHeight() > MAX_SIDE) {
			answer(ex, 413, "too_large");
		} else if (isFlat(src)) {
			answer(ex, 422, "no_face");
		} else {
			double scale = (double) size / Math.max(src.getWidth(), src.getHeight());
			int w = Math.max(1, (int) Math.round(src.getWidth() * scale));
			int h = Math.max(1, (int) Math.round(src.getHeight() * scale));
			BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			out.createGraphics().drawImage(src, 0, 0, w, h, null);
			ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
			ImageIO.write(out, "jpg", jpeg);
			answer(ex, 200, store(ex, "effects-host.example", "/results/", jpeg.toByteArray()));
		}
	}

	private static boolean isFlat(BufferedImage img) {
		int first = img.getRGB(0, 0);
		for (int y = 0; y < img.getHeight(); y++) {
			for (int x = 0; x < img.getWidth(); x++) {
				if (img.getRGB(x, y) != first) {
					return false;
				}
			}
		}
		return true;
	}

	private String store(HttpExchange ex, String host, String dir, byte[] bytes) {
		String path = dir + ids.incrementAndGet() + ".jpg";
		files.put(path, bytes);
		return (ex instanceof HttpsExchange ? "https://" : "http://") + host + path;
	}

	/** The bytes of the multipart part named "image", or null. */
	private static byte[] imagePart(String contentType, byte[] body) {
		if (contentType == null || !contentType.contains("boundary=")) {
			return null;
		}
		String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).split(";")[0].replace("\"", "");
		// ISO-8859-1 maps each byte to one char and back, so binary content survives.
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split("--" + boundary)) {
			int headEnd = part.indexOf("\r\n\r\n");
			if (headEnd >= 0 && part.substring(0, headEnd).contains("name=\"image\"")) {
				String content = part.substring(headEnd + 4, part.lastIndexOf("\r\n"));
				return content.getBytes(StandardCharsets.ISO_8859_1);
			}
		}
		return null;
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> result = new HashMap<>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					result.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return result;
	}

	private static void answer(HttpExchange ex, int status, String text) throws IOException {
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		send(ex, status, text.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, byte[] bytes) throws IOException {
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
