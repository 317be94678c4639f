/*
 * Downloads one byte range of a file over FTP with an anonymous login, driven by messages handled
 * on this thread's own Looper. The owner starts the thread and then calls sendCommand, which waits
 * until run has created the Handler. MSG_GET_FILE_INFO reports the file size and whether restart
 * offsets work, and MSG_START_DOWNLOAD takes a block from the delegate and streams it. The two
 * stop messages log out and disconnect. The FTPClient is shared by all handlers and is recreated
 * and reconnected on demand, and every result, error and chunk goes back through the
 * DownloadThreadNotify delegate tagged with mThreadId.
 */
package com.easy.downloader.downloads;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPClientConfig;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

public class DownloadThreadFtp extends DownloadThread{
	private static final String TAG = DownloadThreadFtp.class.getSimpleName();
	
	/**
	 * Both timeouts are in milliseconds and are applied in openConnect before each connect.
	 */
	private static int CONNECT_TIME_OUT = 5000;
	private static int DATA_TIME_OUT = 8000;
	/**
	 * Counts the bytes of the current block delivered so far; startDownload resets it to zero per
	 * block, and mStartAddress plus this value gives the absolute file offset of the next chunk.
	 */
	private long mBytesSoFar;
    /**
     * Set by sendCommand on the caller's thread and read by the looper thread between reads in
     * transferData, hence volatile.
     */
    private volatile boolean mStopDownload = false;
	private final Context mContext;
	/**
	 * Set to null by both stop messages; startDownload and getDestinationFileInfo create a new one
	 * when they find it null.
	 */
	FTPClient ftpClient = null;
	
	/**
	 * Reported as the eTag when the restart-offset probe in getFileInfo opens a stream, and
	 * replaced by an empty string when it does not.
	 */
	private final String FTP_FILE_ETAG = "ftpFileHasNoEtag";
	private final String FTP_FILE_MIMETYPE = "ftpFile";
	private DownloadThreadNotify mNotifyDelegate;
	private String mUri = "";
	/**
	 * The decoded path after the host, passed to listFiles and retrieveFileStream; empty when the
	 * URL has no slash after the host.
	 */
	private String mUriWithoutHost;
	private String mHost;
	private int mThreadId;
	
	//子线程需要发送消息的handler
	private volatile Handler mHandler = null;
	
	//////////////////////////////////////////////////////////多线程下载
	private long mStartAddress = 0L;
	/**
	 * Length of the current block; startDownload overwrites it, and mStartAddress, from the block
	 * the delegate hands out.
	 */
	private long mTotalBytes = 0L;
	
	/**
	 * Leaves mUri, mHost and mUriWithoutHost unset, so setConfig must run before any message that
	 * connects.
	 */
	public DownloadThreadFtp(Context context,
			DownloadThreadNotify notifyDelegate, int threadId){
		mThreadId = threadId;
		mNotifyDelegate = notifyDelegate;
		mContext = context;
		ftpClient = new FTPClient();
	}
	
	
	public DownloadThreadFtp(Context context,
			DownloadThreadNotify notifyDelegate, int threadId, 
			String urlStr,long startAddress, long totalBytes){
		
		mNotifyDelegate = notifyDelegate;
		mContext = context;
		
		mThreadId = threadId;
		mStartAddress = startAddress;
		mTotalBytes = totalBytes;
		
		ftpClient = new FTPClient();
		
		mUri = urlStr.substring(urlStr.indexOf("//") >= 0? (urlStr.indexOf("//")+2):0);
		int iLen = 0;
		if(mUri.indexOf("/") < 0)
			iLen = mUri.length();
		else
			iLen = mUri.indexOf("/");
		
		mHost = mUri.substring(0, iLen );
		
		mUriWithoutHost = iLen < mUri.length() ? Uri.decode(mUri.substring(iLen+1)) : "";
	}

	/**
	 * Config the download params.
	 * @param urlStr ftp url of the file to download
	 */
	@Override
	public void setConfig(String urlStr) {
		// Same parsing as the four-argument constructor, with the decode applied as a separate
		// step.
		mUri = urlStr.substring(urlStr.indexOf("//") >= 0? (urlStr.indexOf("//")+2):0);
		int iLen = 0;
		if(mUri.indexOf("/") < 0)
			iLen = mUri.length();
		else
			iLen = mUri.indexOf("/");
		
		mHost = mUri.substring(0, iLen);
		
		mUriWithoutHost = iLen < mUri.length() ? mUri.substring(iLen+1) : "";
		mUriWithoutHost = Uri.decode(mUriWithoutHost);
	}

	@Override
	public void resetTotalBytes(long totalBytes) {
		// Only matters until the next startDownload, which replaces it with the block's length.
		mTotalBytes = totalBytes;
	}

	/**
	 * 子线程向Handler发送消息
	 */
	@Override
	public void sendCommand(int command, Object arg1, Object arg2) {
		// Polls every 10 ms until run has published mHandler; the field is volatile so the new
		// Handler becomes visible to this thread.
		while(mHandler == null){
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		// MSG_STOP_DOWNLOAD: pause download
		if(command == DownloadThreadsManager.MSG_STOP_DOWNLOAD)
			mStopDownload = true;
		
		Message msg = new Message();
		msg.what = command;
		
		mHandler.sendMessage(msg);
	}

	/**
	 * 在线程中，通过looper循环处理Handler消息
	 */
	@Override
	public void run() {
		// Must come before the Handler is created, because the no-argument Handler binds to the
		// current thread's Looper.
		Looper.prepare();
		
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		// Nothing here clears mStopDownload, so after a pause, MSG_GET_FILE_INFO and
		// MSG_START_DOWNLOAD are ignored for the rest of this thread's life.
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case DownloadThreadsManager.MSG_GET_FILE_INFO:
					//获取资源文件的大小  ETag 资源是否允许多线程下载
					if(mStopDownload == false)
						getDestinationFileInfo();
					break;
				case DownloadThreadsManager.MSG_START_DOWNLOAD:
					// 开始下载
					if(mStopDownload == false)
						startDownload();
					break;
				// Reports the pause first, then drops the connection and nulls the client so the
				// next start opens a new session.
				case DownloadThreadsManager.MSG_STOP_DOWNLOAD:
					//用于停止当前下载
					mNotifyDelegate.nofityResult(mThreadId,
							DownloadThreadsManager.MSG_DOWNLOAD_STOPED,
							Downloads.Impl.STATUS_PAUSED_BY_APP, 
							"download paused by owner");
					if(ftpClient != null && ftpClient.isConnected()){
						try {
							ftpClient.logout();
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						
						try {
							ftpClient.disconnect();
						} catch (IOException e) {
							e.printStackTrace();
						}
						
						ftpClient = null;
					}
					break;
				case DownloadThreadsManager.MSG_STOP_THREAD:
					// 退出线程
					if(ftpClient != null && ftpClient.isConnected()){
						try {
							ftpClient.logout();
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						
						try {
							ftpClient.disconnect();
						} catch (IOException e) {
							e.printStackTrace();
						}
						
						ftpClient = null;
					}
					// Ends Looper.loop, so run returns and the thread finishes.
					getLooper().quit();
					break;
				default:
					break;
				}
			}
		};
		Looper.loop();
	}

	@Override
	public void setHeaderETag(String ETag) {
		
	}
	
	/**
     * Fully execute a single download request - open the connection,
     * retrieve the file stream from the block's start address, and pass
     * the data to the notify delegate.
     */
    private void startDownload() {
    	// A single 4096-byte buffer is reused for every read of the block.
    	byte[] data = new byte[4096];
        PowerManager.WakeLock wakeLock = null;
        InputStream entityStream = null;

        PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        try {
            // A partial wake lock keeps the CPU running for the whole transfer and is released in
            // the finally block.
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
            wakeLock.acquire();
            if(ftpClient == null){
				ftpClient = new FTPClient();
			}
			if(!ftpClient.isConnected()){
				openConnect(ftpClient);
			}
            DownloadThreadBlock block = mNotifyDelegate.getDownloadBlock(mThreadId);
            // A null block means no work is left, and it is reported as a normal completion
            // (MSG_DOWNLOAD_FINISHED, 200).
            if(block == null){
            	mNotifyDelegate.nofityResult(mThreadId,
						DownloadThreadsManager.MSG_DOWNLOAD_FINISHED, 
						200, 
						null);
            	return;
            }
            
            mStartAddress = block.mStartAddress;
            mTotalBytes = block.mTotalBytes;
            mBytesSoFar = 0;

            // Commons Net sends REST with this offset before the RETR issued by
            // retrieveFileStream, so the server starts sending at the block's first byte.
            ftpClient.setRestartOffset(mStartAddress);
            try {
                entityStream = ftpClient.retrieveFileStream(mUriWithoutHost);
                // A null stream means the server did not start the transfer; it is reported as a
                // data error, like an IOException.
                if(entityStream == null){
					throw new StopRequestException(Downloads.Impl.STATUS_HTTP_DATA_ERROR,
            				"retrieve file stream error. thread:"+mThreadId);
				}
            } catch (IOException e) {
            	e.printStackTrace();
                throw new StopRequestException(Downloads.Impl.STATUS_HTTP_DATA_ERROR,
                		"retrieve file stream error. thread: "+mThreadId);
            }
            transferData(data,entityStream);
        } catch (StopRequestException error) {
            String errorMsg = error.getMessage();
            mNotifyDelegate.nofityResult(mThreadId,
					DownloadThreadsManager.MSG_DOWNLOAD_ERROR,
					error.mFinalStatus, 
					errorMsg);
        } catch (Throwable ex) {
            // Any other failure, including runtime exceptions from the delegate, is reported as
            // MSG_DOWNLOAD_ERROR with status 491.
            String errorMsg = ex.getMessage();
            String msg = "Exception when getting file info :" + errorMsg;
            Log.w(TAG, msg, ex);
            mNotifyDelegate.nofityResult(mThreadId,
					DownloadThreadsManager.MSG_DOWNLOAD_ERROR,
					491, 
					errorMsg);
		}finally{
            if (entityStream != null) {
                try {
                    entityStream.close();
                } catch (IOException e) {
                	e.printStackTrace();
                }
            }
            if (entityStream != null && ftpClient != null && ftpClient.isConnected()) {
            	try {
                	// Reads the transfer-complete reply left pending by retrieveFileStream; with no
                	// stream, no transfer was started and no such reply will come.
                	// Without it, the next command on this control connection gets a stale reply.
                	ftpClient.completePendingCommand();
            	} catch (Exception e) {
            		e.printStackTrace();
            	}
			}
            if (wakeLock != null) {
                wakeLock.release();
            }
        }
    }
    
    
    /**
     * Reads until the stream ends, the block is full or a pause is flagged, and hands each chunk
     * to the delegate at its absolute offset.
     */
    private void transferData(byte[] data, InputStream entityStream) 
    		throws StopRequestException { 
        for (;;) {
            int bytesRead;
            try {
                bytesRead = entityStream.read(data);
            } catch (IOException ex) {
                throw new StopRequestException(Downloads.Impl.STATUS_HTTP_DATA_ERROR,
                        "while reading response: " + ex.toString(), ex);
            }

            // A stream ending before mTotalBytes is an error, so the rest is fetched again.
            if (bytesRead == -1) { // end of file encountered
            	if (mTotalBytes > 0 && mBytesSoFar < mTotalBytes)
            		throw new StopRequestException(Downloads.Impl.STATUS_HTTP_DATA_ERROR,
            			"data connection closed before end of block");
            	mNotifyDelegate.nofityResult(mThreadId,
						DownloadThreadsManager.MSG_DOWNLOAD_FINISHED, 
						200, 
						null);
                return;
            }
            // The server keeps sending past the block, so the last chunk is trimmed. Example:
            // mTotalBytes 10000, mBytesSoFar 8192 and a read of 4096 give bytesRead 1808;
            // mBytesSoFar then reaches 10000 and the block is reported finished.
            if((mBytesSoFar + bytesRead) >= mTotalBytes){
            	bytesRead = (int) (mTotalBytes - mBytesSoFar);
            }
            mNotifyDelegate.notifyReceiveData(mThreadId,
            		mStartAddress + mBytesSoFar,
            		data, 
            		bytesRead);
            mBytesSoFar += bytesRead;
            if(mBytesSoFar >= mTotalBytes){
            	mNotifyDelegate.nofityResult(mThreadId,
						DownloadThreadsManager.MSG_DOWNLOAD_FINISHED, 
						200, 
						null);
            	return;
            }
            
            // Returns without notifying; the queued MSG_STOP_DOWNLOAD then reports the pause once
            // the looper is free.
            if(mStopDownload)
    			return;
        }
    }
    
    /**
     * Success and failure both come back as MSG_FILEINFO_GOT, with a status and a message in the
     * failure case.
     */
    private void getDestinationFileInfo(){
    	PowerManager.WakeLock wakeLock = null;
        PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        try {
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
            wakeLock.acquire();
            
            if(ftpClient == null){
				ftpClient = new FTPClient();
			}
			if(!ftpClient.isConnected()){
				openConnect(ftpClient);
			}
			
			getFileInfo(ftpClient);
        }catch (StopRequestException error) {
            String errorMsg = error.getMessage();
            mNotifyDelegate.nofityResult(mThreadId,
					DownloadThreadsManager.MSG_FILEINFO_GOT,
					error.mFinalStatus, 
					errorMsg);
        } catch (Throwable ex) {
            String errorMsg = ex.getMessage();
            mNotifyDelegate.nofityResult(mThreadId,
					DownloadThreadsManager.MSG_FILEINFO_GOT,
					491, 
					errorMsg);
        }finally{
            if (wakeLock != null) {
                wakeLock.release();
            }
        }
    }
    
    
    /**
     * 打开连接
     */
    private void openConnect(FTPClient client) throws StopRequestException{
    	try{
    		// Encoding and timeouts are set before connect so that they apply to this session.
    		client.setControlEncoding("UTF-8");
        	client.setConnectTimeout(CONNECT_TIME_OUT);
        	client.setDataTimeout(DATA_TIME_OUT);
        	client.connect(InetAddress.getByName(mHost));
    		
        	int uReplyCode = client.getReplyCode();
    		if(!FTPReply.isPositiveCompletion(uReplyCode)){
    			throw new StopRequestException(400,
    					"connect fail: "+uReplyCode);
    		}
    		// Anonymous login with an empty password; the reply code is checked after this call.
    		client.login("anonymous","");
    		uReplyCode = client.getReplyCode();
    		if(!FTPReply.isPositiveCompletion(uReplyCode)){
    			client.disconnect();
    			throw new StopRequestException(400,
    					"connect fail: "+uReplyCode);
    		}
    		// The first word of the SYST reply selects the listing parser; the "zh" language code
    		// affects how month names in directory listings are parsed.
    		FTPClientConfig config = new FTPClientConfig(client.getSystemType().split(" ")[0]);
    		config.setServerLanguageCode("zh");
    		client.configure(config);
    		
    		// Passive mode is set after every connect, because Commons Net returns to active mode
    		// on connect.
    		client.enterLocalPassiveMode();
    		
    		// Binary type keeps bytes unchanged, so restart offsets and block addresses match the
    		// size from the listing.
    		client.setFileType(FTP.BINARY_FILE_TYPE);
    	}catch(IOException e){
    		e.printStackTrace();
    		// Closes the half-open session before reporting, so the next attempt's isConnected
    		// check triggers a fresh connect.
    		if(client.isConnected()){
    			try {
					client.disconnect();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
    		throw new StopRequestException(400,
					"connect fail: "+e.getMessage());
    	}
    }
    
    /**
     * 获取文件信息
     * @param client  FTPClient
     * @throws StopRequestException
     */
    private void getFileInfo(FTPClient client)throws StopRequestException{
    	try {
    		String eTag = FTP_FILE_ETAG;
            String mimeType = FTP_FILE_MIMETYPE;
            InputStream entityStream = null;
			FTPFile[] ftpFiles = client.listFiles(mUriWithoutHost);
			if(ftpFiles == null || ftpFiles.length < 1)
				throw new StopRequestException(Downloads.Impl.STATUS_HTTP_DATA_ERROR,
						"get file info error.");
			
			// The first listing entry's size becomes the content length reported to the delegate.
			long contentLength = ftpFiles[0].getSize();
			
			// 检查服务器是否支持断点续传
			ftpClient.setRestartOffset(1);
			try {
                entityStream = ftpClient.retrieveFileStream(mUriWithoutHost);
                if(entityStream == null){
					eTag = "";
				}
            } catch (IOException e) {
            	eTag = "";
            	e.printStackTrace();
            }finally {
            	if(entityStream != null){
                    // Closing the probe stream and then reading the pending transfer reply keeps
                    // later replies on the control connection in step.
                    entityStream.close();
                    try {
                    	ftpClient.completePendingCommand();
					} catch (Exception e) {
						e.printStackTrace();
					}
            	}
            }
			// mimeType is always FTP_FILE_MIMETYPE; only eTag varies with the probe result.
			mNotifyDelegate.notifyDestinationFileInfo(contentLength, eTag, mimeType);
		} catch (IOException e) {
			e.printStackTrace();
			throw new StopRequestException(Downloads.Impl.STATUS_HTTP_DATA_ERROR,
					"get file info error.");
		}
    }

}
