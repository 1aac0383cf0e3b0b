// Stand-in for the Audience Network SDK's InterstitialAd (ad services are not rebuilt): loadAd
// loads a plain placeholder ad and reports it loaded on the main thread; show() shows it as a
// dialog. Only a test's own call to failLoadsWith makes loading fail.
package com.facebook.ads;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

public class InterstitialAd implements Ad {
    private static AdError loadError;

    private final Context context;
    private final String placementId;
    private InterstitialAdListener listener;
    private boolean loaded;
    private Dialog dialog;

    public InterstitialAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    /** Test hook: every later load fails with this error; null lets loads succeed again. */
    public static void failLoadsWith(AdError error) {
        loadError = error;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        final AdError error = loadError;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = error == null;
                if (listener == null) return;
                if (error == null) listener.onAdLoaded(InterstitialAd.this);
                else listener.onError(InterstitialAd.this, error);
            }
        });
    }

    public boolean show() {
        if (!loaded) return false;
        TextView text = new TextView(context);
        text.setText("Ad " + placementId);
        text.setPadding(48, 48, 48, 48);
        dialog = new Dialog(context);
        dialog.setContentView(text);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null) listener.onInterstitialDismissed(InterstitialAd.this);
            }
        });
        dialog.show();
        loaded = false;
        if (listener != null) listener.onInterstitialDisplayed(this);
        return true;
    }

    public void destroy() {
        if (dialog != null) dialog.dismiss();
        listener = null;
        loaded = false;
    }
}
