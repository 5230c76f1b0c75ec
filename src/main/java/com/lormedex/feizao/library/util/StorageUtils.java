/*
 * File helpers rooted in the app's internal files directory: they build paths, check for and
 * delete files, copy a stream into a file and name new camera photos.
 */
package com.lormedex.feizao.library.util;

import android.content.Context;

import com.lormedex.feizao.FeizaoApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StorageUtils {

    // 应用的文件目录
    public static String getStorageDir(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    // 应用文件目录下的子目录subDir，以分隔符结尾
    public static String getStoragePath(Context context, String subDir) {
        // The result has no trailing separator: subDir "img" gives the files directory path plus
        // "/img".
        return getStorageDir(context) + File.separator + subDir;
    }

    public static boolean isFileExists(String path) {
        return new File(path).exists();
    }

    public static String getFileName(String path) {
        return new File(path).getName();
    }

    public static boolean deleteFile(String path) {
        return new File(path).delete();
    }

    // 把输入流存到dir下的fileName，然后关闭它
    public static void saveFile(String dir, String fileName, InputStream in) throws IOException {
        // The mkdirs result is not checked; if the directory cannot be made, the FileOutputStream
        // below throws.
        new File(dir).mkdirs();
        try (InputStream input = in; OutputStream out = new FileOutputStream(new File(dir, fileName))) {
            byte[] buffer = new byte[8192];
            int n;
            // This copies in 8 KB chunks until read returns -1 at the end of the stream; both
            // streams close afterwards, even on error.
            while ((n = input.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
    }

    // 拍照用的新图片文件
    public static File createCameraFile() {
        File dir = new File(getStorageDir(FeizaoApp.appContext), "camera");
        dir.mkdirs();
        // The file is only named here, not created; two calls in the same millisecond return the
        // same path.
        return new File(dir, System.currentTimeMillis() + ".jpg");
    }
}
