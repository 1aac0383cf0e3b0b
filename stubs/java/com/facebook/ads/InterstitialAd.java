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
    private static AdError a;

    private final Context b;
    private final String c;
    private InterstitialAdListener d;
    private boolean e;
    private Dialog f;

    public InterstitialAd(Context context, String placementId) {
        b = context;
        c = placementId;
    }

    /** Test hook: every later load fails with this error; null lets loads succeed again. */
    public static void failLoadsWith(AdError error) {
        a = error;
    }

    public void setAdListener(InterstitialAdListener listener) {
        d = listener;
    }

    public void loadAd() {
        final AdError error = a;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                e = error == null;
                if (d == null) return;
                if (error == null) d.onAdLoaded(InterstitialAd.this);
                else d.onError(InterstitialAd.this, error);
            }
        });
    }

    public boolean show() {
        if (!e) return false;
        TextView text = new TextView(b);
        text.setText("Ad " + c);
        text.setPadding(48, 48, 48, 48);
        f = new Dialog(b);
        f.setContentView(text);
        f.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (d != null) d.onInterstitialDismissed(InterstitialAd.this);
            }
        });
        f.show();
        e = false;
        if (d != null) d.onInterstitialDisplayed(this);
        return true;
    }

    public void destroy() {
        if (f != null) f.dismiss();
        d = null;
        e = false;
    }
}
