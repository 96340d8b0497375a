/*
 * A button view that inflates its layout, applies a DARK or GREY background and starts the login
 * flow when clicked. In init it reads layout_width, layout_height and its own style and text
 * attributes. onMeasure keeps a 5:1 width-to-height ratio and sizes both side images to one fifth
 * of the width.
 */
package com.lannenex.mati_kyc_sdk;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannenex.mati_kyc_sdk.utils.SingleClickListener;
import com.lannenex.mati_kyc_sdk.utils.Util;

public class MatiLoginButton extends RelativeLayout {

    private Style mStyle = Style.DARK;

    private ImageView mLeftImage;
    private ImageView mRightImage;
    private TextView mText;

    private Activity mActivity;

    /**
     * These hold raw layout attribute values: WRAP_CONTENT (-2), MATCH_PARENT (-1) or an exact
     * size in pixels. onMeasure uses them to choose its sizing case.
     */
    private int mAttrsHeight = 0;
    private int mAttrsWidth = 0;

    public enum Style {
        DARK, GREY
    }

    public MatiLoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public MatiLoginButton(Context context) {
        this(context, null);
    }

    private void init(Context context, AttributeSet attrs) {
        // The cast requires an Activity context. Inflating this view with any other context throws
        // ClassCastException.
        mActivity = ((Activity) context);

        final LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.widget_mati_login_button, this, true);

        mLeftImage = findViewById(R.id.image_close);
        mRightImage = findViewById(R.id.image_view_right);
        mText = findViewById(R.id.label_text);

        setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                MatiLoginManager.getInstance().login(mActivity);
            }
        });

        // Index 0 is the width and index 1 is the height, matching the getLayoutDimension indices
        // below.
        final int[] layoutSizeAttrs = new int[] { android.R.attr.layout_width, android.R.attr.layout_height };

        final TypedArray a = context.obtainStyledAttributes(attrs, layoutSizeAttrs);

        try {
            // WRAP_CONTENT is the default when the attribute is absent, for example through the
            // one-argument constructor, where attrs is null.
            mAttrsWidth = a.getLayoutDimension(0, LayoutParams.WRAP_CONTENT);
            mAttrsHeight = a.getLayoutDimension(1, LayoutParams.WRAP_CONTENT);
        } finally {
            a.recycle();
        }

        final TypedArray b = context.obtainStyledAttributes(attrs, R.styleable.MatiLoginButton, 0, 0);

        try {
            // An ordinal outside the Style range is ignored, which leaves DARK in place.
            final int styleOrdinal = b.getInt(R.styleable.MatiLoginButton_style, 0);
            if (styleOrdinal >= 0 && styleOrdinal < Style.values().length) {
                setStyle(Style.values()[styleOrdinal]);
            }
            if (b.hasValue(R.styleable.MatiLoginButton_text)) {
                setText(b.getString(R.styleable.MatiLoginButton_text));
            }
        } finally {
            b.recycle();
        }

        updateStyle();
    }

    private void updateStyle() {
        // Both the button background and the left image background change with the style.
        switch (mStyle) {
            case DARK:
                setBackgroundResource(R.drawable.bg_login_dark);
                mLeftImage.setBackgroundResource(R.drawable.bg_login_secure_dark);
                break;
            case GREY:
                setBackgroundResource(R.drawable.bg_login_grey);
                mLeftImage.setBackgroundResource(R.drawable.bg_login_secure_grey);
                break;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // When both dimensions wrap, the width is capped at 250dp and the height at one fifth of
        // that width. For example, at density 2 with 600px available, the width becomes 500px and
        // the height at most 100px.
        if (mAttrsWidth == LayoutParams.WRAP_CONTENT && mAttrsHeight == LayoutParams.WRAP_CONTENT) {
            width = Math.min(width, Util.dpToPx(getContext(), 250f));
            height = Math.min(height, (int) (width / 5f));
        } else if (mAttrsWidth == LayoutParams.WRAP_CONTENT) {
            // A non-negative value is an exact pixel height. MATCH_PARENT keeps the size from the
            // spec.
            if (mAttrsHeight >= 0) {
                height = Math.min(height, mAttrsHeight);
            }
            width = Math.min(width, (int) (height * 5f));
        } else if (mAttrsHeight == LayoutParams.WRAP_CONTENT) {
            if (mAttrsWidth >= 0) {
                width = Math.min(width, mAttrsWidth);
            }
            height = Math.min(height, (int) (width / 5f));
        } else {
            // With both dimensions fixed or matching the parent, the longer side shrinks to keep
            // 5:1. A 600x100 spec becomes 500x100, and 300x100 becomes 300x60.
            if (width > height * 5f) {
                width = (int) (height * 5f);
            } else {
                height = (int) (width / 5f);
            }
        }

        // Each side image is one fifth of the width and is padded by a quarter of that. A width of
        // 500 gives 100px images with 25px padding.
        int imageWidth = (int) (width / 5f);
        int padding = imageWidth / 4;

        mLeftImage.setPadding(padding, padding, padding, padding);

        ViewGroup.LayoutParams layoutParams = mLeftImage.getLayoutParams();
        layoutParams.width = imageWidth;
        mLeftImage.setLayoutParams(layoutParams);

        mRightImage.setPadding(padding, padding, padding, padding);

        layoutParams = mRightImage.getLayoutParams();
        layoutParams.width = imageWidth;
        mRightImage.setLayoutParams(layoutParams);

        // The sizes are passed as EXACTLY, so the children are laid out in the computed size
        // rather than the parent's original spec.
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    /**
     * The backgrounds are reapplied immediately, so the style can change after inflation.
     */
    public void setStyle(Style style) {
        mStyle = style;
        updateStyle();
    }

    public void setText(String text) {
        mText.setText(text);
    }

    public void setText(int textRes) {
        mText.setText(textRes);
    }
}
