/*
 * Shows finished downloads in an expandable list whose adapter is built over a cursor fetched from
 * the download manager in onCreate. The cursor lasts for the whole fragment and is closed in
 * onDestroy, while the list and adapter are rebuilt with each view and dropped in onDestroyView.
 * Tapping a child opens its file by name and MIME type, and long-pressing a row tagged with a
 * DownloadInfo passes it to a dialog. The hosting activity calls expendGroup to open one category,
 * and the expand listener then collapses every other group.
 */
package com.easy.downloader.ui.activies;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.easy.downloader.downloads.DownloadInfo;
import com.easy.downloader.downloads.DownloadManager;
import com.easy.downloader.model.FileCategory;
import com.easy.downloader.ui.adapters.DownloadFinishedAdpater;
import com.easy.downloader.ui.dialog.DownloadFinishedDialog;
import com.easy.downloader.ui.fragment.BaseFragment;
import com.easy.downloader.util.FileUtil;
import com.et.easy.download.R;

public class DownloadFinishedFragment extends BaseFragment implements ExpandableListView.OnChildClickListener,
        AdapterView.OnItemLongClickListener {

    private ExpandableListView mListView;
    private DownloadFinishedAdpater mAdapter;
    private Cursor mCursor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetched once per fragment instance rather than per view, so the same cursor serves every
        // view the pager recreates until onDestroy.
        mCursor = DownloadManager.getInstance().getFinishedFileCursor();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View downloadedView = inflater.inflate(R.layout.download_finished_list, container, false);
        if (mCursor != null) {
            // The adapter receives the index of the file_category column, which is -1 if the
            // cursor lacks that column.
            mAdapter = new DownloadFinishedAdpater(getActivity(), mCursor,
                    mCursor.getColumnIndex("file_category"));
        }

        mListView = (ExpandableListView) downloadedView.findViewById(R.id.file_list);
        mListView.setGroupIndicator(null);

        mListView.setOnChildClickListener(this);
        mListView.setOnItemLongClickListener(this);
        mListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Keep only the newly expanded group open
                for (int i = 0; i < mAdapter.getGroupCount(); i++) {
                    if (groupPosition != i) {
                        mListView.collapseGroup(i);
                    }
                }
            }
        });
        mListView.setAdapter(mAdapter);
        return downloadedView;
    }
    
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        DownloadInfo info = mAdapter.getDownloadInfo(groupPosition, childPosition);
        // If the file cannot be opened, a long toast is shown and false reports the click as
        // unhandled.
        if (!FileUtil.openFile(getActivity(), info.mFileName, info.mMimeType)) {
            Toast.makeText(getActivity(), getText(R.string.open_file_failed), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }
    
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        Object obj = view.getTag();
        // Only rows whose view tag is a DownloadInfo are acted on; any other row returns false so
        // the long press is not consumed.
        if ((obj == null) || !(obj instanceof DownloadInfo)) {
            return false;
        }
        
        DownloadInfo di = (DownloadInfo) obj;
        DownloadFinishedDialog.handDownloadedItem(getActivity(), di);
        return true;
    }

    @Override
    public void onDestroyView() {
        // The fragment can outlive its view inside the pager, so the view references are cleared
        // here, and expendGroup checks mListView for null.
        mListView = null;
        mAdapter = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // The isClosed check keeps a cursor that is already closed from being closed again.
        if (mCursor != null && !mCursor.isClosed()) {
            mCursor.close();
        }
        super.onDestroy();
    }

    public void expendGroup(int groupPosition) {
        // Out-of-range positions are ignored; for example -1 returns at once without touching the
        // list.
        if (groupPosition < 0 || groupPosition >= FileCategory.FILE_CATEGORY_NUM) {
            return;
        }
        
        if (mListView != null) {
            mListView.expandGroup(groupPosition);
        }
    }

}
