/*
 * Shows read-only details for one download: title, size, format, file category, source address,
 * status and, when requested, an error reason. showDialog turns a DownloadInfo into display
 * strings, stores them through the setters and shows the dialog. onCreate then inflates the
 * layout, and setupViews copies the stored values into the text views once. Setters called after
 * the dialog is created therefore change nothing on screen. Only the OK button is wired, and it
 * closes the dialog.
 */
package com.easy.downloader.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easy.downloader.downloads.DownloadInfo;
import com.easy.downloader.downloads.DownloadManager;
import com.easy.downloader.model.FileCategory;
import com.easy.downloader.util.FileUtil;
import com.easy.downloader.util.Format;
import com.et.easy.download.R;

public class DownloadDetails extends Dialog implements View.OnClickListener {
    private String mName;
    private String mSize;
    private String mType;
    private String mFileGroup;
    private String mAddress;
    private int mStatus;
    private boolean mShowError = false;    
    private Context mContext;
    private int mErrorReason = 0;

    public DownloadDetails(Context context) {
        super(context, R.style.main_menu);
        mContext = context;
    }

    public static void showDialog(Context context, DownloadInfo info, boolean isShowError) {
        DownloadDetails dialog = new DownloadDetails(context);

        dialog.setName(info.mTitle);
        // A total of zero or less shows "--" instead of a formatted size.
        if (info.mTotalBytes > 0) {
            dialog.setSize(Format.FileSizeFormateUtil.formateFileSize(info.mTotalBytes));
        } else {
            dialog.setSize("--");
        }
        // The format is the title's extension in upper case, not the MIME type.
        dialog.setType(FileUtil.getFileStringExtension(info.mTitle).toUpperCase());
        dialog.setGroup(FileCategory.getFileCategory(info.mFileCategory));
        dialog.setAddress(info.mUri);
        dialog.setIsShowError(isShowError);
        dialog.setErrorReason(info.mErrorReason);
        dialog.setStatus(info.mStatus);
        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.download_details);
        setupViews();
    }

    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ok_button:
            dismiss();
            break;
        default:
            break;
        }

    }

    private void setupViews() {
        findViewById(R.id.ok_button).setOnClickListener(this);

        TextView detailTitle = (TextView) findViewById(R.id.detail_title);
        TextView detailSize = (TextView) findViewById(R.id.detail_size);
        TextView detailFormat = (TextView) findViewById(R.id.detail_format);
        TextView detailGroup = (TextView) findViewById(R.id.detail_type);
        TextView detailAddr = (TextView) findViewById(R.id.detail_address);
        TextView detailStatus = (TextView) findViewById(R.id.detail_status);

        detailTitle.setText(mName);
        detailSize.setText(mSize);
        detailFormat.setText(mType);
        detailGroup.setText(mFileGroup);
        detailAddr.setText(mAddress);
        // The numeric status is turned into display text by the DownloadManager singleton.
        detailStatus.setText(DownloadManager.getInstance().getStatusText(mStatus));
        LinearLayout detailErrorLy = (LinearLayout) findViewById(R.id.detail_error_ly);
        // no error row without a reason or while the download is still active
        if (!mShowError || mErrorReason == 0
                || mStatus == DownloadManager.STATUS_RUNNING 
                || mStatus == DownloadManager.STATUS_PAUSED
                || mStatus == DownloadManager.STATUS_PENDING) {
            // A false mShowError also hides the row. DownloadFinishedDialog always passes false,
            // so its details view never shows a reason.
            detailErrorLy.setVisibility(View.GONE);
        } else {
            detailErrorLy.setVisibility(View.VISIBLE);
            TextView errorReason = (TextView) findViewById(R.id.detail_error_reason);
            errorReason.setText(getErrorReason(mErrorReason));
        }
    }

    /**
     * Every branch assigns a string, so the empty initial value is never returned.
     */
    private String getErrorReason(int errorReason) {
        String strErrorReason = "";
        // Any code from 400 to 487 or from 500 to 599 gets the server-connection message. For
        // example, 404 falls in the first range and 503 in the second. Codes 488 to 499, and 600
        // or above unless listed below, reach the switch and get the unknown-error text.
        if ((400 <= errorReason && errorReason < 488) || (500 <= errorReason && errorReason < 600)) {
            strErrorReason = mContext.getResources().getString(R.string.error_connect_to_server);
        } else {
            // Several codes share one message. Codes 2, 3 and 1010 give the network text. Codes
            // 1002, 1004, 1005 and 1008 give the same server text as the ranges above.
            switch (errorReason) {
            case 2:
            case 3:
            case 1010:
                strErrorReason = mContext.getResources().getString(R.string.error_network);
                break;
            case 5:
                strErrorReason = mContext.getResources().getString(R.string.error_none);
                break;
            case 1001:
            case 1009:
                strErrorReason = mContext.getResources().getString(R.string.error_write_sdcard);
                break;
            case 1002:
            case 1004:
            case 1005:
            case 1008:
                strErrorReason = mContext.getResources().getString(R.string.error_connect_to_server);
                break;
            case 1006:
                strErrorReason = mContext.getResources().getString(R.string.error_no_enough_space);
                break;
            case 1007:
                strErrorReason = mContext.getResources().getString(R.string.error_no_sdcard);
                break;
            default:
                strErrorReason = mContext.getResources().getString(R.string.unkown_error);
            }
        }
        return strErrorReason;
    }

    /**
     * The setters only store values. They must run before show, because setupViews reads them once
     * in onCreate.
     */
    public void setIsShowError(boolean isShowError) {
        mShowError = isShowError;
    }

    public void setErrorReason(int errorReason) {
        mErrorReason = errorReason;
    }

    public void setName(String filename) {
        mName = filename;
    }

    public void setSize(String filesize) {
        mSize = filesize;
    }

    public void setType(String type) {
        mType = type;
    }

    public void setGroup(String group) {
        mFileGroup = group;
    }

    public void setAddress(String address) {
        mAddress = address;
    }

    public void setStatus(int status) {
        mStatus = status;
    }
}
