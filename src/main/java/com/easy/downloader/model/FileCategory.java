/*
 * Defines six file categories, each an integer id from 0 to 5 with a display title. It creates the
 * file_category table and seeds it so that each id maps to its title. It sorts file names or File
 * objects into a category by their extension. Both getFileCategory overloads that take a file
 * reduce it to an extension and pass it to getFileCategoryByExt, which falls back to OTHERS.
 * getFileCategory(int) turns an id back into its title.
 */
package com.easy.downloader.model;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.easy.downloader.dbhelper.DatabaseUtil;
import com.easy.downloader.util.FileUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class FileCategory {
    public static final String TABLE = "file_category";
    public static final Uri URI = Uri.parse("content://com.et.easy.download.downloads/" + TABLE);

    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_FILE_CATEGORY = "file_category";
    public static final String COLUMN_CATETORY_TITLE = "category_title";

    public static final int APKS = 0;
    public static final String APKS_TITLE = "APKs";

    public static final int MUSIC = 1;
    public static final String MUSIC_TITILE = "Music";

    public static final int VIDEOS = 2;
    public static final String VIDEOS_TITLE = "Videos";

    public static final int DOCUMENT = 3;
    public static final String DOCUMENT_TITLE = "Documents";

    public static final int IMAGES = 4;
    public static final String IMAGE_TITLE = "Images";

    public static final int OTHERS = 5;
    public static final String OTHERS_TITLE = "Others";

    /**
     * Equals the number of ids, which run from 0 to 5.
     */
    public static final int FILE_CATEGORY_NUM = 6;

    /**
     * Builds a map from column name to SQL type for DatabaseUtil.createTable. Because _id
     * autoincrements, initTable inserts rows without supplying it.
     */
    public static void createFileCategoryTable(SQLiteDatabase db) {
        Map<String, String> clms = new HashMap<String, String>();
        clms.put(COLUMN_ID, "INTEGER PRIMARY KEY AUTOINCREMENT");
        clms.put(COLUMN_FILE_CATEGORY, "INTEGER");
        clms.put(COLUMN_CATETORY_TITLE, "TEXT");
        DatabaseUtil.createTable(db, TABLE, clms);
    }

    /**
     * Must run after createFileCategoryTable. The literal ids and titles match the constants
     * above. No uniqueness is declared on file_category, so a second call adds a second set of six
     * rows.
     */
    public static void initTable(SQLiteDatabase db) {
        db.execSQL("INSERT INTO " + TABLE + "(" + COLUMN_FILE_CATEGORY + ","
                + COLUMN_CATETORY_TITLE + ") VALUES (0,'APKs')");
        db.execSQL("INSERT INTO " + TABLE + "(" + COLUMN_FILE_CATEGORY + ","
                + COLUMN_CATETORY_TITLE + ") VALUES (1,'Music')");
        db.execSQL("INSERT INTO " + TABLE + "(" + COLUMN_FILE_CATEGORY + ","
                + COLUMN_CATETORY_TITLE + ") VALUES (2,'Videos')");
        db.execSQL("INSERT INTO " + TABLE + "(" + COLUMN_FILE_CATEGORY + ","
                + COLUMN_CATETORY_TITLE + ") VALUES (3,'Documents')");
        db.execSQL("INSERT INTO " + TABLE + "(" + COLUMN_FILE_CATEGORY + ","
                + COLUMN_CATETORY_TITLE + ") VALUES (4,'Images')");
        db.execSQL("INSERT INTO " + TABLE + "(" + COLUMN_FILE_CATEGORY + ","
                + COLUMN_CATETORY_TITLE + ") VALUES (5,'Others')");
    }

    /**
     * Passes the extension returned by FileUtil.getFileStringExtension straight to the lookup.
     */
    public static int getFileCategory(String name) {
        String ext = FileUtil.getFileStringExtension(name);
        return getFileCategoryByExt(ext);
    }

    /**
     * Strips one leading dot before the lookup, for example ".mp3" becomes "mp3".
     */
    public static int getFileCategory(File f) {
        String ext = FileUtil.getFileExtension(f);
        if (ext.startsWith(".")) {
            ext = ext.substring(1);
        }
        return getFileCategoryByExt(ext);
    }

    /**
     * Any id outside 0 to 5, for example 9, falls to the default branch and yields "Others".
     */
    public static String getFileCategory(int id) {
        String name = OTHERS_TITLE;
        switch (id) {
            case APKS:
                name = APKS_TITLE;
                break;
            case MUSIC:
                name = MUSIC_TITILE;
                break;
            case VIDEOS:
                name = VIDEOS_TITLE;
                break;
            case DOCUMENT:
                name = DOCUMENT_TITLE;
                break;
            case IMAGES:
                name = IMAGE_TITLE;
                break;
            case OTHERS:
                name = OTHERS_TITLE;
                break;
            default:
                break;
        }
        return name;
    }

    /**
     * The first FileType check that accepts the extension wins, in the order document, image,
     * video, audio, application. An extension that no check accepts stays OTHERS.
     */
    private static int getFileCategoryByExt(String ext) {
        int id = OTHERS;
        if (FileType.isDocumentType(ext)) {
            id = DOCUMENT;
        } else if (FileType.Image.isImageType(ext)) {
            id = IMAGES;
        } else if (FileType.Video.isVideoType(ext)) {
            id = VIDEOS;
        } else if (FileType.Audio.isAudioType(ext)) {
            id = MUSIC;
        } else if (FileType.Application.isApplicationType(ext)) {
            id = APKS;
        }
        return id;
    }
}
