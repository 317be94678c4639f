/*
 * Maps file entries to the icons shown for them in file lists. init(context) must run once before
 * getInstance(), which throws otherwise. The private constructor loads every icon from resources
 * once, so each later lookup only compares strings and returns one of these shared instances.
 * getDrawable(IFileObject) gives directories the folder icon and sends files through FileService's
 * extension lookup to the string matcher. The matcher trims a leading dot, lowercases the
 * extension and tests it against the grouped extension constants, falling back to the unknown
 * icon.
 */
package com.file.explorer.ui.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.et.easy.download.R;
import com.file.explorer.FileService;
import com.file.explorer.datastructs.IFileObject;

public class FileIconManager {

	/**
	 * Extensions are compared after lowercasing, so each constant is written in lower case and
	 * without the dot.
	 */
	public static final String ZIP = "zip";
	public static final String RAR = "rar";
	public static final String PNG = "png";
	public static final String JPEG = "jpeg";
	public static final String JPG = "jpg";
	public static final String JPE = "jpe";
	public static final String JFIF = "jfif";
	public static final String GIF = "gif";
	public static final String BMP = "bmp";
	public static final String TIF = "tif";
	public static final String TIFF = "tiff";
	public static final String APK = "apk";
	public static final String MP3 = "mp3";
	public static final String WMA = "wma";
	public static final String WAV = "wav";
	public static final String AAC = "aac";
	public static final String MID = "mid";
	public static final String RM = "rm";
	public static final String RMVB = "rmvb";
	public static final String MPG = "mpg";
	public static final String MPEG = "mpeg";
	public static final String DAT = "dat";
	public static final String MOV = "mov";
	public static final String MTV = "mtv";
	public static final String WMV = "wmv";
	public static final String FLV = "flv";
	public static final String _3GP = "3gp";
	public static final String MP4 = "mp4";
	public static final String SWF = "swf";
	public static final String AVI = "avi";
	public static final String DOCX = "docx";
	public static final String DOC = "doc";
	public static final String DOCM = "docm";
	public static final String DOCT = "doct";
	public static final String DOT = "dot";
	public static final String DOTM = "dotm";
	public static final String DOTX = "dotx";
	public static final String ENC = "enc";
	public static final String XLS = "xls";
	public static final String XLSX = "xlsx";
	public static final String XLSM = "xlsm";
	public static final String XLSB = "xlsb";
	public static final String PPT = "ppt";
	public static final String PPTX = "pptx";
	public static final String PPTM = "pptm";
	public static final String TXT = "txt";
	public static final String LRC = "lrc";
	public static final String PDF = "pdf";
	public static final String HTML = "html";
	public static final String HTM = "htm";
	public static final String UNKNOW = "";

	/**
	 * Each field holds one instance, and that same object is returned to every caller, so a change
	 * one caller makes to it affects every view that shows it.
	 */
	private Drawable mFolderDrawable;
	private Drawable mApkDrawable;
	private Drawable mZipDrawable;
	private Drawable mImageDrawable;
	private Drawable mMusicDrawable;
	private Drawable mVideoDrawable;
	private Drawable mWordDrawable;
	private Drawable mExcelDrawable;
	private Drawable mPPTDrawable;
	private Drawable mTextDrawable;
	private Drawable mPdfDrawable;
	private Drawable mHtmlDrawable;
	private Drawable mUnknowDrawable;

	private Drawable mDropboxIdDrawable;

	private static FileIconManager sInstance;

	/**
	 * Only the first call builds the instance; later calls are ignored, even when they pass a
	 * different context.
	 */
	public static void init(Context context) {
		if (sInstance == null) {
			sInstance = new FileIconManager(context);
		}
	}

	/**
	 * Throws a RuntimeException until init has run, so init must come earlier, for example during
	 * application or activity startup.
	 */
	public static FileIconManager getInstance() {
		if (sInstance == null) {
			throw new RuntimeException("first call init(context)");
		}
		return sInstance;
	}

	/**
	 * The context is used only to read resources here and is not kept.
	 */
	private FileIconManager(Context context) {
		Resources res = context.getResources();
		mFolderDrawable = res.getDrawable(R.drawable.ic_folder_main_nomal);
		mApkDrawable = res.getDrawable(R.drawable.ic_apk_main_nomal);
		mZipDrawable = res.getDrawable(R.drawable.ic_zip_main_nomal);
		mImageDrawable = res.getDrawable(R.drawable.ic_image_main_nomal);
		mMusicDrawable = res.getDrawable(R.drawable.ic_music_main_nomal);
		mVideoDrawable = res.getDrawable(R.drawable.ic_video_main_nomal);
		mWordDrawable = res.getDrawable(R.drawable.ic_word_main_nomal);
		mExcelDrawable = res.getDrawable(R.drawable.ic_excel_main_nomal);
		mPPTDrawable = res.getDrawable(R.drawable.ic_ppt_main_nomal);
		mTextDrawable = res.getDrawable(R.drawable.ic_txt_main_nomal);
		mPdfDrawable = res.getDrawable(R.drawable.ic_pdf_main_nomal);
		mHtmlDrawable = res.getDrawable(R.drawable.ic_html_main_nomal);
		mUnknowDrawable = res.getDrawable(R.drawable.ic_undefined_main_nomal);
	}

	/**
	 * Returns null for a null file and the folder icon for a directory; the extension is never
	 * examined for directories.
	 */
	public Drawable getDrawable(IFileObject file) {
		Drawable drawable = null;
		if (file == null) {
			drawable = null;
		} else if (file.isDirectory()) {
			drawable = mFolderDrawable;
		} else {
			String extension = FileService.getFileExtension(file);
			drawable = getDrawable(extension);
		}
		return drawable;
	}

	/**
	 * Works through the cases in order and returns on the first match; anything not listed gets
	 * the unknown icon.
	 */
	private Drawable getDrawable(String extension) {

		// Only one leading dot is removed, so ".JPG" becomes "JPG" and then "jpg" below, which
		// selects the image icon.
		if (extension.startsWith(".")) {
			extension = extension.substring(1);
		}
		extension = extension.toLowerCase();

		// An extension equal to UNKNOW gets the unknown icon straight away, before any other group
		// is tried.
		if (UNKNOW.equals(extension)) {
			return mUnknowDrawable;
		} else if (APK.equals(extension)) {
			return mApkDrawable;
		} else if (ZIP.equals(extension) || RAR.equals(extension)) {
			return mZipDrawable;
		} else if (PNG.equals(extension) || JPEG.equals(extension) || JPG.equals(extension) || JPE.equals(extension) || JFIF.equals(extension) || GIF.equals(extension) || BMP.equals(extension) || TIF.equals(extension) || TIFF.equals(extension)) {
			return mImageDrawable;
		} else if (MP3.equals(extension) || WMA.equals(extension) || WAV.equals(extension) || AAC.equals(extension) || MID.equals(extension)) {
			return mMusicDrawable;
		} else if (RM.equals(extension) || RMVB.equals(extension) || MPG.equals(extension) || MPEG.equals(extension) || DAT.equals(extension) || MOV.equals(extension) || MTV.equals(extension) || WMV.equals(extension) || FLV.equals(extension) || _3GP.equals(extension) || MP4.equals(extension) || SWF.equals(extension) || AVI.equals(extension)) {
			return mVideoDrawable;
		} else if (DOCX.equals(extension) || DOC.equals(extension) || DOTM.equals(extension) || DOCM.equals(extension) || DOCT.equals(extension) || DOT.equals(extension) || DOTX.equals(extension)) {
			return mWordDrawable;
		} else if (XLSX.equals(extension) || XLSM.equals(extension) || XLSB.equals(extension) || XLS.equals(extension)) {
			return mExcelDrawable;
		} else if (PPTX.equals(extension) || PPTM.equals(extension) || PPT.equals(extension)) {
			return mPPTDrawable;
		} else if (TXT.equals(extension) || LRC.equals(extension)) {
			return mTextDrawable;
		} else {
			// PDF and HTML sit in a nested else, but they are checked just like the groups above
			// them.
			if (PDF.equals(extension)) {
				return mPdfDrawable;
			} else if (HTML.equals(extension) || HTM.equals(extension)) {
				return mHtmlDrawable;
			} else {
				return mUnknowDrawable;
			}
		}
	}
}
