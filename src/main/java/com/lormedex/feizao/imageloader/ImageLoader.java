package com.lormedex.feizao.imageloader;

import android.content.Context;
import android.widget.ImageView;

import com.lormedex.feizao.R;

import tv.guojiang.core.image.ImageManager;

/**
 * The app's picture loading: a URL into an ImageView.
 */
public class ImageLoader {

    private static final ImageLoader instance = new ImageLoader();

    public static ImageLoader getInstance() {
        return instance;
    }

    public void loadImage(Context context, ImageView view, String url) {
        ImageManager.getInstance().newRequest().load(url).into(context, view);
    }

    public void loadImage(Context context, ImageView view, String url, Integer placeholder, Integer error) {
        ImageManager.getInstance().newRequest().load(url).placeholder(placeholder).error(error).into(context, view);
    }

    // a user's avatar, the default one while it loads or when it fails
    public void loadHeadImage(Context context, ImageView view, String url) {
        loadImage(context, view, url, R.drawable.bg_user_default, R.drawable.bg_user_default);
    }

    // a GIF shows its first frame
    public void loadGif(Context context, ImageView view, String url) {
        loadImage(context, view, url);
    }
}
