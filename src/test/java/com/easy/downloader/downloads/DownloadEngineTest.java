package com.easy.downloader.downloads;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;

import com.easy.downloader.application.Config;
import com.easy.downloader.application.DownloaderApplication;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.ftplet.DefaultFtpReply;
import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.Ftplet;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.apache.ftpserver.ftplet.UserManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * The engine as the app drives it: tasks added with DownloadManager.insertDownload run against a
 * local HTTP server (FileServer) and an anonymous FTP server on port 21.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadEngineTest {
	private Application mApp;
	private DownloadManager mManager;
	private FileServer mServer;
	/**
	 * Bytes served per path, keyed like FileServer's paths, so assertDownloaded can compare the
	 * saved file with them.
	 */
	private final Map<String, byte[]> mFiles = new HashMap<String, byte[]>();

	@Before
	public void setUp() throws IOException {
		mApp = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		setNetwork(ConnectivityManager.TYPE_WIFI);
		Config.init(mApp);
		Config config = Config.getInstance();
		config.setNetworkType(Config.NETWORK_TYPE_WIFI_2G);
		config.setMaxRunningTask(3);
		config.setPrompt(Config.NOTIFY_NO_PROMPT);
		DownloaderApplication.sNetworkStatusWatcher.register(mApp);
		DownloadManager.init(mApp);
		mManager = DownloadManager.getInstance();

		mServer = new FileServer();
	}

	@After
	public void tearDown() {
		mServer.stop();
		DownloaderApplication.sNetworkStatusWatcher.unregister(mApp);
	}

	private String serveFile(String path, int size) {
		byte[] data = new byte[size];
		// Seeding Random with the size makes the content repeatable: two files of the same size
		// get the same bytes.
		new Random(size).nextBytes(data);
		mFiles.put(path, data);
		return mServer.put(path, data);
	}

	private void setNetwork(int type) {
		ConnectivityManager cm = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Makes the given type the active, connected network that the engine's network checks
		// read.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type,
				0, true, NetworkInfo.State.CONNECTED));
	}

	/** The row as DownloadManager.query gives it (public status and reason). */
	private DownloadInfo row(long id) {
		// An empty Query returns every row and the loop picks the one with this id; null means the
		// row is gone, as after deleteDownload.
		try (Cursor c = mManager.query(new DownloadManager.Query())) {
			while (c.moveToNext()) {
				DownloadInfo info = DownloadInfo.fromCursor(mApp, c);
				if (info.mId == id) {
					return info;
				}
			}
		}
		return null;
	}

	private DownloadInfo waitFor(long id, int status, boolean ended) throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		DownloadInfo info = row(id);
		// Polls every 100 ms for up to 30 s, running posted main-looper work each time; with ended
		// set it also waits for mDownloadTime to read -1. On timeout the assertion below reports
		// the last status seen.
		while ((info.mStatus != status || (ended && info.mDownloadTime != -1)) && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
			info = row(id);
		}
		assertEquals(status, info.mStatus);
		return info;
	}

	private void assertDownloaded(long id, String path, String category) throws Exception {
		DownloadInfo info = waitFor(id, DownloadManager.STATUS_SUCCESSFUL, true);
		// Expected path is the category's download folder plus the served file's last name; for
		// example, "/chunked/page.html" under "Documents" becomes page.html there.
		File file = new File(Config.getDownloadDir(category), new File(path).getName());
		assertEquals(file.getAbsolutePath(), info.mFileName);
		assertArrayEquals(mFiles.get(path), Files.readAllBytes(file.toPath()));
		assertEquals(file.length(), info.mTotalBytes);
		// No ".tmp" sibling of the finished file may remain.
		assertFalse(new File(file + ".tmp").exists());
	}

	@Test
	public void downloadsFilesIntoTheirCategoriesAndDeletesThem() throws Exception {
		Config.getInstance().setPrompt(Config.NOTIFY_VIBRATION);
		// songs of five blocks each, added one after another as MainTab adds them: a song is whole
		// only if no block finished the download before all blocks were in
		long[] songs = new long[10];
		for (int i = 0; i < songs.length; i++) {
			// Sizes run from 530000 to 575000 bytes. By the assertions below, category 1 lands in
			// Music, 4 in Images, 3 in Documents, 2 in Videos and 0 in APKs.
			songs[i] = mManager.insertDownload(mApp, serveFile("/song" + i + ".mp3", 530000 + 5000 * i), "song" + i + ".mp3", 1, 5);
		}
		long pic = mManager.insertDownload(mApp, serveFile("/pic.jpg", 5000), "pic.jpg", 4, 1);
		for (int i = 0; i < songs.length; i++) {
			assertDownloaded(songs[i], "/song" + i + ".mp3", "Music");
		}
		assertDownloaded(pic, "/pic.jpg", "Images");
		// a length the server does not tell (chunked) is read to the end of the stream
		long page = mManager.insertDownload(mApp, serveFile("/chunked/page.html", 9000), "page.html", 3, 3);
		assertDownloaded(page, "/chunked/page.html", "Documents");
		Vibrator vibrator = (Vibrator) mApp.getSystemService(Context.VIBRATOR_SERVICE);
		// The vibration is checked with a 5 s wait, since it need not have happened when the last
		// row turned successful.
		for (int i = 0; i < 50 && shadowOf(vibrator).getMilliseconds() == 0; i++) {
			Thread.sleep(100);
		}
		assertEquals(500, shadowOf(vibrator).getMilliseconds());
		try (Cursor finished = mManager.getFinishedFileCursor()) {
			// Ten songs, the picture and the page: 12 finished rows.
			assertEquals(songs.length + 2, finished.getCount());
		}

		long song = songs[0];
		File songFile = new File(row(song).mFileName);
		File picFile = new File(row(pic).mFileName);
		// By the assertions, true deletes the file with the row, while false keeps the file on
		// disk.
		mManager.deleteDownload(true, song);
		mManager.deleteDownload(false, pic);
		assertEquals(null, row(song));
		assertEquals(null, row(pic));
		assertFalse(songFile.exists());
		assertTrue(picFile.exists());
	}

	@Test
	public void pausedTaskResumesWhereItStopped() throws Exception {
		long id = mManager.insertDownload(mApp, serveFile("/gated/movie.mp4", 300000), "movie.mp4", 2, 1);
		long end = System.currentTimeMillis() + 15000;
		// Waits up to 15 s for the first bytes, so the pause lands mid-transfer while the gated
		// server holds back the second half.
		while (row(id).mCurrentBytes == 0 && System.currentTimeMillis() < end) {
			Thread.sleep(100);
		}
		mManager.pauseDownload(id);
		// Opens the gate after pausing, so the held connection can end and the row can settle as
		// paused.
		mServer.open();
		DownloadInfo paused = waitFor(id, DownloadManager.STATUS_PAUSED, true);
		assertTrue(paused.mCurrentBytes > 0 && paused.mCurrentBytes < 300000);

		mManager.startDownload(id);
		assertDownloaded(id, "/gated/movie.mp4", "Videos");
		// The resumed request must start at or after the half (150000), proving the task went on
		// from its bytes instead of restarting at 0.
		assertTrue(mServer.lastRangeStart >= 150000);
	}

	@Test
	public void missingFileFailsWithItsReason() throws Exception {
		// The path was never put, so the server answers it with 404.
		long id = mManager.insertDownload(mApp, mServer.url("/missing.txt"), "missing.txt", 3, 1);
		DownloadInfo info = waitFor(id, DownloadManager.STATUS_FAILED, true);
		assertEquals(400, info.mErrorReason);
		assertEquals("Failed", mManager.getStatusText(info.mStatus).toString());
	}

	@Test
	public void brokenTransferIsTriedAgain() throws Exception {
		Config.getInstance().setRetryNum(1);
		long id = mManager.insertDownload(mApp, serveFile("/flaky/clip.3gp", 100000), "clip.3gp", 2, 1);
		assertDownloaded(id, "/flaky/clip.3gp", "Videos");
		// The flaky path breaks off half-way on its second GET; more than two GETs means the
		// broken transfer was requested again.
		assertTrue(mServer.flakyGets() > 2);
		// a body that ends early without an error is tried again too, not taken as the whole file
		long cut = mManager.insertDownload(mApp, serveFile("/cut/clip.3gp", 100000), "cut.3gp", 2, 1);
		DownloadInfo info = waitFor(cut, DownloadManager.STATUS_SUCCESSFUL, true);
		assertArrayEquals(mFiles.get("/cut/clip.3gp"), Files.readAllBytes(new File(info.mFileName).toPath()));
	}

	@Test
	public void serverThatIgnoresRangesFailsAMultiThreadTask() throws Exception {
		// the whole file sent for each block would be written at the blocks' offsets
		long id = mManager.insertDownload(mApp, serveFile("/norange/song.mp3", 530000), "song.mp3", 1, 5);
		assertEquals(1008, waitFor(id, DownloadManager.STATUS_FAILED, true).mErrorReason); // cannot resume
	}

	@Test
	public void wifiOnlyTaskWaitsForWifi() throws Exception {
		Config.getInstance().setNetworkType(Config.NETWORK_TYPE_WIFI);
		// A Wi-Fi-only setting on a mobile network must leave the new task paused right away.
		setNetwork(ConnectivityManager.TYPE_MOBILE);
		long id = mManager.insertDownload(mApp, serveFile("/doc.pdf", 20000), "doc.pdf", 3, 1);
		DownloadInfo info = row(id);
		assertEquals(DownloadManager.STATUS_PAUSED, info.mStatus);
		assertEquals(2, info.mErrorReason); // waiting for network

		setNetwork(ConnectivityManager.TYPE_WIFI);
		// The broadcast lets the registered watcher see Wi-Fi and start the waiting task.
		mApp.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertDownloaded(id, "/doc.pdf", "Documents");
	}

	@Test
	public void secondTaskWaitsWhileOneRuns() throws Exception {
		Config.getInstance().setMaxRunningTask(1);
		// The gated file holds the only running slot until open(), so after 2 s the second task
		// must still be pending.
		long first = mManager.insertDownload(mApp, serveFile("/gated/app.apk", 200000), "app.apk", 0, 1);
		long second = mManager.insertDownload(mApp, serveFile("/notes.txt", 3000), "notes.txt", 3, 1);
		Thread.sleep(2000);
		assertEquals(DownloadManager.STATUS_RUNNING, row(first).mStatus);
		assertEquals(DownloadManager.STATUS_PENDING, row(second).mStatus);

		mServer.open();
		assertDownloaded(first, "/gated/app.apk", "APKs");
		assertDownloaded(second, "/notes.txt", "Documents");
	}

	@Test
	public void ftpFileArrivesWhole() throws Exception {
		File home = Files.createTempDirectory("ftp").toFile();
		byte[] data = new byte[300000];
		new Random(7).nextBytes(data);
		Files.write(new File(home, "book.pdf").toPath(), data);
		Files.write(new File(home, "locked.pdf").toPath(), data);
		mFiles.put("/book.pdf", data);

		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(21);
		factory.addListener("default", listener.createListener());
		UserManager users = new PropertiesUserManagerFactory().createUserManager();
		BaseUser anonymous = new BaseUser();
		anonymous.setName("anonymous");
		anonymous.setHomeDirectory(home.getAbsolutePath());
		users.save(anonymous);
		factory.setUserManager(users);
		// locked.pdf is listed, but not sent
		factory.setFtplets(new HashMap<String, Ftplet>(Collections.singletonMap("locked", new DefaultFtplet() {
			@Override
			public FtpletResult onDownloadStart(FtpSession session, FtpRequest request) throws FtpException, IOException {
				if (!request.getArgument().endsWith("locked.pdf")) {
					return FtpletResult.DEFAULT;
				}
				session.write(new DefaultFtpReply(550, "Permission denied."));
				return FtpletResult.SKIP;
			}
		})));
		FtpServer server = factory.createServer();
		server.start();
		try {
			// Two blocks over FTP; the file must still arrive whole.
			long id = mManager.insertDownload(mApp, "ftp://127.0.0.1/book.pdf", "book.pdf", 3, 2);
			assertDownloaded(id, "/book.pdf", "Documents");

			// a file the server does not send fails, and its workers wait for no transfer reply
			Config.getInstance().setRetryNum(1);
			long locked = mManager.insertDownload(mApp, "ftp://127.0.0.1/locked.pdf", "locked.pdf", 3, 2);
			waitFor(locked, DownloadManager.STATUS_FAILED, true);
			long end = System.currentTimeMillis() + 5000;
			// Waits up to 5 s for the failed task's FTP threads to end.
			while (ftpWorkers() > 0 && System.currentTimeMillis() < end) {
				Thread.sleep(100);
			}
			assertEquals(0, ftpWorkers());
		} finally {
			server.stop();
		}
	}

	/**
	 * Counts live DownloadThreadFtp threads across the JVM, using Thread.getAllStackTraces to list
	 * them.
	 */
	private static int ftpWorkers() {
		int n = 0;
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t instanceof DownloadThreadFtp && t.isAlive()) {
				n++;
			}
		}
		return n;
	}
}
