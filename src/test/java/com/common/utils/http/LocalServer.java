/*
 * Runs an embedded JDK HTTP server whose single handler at "/" counts every request in hits before
 * choosing an answer by path, so failed and retried attempts are counted too. Tests build
 * addresses with url and call stop when done.
 */
package com.common.utils.http;

import com.sun.net.httpserver.HttpServer;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPOutputStream;
import javax.imageio.ImageIO;

/** Test server on 127.0.0.1, free port: /code/N answers status N, *.png a 4x3 PNG, /gz gzip, else echoes method and body. */
public class LocalServer {
	public final AtomicInteger hits = new AtomicInteger();
	private final HttpServer server;

	public LocalServer() throws Exception {
		// Port 0 lets the system pick a free port; url reads it back from the bound address.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			hits.incrementAndGet();
			String path = ex.getRequestURI().getPath();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			if (path.startsWith("/code/")) {
				// Length -1 sends the status with no body; a non-numeric code after /code/ makes
				// parseInt throw.
				ex.sendResponseHeaders(Integer.parseInt(path.substring(6)), -1);
				ex.close();
				return;
			} else if (path.endsWith(".png")) {
				ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", out);
			} else if (path.equals("/gz")) {
				ex.getResponseHeaders().add("Content-Encoding", "gzip");
				try (GZIPOutputStream gz = new GZIPOutputStream(out)) {
					gz.write("zipped text".getBytes("UTF-8"));
				}
			} else {
				out.write((ex.getRequestMethod() + " ").getBytes("UTF-8"));
				HttpClient.copy(ex.getRequestBody(), out);
			}
			// Bodies are built in memory first, so the exact length is known when the headers go
			// out.
			ex.sendResponseHeaders(200, out.size());
			try (OutputStream os = ex.getResponseBody()) {
				out.writeTo(os);
			}
		});
		server.start();
	}

	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	public void stop() {
		server.stop(0);
	}
}
