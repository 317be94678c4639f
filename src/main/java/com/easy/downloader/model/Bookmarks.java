package com.easy.downloader.model;

/**
 * One bookmark row of the browser table, as the bookmark list shows it.
 */
public class Bookmarks {
	private int mId;
	private int mIcoId;
	private String mTitle;
	private String mUrl;

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		mId = id;
	}

	public int getIcoId() {
		return mIcoId;
	}

	public void setIcoId(int icoId) {
		mIcoId = icoId;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String url) {
		mUrl = url;
	}
}
