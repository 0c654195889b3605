/*
 * Lists the available font sets from BookViewSetting as radio buttons and shows full-width and
 * half-width sample text in the current typefaces. onCreate builds one button per font item and
 * uses the item's list index as the button's view id. Each onResume checks the button whose item
 * position equals the stored font type. Check changes go to a FontTypeCheckedListener built with
 * this activity. onPause broadcasts a font-setting-out intent each time the screen leaves the
 * foreground.
 */
package jp.co.welrirel.exapps.tools;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.List;

import jp.co.welrirel.bsfw.setting.bookview.BookViewSetting;
import jp.co.welrirel.bsfw.setting.bookview.SettingItem;
import jp.co.welrirel.exapps.tools.sharp.common.BookSettingActivity;
import jp.co.welrirel.uiparts.dialog.CustomDialogBuilder;
import jp.co.welrirel.util.LayoutIds;
import jp.co.welrirel.util.ResourceIds;
import jp.co.welrirel.util.ViewIds;
import jp.co.welrirel.util.log.LogUtil;

public class FontType extends BookSettingActivity {

    private final static String TAG = "FontType";
    RadioGroup mRadioGroup;
    private TextView zenkakuSample, hankakuSample;
    BookViewSetting mKJFBookSetting;
    AlertDialog mDialog;
    /**
     * Font items from getFontList, read as SettingItem; each item's list index is also its radio
     * button id.
     */
    List mFontTypeItems;
    boolean mDialogType;
    /**
     * Index of the checked font item; reset to 0 by each initialize.
     */
    int mPreIndex = 0;

    private RadioGroup.OnCheckedChangeListener mOnChangeListener = new FontTypeCheckedListener(this);

    private void addRadioButtons() {

        RadioButton button;
        // Clearing first means the group never holds a second set of buttons if this runs again.
        mRadioGroup.removeAllViews();
        // A null list yields no buttons.
        int i, size = (mFontTypeItems == null) ? 0 : mFontTypeItems.size();
        for (i = 0; i < size; i++) {

            button = (RadioButton) View.inflate(this, LayoutIds.font_type_radio_button, null);

            SettingItem item = (SettingItem) mFontTypeItems.get(i);
            button.setText(item.getTitle());
            // Button ids run from 0 to size minus 1, so RadioGroup.check(i) in initialize selects
            // item i.
            button.setId(i);
            button.setChecked(false);

            mRadioGroup.addView(button);
        }
    }

    final AlertDialog createDialog() {
        AlertDialog dialog;
        dialog = new CustomDialogBuilder(FontType.this)
                .setTitle(getString(ResourceIds.error_dialog_title))
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(getString(ResourceIds.dialog_ok), new FontTypeClickListener(this))
                .setCancelable(false).create();
        dialog.setOnDismissListener(new FontTypeDismissListener(this));
        return dialog;
    }

    /**
     * Does nothing when the font list is null.
     */
    private void initialize() {
        mPreIndex = 0;
        if (mFontTypeItems != null) {
            int fontSetId = mKJFBookSetting.getFontType();
            LogUtil.debug(TAG, "call the method \"getFontIndex\". " +
                    "---return:", fontSetId);
            setTypefaceToTextSample();
            for (int i = 0; i < mFontTypeItems.size(); i++) {
                // Matches on the item's stored position, not its list index; the first match wins.
                if (((SettingItem) mFontTypeItems.get(i)).getPosition() == fontSetId) {
                    mPreIndex = i;
                    mRadioGroup.check(i);
                    return;
                }
            }
            // With no match the last item is checked: index 2 for a list of 3. An empty list gives
            // check(-1), which clears the selection.
            mPreIndex = mFontTypeItems.size() - 1;
            mRadioGroup.check(mPreIndex);
        }
    }

    final void setTypefaceToTextSample() {
        Typeface[] mTypeFaces = mKJFBookSetting.getTypefaces(null);
        zenkakuSample.setTypeface(mTypeFaces[0]);
        // The half-width sample uses the second typeface when there are two or more, otherwise the
        // first.
        int pos = (mTypeFaces.length <= 1) ? 0 : 1;
        hankakuSample.setTypeface(mTypeFaces[pos]);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBody(LayoutIds.font_type);
        mRadioGroup = (RadioGroup) getViewById(ViewIds.radio_group);
        zenkakuSample = (TextView) getViewById(ViewIds.sample_zenkaku);
        hankakuSample = (TextView) getViewById(ViewIds.sample_hankaku);
        mRadioGroup.setOnCheckedChangeListener(mOnChangeListener);
        mKJFBookSetting = new BookViewSetting(this.getApplicationContext());
        mFontTypeItems = mKJFBookSetting.getFontList(); // フォントｴﾘｱの一覧
        addRadioButtons();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mDialog = null;
        mKJFBookSetting = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtil.debug(TAG, "onPause, try to send Broadcast: FONT_SETTING_OUT");
        // Sent on every pause, including when the activity is about to be destroyed.
        sendBroadcast(new Intent("jp.co.welrirel.xmdf.FONT_SETTING_OUT"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        initialize();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
