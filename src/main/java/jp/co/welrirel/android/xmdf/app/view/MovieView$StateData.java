package jp.co.welrirel.android.xmdf.app.view;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/** MovieViewの再生位置を保存するためのクラスです。 */
final class MovieView$StateData implements Parcelable
{
  /** 再生位置 */
  int position;

  /**
   * コンストラクタ
   */
  private MovieView$StateData(int position)
  {
    this.position = position;
  }

  /**
   * Parcelから情報の復元を行う
   * 
   * @param input
   *          読み込み元Parcel
   */
  private MovieView$StateData(Parcel input)
  {
    readFromParcel(input);
  }

  /** 内容の種別を返す */
  @Override
  public int describeContents()
  {
    return 0;
  }

  /**
   * 再生位置をバンドルに格納する
   * 
   * @param output
   *          保存先バンドル
   * @param position
   *          再生位置
   */
  public static void putPosition(Bundle output, int position)
  {
    // パラメタがなければ処理しない
    if (output == null)
      return;
    // This key must equal SAVE_SATTE_KEY in MovieView, because restoreState reads the data back
    // with that key.
    MovieView$StateData data = new MovieView$StateData(position);

    // MovieViewの状態を格納する
    output.putParcelable("MovieViewSaveKey", data);
  }

  /**
   * データ読み込み
   * 
   * @param input
   *          データ読み込み先Parcel
   */
  private void readFromParcel(Parcel input)
  {
    // 初期化パラメタがない場合は無視
    if (input == null)
      return;

    // The read must mirror writeToParcel: one int and nothing else. If input is null, position
    // keeps its default of 0.
    position = input.readInt();

  }

  /**
   * Parcelへ書き込む
   * 
   * @param outParcel
   *          格納先Parcel
   * @param arg1
   *          フラグ
   */
  @Override
  public void writeToParcel(Parcel outParcel, int arg1)
  {
    // Only the position is written, so a change here must be matched in readFromParcel.
    outParcel.writeInt(position);
  }

  /**
   * CREATORを明示しないとParcelable処理が不能
   * 
   */
  public static final Parcelable.Creator CREATOR = new StateDataCreator();

  /** Parcelから再生位置を復元するCreator */
  static final class StateDataCreator implements Parcelable.Creator
  {
    @Override
    public Object createFromParcel(Parcel source)
    {
      return new MovieView$StateData(source);
    }

    @Override
    public Object[] newArray(int size)
    {
      return new MovieView$StateData[size];
    }
  }
}
