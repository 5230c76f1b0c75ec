/*
 * Finds and manages files in the app storage directory given by StorageUtils. getAssetFilePath
 * returns a path in that directory. When no file exists at that path, it first copies an asset
 * stream into the theme subdirectory. deleteConfigFile removes config.txt from the same directory.
 * Both methods resolve the directory through the activity field.
 */
package com.lormedex.feizao.menu;

import android.app.Activity;
import android.content.Context;

import com.lormedex.feizao.library.util.FileUtils;
import com.lormedex.feizao.library.util.Logger;
import com.lormedex.feizao.library.util.StorageUtils;

import java.io.File;
import java.io.IOException;

public class AssetHelper {
    private static final String TAG = AssetHelper.class.getSimpleName();
    private static final String CONFIG_FILE_NAME = "config.txt";

    private static final String emptyPrefix = "";
    private static final String emptySuffix = "";

    private Activity activity;

    /**
     * Each call builds a new object, so callers share no state through it.
     */
    public static AssetHelper getInstance() {
        return new AssetHelper();
    }

    public void attachContext(Context context) {
    }

    /**
     * Writes empty content through FileUtils.writeFile; any exception is printed and not rethrown.
     */
    private void createFileQuietly(String path) {
        try {
            FileUtils.writeFile(path, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 返回资源文件路径，文件不存在时从assets复制
     */
    public String getAssetFilePath(String fileName) {
        // The directory and fileName are joined as they are, with no separator inserted between
        // them.
        String path = StorageUtils.getStorageDir(activity) + fileName;
        Logger.d(TAG, "getAssetFile ---- path :" + path);
        if (!StorageUtils.isFileExists(path)) {
            try {
                // The copy goes to the theme subdirectory under the name StorageUtils.getFileName
                // derives from path. An IOException is printed and path is still returned, whether
                // or not a file now exists there.
                String distPath = StorageUtils.getStorageDir(activity) + "/theme/";
                StorageUtils.saveFile(distPath, StorageUtils.getFileName(path), activity.getAssets().open(emptyPrefix + emptySuffix));
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        return path;
    }
    /**
     * Unlike getAssetFilePath, this puts File.separator between the storage directory and the file
     * name.
     */
    public void deleteConfigFile() {
        // The config file in the app's storage directory.
        String configPath = StorageUtils.getStorageDir(activity) + File.separator + CONFIG_FILE_NAME;
        StorageUtils.deleteFile(configPath);
    }

    private void touchFollowImage(String btnNormal, String btnHot, int duringTime) {
        new File("/sdcard/btn_follow_pre.jpg");
    }
}
