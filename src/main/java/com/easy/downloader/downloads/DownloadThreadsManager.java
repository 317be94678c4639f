/*
 * Coordinates one multi-part download: it splits the remote file into byte ranges ("blocks"), runs
 * one download thread per block up to a maximum, and writes each thread's data into a shared
 * temporary file at the right offset. It runs its own Looper thread. Start, periodic progress
 * reporting and completion are all messages to that thread, while download threads call back
 * through the DownloadThreadNotify methods on their own threads. The block list and the thread
 * pool are the shared state, guarded by the block list's lock and by a synchronized map. Block
 * progress is saved as rows in the threads table so a later run can resume, and a finished file is
 * renamed from its temporary name and synced.
 */
package com.easy.downloader.downloads;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.easy.downloader.application.Config;
import com.easy.downloader.application.DownloaderApplication;
import com.easy.downloader.util.NetworkStatusWatcher;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.SyncFailedException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Responsible for threads manager, download file info, spilt blocks, connect
 * with database, connect with its own downloading thread
 */
public class DownloadThreadsManager extends Thread implements
        DownloadThreadNotify {
    private static final String TAG = DownloadThreadsManager.class
            .getSimpleName();
    /**
     * Supplies the content resolver and is passed to every download thread it creates.
     */
    private final Context mContext;
    /**
     * Shared with other code. Reads of the pause and cancel flags lock on this object.
     */
    private final DownloadInfo mInfo;
    private final StorageManager mStorageManager;
    private final SystemFacade mSystemFacade;
    private ContentResolver mResolver;
    /**
     * Upper bound on how many blocks and threads one download uses. It caps both a resumed run and
     * a fresh split.
     */
    private int mMaxThreadNum = 0;
    /**
     * Total bytes written to the temporary file. On resume it starts from the sum of the stored
     * rows, including rows that had already finished.
     */
    private long mBytesSoFar = 0;
    /**
     * Value of mBytesSoFar last written to the provider. The difference between the two is the
     * increment each progress update reports.
     */
    private long mBytesNotified = 0;
    private long mTimeLastNotification = 0;
    private long mTimeLastThreadNotification = 0;
    /**
     * Opened lazily by writeDataToDestination, or when the file size arrives. It is closed and
     * nulled by closeDestination.
     */
    private RandomAccessFile mOutputFile = null;
    /**
     * Data is written under the final file name plus ".tmp" and renamed only once every block is
     * done. Empty means no destination is known yet.
     */
    private String mTempFileName = "";

    /**
     * Commands and results exchanged with the download threads through sendCommand and
     * nofityResult.
     */
    public static final int MSG_GET_FILE_INFO = 1;
    public static final int MSG_FILEINFO_GOT = 2;
    public static final int MSG_START_DOWNLOAD = 3;
    public static final int MSG_STOP_DOWNLOAD = 4;
    public static final int MSG_DOWNLOAD_FINISHED = 5;
    public static final int MSG_DOWNLOAD_STOPED = 6;
    public static final int MSG_DOWNLOAD_ERROR = 7;
    public static final int MSG_STOP_THREAD = 8;

    /**
     * Messages handled by this manager's own Looper thread in run.
     */
    public static final int THREADS_MANAGER_MSG_START = 1;

    public static final int THREADS_MANAGER_MSG_UPDATE_DATABASE = 2;

    public static final int THREADS_MANAGER_MSG_NOTIFY_FINISHED = 3;

    /**
     * Volatile so the busy-wait in startThreadsManager sees the handler once run has created it on
     * the other thread.
     */
    private volatile Handler mThreadManagerHandler;

    // smallest download chunk size
    public static final int THREAD_MINIMUM_DOWNLOAD_LENGTH = 128 * 1024;
    // smallest chunk size to re-arrange
    public static final int THREAD_MINIMUM_REARRANGE_LENGTH = 2 * THREAD_MINIMUM_DOWNLOAD_LENGTH;

    /**
     * One contiguous range of the file. It tracks how much has arrived and which thread, if any,
     * is downloading it. A length of zero or below means the end is unknown, and such a block is
     * treated as open-ended.
     */
    public class BlockInfo {
        /**
         * Absolute offset of the block's first byte in the file.
         */
        private long mStartAddress;
        /**
         * Bytes received so far, counted from mStartAddress rather than from the file start.
         */
        private long mDownloadedBytes;
        private long mLength;
        /**
         * Row id of the block in the threads table, used for every progress update of that row.
         */
        private int mBlockId;
        /**
         * True while a thread owns the block. getDownloadBlock only hands out blocks with this
         * false.
         */
        private boolean mIsUsing;
        /**
         * Index of the owning thread, the same key it has in mThreadPool.
         */
        private int mConsumerId;
        // Bytes already downloaded when the consumer took the block; its count starts there.
        private long mTakenAtBytes;

        public BlockInfo(long startAddress, long downloadedSize, long length,
                int id) {
            setStartAddress(startAddress);
            setDownloadedBytes(downloadedSize);
            setLength(length);
            setBlockId(id);
            // Every new block starts free. The consumer id is only meaningful while mIsUsing is
            // true.
            setIsUsing(false, 0);
        }

        public void setIsUsing(boolean used, int consumerId) {
            this.mIsUsing = used;
            mConsumerId = consumerId;
        }

        public int getConsumerId() {
            return mConsumerId;
        }

        public boolean getIsUsing() {
            return mIsUsing;
        }

        public Long getLength() {
            return mLength;
        }

        public void setLength(long length) {
            this.mLength = length;
        }

        public Long getStartAddress() {
            return mStartAddress;
        }

        public void setStartAddress(long startAddress) {
            this.mStartAddress = startAddress;
        }

        public int getBlockId() {
            return mBlockId;
        }

        public void setBlockId(int blockId) {
            this.mBlockId = blockId;
        }

        public long getDownloadedBytes() {
            return mDownloadedBytes;
        }

        public void setDownloadedBytes(long downloadedSize) {
            this.mDownloadedBytes = downloadedSize;
        }

    }

    /**
     * All access from download threads and the progress loop locks on this list.
     * reArrangeThreadDownload relies on its caller holding that lock.
     */
    private final ArrayList<BlockInfo> mBlockInfo = new ArrayList<BlockInfo>();
    // Synchronized, since the download threads start, stop and look up threads concurrently.
    private final Map<Integer, DownloadThread> mThreadPool = Collections
            .synchronizedMap(new LinkedHashMap<Integer, DownloadThread>());

    /**
     * The thread is not started here. startThreadsManager must be called to run it.
     */
    public DownloadThreadsManager(Context context, SystemFacade systemFacade,
            DownloadInfo info, StorageManager storageManager, int maxThreadNum) {
        mContext = context;
        mSystemFacade = systemFacade;
        mInfo = info;
        mStorageManager = storageManager;
        mMaxThreadNum = maxThreadNum;

        // No temp name while the file name is still to be generated (notifyDestinationFileInfo).
        mTempFileName = mInfo.mFileName == null ? "" : mInfo.mFileName + ".tmp";
        mResolver = mContext.getContentResolver();
    }

    /**
     * The index becomes the thread's id. It is the key used in mThreadPool and the consumer id
     * stored in blocks.
     */
    private DownloadThread createNewThread(int index) {
        DownloadThread newThread = null;
        // choose the thread implementation by protocol
        if (mInfo.mUri.startsWith("ftp:")) {
            newThread = new DownloadThreadFtp(mContext, this, index);
        } else {
            newThread = new DownloadThreadHttp(mContext, this, index);
        }
        return newThread;
    }

    /**
     * Runs the manager's message loop. A no-argument Handler binds to the Looper of the thread
     * that creates it, so every message below is processed on this thread, one at a time.
     */
    @Override
    public void run() {
        Looper.prepare();
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        mThreadManagerHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case THREADS_MANAGER_MSG_START:

                        startThreadsMangagerDownload();
                        break;

                    case THREADS_MANAGER_MSG_UPDATE_DATABASE:

                        // Blocks this Looper until mStopUpdateDatabase is set, reporting progress
                        // every 1.5 s. A finish message queued behind it only runs because
                        // notifyDownloadCompleted sets the flag before posting.
                        while (!mStopUpdateDatabase) {
                            try {
                                Thread.sleep(1500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            reportDownloadProgress();
                        }
                        break;
                    case THREADS_MANAGER_MSG_NOTIFY_FINISHED:
                        int result = msg.arg1;
                        String errorMsg = (String) msg.obj;
                        processDownloadCompleted(result, errorMsg);
                        // Quitting the Looper ends run, and with it this manager thread, after the
                        // final status is stored.
                        this.getLooper().quit();
                        break;
                }
            }
        };
        Looper.loop();
    }

    /**
     * Must be called once. It starts the thread, then polls every 20 ms until run has created the
     * handler, because messages cannot be posted before that.
     */
    public void startThreadsManager() {
        start();
        while (mThreadManagerHandler == null) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Keeps the progress loop off until a download actually starts. startUpdateDatabase clears
        // the flag.
        mStopUpdateDatabase = true;
        Message msg = mThreadManagerHandler.obtainMessage(THREADS_MANAGER_MSG_START);
        mThreadManagerHandler.sendMessage(msg);
    }

    /**
     * Posts the progress loop only if the handler exists. Clearing the flag first keeps the loop
     * from exiting at once.
     */
    private void startUpdateDatabase() {
        if (mThreadManagerHandler != null) {
            mStopUpdateDatabase = false;
            Message msg = mThreadManagerHandler.obtainMessage(THREADS_MANAGER_MSG_UPDATE_DATABASE);
            mThreadManagerHandler.sendMessage(msg);
        }
    }

    /**
     * Runs on the manager thread. A resumable download starts at most mMaxThreadNum threads on the
     * saved blocks. Otherwise thread 0 is sent to fetch file information, and the split happens
     * later in notifyDestinationFileInfo. Any failure is turned into a finish message rather than
     * thrown.
     */
    private void startThreadsMangagerDownload() {
        try {
            // Recorded when the download starts.
            mTimeCount = mSystemFacade.currentTimeMillis();
            //monitor network status
            DownloaderApplication.sNetworkStatusWatcher
                    .registerNetworkListener(mNetworkListener);

            if (setupBlockInfo()) {
                int threadNum = mBlockInfo.size();
                if (threadNum > mMaxThreadNum) {
                    threadNum = mMaxThreadNum;
                }

                // Each thread only gets a START command. It then asks getDownloadBlock for a free
                // block, so threads and blocks are not paired here. For example, 5 saved blocks
                // with a maximum of 3 start threads 0 to 2, and the other 2 blocks are handed out
                // as threads finish.
                for (int i = 0; i < threadNum; i++) {
                    DownloadThread newThread = createNewThread(i);
                    mThreadPool.put(i, newThread);
                    mSystemFacade.startThread(newThread);

                    newThread.setConfig(mInfo.mUri);
                    newThread.setHeaderETag(mInfo.mETag);
                    newThread.sendCommand(MSG_START_DOWNLOAD, null, null);
                }
                startUpdateDatabase();
            } else {
                DownloadThread newThread = createNewThread(0);
                mThreadPool.put(0, newThread);
                mSystemFacade.startThread(newThread);
                newThread.setConfig(mInfo.mUri);
                newThread.setHeaderETag(mInfo.mETag);
                newThread.sendCommand(MSG_GET_FILE_INFO, null, null);
            }
        } catch (StopRequestException error) {
            notifyDownloadCompleted(error.mFinalStatus, error.getMessage());
        } catch (Throwable error) {
            // Any unexpected error becomes a finish with status 491.
            notifyDownloadCompleted(491,
                    error.getMessage());
        }
    }

    /**
     * Set up all downloading blocks
     * 
     * @return true if continue last download
     * @throws StopRequestException
     */
    private boolean setupBlockInfo() throws StopRequestException {
        boolean isResume = false;
        mBlockInfo.clear();

        // A temporary name is only known if the download already has a file name, so a brand-new
        // download skips straight to the non-resume path.
        if (!TextUtils.isEmpty(mTempFileName)) {
            if (!Helpers.isFilenameValid(mTempFileName,
                    mStorageManager.getDownloadDataDirectory())) {
                throw new StopRequestException(492,
                        "found invalid internal destination filename");
            }

            // We're resuming a download that got interrupted
            File f = new File(mTempFileName);
            mStorageManager.verifySpace(mInfo.mDestination, mTempFileName, 1);
            if (f.exists()) {
                // An empty temporary file holds nothing worth resuming. Clearing both names makes
                // notifyDestinationFileInfo generate a new destination.
                if (f.length() == 0) {
                    f.delete();
                    mInfo.mFileName = null;
                    mTempFileName = null;
                } else {
                    Cursor cursor = mResolver.query(
                            Downloads.Impl.CONTENT_THREADS_URI, null,
                            "download_id = ?",
                            new String[] { Long.toString(mInfo.mId) }, null);
                    if (cursor != null) {
                        try {
                            int idColumn = cursor
                                    .getColumnIndexOrThrow("id");
                            int offsetColumn = cursor
                                    .getColumnIndexOrThrow("start_address");
                            int downloadedColumn = cursor
                                    .getColumnIndexOrThrow("downloaded_bytes");
                            int lengthColumn = cursor
                                    .getColumnIndexOrThrow("total_bytes");
                            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor
                                    .moveToNext()) {
                                int id = cursor.getInt(idColumn);
                                long offset = cursor.getLong(offsetColumn);
                                long downloadedBytes = cursor
                                        .getLong(downloadedColumn);
                                long length = cursor.getLong(lengthColumn);
                                // All rows count toward the bytes so far, even finished ones, and
                                // mBytesNotified is matched so the first progress report only
                                // counts new data.
                                mBytesSoFar += downloadedBytes;
                                mBytesNotified = mBytesSoFar;
                                // Only unfinished blocks are loaded. For example, a row with
                                // length 200000 and 200000 downloaded is skipped, while one with
                                // 150000 downloaded, or with an unknown length, is loaded.
                                if (length <= 0
                                        || downloadedBytes < length) {
                                    // initial state of BlockInfo, all of them
                                    // are not using
                                    BlockInfo blockInfo = new BlockInfo(offset,
                                            downloadedBytes, length, id);
                                    mBlockInfo.add(blockInfo);
                                }
                            }
                        } catch (IllegalArgumentException ex) {
                            // getColumnIndexOrThrow throws IllegalArgumentException when a column
                            // is missing. That is reported as status 489.
                            throw new StopRequestException(
                                    489,
                                    "Trying to resume a download that can't be resumed");
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                    } else {
                        // Trying to resume a download that can't be resumed
                        f.delete();
                        throw new StopRequestException(
                                489,
                                "Trying to resume a download that can't be resumed");
                    }
                    isResume = mBlockInfo.size() > 0;
                }
            }
        }
        if (!isResume) {
            mResolver
                    .delete(Downloads.Impl.CONTENT_THREADS_URI,
                            "download_id = ?",
                            new String[] { Long.toString(mInfo.mId) });
        }
        return isResume;
    }

    /**
     * Called on a download thread for each chunk. A pause, cancel or network change throws
     * StopRequestException back into that thread before anything is written. The data goes to the
     * file at the offset the thread supplies, under the block list lock, so blocks cannot be split
     * or removed mid-write.
     */
    @Override
    public void notifyReceiveData(int threadId, long startAddress, byte[] data,
            int dataSize) throws StopRequestException {
        checkPausedOrCanceled();

        long writeSize = dataSize;

        synchronized (mBlockInfo) {
            for (int i = 0, size = mBlockInfo.size(); i < size; ++i) {
                BlockInfo block = mBlockInfo.get(i);
                // Only the block owned by this thread counts. If the thread owns none, nothing is
                // written and the chunk is dropped.
                if (block.getIsUsing() && block.getConsumerId() == threadId) {
                    long downloaded = block.getDownloadedBytes();
                    long totalBytes = block.getLength();
                    if (totalBytes > 0) {
                        // Clips the chunk to the block's end, because a block may have been
                        // shortened by reArrangeThreadDownload after its thread started. For
                        // example, length 1000, 900 downloaded and a 300-byte chunk gives a write
                        // of 100.
                        if (downloaded + dataSize < totalBytes) {
                            writeSize = dataSize;
                        } else {
                            writeSize = totalBytes - downloaded;
                        }
                    } else {
                        writeSize = dataSize;
                    }
                    
                    writeDataToDestination(startAddress, data, (int)writeSize);

                    block.setDownloadedBytes(downloaded + writeSize);

                    mBytesSoFar += writeSize;

                    break;
                }
            }
        }
    }

    private volatile boolean mStopUpdateDatabase  = true;
    private volatile boolean mPolicyDirty = false;
    private long mTimeCount = 0;

    /**
     * Runs on the watcher's thread and only raises a flag. The next chunk received by any thread
     * performs the actual check.
     */
    private NetworkStatusWatcher.StatusListener mNetworkListener = new NetworkStatusWatcher.StatusListener() {
        @Override
        public void onNetworkStatusChange(boolean currentStatus) {
            mPolicyDirty = true;
        }
    };


    /**
     * Report the download thread progress
     */
    private void reportThreadProgress() {
        for (int i = 0, size = mBlockInfo.size(); i < size; ++i) {
            BlockInfo block = mBlockInfo.get(i);
            long downloaded = block.getDownloadedBytes();
            long totalBytes = block.getLength();
            int id = block.getBlockId();
            ContentValues values = new ContentValues();
            values.put(
                    "downloaded_bytes",
                    downloaded);
            values.put("total_bytes", totalBytes);
            mResolver
                    .update(Downloads.Impl.CONTENT_THREADS_URI,
                            values, "id = ?",
                            new String[] { String.valueOf(id) });
        }       
    }

    /**
     * Throws the status that stops the calling download thread. A pause is checked before cancel.
     * The connectivity check only runs after a network change has been reported.
     */
    private void checkPausedOrCanceled() throws StopRequestException {
        synchronized (mInfo) {
            if (mInfo.mControl == Downloads.Impl.CONTROL_PAUSED) {
                throw new StopRequestException(Downloads.Impl.STATUS_PAUSED_BY_APP,
                        "download paused by owner");
            }
            // status 490 means the download has been canceled
            if (mInfo.mStatus == Downloads.Impl.STATUS_CANCELED) {
                throw new StopRequestException(Downloads.Impl.STATUS_CANCELED,
                        "download canceled");
            }
        }

        if (mPolicyDirty) {
            checkConnectivity();
        }
    }

    /**
     * Report download progress.
     */
    private void reportDownloadProgress() {
        long now = mSystemFacade.currentTimeMillis();

        long downloadSize = 0;
        long timeSpan = 0;

        if (mBytesSoFar - mBytesNotified > 4096
                && now - mTimeLastNotification > 1500) {
            long currentBytes = mBytesSoFar;
            downloadSize = currentBytes - mBytesNotified;
            timeSpan = now - mTimeLastNotification;

            ContentValues values = new ContentValues();
            values.put("current_bytes", currentBytes);
            values.put("download_size", downloadSize);
            values.put("download_time", timeSpan);
            mContext.getContentResolver().update(mInfo.getMyDownloadsUri(),
                    values, null, null);

            mBytesNotified = currentBytes;
            mTimeLastNotification = now;
        }

        if (now - mTimeLastThreadNotification > 10000) {
            ArrayList<BlockInfo> tempBlockInfo;
            synchronized (mBlockInfo) {
                // Copies the list under the lock so the provider updates run without holding it,
                // and receiving threads are not stalled. The block objects themselves are shared.
                tempBlockInfo = new ArrayList<BlockInfo>(mBlockInfo);
            }

            for (int i = 0, size = tempBlockInfo.size(); i < size; ++i) {
                BlockInfo block = tempBlockInfo.get(i);
                long downloaded = block.getDownloadedBytes();
                long totalBytes = block.getLength();
                int id = block.getBlockId();
                ContentValues values = new ContentValues();
                values.put(
                        "downloaded_bytes",
                        downloaded);
                values.put("total_bytes", totalBytes);
                mResolver
                        .update(Downloads.Impl.CONTENT_THREADS_URI,
                                values, "id = ?",
                                new String[] { String.valueOf(id) });
            }
            mTimeLastThreadNotification = now;
        }
    }

    /**
     * Write byte information to destination
     * 
     * @param startAddress
     * @param data
     * @param length
     * @throws StopRequestException
     */
    private void writeDataToDestination(long startAddress, byte[] data,
            int length) throws StopRequestException {
        try {
            if (mOutputFile == null) {
                mOutputFile = new RandomAccessFile(mTempFileName, "rw");
            }

            mStorageManager.verifySpaceBeforeWritingToFile(mInfo.mDestination,
                    mTempFileName, length);

            mOutputFile.seek(startAddress);
            mOutputFile.write(data, 0, length);

        } catch (IOException ex) {
            ex.printStackTrace();

            // Check if it is space issue
            if (mOutputFile != null) {
                // On an I/O error, space is re-checked for the whole range up to startAddress plus
                // length before failing with status 492.
                mStorageManager.verifySpace(mInfo.mDestination, mTempFileName,
                        length + startAddress);
            }
            throw new StopRequestException(492,
                    ex.getMessage());
        }
    }

    /**
     * Nulling the field makes a later write reopen the file. A failed close is ignored.
     */
    private void closeDestination() {
        try {
            if (mOutputFile != null) {
                mOutputFile.close();
                mOutputFile = null;
            }
        } catch (IOException ex) {
            // Ignore
        }
    }

    /**
     * Called by thread 0 after it fetched the file information. It creates the destination and
     * splits the file into blocks of at least THREAD_MINIMUM_DOWNLOAD_LENGTH, capped at
     * mMaxThreadNum. Thread 0 is reused for the first block and new threads start for the rest.
     * Each block is first stored as a row so its id is known.
     */
    @Override
    public void notifyDestinationFileInfo(long fileSize, String etag,
            String mimeType) {
        try {
            String fileName = Helpers.generateSaveFile(mContext,
                    mInfo.mUri, mInfo.mHint, null, null, mimeType,
                    mInfo.mDestination, fileSize, mStorageManager);
            mInfo.mFileName = fileName;
            mTempFileName = mInfo.mFileName + ".tmp";
            if (mTempFileName != null) {
                // Creates the parent directory of the temporary file before opening it.
                int lastSlash = mTempFileName.lastIndexOf('/');
                File fullPath = new File(mTempFileName.substring(0, lastSlash));
                Config.ensureDir(fullPath);
            }
            File f = new File(mTempFileName);

            mOutputFile = new RandomAccessFile(f, "rw");

            mBlockInfo.clear();
            mBytesSoFar = 0;

            // For example, a 1000000-byte file gives 1000000 / 131072 + 1 = 8 blocks, cut to 3 if
            // that is the maximum. A size of 0 or below gives one block whose length is not
            // positive, which is treated as open-ended.
            long newBlockNum = fileSize / THREAD_MINIMUM_DOWNLOAD_LENGTH + 1;
            if ((int) newBlockNum > mMaxThreadNum) {
                newBlockNum = mMaxThreadNum;
            }

            // All blocks are added under the mBlockInfo lock, so a thread that finishes its block
            // early cannot find the list empty and finish the download before the rest are in.
            synchronized (mBlockInfo) {
                for (int i = 0; i < newBlockNum; i++) {
                    // With 1000000 bytes in 3 blocks, the starts are 0, 333333 and 666666. The
                    // last block takes the remainder of the integer division, 333334 bytes, so the
                    // blocks cover the whole file.
                    long currentStartAddress = (fileSize / newBlockNum) * i;
                    long currentLength = 0;
                    if (i == newBlockNum - 1) {
                        currentLength = fileSize
                                - i * (fileSize / newBlockNum);
                    } else {
                        currentLength = fileSize / newBlockNum;
                    }

                    long insertToDownloadId = insertThreadInfoToDB(mInfo.mId,
                            currentStartAddress, 0, currentLength);

                    BlockInfo newBlock = new BlockInfo(currentStartAddress, 0,
                            currentLength, (int) insertToDownloadId);

                    mBlockInfo.add(newBlock);

                    DownloadThread newThread;

                    if (i == 0) {
                        newThread = mThreadPool.get(0);
                    } else {
                        newThread = createNewThread(i);
                        mThreadPool.put(i, newThread);
                        mSystemFacade.startThread(newThread);
                    }

                    newThread.setConfig(mInfo.mUri);
                    newThread.setHeaderETag(mInfo.mETag);
                    newThread.sendCommand(MSG_START_DOWNLOAD, null, null);
                }
            }

            updateDataBaseInfo(fileName, fileSize, mBytesSoFar, etag,
                    mimeType);

            // Progress reporting only starts once blocks exist, so nothing is written to the
            // threads table before its rows are inserted.
            startUpdateDatabase();
        } catch (FileNotFoundException exc) {
            exc.printStackTrace();
            notifyDownloadCompleted(491,
                    exc.getMessage());

        } catch (StopRequestException error) {
            error.printStackTrace();
            notifyDownloadCompleted(error.mFinalStatus, error.getMessage());
        }
    }

    /**
     * Empty etag or MIME type values are left out, so they do not overwrite what the row already
     * holds.
     */
    private void updateDataBaseInfo(String fullName, long totalFileSize,
            long currentBytes, String eTag, String mimeType) {
        ContentValues values = new ContentValues();

        values.put("_data", fullName);

        if (eTag != null && !TextUtils.isEmpty(eTag)) {
            values.put("etag", eTag);
        }

        if (mimeType != null && !TextUtils.isEmpty(mimeType)) {
            values.put("mimetype", mimeType);
        }

        values.put("current_bytes", currentBytes);
        values.put("total_bytes", totalFileSize);
        mContext.getContentResolver().update(mInfo.getMyDownloadsUri(), values,
                null, null);
    }

    /**
     * Check whether this download can proceed over the active network interface.
     *
     * @throws StopRequestException if download is not allowed to proceed with
     * current network configuration.
     */
    private void checkConnectivity() throws StopRequestException {
        mPolicyDirty = false;
        int networkUsable = mInfo.checkCanUseNetwork();
        if (networkUsable != DownloadInfo.NETWORK_OK) {
            int status = Downloads.Impl.STATUS_WAITING_FOR_NETWORK;
            if (networkUsable == DownloadInfo.NETWORK_UNUSABLE_DUE_TO_SIZE) {
                status = Downloads.Impl.STATUS_QUEUED_FOR_WIFI;
                mInfo.notifyPauseDueToSize(true);
            } else if (networkUsable == DownloadInfo.NETWORK_RECOMMENDED_UNUSABLE_DUE_TO_SIZE) {
                status = Downloads.Impl.STATUS_QUEUED_FOR_WIFI;
                mInfo.notifyPauseDueToSize(false);
            } else if (networkUsable == DownloadInfo.NETWORK_BLOCKED) {
                status = 498;
            }
            throw new StopRequestException(status,
                    mInfo.getLogMessageForNetworkError(networkUsable));
        }
    }

    /**
     * Receives results from download threads on their own threads. A failed file-info request ends
     * the download. A finished block is recorded and its thread is given more work or stopped. A
     * stopped or failed thread frees its block, and the last thread to go reports the final
     * status.
     */
    @Override
    public void nofityResult(int threadId, int command, int resultVal,
            String resultDesc) {
        switch (command) {
            case MSG_FILEINFO_GOT:
                // 200 is the only file-info result that lets the download go on. The split then
                // arrives through notifyDestinationFileInfo.
                if (resultVal != 200) {
                    stopThread(threadId);
                    notifyDownloadCompleted(resultVal, resultDesc);
                }
                break;
            case MSG_DOWNLOAD_FINISHED:
                synchronized (mBlockInfo) {
                    for (int i = 0, size = mBlockInfo.size(); i < size; ++i) {
                        BlockInfo block = mBlockInfo.get(i);
                        if (block.getIsUsing()
                                && block.getConsumerId() == threadId) {
                            long downloaded;
                            long totalBytes = block.getLength();
                            downloaded = block.getDownloadedBytes();

                            // received less data than expected, shrink the
                            // total size of the download accordingly
                            if (downloaded < totalBytes) {
                                ContentValues values = new ContentValues();
                                values.put(
                                        "total_bytes",
                                        mInfo.mTotalBytes
                                                - (totalBytes - downloaded));
                                mResolver.update(mInfo.getMyDownloadsUri(),
                                        values, null, null);
                            }

                            // write back current download status into database
                            ContentValues values = new ContentValues();
                            // The row is closed with its total equal to what arrived, so a resume
                            // treats it as finished and does not load it again.
                            values.put(
                                    "downloaded_bytes",
                                    downloaded);
                            values.put(
                                    "total_bytes",
                                    downloaded);
                            mResolver.update(Downloads.Impl.CONTENT_THREADS_URI,
                                    values, "id = "
                                            + block.getBlockId(), null);
                            mBlockInfo.remove(i);
                            break;
                        }
                    }

                    // Runs inside the lock, as reArrangeThreadDownload needs. A thread is only
                    // stopped when no free block is left and no running block is long enough to
                    // split.
                    if (!reArrangeThreadDownload(threadId)) {
                        stopThread(threadId);
                    }

                    // An empty block list means every range was received. The file is closed
                    // before the rename, and the sync runs on the final name.
                    if (checkDownloadFinished()) {
                        closeDestination();

                        File f = new File(mTempFileName);
                        if (f.exists()) {
                            f.renameTo(new File(mInfo.mFileName));
                        }

                        // Force the written data to disk
                        finalizeDestinationFile(mInfo.mFileName);

                        notifyDownloadCompleted(200, null);
                    }
                }
                break;
            case MSG_DOWNLOAD_STOPED:
            case MSG_DOWNLOAD_ERROR:
                synchronized (mBlockInfo) {
                    for (int i = 0, size = mBlockInfo.size(); i < size; ++i) {
                        BlockInfo block = mBlockInfo.get(i);
                        // The block this thread holds is returned to the free state, so another
                        // thread or a later resume can hand it out again; the blocks of threads
                        // still downloading stay theirs.
                        if (block.getConsumerId() == threadId
                                && block.getIsUsing()) {
                            block.setIsUsing(false, threadId);
                        }
                    }
                }

                stopThread(threadId);

                // Notify download finished when all threads have stopped
                if (!checkHasThreadAlive()) {
                    // A pause or cancel request overrides the reported status
                    synchronized (mInfo) {
                        if (mInfo.mControl == Downloads.Impl.CONTROL_PAUSED) {
                            resultVal = Downloads.Impl.STATUS_PAUSED_BY_APP;
                            resultDesc = "download paused by owner";
                        }
                        if (mInfo.mStatus == Downloads.Impl.STATUS_CANCELED) {
                            resultVal = Downloads.Impl.STATUS_CANCELED;
                            resultDesc = "download canceled";
                        }
                    }

                    notifyDownloadCompleted(resultVal, resultDesc);
                }
                break;
        }
    }

    /**
     * Gives a thread whose block finished new work, and is called with the mBlockInfo lock held.
     * It first looks for a free unfinished block and drops free finished ones. Otherwise it halves
     * the remaining part of the running block with the most left, if more than
     * THREAD_MINIMUM_REARRANGE_LENGTH remains. It returns false when there is no work to give.
     */
    private boolean reArrangeThreadDownload(int threadId) {
        // Check first if there has any unused block.
        for (int i = 0, size = mBlockInfo.size(); i < size; ++i) {
            BlockInfo block = mBlockInfo.get(i);
            if (!block.getIsUsing()) {
                long downloaded = block.getDownloadedBytes();
                long totalBytes = block.getLength();
                // Only the thread is restarted here. It claims the free block itself through
                // getDownloadBlock.
                if (totalBytes <= 0 || downloaded < totalBytes) {
                    DownloadThread thread = mThreadPool.get(threadId);
                    thread.setConfig(mInfo.mUri);
                    thread.setHeaderETag(mInfo.mETag);
                    thread.sendCommand(MSG_START_DOWNLOAD, null, null);
                    return true;
                } else {
                    // Stepping the index and size back keeps the loop from skipping the element
                    // that moved into this slot.
                    mBlockInfo.remove(i);
                    --i;
                    --size;
                }
            }
        }

        long longestRemainLength = 0;
        int longestBlockIndex = -1;
        for (int i = 0, size = mBlockInfo.size(); i < size; ++i) {
            BlockInfo block = mBlockInfo.get(i);
            if (block.getIsUsing()) {
                long downloaded = block.getDownloadedBytes();
                long totalBytes = block.getLength();
                // Blocks with an unknown length cannot be split, so they are never chosen.
                if (totalBytes > 0
                        && longestRemainLength < totalBytes - downloaded) {
                    longestRemainLength = totalBytes - downloaded;
                    longestBlockIndex = i;
                }
            }
        }

        // can't find the longest download left to rearrange
        if (longestBlockIndex == -1 || longestRemainLength <= THREAD_MINIMUM_REARRANGE_LENGTH) {
            return false;
        }

        // split the block with the longest remaining part and hand its
        // second half to this thread
        BlockInfo block = mBlockInfo.get(longestBlockIndex);
        long thisStartAddress = block.getStartAddress();
        long thisTotalBytes = block.getLength();
        int replaceThreadId = block.getConsumerId();

        // For example, start 0, length 1000000 and 200000 downloaded leave 800000. The block is
        // cut to 1000000 - 400000 = 600000, and a new block of 400000 starting at 600000 is
        // created.
        block.setLength(thisTotalBytes - longestRemainLength / 2);
        DownloadThread replaceThread = mThreadPool.get(replaceThreadId);
        // The thread that owns the shortened block must learn its new length, or it would keep
        // downloading into the range just handed to the new block. Its total counts from where
        // it took the block, so it would otherwise expect bytes past the end of a last block.
        replaceThread.resetTotalBytes(block.getLength() - block.mTakenAtBytes);

        ContentValues values = new ContentValues();
        values.put("total_bytes", block.getLength());
        mResolver.update(Downloads.Impl.CONTENT_THREADS_URI,
                values,  "id = ?",
                new String[] { String.valueOf(block.getBlockId())});

        // The new range gets its own row, so a later resume sees both halves.
        long insertToDownloadId = insertThreadInfoToDB(mInfo.mId,
                block.getLength() + thisStartAddress, 0, thisTotalBytes
                        - block.getLength());
        BlockInfo rearrangeBlock = new BlockInfo(thisStartAddress + block.getLength(), 0,
                thisTotalBytes - block.getLength(), (int) insertToDownloadId);

        mBlockInfo.add(rearrangeBlock);
        DownloadThread thread = mThreadPool.get(threadId);
        thread.setConfig(mInfo.mUri);
        thread.setHeaderETag(mInfo.mETag);
        thread.sendCommand(MSG_START_DOWNLOAD, null, null);
        return true;
    }

    /**
     * Returns the new row's id, parsed from the last path segment of the Uri returned by the
     * insert. Callers store it as the int block id.
     */
    private long insertThreadInfoToDB(long fileId, long startPoint,
            long downloadedBytes, long totalBytes) {
        ContentValues values = new ContentValues();
        values.put("download_id", fileId);
        values.put("start_address", startPoint);
        values.put("downloaded_bytes", downloadedBytes);
        values.put("total_bytes", totalBytes);
        Uri insertReturnUri = mResolver.insert(
                Downloads.Impl.CONTENT_THREADS_URI, values);
        return Long.parseLong(insertReturnUri.getLastPathSegment());
    }

    /**
     * Unknown ids are ignored. Removing the thread from the pool is what checkHasThreadAlive
     * counts, so every stopped thread must go through here.
     */
    private void stopThread(int threadId) {
        DownloadThread thread = mThreadPool.get(threadId);
        if (thread != null) {
            thread.sendCommand(MSG_STOP_THREAD, null, null);
            mThreadPool.remove(threadId);
        }
    }

    /**
     * True once every block has been removed from the list, that is, every range was received.
     */
    private boolean checkDownloadFinished() {
        synchronized (mBlockInfo) {
            if (mBlockInfo.size() > 0) {
                return false;
            }
        }
        return true;
    }

    private boolean checkHasThreadAlive() {
        synchronized (mThreadPool) {
            if (mThreadPool.size() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs on the manager thread as the last step. A success deletes the block rows. Any other
     * result saves block progress, but only if some progress was ever reported, so a resume can
     * pick up from it. It then stores the final status, stops network monitoring and removes the
     * download from the DownloadHandler queue.
     */
    private void processDownloadCompleted(int resultVal, String resultDesc) {
        // A paused, canceled or failed download leaves its file open until here.
        closeDestination();
        // Delete thread records from database when download completed
        if (resultVal == 200) {
            mResolver
                    .delete(Downloads.Impl.CONTENT_THREADS_URI,
                            "download_id = ?",
                            new String[] { Long.toString(mInfo.mId) });

        } else if (mBytesNotified > 0) {
            reportThreadProgress();
        }

        notifyThroughDatabase(resultVal, false, 0, true, mInfo.mFileName,
                mInfo.mUri, mInfo.mMimeType, resultDesc);

        mSystemFacade.currentTimeMillis();

        if (Downloads.Impl.isStatusCompleted(resultVal)) {
            mInfo.sendIntentIfRequested(resultVal);
        }

        //stop network monitor
        DownloaderApplication.sNetworkStatusWatcher.unregisterNetworkListener(mNetworkListener);

        // Dequeue the download
        DownloadHandler.getInstance().dequeueDownload(mInfo.mId);
    }

    /**
     * Safe to call from any thread. It stops the progress loop first, so the finish message can
     * run on the Looper.
     */
    private void notifyDownloadCompleted(int resultVal, String resultDesc) {
        if (mThreadManagerHandler != null) {
            mStopUpdateDatabase = true;
            Message msg = mThreadManagerHandler
                    .obtainMessage(THREADS_MANAGER_MSG_NOTIFY_FINISHED);
            msg.arg1 = resultVal;
            msg.obj = resultDesc;
            mThreadManagerHandler.sendMessage(msg);
        }
    }

    /**
     * Notify the current state to the provider.
     * 
     * @param finalStatus
     *            Last status of this download.
     * @param countRetry
     *            True if the failure count should be updated.
     * @param retryAfter
     *            Value stored in the method column.
     * @param gotData
     *            Data has been retrieved.
     * @param filename
     *            Downloading file name.
     * @param uri
     *            Current download full URL.
     * @param mimeType
     *            MIME type retrieved.
     * @param resultDesc
     *            Error message of this download.
     */
    private void notifyThroughDatabase(int finalStatus, boolean countRetry,
            int retryAfter, boolean gotData, String filename, String uri,
            String mimeType, String resultDesc) {
        ContentValues values = new ContentValues();
        values.put("status", finalStatus);
        values.put("_data", filename);

        if (uri != null) {
            values.put("uri", uri);
        }

        // save real data when download finished.
        if (finalStatus == 200) {
            if (mInfo.mTotalBytes <= 0) {
                values.put("total_bytes", mBytesSoFar);
            }
            values.put("current_bytes", mBytesSoFar);
            values.put("errorMsg", "");
        } else if (!TextUtils.isEmpty(resultDesc)) {
            values.put("errorMsg", resultDesc);
        }

        values.put("download_size", 0);
        values.put("download_time", -1);
        values.put("mimetype", mimeType);
        values.put("lastmod",
                mSystemFacade.currentTimeMillis());
        values.put("method", retryAfter);

        // Every call in this class passes false for countRetry, so the failure count is reset to
        // 0.
        if (!countRetry) {
            values.put("numfailed", 0);
        } else if (gotData) {
            values.put("numfailed", 1);
        } else {
            values.put("numfailed",
                    mInfo.mNumFailed + 1);
        }
        mContext.getContentResolver().update(mInfo.getMyDownloadsUri(), values,
                null, null);

        return;
    }

    @Override
    public DownloadThread.DownloadThreadBlock getDownloadBlock(int threadId) {
        synchronized (mBlockInfo) {
            for (int i = 0, size = mBlockInfo.size(); i < size; ++i) {
                BlockInfo block = mBlockInfo.get(i);
                if (!block.getIsUsing()) {
                    long downloaded = block.getDownloadedBytes();
                    long totalBytes = block.getLength();
                    if (totalBytes <= 0 || downloaded < totalBytes) {
                        DownloadThread.DownloadThreadBlock retBlock = new DownloadThread.DownloadThreadBlock();
                        block.setIsUsing(true, threadId);
                        // Remembered because the thread counts bytes from this point.
                        // reArrangeThreadDownload subtracts it when it shortens the block.
                        block.mTakenAtBytes = downloaded;
                        retBlock.mStartAddress = block.getStartAddress()
                                + downloaded;
                        retBlock.mTotalBytes = (totalBytes > 0 ? totalBytes
                                - downloaded : totalBytes);
                        return retBlock;
                    }
                }
            }
            return null;
        }
    }

    /**
     * Finalize the download
     * 
     * @param destinationFile
     */
    private void finalizeDestinationFile(String destinationFile) {
        syncDestination(destinationFile);
    }

    /**
     * Opens the file in append mode so nothing is truncated, then forces its data to the device.
     * Every failure is ignored, so a failed sync does not change the result.
     */
    private void syncDestination(String destinationFile) {
        // Force a sync to make sure all data is committed
        FileOutputStream downloadedFileStream = null;
        try {
            downloadedFileStream = new FileOutputStream(destinationFile, true);
            downloadedFileStream.getFD().sync();
        } catch (FileNotFoundException ex) {

        } catch (SyncFailedException ex) {

        } catch (IOException ex) {

        } catch (RuntimeException ex) {

        } finally {
            if (downloadedFileStream != null) {
                try {
                    downloadedFileStream.close();
                } catch (IOException ex) {

                } catch (RuntimeException e) {

                }
            }
        }
    }
}
