/*
 * Lists downloads still in progress in a plain ListView backed by a cursor that is queried once in
 * onCreate and closed in onDestroy. The query sorts by _id descending and filters by a fixed
 * status value. A separately inflated empty layout is shown while the list has no rows, and
 * tapping a row opens a dialog for that download.
 */
package com.easy.downloader.ui.activies;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.easy.downloader.downloads.DownloadInfo;
import com.easy.downloader.downloads.DownloadManager;
import com.easy.downloader.ui.adapters.DownloadingAdapter;
import com.easy.downloader.ui.dialog.DownloadingDialog;
import com.easy.downloader.ui.fragment.BaseFragment;
import com.et.easy.download.R;

public class DownloadingFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private DownloadManager mDownloadManager;
    private Cursor mCursor;
    private DownloadingAdapter mAdapter;
    private ListView mListView;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDownloadManager = DownloadManager.getInstance();
        // Rows are ordered with the highest _id first, and the resulting cursor is kept for the
        // fragment's lifetime.
        DownloadManager.Query downloadingQuery = new DownloadManager.Query();
        downloadingQuery.orderBy("_id", DownloadManager.Query.ORDER_DESCENDING);
        downloadingQuery.setFilterByStatus(23);
        mCursor = mDownloadManager.query(downloadingQuery);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup downloadingView = (ViewGroup) inflater.inflate(R.layout.downloading_list, container, false);
        // Inflated without a parent, then added to the root as a full-size child. It starts
        // hidden; the list shows it while it has no rows.
        View emptyView = inflater.inflate(R.layout.no_downloads, null);
        emptyView.setVisibility(View.GONE);
        downloadingView.addView(emptyView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        mListView = (ListView) downloadingView.findViewById(android.R.id.list);
        mListView.setOnItemClickListener(this);
        mListView.setEmptyView(emptyView);
        // With a null cursor no adapter is set, and the list then shows its empty view.
        if (mCursor != null) {
            mAdapter = new DownloadingAdapter(getActivity(), mCursor);
            mListView.setAdapter(mAdapter);
        }

        return downloadingView;
    }
    
    @Override
    public void onDestroy() {
        // Closed only if still open, so a second close is avoided.
        if (mCursor != null && !mCursor.isClosed()) {
            mCursor.close();
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is passed straight to the adapter, which holds because this list adds no
        // header rows.
        DownloadInfo di = mAdapter.getDownloadInfo(position);
        DownloadingDialog.handDownloadingItem(getActivity(), di);
    }

}
