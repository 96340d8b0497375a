/*
 * Row view for one OCR field: it shows the field's label, an editable copy of its string value and
 * a hidden image that setImageRes reveals. getCurrentValue returns the edited text, not the
 * model's stored value, and getFieldId returns the model's id.
 */
package com.lannenex.mati_kyc_sdk.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannenex.mati_kyc_sdk.R;
import com.lannenex.mati_kyc_sdk.models.OCRField;

public class OCRFieldUI extends LinearLayout {
    private OCRField mOCRField;
    private ImageView mImage;
    private EditText mValue;

    public OCRFieldUI(Context context, OCRField field) {
        super(context);
        mOCRField = field;

        LayoutInflater.from(context).inflate(R.layout.widget_ocr_field_ui, this, true);
        TextView label = findViewById(R.id.label);
        label.setText(mOCRField.getLabel());

        mValue = findViewById(R.id.value);
        mValue.setText(mOCRField.getStringValue());
        // Puts the cursor after the prefilled text, so typing continues at its end.
        mValue.setSelection((mValue.getText().length()));

        mImage = findViewById(R.id.image);
        mImage.setVisibility(GONE);
    }

    public void setImageRes(int resId) {
        mImage.setImageResource(resId);
        mImage.setVisibility(VISIBLE);
    }

    public String getFieldId() {
        return mOCRField.getId();
    }

    public String getCurrentValue() {
        return mValue.getText().toString();
    }
}
