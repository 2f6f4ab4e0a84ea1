/*
 * Folder paths of the app and the file work built on them: deletion by name cut-off, whole-tree
 * deletion, copying the database and preferences out of the app's private data folder, zipping a
 * folder, and reading a file as Base64. Every folder getter goes through getDir, which also
 * creates the folder, so asking for a path is enough to bring a deleted folder back. The deletion
 * helpers recurse and ignore each child's result; only the top-level result is returned where
 * there is one.
 */
package com.valretro.pdaunity.utils.common;

import android.content.Context;
import android.os.Environment;

import com.valretro.pdaunity.utils.tools.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The app's folders and the file work done on them. All folders lie under the app's own external
 * files folder (internal files folder when there is no external storage), and every folder path
 * returned here ends with File.separator, so callers append a name directly.
 */
public class FileUtils {
    /**
     * 数据库文件名（与 DataBaseHelper 一致），复制后的文件名
     */
    private static final String DB_NAME = "valretroPda.db";
    private static final String DB_COPY_NAME = "cpValretroPda.db";
    /**
     * SharedPreferences 文件名（与 SharedPreUtils 一致）
     */
    private static final String PREFS_FILE_NAME = "file_name.xml";

    /**
     * 日志目录，按天分子目录 yyyy-MM-dd
     */
    public static String getLogFilePath(Context context) {
        return getDir(context, "log");
    }

    /**
     * 错误日志目录，文件名 err-yyyy-MM-dd.log
     */
    public static String getErrFilePath(Context context) {
        return getDir(context, "errLog");
    }

    /**
     * 安装包下载目录
     */
    public static String getApkFilePath(Context context) {
        return getDir(context, "apk");
    }

    /**
     * 图片目录
     */
    public static String getPhotoPath(Context context) {
        return getDir(context, "picture");
    }

    /**
     * 图片目录下以 name（如调度单号）命名的子目录
     */
    public static String getPath(Context context, String name) {
        // name is joined with File.separator, so a name such as "ABC" gives .../picture/ABC/,
        // created together with picture when missing.
        return getDir(context, "picture" + File.separator + name);
    }

    private static String getDir(Context context, String name) {
        // getExternalFilesDir returns null when shared storage is unavailable. Paths can then
        // switch to the internal root, and files written under the other root are not seen there.
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        File dir = new File(base, name);
        if (!dir.exists()) {
            // The mkdirs result is not checked, so a folder that cannot be made still yields its
            // path, and the failure shows at the first write.
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + File.separator;
    }

    /**
     * Names of the entries directly under path, sorted newest date first for the dated log
     * folders. A missing folder gives an empty list.
     */
    public static List<String> getPathSubFileName(String path) {
        List<String> names = new ArrayList<>();
        String[] list = new File(path).list();
        if (list != null) {
            names.addAll(Arrays.asList(list));
        }
        // This sorts by plain string order in reverse. For names made of zero-padded date parts
        // this puts the newest first; other names just come out in reverse text order.
        names.sort((a, b) -> b.compareTo(a));
        return names;
    }

    /**
     * Deletes every entry under path whose name sorts before dirName, e.g. with "2024-05-01" the
     * folder "2024-04-30" goes and "2024-05-01" stays. The names carry the date most-significant
     * first, so this removes what is older than that day.
     */
    public static void deleteDirectoryByDirName(String path, String dirName) {
        // listFiles returns null when path is missing or is not a folder, and then nothing is
        // deleted.
        File[] files = new File(path).listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            // A name equal to dirName is kept. The comparison goes char by char, so a name with a
            // different prefix from dirName is decided on the prefix alone.
            if (f.getName().compareTo(dirName) < 0) {
                deleteRecursive(f);
            }
        }
    }

    /**
     * 删除目录及其内容
     */
    public static void deleteDirectory(String path) {
        // The folder at path is removed as well, not only its contents.
        deleteRecursive(new File(path));
    }

    /**
     * 删除文件或目录
     */
    public static boolean delete(String path) {
        if (path == null) {
            return false;
        }
        return deleteRecursive(new File(path));
    }

    /**
     * 删除单个文件，目录不删除
     */
    public static boolean deleteFile(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        // isFile is false for a folder or a missing path, so those return false without deleting
        // anything.
        return file.isFile() && file.delete();
    }

    private static boolean deleteRecursive(File file) {
        // A missing file returns false rather than throwing.
        if (!file.exists()) {
            return false;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // Children go first because File.delete fails on a non-empty folder. A child that
                // cannot be deleted makes its parent's delete fail too.
                deleteRecursive(child);
            }
        }
        return file.delete();
    }

    /**
     * Copies the app database into destDir as cpValretroPda.db. Nothing is copied while the
     * database file does not exist yet.
     */
    public static void copySqliteDB(String packageName, String destDir) throws IOException {
        // The path is built as data/<packageName>/databases under Environment.getDataDirectory(),
        // so it depends on the app's private data being in the standard place.
        File db = new File(Environment.getDataDirectory(), "data" + File.separator + packageName
                + File.separator + "databases" + File.separator + DB_NAME);
        if (db.exists()) {
            // A separator is always added here. When destDir already ends with one, as paths from
            // getDir do, the doubled separator still names the same file.
            copyFile(db.getAbsolutePath(), destDir + File.separator + DB_COPY_NAME);
        }
    }

    /**
     * Copies the app's SharedPreferences file into destDir as file_name.xml. Nothing is copied
     * while the file does not exist yet.
     */
    public static void copySharedPrefs(String packageName, String destDir) throws IOException {
        File prefs = new File(Environment.getDataDirectory(), "data" + File.separator + packageName
                + File.separator + "shared_prefs" + File.separator + PREFS_FILE_NAME);
        if (prefs.exists()) {
            copyFile(prefs.getAbsolutePath(), destDir + File.separator + PREFS_FILE_NAME);
        }
    }

    /**
     * 复制文件，目标已存在时覆盖
     */
    public static void copyFile(String srcPath, String destPath) throws IOException {
        File dest = new File(destPath);
        File parent = dest.getParentFile();
        // Missing parent folders are created so the copy can go into a folder that does not exist
        // yet.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // FileOutputStream truncates an existing target, which is how overwriting happens. Both
        // streams close even when a read or write throws.
        try (InputStream in = new FileInputStream(srcPath); OutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        }
    }

    /**
     * Zips the folder srcPath into zipPath. Entries are named relative to the folder, e.g.
     * "log-2024-05-01.txt"; sub folders keep their relative path.
     */
    public static void ZipFolder(String srcPath, String zipPath) throws IOException {
        File src = new File(srcPath);
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipPath))) {
            // The empty prefix makes entry names relative to srcPath, so the folder's own name is
            // not in the archive.
            zipEntry(zos, src, "");
        }
        // This is logged after the stream closes, so the archive is complete at this point.
        Log.i("压缩文件：" + zipPath);
    }

    private static void zipEntry(ZipOutputStream zos, File file, String prefix) throws IOException {
        File[] children = file.listFiles();
        // A file or a missing path as srcPath yields an archive with no entries.
        if (children == null) {
            return;
        }
        for (File child : children) {
            String name = prefix + child.getName();
            if (child.isDirectory()) {
                // Each folder gets its own entry ending in "/", so empty folders are kept in the
                // archive.
                zos.putNextEntry(new ZipEntry(name + "/"));
                zos.closeEntry();
                zipEntry(zos, child, name + "/");
            } else {
                zos.putNextEntry(new ZipEntry(name));
                try (InputStream in = new FileInputStream(child)) {
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        zos.write(buffer, 0, len);
                    }
                }
                zos.closeEntry();
            }
        }
    }

    /**
     * 文件内容转 Base64（不换行）
     */
    public static String fileToBase64(File file) throws IOException {
        // NO_WRAP keeps the text on one line, unlike Base64.encryptBASE64, which uses DEFAULT.
        return android.util.Base64.encodeToString(readBytes(file), android.util.Base64.NO_WRAP);
    }

    /**
     * 图片文件转 Base64（不换行）
     */
    public static String imageForBase64(String imagePath) throws IOException {
        return fileToBase64(new File(imagePath));
    }

    private static byte[] readBytes(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            // The array is sized from file.length() cast to int, so the whole file must fit in one
            // int-sized array.
            byte[] data = new byte[(int) file.length()];
            int offset = 0;
            int len;
            // The loop keeps reading because one read may return fewer bytes than asked for. It
            // stops early at end of stream and leaves any remaining bytes as zeros.
            while (offset < data.length && (len = in.read(data, offset, data.length - offset)) != -1) {
                offset += len;
            }
            return data;
        }
    }
}
