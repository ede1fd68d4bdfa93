/*
 * Wraps file access for an Android app. Private files under the app's files directory are opened
 * through the Context and used to store objects with Java serialization or JSON. Shared
 * external-storage folders are looked up, and some created, through Environment, and deepCopy
 * clones an object by serializing it to memory and reading it back. Each load and save opens its
 * own stream and closes it in a finally block, so callers pass only a Context and a file name and
 * get exceptions for missing or unreadable files.
 */
package com.evdenia.common;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import obvirel.io.FileUtil;
import obvirel.io.JsonUtil;

/**
 * File I/O utility
 */
@SuppressWarnings("unused")
public class IOUtil {

    /**
     * @param filename - relative filename.  The full path would be "data/data/{PACKAGE_NAME}/files".
     */
    public static FileOutputStream openFileOutput(Context ctx, String filename) throws FileNotFoundException {
        // MODE_PRIVATE replaces any existing file of that name and keeps it readable by this app
        // only.
        return ctx.openFileOutput(filename, Context.MODE_PRIVATE);
    }

    /**
     * @param filename - relative filename.  The full path would be "data/data/{PACKAGE_NAME}/files".
     */
    public static FileInputStream openFileInput(Context ctx, String filename) throws FileNotFoundException {
        return ctx.openFileInput(filename);
    }

    public static boolean checkFile(Context ctx, String filename) {
        boolean ret = false;
        try {
            // Tests existence by opening the file. Only FileNotFoundException counts as absent,
            // and the stream is closed straight away.
            FileInputStream fis = ctx.openFileInput(filename);
            FileUtil.close(fis);
            ret = true;
        } catch (FileNotFoundException e) {
        }
        return ret;
    }

    public static void saveObject(Context ctx, String filename, Serializable object) throws Exception {
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            fos = openFileOutput(ctx, filename);
            // If building the object stream throws, oos stays null and the separate close of fos
            // releases the file. Otherwise closing oos first pushes the 16 KB buffer into the
            // file.
            oos = new ObjectOutputStream(new BufferedOutputStream(fos, 1024 * 16));
            oos.writeObject(object);
        } finally {
            FileUtil.close(oos);
            FileUtil.close(fos);
        }
    }

    public static Serializable loadObject(Context ctx, String filename) throws Exception {
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        try {
            fis = openFileInput(ctx, filename);
            ois = new ObjectInputStream(new BufferedInputStream(fis, 1024 * 16));
            return (Serializable) ois.readObject();
        } finally {
            FileUtil.close(ois);
            FileUtil.close(fis);
        }
    }

    public static <T> T loadObject(Context ctx, String filename, Class<T> objType) throws Exception {
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        try {
            fis = openFileInput(ctx, filename);
            ois = new ObjectInputStream(new BufferedInputStream(fis, 1024 * 16));
            // The cast is unchecked because of erasure, so a stored object of another type fails
            // with ClassCastException where the caller uses the result, not here.
            return (T) ois.readObject();
        } finally {
            FileUtil.close(ois);
            FileUtil.close(fis);
        }
    }

    public static void saveJson(Context ctx, String filename, Object value) throws IOException {
        // Opened before the try, so a failed open throws with nothing left to close.
        FileOutputStream fos = openFileOutput(ctx, filename);
        try {
            JsonUtil.saveJson(fos, value);
        } finally {
            FileUtil.close(fos);
        }
    }

    public static <T> T loadJson(Context ctx, String filename, Class<T> objType) throws IOException, ClassNotFoundException {
        FileInputStream fis = openFileInput(ctx, filename);
        try {
            return JsonUtil.loadJson(fis, objType);
        } finally {
            FileUtil.close(fis);
        }
    }

    /**
     * Get a top-level directory for general use.
     * This directory is shared by all apps.
     *
     * @param rootDir Name of the directory to retrieve.  This is a directory
     * that should have something under it unless it doesn't contain a type
     * of media you would like.  See Environment.getExternalStoragePublicDirectory(String)
     *
     * @return The directory object.
     * The directory might not exist in file system.
     */
    public static File getRootDir(String rootDir) {
        return Environment.getExternalStoragePublicDirectory(rootDir);
    }

    /**
     * Make sure the directory is created in the file system.
     */
    public static File makeRootDir(String rootDir) {
        File dir = getRootDir(rootDir);
        // mkdirs also creates missing parents. On failure the error is only logged and the File is
        // still returned, so the directory may not exist afterwards.
        if (!dir.exists() && !dir.mkdirs()) {
            Dbg.logE("Failed to create directory " + dir);
        }
        return dir;
    }

    public static File getDownloadDir() {
        File dir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS);
        if (!dir.exists() && !dir.mkdirs()) {
            Dbg.logE("Failed to create directory " + dir);
        }
        return dir;
    }

    public static File makeDownloadSubDir(String subDirName) {
        File subdir = new File(getDownloadDir(), subDirName);
        if (!subdir.exists() && !subdir.mkdirs()) {
            Dbg.logE("Failed to create directory " + subdir);
        }
        return subdir;
    }

    /**
     * The "Documents" directory in the shared external storage.
     */
    public static File getDocDir() {
        // Unlike the download getter, this one does not create the directory. makeDocSubDir
        // creates it along with the subdirectory through mkdirs.
        return Environment.getExternalStoragePublicDirectory("Documents");
    }

    public static File makeDocSubDir(String subDirName) {
        File subdir = new File(getDocDir(), subDirName);
        if (!subdir.exists() && !subdir.mkdirs()) {
            Dbg.logE("Failed to create directory " + subdir);
        }
        return subdir;
    }

    /**
     * Works only when every object reachable from oldObj is serializable; otherwise writeObject
     * throws NotSerializableException. The 8 KB starting buffer grows as needed.
     */
    public static Object deepCopy(Serializable oldObj) throws Exception {
        ObjectOutputStream oos = null;
        ObjectInputStream ois = null;
        try {
            ByteArrayOutputStream bos =
                    new ByteArrayOutputStream(1024 * 8); // A
            oos = new ObjectOutputStream(bos);
            oos.writeObject(oldObj);
            // Flushing pushes data the object stream still holds into bos. Without it, toByteArray
            // could miss the tail of the stream.
            oos.flush();
            ByteArrayInputStream bin =
                    new ByteArrayInputStream(bos.toByteArray());
            ois = new ObjectInputStream(bin);
            return ois.readObject();
            // Note: No need to close at A:
            // "Closing a ByteArrayOutputStream has no effect."
        } finally {
            if (oos != null) {
                oos.close();
            }
            if (ois != null) {
                ois.close();
            }
        }
    }
}
