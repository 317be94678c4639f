package com.easy.downloader.downloads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Download worker that runs its own Looper and acts on command codes posted through sendCommand: 1
 * reads file info, 3 downloads a block, 4 pauses and 8 quits. All network work runs on the looper
 * thread.
 */
public class DownloadThreadHttp extends DownloadThread {
    private static final String TAG = DownloadThreadHttp.class.getSimpleName();
    private static int CONNECT_TIME_OUT = 5 * 1000;
    private static int DATA_TIME_OUT = 8 * 1000;
    private long mBytesSoFar;
    private HttpClient mClient = null;
    private String mHeaderETag;
    private DownloadThreadNotify mNotifyDelegate;
    private volatile boolean mStopDownload = false;
    private String mUri;
    private final Context mContext;
    private volatile Handler mHandler = null;
    private long mStartAddress=0;
    private long mTotalBytes=0;
    private int mThreadId;
    public DownloadThreadHttp(Context context,DownloadThreadNotify notify,int threadId,String uri,long startAddress,long totalBytes)
    {
    	mNotifyDelegate =notify;
        mContext = context;
        mThreadId =threadId;
        mStartAddress =startAddress;
        mTotalBytes = totalBytes;
        mUri=uri;
    }
    
    /**
     * Start address and total stay 0 here. startDownload takes them from the delegate's block
     * before each request.
     */
    public DownloadThreadHttp(Context context,DownloadThreadNotify notify,int threadId)
    {
    	mUri="";
    	mThreadId =threadId;
    	mNotifyDelegate =notify;
        mContext = context;
    }
    
    @Override
    public void setConfig(String uri)
    {
    	mUri = uri;
    }
    
    @Override
    public void resetTotalBytes(long total)
    {
    	mTotalBytes = total;
    }
    
    @Override
    public void setHeaderETag(String etag)
    {
    	mHeaderETag = etag;
    }
    
    @Override
    public void sendCommand(int cmd,final Object extra1,final Object extra2)
    {
    	// wait until the looper thread has created its handler
    	while(mHandler==null)
    	{
    		try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
    	}
    	
    	// The flag is set on the caller's thread before the message is queued. MSG_STOP_DOWNLOAD
    	// waits behind a running transfer, so only the flag can end that transfer early. Nothing
    	// shown clears it, so later MSG_GET_FILE_INFO and MSG_START_DOWNLOAD are skipped.
    	if(cmd==DownloadThreadsManager.MSG_STOP_DOWNLOAD)
    	{
    		//we need to interrupt download
    		mStopDownload =true;
    	}
    	
    	Message msg = new Message();
    	msg.what=cmd;
    	mHandler.sendMessage(msg);
    }
    
    @Override
    public void run()
    {
    	// prepare() must come before the Handler is created, because the Handler binds to this
    	// thread's Looper.
    	Looper.prepare();
    	android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        mHandler = new Handler() {
            @Override
        	public void handleMessage(Message msg) {
            	switch(msg.what)
            	{
            	case DownloadThreadsManager.MSG_STOP_DOWNLOAD:
            		{
            			//need to pause download thread
            			mNotifyDelegate.nofityResult(mThreadId,
            					DownloadThreadsManager.MSG_DOWNLOAD_STOPED, Downloads.Impl.STATUS_PAUSED_BY_APP,
            					"download paused by owner");
            		}
            		break;
            	case DownloadThreadsManager.MSG_STOP_THREAD:
            		{
                		//stop loop
            			if (mClient != null) {
                           // Closes pooled connections and drops the client, then quits the loop
                           // so run() returns.
                           mClient.getConnectionManager().shutdown();
                           mClient =null;
                        }
                		getLooper().quit();
            		}
            		break;
            	case DownloadThreadsManager.MSG_GET_FILE_INFO:
            	{
            		if (!mStopDownload)
            		{
            				//detect file info
            				getDestinationFileInfo();
            		}
            	}
            	break;
            	case DownloadThreadsManager.MSG_START_DOWNLOAD:
            	{
            		if (!mStopDownload)
            		{
            				//download a range data
            				startDownload();
            		}
            	}
            	break;
            	}
        	}

        };
    		    	
    	// Blocks here, handling messages until command 8 quits the looper.
    	Looper.loop();
    }
    
    private void startDownload()
    {
    	PowerManager.WakeLock wakeLock = null;
        int finalStatus;

        HttpGet request = null;
        HttpPost validate = null;
        byte data[] = new byte[4096];
        
        final PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
    	
        try {
	            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
	            wakeLock.acquire();
	
	            if (mClient == null) {
	                HttpParams httpParams = new BasicHttpParams();
	                HttpConnectionParams.setConnectionTimeout(httpParams, CONNECT_TIME_OUT);
	                HttpConnectionParams.setSoTimeout(httpParams, DATA_TIME_OUT);
	                mClient = new DefaultHttpClient(httpParams);
	            
	                // The client is new only on the first block, so this probe runs once per
	                // client. Its response is not read, and abort() in the finally releases the
	                // connection.
	                validate = new HttpPost(mUri);
	
	                // check URI to make sure it's accessible
	                try {
	                    mClient.execute(validate);
	                } 
	                finally {
	                	if (validate != null) {
	                		validate.abort();
	                		validate =null;
	                    }
	                }
	            }
	            
	            try
	            {
	            	//need fetch again if there are any parts left to download
	            	DownloadThread.DownloadThreadBlock Block = mNotifyDelegate.getDownloadBlock(mThreadId);
	            	if(Block==null)
	            	{
	            		// nothing left to download
	            		mNotifyDelegate.nofityResult(mThreadId,
	            				DownloadThreadsManager.MSG_DOWNLOAD_FINISHED, 200, null);
	            		return ;
	            	}
	            	
	            	mStartAddress = Block.mStartAddress;
	            	mTotalBytes = Block.mTotalBytes;
	            	// Resets per block, because offsets passed to the delegate are mStartAddress
	            	// plus this count.
	            	mBytesSoFar=0;
	            	
		            request = new HttpGet(mUri);
		            addRequestHeaders(request);
		            HttpResponse response = sendRequest(mClient, request);
	                handleExceptionalStatus(response);
		
		            final InputStream entityStream = openResponseEntity(response);
		            transferData(data, entityStream);
	            }
	            finally {
	                if (validate != null) {
	                	validate.abort();
	                	validate =null;
	                }
	                
                    if (request != null) {
                        request.abort();
                        request =null;
                    }
	            }

            //end request
        } catch (StopRequestException error) {
            String errorMsg = error.getMessage();
            finalStatus = error.mFinalStatus;
            mNotifyDelegate.nofityResult(mThreadId, DownloadThreadsManager.MSG_DOWNLOAD_ERROR,
                    finalStatus, errorMsg);
        } 
        catch (Throwable ex) {
            String errorMsg = ex.getMessage();
            finalStatus = 491;
            mNotifyDelegate.nofityResult(mThreadId, DownloadThreadsManager.MSG_DOWNLOAD_ERROR,
                    finalStatus, errorMsg);
        }
        
        finally {

            if (validate != null) {
                validate.abort();
            }
            
            if (request != null) {
                request.abort();
                request=null;
            }

            if (wakeLock != null) {
                // Released in every path, including the early return when no block is left.
                wakeLock.release();
            }

        }
    }
    
    /**
     * Add custom headers for this download to the HTTP request.
     */
    private void addRequestHeaders(HttpGet request) {
        // A server that applies If-Match answers 412 when the file changed.
        // handleExceptionalStatus turns that into a 400 stop.
        if (mHeaderETag != null) {
            // only accept the same version of the file
        	request.addHeader("If-Match", mHeaderETag);
        }

        //resume from the block's start address
        if (mStartAddress != 0) {
            // The range is open-ended, so the server may send past the block, and transferData
            // trims it. For example, start 1048576 gives "bytes=1048576-". With start 0 no Range
            // is sent, and a 200 with the whole body is expected.
            String ranges = "bytes=" + mStartAddress + "-";
            request.addHeader("Range", ranges);
        }
    }
    
    /**
     * Transfer as much data as possible from the HTTP response to the
     * delegate.
     *
     * @param data buffer to use to read data
     * @param entityStream stream for reading the HTTP response entity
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
            if (bytesRead == -1) { // end of stream already reached
                // a block of known length that ends short is an error, so its rest is fetched again
                if (mTotalBytes > 0 && mBytesSoFar < mTotalBytes)
                    throw new StopRequestException(Downloads.Impl.STATUS_HTTP_DATA_ERROR,
                            "closed socket before end of block");
                mNotifyDelegate.nofityResult(mThreadId,
                        DownloadThreadsManager.MSG_DOWNLOAD_FINISHED, 200, null);
                return ;
            }
            // never pass more than the block's remaining bytes; a block of unknown length (0) takes
            // the stream to its end
            if(mTotalBytes>0 && (mBytesSoFar+bytesRead)>=mTotalBytes)
                bytesRead = (int)(mTotalBytes-mBytesSoFar);

            // The offset is absolute in the file, and the delegate may throw StopRequestException
            // to abort.
            mNotifyDelegate.notifyReceiveData(mThreadId, (mStartAddress+mBytesSoFar) ,data, bytesRead);
            
            mBytesSoFar += bytesRead;
            
            if(mTotalBytes>0 && mBytesSoFar>=mTotalBytes)
            {
                mNotifyDelegate.nofityResult(mThreadId,
                        DownloadThreadsManager.MSG_DOWNLOAD_FINISHED, 200, null);
                return ;
            }
            
            // Checked only after a chunk is delivered, so at most one more buffer reaches the
            // delegate after a pause.
            if(mStopDownload==true)
            	return ;
        }
    }
	
    /**
     * Open a stream for the HTTP response entity, handling I/O errors.
     *
     * @return an InputStream to read the response entity
     */
    private InputStream openResponseEntity(HttpResponse response) throws StopRequestException {
        try {
            return response.getEntity().getContent();
        } catch (IOException ex) {
            throw new StopRequestException(Downloads.Impl.STATUS_HTTP_DATA_ERROR,
                    "while getting entity: " + ex.toString(), ex);
        }
    }
    
    /**
     * Detect destination file's info and report its size, ETag and MIME type
     * to the delegate.
     */
    private void getDestinationFileInfo() {
        PowerManager.WakeLock wakeLock = null;
        int finalStatus;
        HttpGet request = null;

        final PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);

        try {

            // The wake lock keeps the CPU running during the request. The finally below releases
            // it.
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
            wakeLock.acquire();

            HttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, CONNECT_TIME_OUT);
            HttpConnectionParams.setSoTimeout(httpParams, DATA_TIME_OUT);

            // An existing client is reused, and then these params go unused.
            if (mClient == null) {
                mClient = new DefaultHttpClient(httpParams);
            }

            request = new HttpGet(mUri);

            addRequestHeaders(request);

	            try {
	            	
		            // Send the request to the server, handling any I/O exceptions
		            HttpResponse response = sendRequest(mClient, request);
		
		            // Check for a valid response code
		            handleExceptionalStatus(response);
	
		            // Read the headers
		            readResponseHeaders(response);
		
		        } finally {
		        	if (request != null) {
		                request.abort();
		                request=null;
		            }
		        }

        } catch (StopRequestException error) {
            String errorMsg = error.getMessage();
            finalStatus = error.mFinalStatus;
            // Info failures use MSG_FILEINFO_GOT. A malformed Content-Length lands in the Throwable
            // branch as 491.
            mNotifyDelegate.nofityResult(mThreadId, DownloadThreadsManager.MSG_FILEINFO_GOT,
                    finalStatus, errorMsg);
        } catch (Throwable ex) {
            String errorMsg = ex.getMessage();
            finalStatus = 491;
            mNotifyDelegate.nofityResult(mThreadId, DownloadThreadsManager.MSG_FILEINFO_GOT,
                    finalStatus, errorMsg);
        } finally {

            if (request != null) {
                request.abort();
            }

            if (wakeLock != null) {
                wakeLock.release();
            }

        }
    }
    
    /**
     * Check the HTTP response status; only 206, and 200 to a request from the file's start, are
     * accepted.
     */
    private void handleExceptionalStatus(HttpResponse response) throws StopRequestException {
        int statusCode = response.getStatusLine().getStatusCode();

        if (statusCode == 206 // "206 Partial Content - server received the range" header
        		|| statusCode == 200) {
            // A 200 to a ranged request is the whole file, which must not land at the block start
            if (statusCode == 200 && mStartAddress != 0)
                throw new StopRequestException(489, "expected partial content, got the whole file");
            // OK
            return;
        }

        // Every other status, redirects included, becomes sub status 400.
        throw new StopRequestException(400, "http error "
                + statusCode);
    }
    
    
    /**
     * Read headers from the HTTP response and pass them to the delegate.
     */
    private void readResponseHeaders(HttpResponse response) throws StopRequestException {
        String mimeType = "";
        // Missing headers give empty strings, not null, to the delegate.
        String headerETag = "";
        long	byteTotal =0;
        Header header = response.getFirstHeader("Content-Type");
        if (header != null) {
            mimeType = sanitizeMimeType(header.getValue());
        }
        header = response.getFirstHeader("ETag");
        if (header != null) {
            headerETag = header.getValue();
        }

        String headerTransferEncoding = null;
        header = response.getFirstHeader("Transfer-Encoding");
        if (header != null) {
            headerTransferEncoding = header.getValue();
        }
        // With any Transfer-Encoding, Content-Length is ignored and the size is reported as 0.
        if (headerTransferEncoding == null) {
            header = response.getFirstHeader("Content-Length");
            if (header != null) {
            	String sbyteTotal =header.getValue();
            	byteTotal = Long.parseLong(sbyteTotal);
            }
        }
        
        mNotifyDelegate.notifyDestinationFileInfo(byteTotal, headerETag, mimeType);
    }
    
    /**
     * Send the request to the server.
     * @throws StopRequestException if the request failed
     */
    private HttpResponse sendRequest(HttpClient client, HttpGet request)
            throws StopRequestException {
        try {
            return client.execute(request);
        } catch (IllegalArgumentException ex) {
            throw new StopRequestException(400,
                    "while trying to execute request: " + ex.toString(), ex);
        } catch (IOException ex) {
            throw new StopRequestException(400,
                    "while trying to execute request: " + ex.toString(), ex);
        }
    }
    /**
     * Lower-case the MIME type and strip any parameters; null stays null.
     */
    private static String sanitizeMimeType(String mimeType) {
        try {
            // Locale.ENGLISH keeps lower-casing independent of the device locale. For example,
            // "Text/HTML; charset=UTF-8" becomes "text/html".
            mimeType = mimeType.trim().toLowerCase(Locale.ENGLISH);

            final int paramsIndex = mimeType.indexOf(';');
            if (paramsIndex != -1) {
                mimeType = mimeType.substring(0, paramsIndex);
            }

            return mimeType;
        } catch (NullPointerException e) {
            return null;
        }
    }
}
