package com.jaltemex.OfflineWaypoints;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Test helper: an HTTP server on 127.0.0.1 (a free port) that stands in for the tile and file
 * servers the app names. It answers the bodies put under a path, 404 for any other path, and
 * records each path asked for.
 */
public class LocalServer implements AutoCloseable {
	public final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	public final List<String> requests = new CopyOnWriteArrayList<String>();
	private final HttpServer mServer;

	public LocalServer() throws IOException {
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/", pExchange -> {
			String lPath = pExchange.getRequestURI().getPath();
			requests.add(lPath);
			byte[] lBody = files.get(lPath);
			pExchange.sendResponseHeaders(lBody == null ? 404 : 200, lBody == null ? -1 : lBody.length);
			if (lBody != null) {
				try (OutputStream lOut = pExchange.getResponseBody()) {
					lOut.write(lBody);
				}
			}
			pExchange.close();
		});
		mServer.start();
	}

	/** The server's address, ending in "/". */
	public String url() {
		return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
	}

	@Override
	public void close() {
		mServer.stop(0);
	}
}
