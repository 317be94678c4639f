package com.easy.downloader.downloads;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Test helper: a download server on 127.0.0.1 and a free port. It sends the files put to it with
 * their length, from the start a Range asks for (206), and 404 for other paths. Of a path under
 * /gated/ it sends the first half, then waits for open() (30 s at most); /chunked/ goes without a
 * length; /flaky/ breaks off half-way on its second GET, /cut/ ends there without a length and
 * without an error; /norange/ ignores Range and always sends the whole file (200).
 */
public class FileServer {
	private final HttpServer mServer;
	private final Map<String, byte[]> mFiles = new ConcurrentHashMap<String, byte[]>();
	private final CountDownLatch mGate = new CountDownLatch(1);
	private final AtomicInteger mFlakyGets = new AtomicInteger();
	private final AtomicInteger mCutGets = new AtomicInteger();
	/** The start of the last ranged GET, or -1. */
	public volatile long lastRangeStart = -1;

	public FileServer() throws IOException {
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.setExecutor(Executors.newCachedThreadPool());
		mServer.createContext("/", this::serve);
		mServer.start();
	}

	/** The device as the downloads need it: storage mounted and Wi-Fi connected. */
	public static void mountStorageOnWifi(Context app) {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** Serves data at path from now on, and gives its URL. */
	public String put(String path, byte[] data) {
		mFiles.put(path, data);
		return url(path);
	}

	public String url(String path) {
		return "http://127.0.0.1:" + mServer.getAddress().getPort() + path;
	}

	public int flakyGets() {
		return mFlakyGets.get();
	}

	/** Lets the /gated/ files go on. */
	public void open() {
		mGate.countDown();
	}

	public void stop() {
		open();
		mServer.stop(0);
	}

	private void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] data = mFiles.get(path);
		if (data == null || !"GET".equals(exchange.getRequestMethod())) {
			exchange.sendResponseHeaders(data == null ? 404 : 200, -1);
			exchange.close();
			return;
		}
		String range = path.startsWith("/norange/") ? null : exchange.getRequestHeaders().getFirst("Range");
		int start = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
		if (range != null) {
			lastRangeStart = start;
			exchange.getResponseHeaders().add("Content-Range", "bytes " + start + "-" + (data.length - 1) + "/" + data.length);
		}
		boolean cuts = path.startsWith("/cut/") && mCutGets.incrementAndGet() == 2;
		exchange.sendResponseHeaders(range == null ? 200 : 206,
				path.startsWith("/chunked/") || cuts ? 0 : data.length - start);
		boolean breaks = path.startsWith("/flaky/") && mFlakyGets.incrementAndGet() == 2;
		try (OutputStream out = exchange.getResponseBody()) {
			for (int pos = start; pos < data.length; pos += 4096) {
				if (breaks && pos >= data.length / 2) {
					throw new IllegalStateException("connection broken off");
				}
				if (cuts && pos >= data.length / 2) {
					break;
				}
				if (pos >= data.length / 2 && path.startsWith("/gated/")) {
					out.flush();
					mGate.await(30, TimeUnit.SECONDS);
				}
				out.write(data, pos, Math.min(4096, data.length - pos));
			}
		} catch (IOException | InterruptedException e) {
			// the client went away
		}
		exchange.close();
	}
}
