/*
 * Tells whether the app holds the camera permission.
 */
package com.lormedex.feizao.common.photopick;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import tv.guojiang.core.util.ToastUtil;

public class PhotoPicker {

    /**
     * 是否有拍照权限
     */
    public static boolean hasCameraPermission() {
        // Uses ToastUtil's context and only reads the grant; it never asks the user.
        return ContextCompat.checkSelfPermission(ToastUtil.getContext(), Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;
    }
}
