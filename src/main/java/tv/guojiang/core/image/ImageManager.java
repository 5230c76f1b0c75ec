/*
 * Downloads bitmaps with OkHttp on RxJava's io scheduler, caches them by URL, and sets them into
 * ImageViews on the main thread. The request is built up through the fluent inner Request. into
 * serves an empty URL with the error image, and a cached URL at once. Otherwise it shows the
 * placeholder, records the URL in pending for that view and starts a download. When the download
 * ends, the result is applied only if pending still maps the view to that same URL, so a view
 * rebound in the meantime is left alone. The cache is filled on every success, even when the view
 * has moved on.
 */
package tv.guojiang.core.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.IOException;
import java.util.Map;
import java.util.WeakHashMap;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * Loads pictures from URLs into ImageViews. The placeholder shows while the picture downloads,
 * the error picture if it fails; a view reused for another URL meanwhile keeps the newer one.
 */
public class ImageManager {

    private static final ImageManager instance = new ImageManager();

    private final OkHttpClient client = new OkHttpClient();
    /**
     * sizeOf is not overridden, so this LruCache counts entries: it holds at most 60 bitmaps
     * whatever their byte size.
     */
    private final LruCache<String, Bitmap> cache = new LruCache<>(60);
    // the URL each view waits for (main thread only)
    private final Map<ImageView, String> pending = new WeakHashMap<>();

    public static ImageManager getInstance() {
        return instance;
    }

    public Request newRequest() {
        return new Request();
    }

    /**
     * Blocks the calling thread, which is the io scheduler when called from into;
     * try-with-resources closes the response on every path. A non-2xx status, or bytes
     * BitmapFactory cannot decode, become an IOException that reaches into's error callback.
     */
    private Bitmap download(String url) throws IOException {
        try (Response response = client.newCall(new okhttp3.Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " " + url);
            }
            Bitmap bitmap = BitmapFactory.decodeStream(response.body().byteStream());
            if (bitmap == null) {
                throw new IOException("not a picture: " + url);
            }
            return bitmap;
        }
    }

    public class Request {

        private String url;
        private ImageView.ScaleType scaleType;
        private int placeholder;
        private int error;

        public Request load(String url) {
            this.url = url;
            return this;
        }

        public Request scaleType(ImageView.ScaleType scaleType) {
            this.scaleType = scaleType;
            return this;
        }

        public Request placeholder(int resId) {
            placeholder = resId;
            return this;
        }

        public Request error(int resId) {
            error = resId;
            return this;
        }

        /**
         * Must run on the main thread, since pending is read and written here without a lock.
         */
        public void into(Context context, ImageView view) {
            if (scaleType != null) {
                view.setScaleType(scaleType);
            }
            // Copies the fields into locals, so the callbacks see this call's values even if the
            // Request is changed or reused before the download ends.
            final String url = this.url;
            final int error = this.error;
            // Removing the view from pending drops any earlier download's claim on it, so a late
            // result cannot overwrite the error image; the cached branch below does the same.
            if (url == null || url.isEmpty()) {
                pending.remove(view);
                view.setImageResource(error);
                return;
            }
            Bitmap cached = cache.get(url);
            if (cached != null) {
                pending.remove(view);
                view.setImageBitmap(cached);
                return;
            }
            view.setImageResource(placeholder);
            pending.put(view, url);
            Observable.fromCallable(() -> download(url))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(bitmap -> {
                        cache.put(url, bitmap);
                        // Compares by reference with the String object this call stored. A later
                        // into for the same view replaces the entry, and unless it passes the very
                        // same String object this check fails, so only the latest call updates the
                        // view.
                        if (pending.get(view) == url) {
                            pending.remove(view);
                            view.setImageBitmap(bitmap);
                        }
                    }, e -> {
                        // Errors follow the same rule, so an older download that fails does not
                        // replace a newer picture with the error image.
                        if (pending.get(view) == url) {
                            pending.remove(view);
                            view.setImageResource(error);
                        }
                    });
        }
    }
}
