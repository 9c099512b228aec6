// Stand-in for the Google Mobile Ads (pre-20) AdView: a banner view usable from code and from
// XML layouts. No ad service is contacted: loadAd reports onAdLoaded to the listener on the main
// thread, and the loaded view shows a plain grey placeholder with the text "Ad". The layout
// attributes "adSize" and "adUnitId" (any namespace) are read loosely.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;
    private boolean loaded;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AdView(Context context) {
        super(context);
        init(null);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public AdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        setWillNotDraw(false);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(14 * getResources().getDisplayMetrics().density);
        if (attrs == null) {
            return;
        }
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            String name = attrs.getAttributeName(i);
            if ("adSize".equals(name)) {
                adSize = AdSize.fromName(readString(attrs, i));
            } else if ("adUnitId".equals(name)) {
                adUnitId = readString(attrs, i);
            }
        }
    }

    private String readString(AttributeSet attrs, int index) {
        int resId = attrs.getAttributeResourceValue(index, 0);
        if (resId != 0) {
            try {
                return getResources().getString(resId);
            } catch (RuntimeException ignored) {
                return null;
            }
        }
        return attrs.getAttributeValue(index);
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        // This stub lets the ad unit ID be set again, while the SDK throws IllegalStateException
        // on a second set.
        this.adUnitId = adUnitId;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdSize(AdSize adSize) {
        // This stub lets the size be set again, while the SDK allows the ad size only once and
        // throws IllegalStateException otherwise.
        this.adSize = adSize;
        requestLayout();
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** Loads the placeholder; the listener current at delivery time hears onAdLoaded. */
    public void loadAd(AdRequest request) {
        // The request is ignored, and nothing checks that size and ad unit ID are set, while the
        // SDK's loadAd throws IllegalStateException when either is missing.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                invalidate();
                AdListener listener = adListener;
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }
        });
    }

    /** Whether a load has been reported (for tests). */
    public boolean isLoaded() {
        return loaded;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (adSize == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        int width = adSize.getWidth() == AdSize.FULL_WIDTH
                ? MeasureSpec.getSize(widthMeasureSpec)
                : resolveSize((int) (adSize.getWidth() * density), widthMeasureSpec);
        int height = resolveSize((int) (adSize.getHeight() * density), heightMeasureSpec);
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!loaded) {
            return;
        }
        canvas.drawColor(Color.LTGRAY);
        float y = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText("Ad", getWidth() / 2f, y, textPaint);
    }
}
