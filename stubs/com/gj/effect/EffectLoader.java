package com.gj.effect;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.Callable;

/**
 * Stand-in for the gift-effect renderer's loader (not served): reads the effect file at a URL
 * (http, https, file) or path, off the main thread through its load task, and hands the effect to
 * the callback on the main thread; null when the file is missing or empty.
 */
public class EffectLoader {

    /**
     * Runs a load off the main thread and hands its result to the callback on the main thread,
     * null when the load fails.
     */
    public interface LoadTask {
        void execute(Callable<EffectComposition> load, EffectLoadCallback callback);
    }

    private final Context context;
    private LoadTask loadTask;

    private EffectLoader(Context context) {
        this.context = context;
    }

    public static EffectLoader with(Context context) {
        return new EffectLoader(context);
    }

    public EffectLoader setLoadTask(LoadTask loadTask) {
        this.loadTask = loadTask;
        return this;
    }

    public void load(final String url, EffectLoadCallback callback) {
        if (loadTask == null) {
            new EffectLoaderTask(context, callback).execute(url);
            return;
        }
        loadTask.execute(new Callable<EffectComposition>() {
            @Override
            public EffectComposition call() throws IOException {
                return read(url);
            }
        }, callback);
    }

    static EffectComposition read(String url) throws IOException {
        if (url == null || url.isEmpty()) {
            throw new IOException("no effect file");
        }
        boolean isUrl = url.startsWith("http:") || url.startsWith("https:") || url.startsWith("file:");
        try (InputStream in = isUrl ? new URL(url).openStream() : new FileInputStream(url)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            if (bytes.size() == 0) {
                throw new IOException("empty effect file: " + url);
            }
            return new EffectComposition(url, bytes.toByteArray());
        }
    }
}
