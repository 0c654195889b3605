package jp.co.welrirel.xmdf.xmdfng.ui.palet;

import android.view.View;
import jp.co.welrirel.util.ViewIds;

/**
 * Maps a tapped swatch in the current orientation's view to an RGB value without alpha. An
 * unmatched view gives 0. Both radio buttons are cleared after the color is chosen.
 */
class MarkColorClickListener implements View.OnClickListener {
    final MarkPalet palet;

    MarkColorClickListener(MarkPalet markpalet) {
        palet = markpalet;
    }

    @Override
    public void onClick(View view) {
        if (palet.markModeController != null) {
            View layoutView;
            // Orientation 1 is portrait; any other value uses the landscape view.
            if (palet.getContext().getResources().getConfiguration().orientation == 1) {
                layoutView = palet.portraitView;
            } else {
                layoutView = palet.landscapeView;
            }
            int color = 0;
            if (view == layoutView.findViewById(ViewIds.markerGrayButton)) {
                color = 0xafafaf;
            } else if (view == layoutView.findViewById(ViewIds.markerBlueButton)) {
                color = 0x89bbff;
            } else if (view == layoutView.findViewById(ViewIds.markerCyanButton)) {
                color = 0x93e1f6;
            } else if (view == layoutView.findViewById(ViewIds.markerLimeButton)) {
                color = 0xc3f121;
            } else if (view == layoutView.findViewById(ViewIds.markerPinkButton)) {
                color = 0xff85a1;
            } else if (view == layoutView.findViewById(ViewIds.markerMagentaButton)) {
                color = 0xff8cff;
            } else if (view == layoutView.findViewById(ViewIds.markerGreenButton)) {
                color = 0x6ce18b;
            } else if (view == layoutView.findViewById(ViewIds.markerYellowButton)) {
                color = 0xffce4a;
            }
            palet.markModeController.setMarkColor(color);
            palet.markColor = color;
            palet.portraitRadio.setChecked(false);
            palet.landscapeRadio.setChecked(false);
            palet.notifyColorChanged(palet.markColor);
        }
    }
}
