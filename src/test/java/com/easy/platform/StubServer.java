package com.easy.platform;

import static org.junit.Assert.fail;

import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.robolectric.Shadows;

/**
 * Test helper: runs the plug-in server stand-in (stubs/server/PluginStubServer.java) in a child JVM
 * on 127.0.0.1 and a free port, and waits, with bounds, for the app's background work.
 */
public class StubServer {
	private final Process mProcess;
	private final int mPort;
	private final File mLog;

	private StubServer(Process process, int port, File log) {
		mProcess = process;
		mPort = port;
		mLog = log;
	}

	public static int freePort() throws IOException {
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			return socket.getLocalPort();
		}
	}

	public static StubServer start(File dataFile) throws Exception {
		int port = freePort();
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		File log = File.createTempFile("stub-server", ".log");
		Process process = new ProcessBuilder(java, "-Xmx96m", "-XX:TieredStopAtLevel=1",
				"stubs/server/PluginStubServer.java", String.valueOf(port), dataFile.getAbsolutePath(),
				"stubs/server/icons").redirectErrorStream(true)
				.redirectOutput(log).start();
		StubServer server = new StubServer(process, port, log);
		long deadline = System.currentTimeMillis() + 60000;
		while (true) {
			try (Socket socket = new Socket("127.0.0.1", port)) {
				return server;
			} catch (IOException e) {
				if (!process.isAlive() || System.currentTimeMillis() > deadline) {
					server.stop();
					fail("stub server did not start");
				}
				Thread.sleep(100);
			}
		}
	}

	public String url(String path) {
		return "http://127.0.0.1:" + mPort + path;
	}

	/** What the server printed so far: a line a request, and the fields of each upload. */
	public String log() throws IOException {
		return new String(Files.readAllBytes(mLog.toPath()), StandardCharsets.UTF_8);
	}

	public void stop() throws InterruptedException {
		mProcess.destroy();
		mProcess.waitFor(10, TimeUnit.SECONDS);
	}

	/** Runs the main looper until the condition holds; fails after 60 s. */
	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long deadline = System.currentTimeMillis() + 60000;
		while (true) {
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > deadline) {
				fail("timed out waiting for " + what);
			}
			Thread.sleep(50);
		}
	}
}
