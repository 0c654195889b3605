/*
 * Click listener for the mark palette's colour buttons. It maps the clicked button to a palette
 * colour and applies it to the mark mode controller. It then records the colour on the palette,
 * clears both radio buttons and calls notifyColorChanged.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.palet;

import android.content.res.Configuration;
import android.view.View;
import jp.co.welrirel.util.ViewIds;
import jp.co.welrirel.xmdf.xmdfng.util.MarkColors;

class MarkColorClickListener implements View.OnClickListener {
    final MarkPalet palet;

    MarkColorClickListener(MarkPalet markpalet) {
        palet = markpalet;
    }

    @Override
    public void onClick(View view) {
        // Does nothing while the palette has no mark mode controller.
        if (palet.markModeController != null) {
            View layoutView;
            // Buttons are matched by identity against the layout for the current orientation, so a
            // view from the other orientation's layout matches none of them.
            if (palet.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                layoutView = palet.portraitView;
            } else {
                layoutView = palet.landscapeView;
            }
            // If the view is none of the eight buttons, colour 0 is still applied, stored and
            // notified.
            int color = 0;
            if (view == layoutView.findViewById(ViewIds.markerGrayButton)) {
                color = MarkColors.PALETTE_COLOR_8;
            } else if (view == layoutView.findViewById(ViewIds.markerBlueButton)) {
                color = MarkColors.PALETTE_COLOR_3;
            } else if (view == layoutView.findViewById(ViewIds.markerCyanButton)) {
                color = MarkColors.PALETTE_COLOR_4;
            } else if (view == layoutView.findViewById(ViewIds.markerLimeButton)) {
                color = MarkColors.PALETTE_COLOR_6;
            } else if (view == layoutView.findViewById(ViewIds.markerPinkButton)) {
                color = MarkColors.PALETTE_COLOR_1;
            } else if (view == layoutView.findViewById(ViewIds.markerMagentaButton)) {
                color = MarkColors.PALETTE_COLOR_2;
            } else if (view == layoutView.findViewById(ViewIds.markerGreenButton)) {
                color = MarkColors.PALETTE_COLOR_5;
            } else if (view == layoutView.findViewById(ViewIds.markerYellowButton)) {
                color = MarkColors.PALETTE_COLOR_7;
            }
            palet.markModeController.setMarkColor(color);
            palet.markColor = color;
            // The radio is cleared in both the portrait and the landscape layout, not only in the
            // visible one, after the colour is stored.
            palet.portraitRadio.setChecked(false);
            palet.landscapeRadio.setChecked(false);
            palet.notifyColorChanged(palet.markColor);
        }
    }
}
