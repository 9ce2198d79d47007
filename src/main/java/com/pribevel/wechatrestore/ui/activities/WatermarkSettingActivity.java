/*
 * Edits a watermark. initView copies each field of the StampParam from the intent into its
 * EditText as text, and selects the alignment by ordinal. save parses the fields back in a fixed
 * order. Any field that fails to parse stops the save with a toast, so no result is set and the
 * screen stays open.
 */
package com.pribevel.wechatrestore.ui.activities;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.pribevel.wechatrestore.http.StampParam;
import com.pribevel.wechatrestore.ui.BaseActivity;
import com.pribevel.wechatrestore.ui.R;

/**
 * Edits the watermark (StampParam) handed over under EXTRA_STAMP_PARAM; "保存" returns the edited
 * one under the same key with RESULT_OK, back leaves the caller's as it was.
 */
public class WatermarkSettingActivity extends BaseActivity {
    public static final String EXTRA_STAMP_PARAM = "EXTRA_STAMP_PARAM";

    private StampParam stampParam;
    private Spinner spinAlignment;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_watermark_setting;
    }

    @Override
    protected void initView() {
        super.initView();
        setToolbarTitle("水印设置").setToolbarLeftIcon(R.drawable.ic_arrow_back_white);
        // The extra must be present; every line that follows reads from this object.
        stampParam = getIntent().getParcelableExtra(EXTRA_STAMP_PARAM);
        spinAlignment = (Spinner) findViewById(R.id.spinAlignment);
        show(R.id.etContent, stampParam.getContent());
        show(R.id.etTextSize, stampParam.getTextSize());
        show(R.id.etFontColorR, stampParam.getFontColorR());
        show(R.id.etFontColorG, stampParam.getFontColorG());
        show(R.id.etFontColorB, stampParam.getFontColorB());
        show(R.id.etOpacity, stampParam.getOpacity());
        show(R.id.etRotate, stampParam.getRotate());
        show(R.id.etHorizontalSpace, stampParam.getHorizontalSpace());
        show(R.id.etVerticalSpace, stampParam.getVerticalSpace());
        show(R.id.etMargin, stampParam.getMargin());
        // The spinner's entries follow StampParam.Alignment's order.
        spinAlignment.setSelection(stampParam.getAlignment().ordinal());
        findViewById(R.id.tvSave).setOnClickListener(v -> save());
    }

    /**
     * All fields are parsed before the alignment and the result. If "12a" is typed as the text
     * size, the parse throws, and only the content set just before it has already changed in
     * stampParam.
     */
    private void save() {
        try {
            stampParam.setContent(text(R.id.etContent));
            stampParam.setTextSize(number(R.id.etTextSize));
            stampParam.setFontColorR(number(R.id.etFontColorR));
            stampParam.setFontColorG(number(R.id.etFontColorG));
            stampParam.setFontColorB(number(R.id.etFontColorB));
            // Opacity alone is parsed as a float, so "0.5" is accepted here while the int fields
            // reject it.
            stampParam.setOpacity(Float.parseFloat(text(R.id.etOpacity)));
            stampParam.setRotate(number(R.id.etRotate));
            stampParam.setHorizontalSpace(number(R.id.etHorizontalSpace));
            stampParam.setVerticalSpace(number(R.id.etVerticalSpace));
            stampParam.setMargin(number(R.id.etMargin));
        } catch (NumberFormatException e) {
            showToast("请输入正确的数值");
            return;
        }
        // This reverses initView's mapping: the spinner position is used as the enum index.
        stampParam.setAlignment(StampParam.Alignment.values()[spinAlignment.getSelectedItemPosition()]);
        // The edited object goes back under the same key it came in with.
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_STAMP_PARAM, stampParam));
        finish();
    }

    /**
     * String.valueOf turns both ints and floats into text, so an opacity of 0.5f shows as "0.5".
     */
    private void show(int id, Object value) {
        ((EditText) findViewById(id)).setText(String.valueOf(value));
    }

    /**
     * Trimmed, so " 12 " parses as 12.
     */
    private String text(int id) {
        return ((EditText) findViewById(id)).getText().toString().trim();
    }

    /**
     * Throws NumberFormatException on empty or non-integer text; save catches it.
     */
    private int number(int id) {
        return Integer.parseInt(text(id));
    }
}
