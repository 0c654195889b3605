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
            View view1;
            // Orientation 1 is portrait; any other value uses the landscape view.
            if (palet.getContext().getResources().getConfiguration().orientation == 1) {
                view1 = palet.portraitView;
            } else {
                view1 = palet.landscapeView;
            }
            int i = 0;
            if (view == view1.findViewById(ViewIds.markerGrayButton)) {
                i = 0xafafaf;
            } else if (view == view1.findViewById(ViewIds.markerBlueButton)) {
                i = 0x89bbff;
            } else if (view == view1.findViewById(ViewIds.markerCyanButton)) {
                i = 0x93e1f6;
            } else if (view == view1.findViewById(ViewIds.markerLimeButton)) {
                i = 0xc3f121;
            } else if (view == view1.findViewById(ViewIds.markerPinkButton)) {
                i = 0xff85a1;
            } else if (view == view1.findViewById(ViewIds.markerMagentaButton)) {
                i = 0xff8cff;
            } else if (view == view1.findViewById(ViewIds.markerGreenButton)) {
                i = 0x6ce18b;
            } else if (view == view1.findViewById(ViewIds.markerYellowButton)) {
                i = 0xffce4a;
            }
            palet.markModeController.setMarkColor(i);
            palet.markColor = i;
            palet.portraitRadio.setChecked(false);
            palet.landscapeRadio.setChecked(false);
            palet.notifyColorChanged(palet.markColor);
        }
    }
}
