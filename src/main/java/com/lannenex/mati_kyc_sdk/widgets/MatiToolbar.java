/*
 * Toolbar widget that inflates a title, a description, an icon and back and close buttons, taking
 * title and description from XML attributes when given. Inside an Activity, back calls the
 * activity's back handling with a slide-right exit and close finishes it with a slide-down exit.
 * Callers may replace either listener. The icon accepts a resource id or anything Glide can load.
 * A private helper reads the process log and offers to send it through an email chooser.
 */
package com.lannenex.mati_kyc_sdk.widgets;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lannenex.mati_kyc_sdk.GlideApp;
import com.lannenex.mati_kyc_sdk.R;
import com.lannenex.mati_kyc_sdk.utils.SingleClickListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class MatiToolbar extends FrameLayout {
    private ImageView mCloseImage, mBackImage, mIcon;
    private TextView mDesc, mTitle;

    public MatiToolbar(Context context) {
        this(context, null);
    }

    public MatiToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attaching to this makes the inflated views children of the toolbar, so the findViewById
        // calls below resolve inside it.
        LayoutInflater.from(context).inflate(R.layout.widget_mati_toolbar, this, true);

        mTitle = findViewById(R.id.label_title);
        mDesc = findViewById(R.id.label_desc);
        mCloseImage = findViewById(R.id.image_close);
        mBackImage = findViewById(R.id.image_back);
        mIcon = findViewById(R.id.image_icon);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MatiToolbar);
        try {
            // A missing attribute sets empty text instead of keeping the layout's default.
            setTitle(ta.hasValue(R.styleable.MatiToolbar_title) ? ta.getString(R.styleable.MatiToolbar_title) : "");
            setDescription(ta.hasValue(R.styleable.MatiToolbar_description) ? ta.getString(R.styleable.MatiToolbar_description) : "");
        } finally {
            // The TypedArray is recycled even if setting the text throws.
            ta.recycle();
        }

        // For a context that is not an Activity, no default listeners are set and the back button
        // keeps its layout visibility.
        if (context instanceof Activity) {
            final Activity activity = (Activity) context;
            // Setting a non-null listener here also makes the back button visible.
            setOnBackClickListener(new SingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    activity.onBackPressed();
                    activity.overridePendingTransition(0, R.anim.slide_out_to_right);
                }
            });
            setOnCloseClickListener(new SingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    activity.finish();
                    activity.overridePendingTransition(0, R.anim.slide_out_to_bottom);
                }
            });
        }
    }

    public void setIcon(Object src) {
        if (src instanceof Integer) {
            // An Integer is treated as a drawable resource id; any other value goes to Glide.
            mIcon.setImageResource(((int) src));
        }else {
            // Memory and disk caching are both skipped, so the icon is loaded again on each call.
            GlideApp.with(this).load(src).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(mIcon);
        }
    }

    public void setTitleTextColor(int color) {
        mTitle.setTextColor(color);
    }

    public void setTitle(CharSequence title) {
        mTitle.setText(title);
    }

    public void setTitle(int title) {
        mTitle.setText(title);
    }

    public void setDescription(CharSequence description) {
        mDesc.setText(description);
    }

    public void setDescription(int description) {
        mDesc.setText(description);
    }

    public void setOnCloseClickListener(OnClickListener listener) {
        mCloseImage.setOnClickListener(listener);
    }

    public void setOnBackClickListener(OnClickListener listener) {
        // Passing null hides the back button as well as clearing its listener.
        mBackImage.setVisibility(listener == null ? GONE : VISIBLE);
        mBackImage.setOnClickListener(listener);
    }

    public void hideBackButton() {
        mBackImage.setVisibility(GONE);
    }

    public void showBackButton() {
        mBackImage.setVisibility(VISIBLE);
    }

    private void sendLogs() {
        Process process = null;
        try {
            // "logcat -d" dumps the current log buffer and exits, so the read loop below ends at
            // end of stream.
            process = Runtime.getRuntime().exec("logcat -d");
            BufferedReader bufferedReader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()));

            final StringBuilder log = new StringBuilder();
            String line = "";
            while ((line = bufferedReader.readLine()) != null) {
                log.append(line);
                log.append("\n");
            }

            // The dialog appears only after the whole log is read, and the positive button
            // captures the collected text.
            new AlertDialog.Builder(getContext()).setMessage("Send Logs?")
                    .setPositiveButton("Send", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            openEmailScreen(getContext(), "developer@mail.example", "KYC SDK logs", log.toString());
                        }
                    }).setNegativeButton("Cancel", null).create().show();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void openEmailScreen(Context context, String recipient, String subject, String body) {
        // ACTION_SENDTO with a mailto URI limits the chooser to email apps; the subject and body
        // are passed as extras.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", recipient, null));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, body);
        try {
            // If no app can handle the intent, the exception is only printed.
            context.startActivity(Intent.createChooser(emailIntent, "Choose email client"));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
