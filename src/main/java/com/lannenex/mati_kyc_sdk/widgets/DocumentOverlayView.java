/*
 * Overlay that dims the whole view and cuts a transparent rounded window through it, where a
 * document should be placed. The mask bitmap is built lazily on the first draw after each layout
 * and drawn over the children. The window rectangle is reported to the listener on every draw and
 * can also be read through getInnerRect.
 */
package com.lannenex.mati_kyc_sdk.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.lannenex.mati_kyc_sdk.utils.Util;

public class DocumentOverlayView extends LinearLayout {
    private Bitmap bitmap;
    private RectF innerRect;
    private OnRectDrawnListener mOnRectDrawnListener;

    public DocumentOverlayView(Context context) {
        super(context);
    }

    public DocumentOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DocumentOverlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DocumentOverlayView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // onLayout clears the cached mask, so a size change rebuilds it here before drawing. Until
        // the first draw, getInnerRect returns null.
        if (bitmap == null) {
            createWindowFrame();
        }
        canvas.drawBitmap(bitmap, 0, 0, null);
        if (mOnRectDrawnListener != null) {
            mOnRectDrawnListener.onRectDrawn(innerRect);
        }
    }

    protected void createWindowFrame() {
        // Requires a nonzero size, since createBitmap throws for a width or height of zero.
        bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas osCanvas = new Canvas(bitmap);

        RectF outerRectangle = new RectF(0, 0, getWidth(), getHeight());

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.parseColor("#000000"));
        // Alpha 0xb0 is 176 of 255, so the black layer is about 69% opaque.
        paint.setAlpha(0xb0);
        osCanvas.drawRect(outerRectangle, paint);

        paint.setColor(Color.TRANSPARENT);
        // SRC_OUT with a transparent color clears the destination wherever the shape is drawn,
        // punching the window out of the dimmed layer.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));

        float width = getWidth();
        float height = getHeight();

        final float rectWidth = width - Util.dpToPx(getContext(), 36) * 2;
        // The window is the view width minus a 36 dp margin on each side, and its height is 70% of
        // that width. Its center sits at 42% of the view height. E.g. for a view 1080 px wide and
        // 1920 px tall, if dpToPx gives 108 for 36 dp, the window is 864 wide and 604.8 high,
        // running from about 504 to 1109.
        final float rectHeight = rectWidth * 0.7f;
        float radius = Util.dpToPx(getContext(), 8);

        innerRect = new RectF(
                Util.dpToPx(getContext(), 36),
                height * 0.42f - rectHeight / 2,
                width - Util.dpToPx(getContext(), 36),
                height * 0.42f + rectHeight / 2);

        osCanvas.drawRoundRect(innerRect, radius, radius, paint);
    }

    public RectF getInnerRect() {
        return innerRect;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Dropping the mask forces dispatchDraw to rebuild it at the new size.
        bitmap = null;
    }

    @Override
    public boolean isInEditMode() {
        return true;
    }

    public void setOnRectDrawnListener(OnRectDrawnListener mOnRectDrawnListener) {
        this.mOnRectDrawnListener = mOnRectDrawnListener;
    }

    public interface OnRectDrawnListener {
        void onRectDrawn(RectF rect);
    }
}
