/*
 * Decides whether an extension belongs to the document, image, video, audio or application group
 * by looking up its lower-cased form in a fixed set per group. Each check is one set lookup that
 * is independent of the others.
 */
package com.easy.downloader.model;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * File types by extension (without the dot, any case), as FileCategory sorts downloads into its
 * categories. A null or empty extension belongs to no type.
 */
public class FileType {
	/**
	 * Extensions are stored in lower case without the dot; contains lowers its input to match.
	 */
	private static final Set<String> DOCUMENTS = set("txt", "doc", "docx", "xls", "xlsx", "ppt", "pptx",
			"pdf", "rtf", "csv", "xml", "htm", "html", "chm", "epub", "odt", "ods", "odp", "wps");

	public static boolean isDocumentType(String ext) {
		return contains(DOCUMENTS, ext);
	}

	public static class Image {
		private static final Set<String> TYPES = set("jpg", "jpeg", "png", "gif", "bmp", "webp", "ico",
				"tif", "tiff", "svg");

		public static boolean isImageType(String ext) {
			return contains(TYPES, ext);
		}
	}

	public static class Video {
		private static final Set<String> TYPES = set("mp4", "3gp", "3gpp", "avi", "mkv", "flv", "wmv",
				"mov", "rm", "rmvb", "mpg", "mpeg", "m4v", "webm", "asf", "ts");

		public static boolean isVideoType(String ext) {
			return contains(TYPES, ext);
		}
	}

	public static class Audio {
		private static final Set<String> TYPES = set("mp3", "wav", "wma", "ogg", "aac", "m4a", "flac",
				"amr", "mid", "midi", "ape", "opus");

		public static boolean isAudioType(String ext) {
			return contains(TYPES, ext);
		}
	}

	public static class Application {
		private static final Set<String> TYPES = set("apk");

		public static boolean isApplicationType(String ext) {
			return contains(TYPES, ext);
		}
	}

	/**
	 * A HashSet gives constant-time lookups; the sets are built once, when the class loads.
	 */
	private static Set<String> set(String... exts) {
		return new HashSet<String>(Arrays.asList(exts));
	}

	private static boolean contains(Set<String> types, String ext) {
		// Locale.ENGLISH keeps the lowering independent of the device language, so "PDF" always
		// becomes "pdf". An empty string is not in any set, so it matches no type.
		return ext != null && types.contains(ext.toLowerCase(Locale.ENGLISH));
	}
}
