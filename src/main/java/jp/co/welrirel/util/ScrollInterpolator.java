/*
 * Maps animation progress to a fast linear rise of 2.5t below 0.33, then a flattening log10(t)/3 +
 * 1 curve that ends at 1.
 */
package jp.co.welrirel.util;

import android.view.animation.Interpolator;

/**
 * ListViewスクロール用補完クラス
 */
class ScrollInterpolator implements Interpolator {
  final EBookListView listView;

  ScrollInterpolator(EBookListView list) {
    listView = list;
  }

  @Override
  public float getInterpolation(float t) {
    if (t < 0.33f) {
      return (2.5f * t);
    } else {
      return (float)(Math.log10(t)/3 + 1);
    }
  }
}
