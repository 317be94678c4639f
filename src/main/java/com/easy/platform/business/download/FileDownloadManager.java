/*
 * Fetches one URL into the cache directory with a blocking HTTP GET on the calling thread, and
 * returns whether a cached file was produced. Each unmet precondition returns false early: an
 * empty link, a cache directory that cannot be made, an already cached file, a null response,
 * status line or entity, a status other than 200, or no suffix derived from the link. The body is
 * written to "<hashCode>.sp" under ALBUM_PATH. It is renamed to "<hashCode><suffix>" only when the
 * written file is non-empty, and the result is the outcome of that rename. An exception is logged
 * and gives false.
 */
package com.easy.platform.business.download;

import android.text.TextUtils;

import com.easy.platform.util.HttpClient;
import com.easy.platform.util.log.LogHelper;
import com.easy.platform.util.sdcard.CacheFileHelper;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;

/**
 * 
 * 文件下载管理器
 *
 */

public class FileDownloadManager {
    private static final String TAG = FileDownloadManager.class.getSimpleName();

    public static boolean downloadFile(String link) {
        FileOutputStream fileOutputStream = null;
        boolean fResult = false;
        try {
            if (TextUtils.isEmpty(link)) {
                LogHelper.i(TAG, "url is empty.");
                return false;
            }
            
            if (CacheFileHelper.confirmDir() == false) {
                LogHelper.i(TAG, "create dir file failed..");
                return false;
            }
            
            // A file that is already cached also yields false, so false does not always mean no
            // file exists.
            if(CacheFileHelper.isCacheFileExist(link)) {
                LogHelper.i(TAG, "file is exist.");//已经存在
                return false;
            }

            LogHelper.i(TAG, "download url:" + link);
            HttpGet requ = new HttpGet(link);
            HttpClient httpClient = HttpClient.newInstance();
            HttpResponse response = httpClient.execute(requ);

            if (response == null) {
                LogHelper.i(TAG, "respone is null");
                return false;
            }

            StatusLine status = response.getStatusLine();
            if (status == null) {
                LogHelper.i(TAG, "respone statusline is null");
                return false;
            }

            int code = status.getStatusCode();
            if (HttpStatus.SC_OK != code) {
                LogHelper.e(TAG, "server reply error:" + code);
                return false;
            }

            HttpEntity entity = response.getEntity();

            if (entity == null) {
                LogHelper.i(TAG, "entity is null");
                return false;
            }
            long len = entity.getContentLength();
            LogHelper.i(TAG, "adsContent lenght: " + len);
            Header header = entity.getContentType();
            LogHelper.i(TAG, "adsContent splashType:" + header);

            String suffix = CacheFileHelper.getSuffixByLink(link);
            if (TextUtils.isEmpty(suffix)) {
                LogHelper.i(TAG, "can't get file suffix.. save file failed.");
                return false;
            }
            
            // The temporary and final names share link.hashCode(). If the hash is 123 and
            // getSuffixByLink gives ".png", the body goes to 123.sp and is then renamed to
            // 123.png.
            String path = CacheFileHelper.ALBUM_PATH + link.hashCode() + ".sp";// 创建空文件保存下载图片
            File f = new File(path);
            // An existing .sp file left by an earlier attempt is reused, and opening a
            // FileOutputStream on it truncates it.
            if (!f.exists()) {
                boolean fFlag = f.createNewFile();
                if (!fFlag) {
                    LogHelper.i(TAG, "can't create file: " + path);
                    return false;
                }
                LogHelper.i(TAG, "create file successed : " + f.getPath().toString());
            }
            
            fileOutputStream = new FileOutputStream(f);
            response.getEntity().writeTo(fileOutputStream);

            // 下载完毕后，把文件重命名，文件名为url的hashcode加后缀
            if (f.length() != 0) {
                // fResult becomes true only through this rename. An empty body leaves it false,
                // and the empty file is deleted below so that no zero-length file stays behind.
                fResult = CacheFileHelper.reNameFile(CacheFileHelper.ALBUM_PATH, link.hashCode() + ".sp",
                        link.hashCode() + suffix);
                LogHelper.i(TAG, "rename file successed :" + fResult);
            } else if((f.length() == 0) && f.exists()) {
                f.delete();
            }

        } catch (Exception ex) {
            LogHelper.e(TAG, "request error " + ex.toString());
            ex.printStackTrace();
        } finally {
            // Runs on every path, including the early returns, when the stream is still null and
            // the close does nothing.
            quietClose(fileOutputStream);
        }
        return fResult;
    }

    /**
     * Ignores a null argument and swallows any IOException from close.
     */
    public static final void quietClose(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
            }
        }
    }

}
