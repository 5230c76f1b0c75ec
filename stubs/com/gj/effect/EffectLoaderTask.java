package com.gj.effect;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;

/**
 * Stand-in for the gift-effect renderer's background load (not served): execute(url) reads the
 * effect file off the main thread and hands the effect, or null, to the callback.
 */
public class EffectLoaderTask extends AsyncTask<String, Void, EffectComposition> {

    private final EffectLoadCallback callback;

    public EffectLoaderTask(Context context, EffectLoadCallback callback) {
        this.callback = callback;
    }

    @Override
    protected EffectComposition doInBackground(String... urls) {
        try {
            return EffectLoader.read(urls[0]);
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(EffectComposition composition) {
        callback.onEffectLoaded(composition);
    }
}
