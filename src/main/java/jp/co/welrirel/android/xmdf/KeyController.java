package jp.co.welrirel.android.xmdf;

/**
* キー制御クラス。
* テキストビュー上でキーを制御する場合にはこのクラスを使用する。
*/
public interface KeyController {
    // 各方向の移動可能/不可能をセットするマスク
    public static final int ENABLE_UP = 0x00000001;
    /**
     * These masks are combined with OR in the value returned by checkDirectionKey, one bit per
     * direction.
     */
    public static final int ENABLE_DOWN = 0x00000002;
    public static final int ENABLE_LEFT = 0x00000004;
    public static final int ENABLE_RIGHT = 0x00000008;

    // 先読みに関する定数
    /**
     * 現在の頁の行数、頁数以上の移動に対して次頁への頁送り、または前頁へ
     * の頁送りが起きた際に、可変頁番号／行番号などのコールバック関数の呼
     * び出しを行う
     */
    public static final int LOOK_AHEAD_NONE = 0x0000;
    /**
     * 現在の頁の行数、頁数以上の移動に対して次頁への頁送り、または前頁へ
     * の頁送りが起きた際に、次頁の情報を取得し、確定次第コールバック関数の呼
     * び出しを行う。
     */
    public static final int LOOK_AHEAD_IN = 0x10000;
    /**
     * 現在の頁の行数、頁数以上の移動に対して次頁への頁送り、または前頁へ
     * の頁送りが起きた際に、次頁の情報取得直後にコールバック関数の呼び出しを
     * 行う（状態確定を保証しない）
     */
    public static final int LOOK_AHEAD_OUT = 0x20000;

    // Reflow用の拡張上下左右キー操作メソッド
    /**
     * 上キーの押下を通知
     * @param isAutoTurn 自動頁めくりをするかどうか。趣旨は下記。
     * このフラグによって押下後の再描画が必要。（true）／不要（false）が決まる
     * （頁めくりの種類として定義）
     * true:指定された座標の頁が表示されていなかったときは頁めくりを行う
     * false:指定された座標の頁が表示されていないときは画面を更新しない
     * @param isOriginalCursorMove ルビ選択などでの移動ではなく、クエリバーを利用しない、独自のカーソル移動を行なうかどうかのフラグ
     * エンジンが独自カーソル表示時の移動さけ用の引数
     * trueの場合は、カーソル位置基準で移動されない（カーソルが表示されているのに、その位置を通っての移動ができない）
     * falseの場合は、現状の行を変えずに横方向に移動する
     * このメソッドの場合、isAutoTurnがtrueでもtrueでもかまわない
     * @return カーソルに移動があるかどうか
     */
    boolean pressUpKey(boolean isAutoTurn, boolean isOriginalCursorMove, int type, int eValue);
    /**
     * Overload without eValue; the other key methods follow the same pairing.
     */
    boolean pressUpKey(boolean isAutoTurn, boolean isOriginalCursorMove, int type);
    /**
     * 左上キーの押下を通知
     * @param isAutoTurn 自動頁めくりをするかどうか。趣旨は下記。
     * このフラグによって押下後の再描画が必要。（true）／不要（false）が決まる
     * （頁めくりの種類として定義）
     * true:指定された座標の頁が表示されていなかったときは頁めくりを行う
     * false:指定された座標の頁が表示されていないときは画面を更新しない
     * @param isOriginalCursorMove ルビ選択などでの移動ではなく、クエリバーを利用しない、独自のカーソル移動を行なうかどうかのフラグ
     * エンジンが独自カーソル表示時の移動さけ用の引数
     * trueの場合は、カーソル位置基準で移動されない（カーソルが表示されているのに、その位置を通っての移動ができない）
     * falseの場合は、現状の行を変えずに横方向に移動する
     * このメソッドの場合、isAutoTurnがtrueでもtrueでもかまわない
     * @return カーソルに移動があるかどうか
     */
    boolean pressLeftUpKey(boolean isAutoTurn, boolean isOriginalCursorMove, int type, int eValue);
    boolean pressLeftUpKey(boolean isAutoTurn, boolean isOriginalCursorMove, int type);
    /**
     * 右上キーの押下を通知
     * @param isAutoTurn 自動頁めくりをするかどうか。趣旨は下記。
     * このフラグによって押下後の再描画が必要。（true）／不要（false）が決まる
     * （頁めくりの種類として定義）
     * true:指定された座標の頁が表示されていなかったときは頁めくりを行う
     * false:指定された座標の頁が表示されていないときは画面を更新しない
     * @param isOriginalCursorMove ルビ選択などでの移動ではなく、クエリバーを利用しない、独自のカーソル移動を行なうかどうかのフラグ
     * エンジンが独自カーソル表示時の移動さけ用の引数
     * trueの場合は、カーソル位置基準で移動されない（カーソルが表示されているのに、その位置を通っての移動ができない）
     * falseの場合は、現状の行を変えずに横方向に移動する
     * このメソッドの場合、isAutoTurnがtrueでもtrueでもかまわない
     * @return カーソルに移動があるかどうか
     */
    boolean pressRightUpKey(boolean isAutoTurn, boolean isOriginalCursorMove, int type, int eValue);
    boolean pressRightUpKey(boolean isAutoTurn, boolean isOriginalCursorMove, int type);
    /**
     * 下キーの押下を通知
     * @param isAutoTurn 自動頁めくりをするかどうか。趣旨は下記。
     * このフラグによって押下後の再描画が必要。（true）／不要（false）が決まる
     * （頁めくりの種類として定義）
     * true:指定された座標の頁が表示されていなかったときは頁めくりを行う
     * false:指定された座標の頁が表示されていないときは画面を更新しない
     * @param isOriginalCursorMove ルビ選択などでの移動ではなく、クエリバーを利用しない、独自のカーソル移動を行なうかどうかのフラグ
     * エンジンが独自カーソル表示時の移動さけ用の引数
     * trueの場合は、カーソル位置基準で移動されない（カーソルが表示されているのに、その位置を通っての移動ができない）
     * falseの場合は、現状の行を変えずに横方向に移動する
     * このメソッドの場合、isAutoTurnがtrueでもtrueでもかまわない
     * @return カーソルに移動があるかどうか
     */
    boolean pressDownKey(boolean isAutoTurn, boolean isOriginalCursorMove, int type, int eValue);
    boolean pressDownKey(boolean isAutoTurn, boolean isOriginalCursorMove, int type);
    /**
     * 左下キーの押下を通知
     * @param isAutoTurn 自動頁めくりをするかどうか。趣旨は下記。
     * このフラグによって押下後の再描画が必要。（true）／不要（false）が決まる
     * （頁めくりの種類として定義）
     * true:指定された座標の頁が表示されていなかったときは頁めくりを行う
     * false:指定された座標の頁が表示されていないときは画面を更新しない
     * @param isOriginalCursorMove ルビ選択などでの移動ではなく、クエリバーを利用しない、独自のカーソル移動を行なうかどうかのフラグ
     * エンジンが独自カーソル表示時の移動さけ用の引数
     * trueの場合は、カーソル位置基準で移動されない（カーソルが表示されているのに、その位置を通っての移動ができない）
     * falseの場合は、現状の行を変えずに横方向に移動する
     * このメソッドの場合、isAutoTurnがtrueでもtrueでもかまわない
     * @return カーソルに移動があるかどうか
     */
    boolean pressLeftDownKey(boolean isAutoTurn, boolean isOriginalCursorMove, int type, int eValue);
    boolean pressLeftDownKey(boolean isAutoTurn, boolean isOriginalCursorMove, int type);
    /**
     * 右下キーの押下を通知
     * @param isAutoTurn 自動頁めくりをするかどうか。趣旨は下記。
     * このフラグによって押下後の再描画が必要。（true）／不要（false）が決まる
     * （頁めくりの種類として定義）
     * true:指定された座標の頁が表示されていなかったときは頁めくりを行う
     * false:指定された座標の頁が表示されていないときは画面を更新しない
     * @param isOriginalCursorMove ルビ選択などでの移動ではなく、クエリバーを利用しない、独自のカーソル移動を行なうかどうかのフラグ
     * エンジンが独自カーソル表示時の移動さけ用の引数
     * trueの場合は、カーソル位置基準で移動されない（カーソルが表示されているのに、その位置を通っての移動ができない）
     * falseの場合は、現状の行を変えずに横方向に移動する
     * このメソッドの場合、isAutoTurnがtrueでもtrueでもかまわない
     * @return カーソルに移動があるかどうか
     */
    boolean pressRightDownKey(boolean isAutoTurn, boolean isOriginalCursorMove, int type, int eValue);
    boolean pressRightDownKey(boolean isAutoTurn, boolean isOriginalCursorMove, int type);
    /**
     * 左キーの押下を通知
     * @param isAutoTurn 自動頁めくりをするかどうか。趣旨は下記。
     * このフラグによって押下後の再描画が必要。（true）／不要（false）が決まる
     * （頁めくりの種類として定義）
     * true:指定された座標の頁が表示されていなかったときは頁めくりを行う
     * false:指定された座標の頁が表示されていないときは画面を更新しない
     * @param isOriginalCursorMove ルビ選択などでの移動ではなく、クエリバーを利用しない、独自のカーソル移動を行なうかどうかのフラグ
     * エンジンが独自カーソル表示時の移動さけ用の引数
     * trueの場合は、カーソル位置基準で移動されない（カーソルが表示されているのに、その位置を通っての移動ができない）
     * falseの場合は、現状の行を変えずに横方向に移動する
     * このメソッドの場合、isAutoTurnがtrueでもtrueでもかまわない
     * @return カーソルに移動があるかどうか
     */
    boolean pressLeftKey(boolean isAutoTurn, boolean isOriginalCursorMove, int type, int eValue);
    boolean pressLeftKey(boolean isAutoTurn, boolean isOriginalCursorMove, int type);
    /**
     * 右キーの押下を通知
     * @param isAutoTurn 自動頁めくりをするかどうか。趣旨は下記。
     * このフラグによって押下後の再描画が必要。（true）／不要（false）が決まる
     * （頁めくりの種類として定義）
     * true:指定された座標の頁が表示されていなかったときは頁めくりを行う
     * false:指定された座標の頁が表示されていないときは画面を更新しない
     * @param isOriginalCursorMove ルビ選択などでの移動ではなく、クエリバーを利用しない、独自のカーソル移動を行なうかどうかのフラグ
     * エンジンが独自カーソル表示時の移動さけ用の引数
     * trueの場合は、カーソル位置基準で移動されない（カーソルが表示されているのに、その位置を通っての移動ができない）
     * falseの場合は、現状の行を変えずに横方向に移動する
     * このメソッドの場合、isAutoTurnがtrueでもtrueでもかまわない
     * @return カーソルに移動があるかどうか
     */
    boolean pressRightKey(boolean isAutoTurn, boolean isOriginalCursorMove, int type, int eValue);
    boolean pressRightKey(boolean isAutoTurn, boolean isOriginalCursorMove, int type);
    /**
     * 右行移動キーの押下を通知
     * 右行移動キーは行前移動キーとして振る舞う
     * @return カーソルに移動があるかどうか
     */
    boolean pressLineUpKey(boolean isAutoTurn, boolean isOriginalCursorMove,int eValue);
    /**
     * The line and page keys take no type argument, unlike the direction keys.
     */
    boolean pressLineUpKey(boolean isAutoTurn, boolean isOriginalCursorMove);
    /**
     * 左行移動キーの押下を通知
     * 左行移動キーは行送りキーとして振る舞う
     * @return カーソルに移動があるかどうか
     */
    boolean pressLineDownKey(boolean isAutoTurn, boolean isOriginalCursorMove,int eValue);
    boolean pressLineDownKey(boolean isAutoTurn, boolean isOriginalCursorMove);
    /**
     * 右頁移動キーの押下を通知
     * 右頁移動キーは頁前移動キーとして振る舞う先読みモードであれば推奨されるAPI
     * @return カーソルに移動があるかどうか
     */
    boolean pressPageUpKey(boolean isAutoTurn, boolean isOriginalCursorMove, int eValue);
    boolean pressPageUpKey(boolean isAutoTurn, boolean isOriginalCursorMove);
    /**
     * 左頁移動キーの押下を通知
     * 左頁移動キーは頁送りキーとして振る舞う先読みモードであれば推奨されるAPI
     * @return カーソルに移動があるかどうか
     */
    boolean pressPageDownKey(boolean isAutoTurn, boolean isOriginalCursorMove, int eValue);
    boolean pressPageDownKey(boolean isAutoTurn, boolean isOriginalCursorMove);

    /**
     * スライドキー（ページAPI）のための上方向キーの押下を通知
     * BookDatumのタイプによって動作は変わり
     * 断片読み/flowPageModeであればTurnPageの上に相当
     * 通常のflowModeであればPtoP上キーに相当 メソッドの更新を推奨するｐｒｅｓｓＬｅｆｔＵｐＫｅｙ／ＲｉｇｈｔＵｐＫｅｙです。
     * ２重XMDFなどではflowModeとしてPtoP上移動しない動作の推奨です。
     * @param isAutoTurn 自動頁めくりをするかどうか。趣旨は下記。
     * このフラグによって押下後の再描画が必要。（true）／不要（false）が決まる
     * （頁めくりの種類として定義）
     * true:指定された座標の頁が表示されていなかったときは頁めくりを行う
     * false:指定された座標の頁が表示されていないときは画面を更新しない
     * @return カーソルに移動があるかどうか
     */
    boolean pressSlideUpKey(boolean isAutoTurn, boolean isOriginalCursorMove, int eValue);
    boolean pressSlideUpKey(boolean isAutoTurn, boolean isOriginalCursorMove);
    /**
     * スライドキー（ページAPI）のための下方向キーの押下を通知
     * BookDatumのタイプによって動作は変わり
     * 断片読み/flowPageModeであればTurnPageの下に相当
     * 通常のflowModeであればPtoP下キーに相当
     * メソッドの更新を推奨するｐｒｅｓｓＬｅｆｔＤｏｗｎＫｅｙ／ＲｉｇｈｔＤｏｗｎＫｅｙです。
     * ２重XMDFなどではflowModeとしてPtoP下移動しない動作の推奨です。
     * @param isAutoTurn 自動頁めくりをするかどうか。趣旨は下記。
     * このフラグによって押下後の再描画が必要。（true）／不要（false）が決まる
     * （頁めくりの種類として定義）
     * true:指定された座標の頁が表示されていなかったときは頁めくりを行う
     * false:指定された座標の頁が表示されていないときは画面を更新しない
     * @return カーソルに移動があるかどうか
     */
    boolean pressSlideDownKey(boolean isAutoTurn, boolean isOriginalCursorMove, int eValue);
    boolean pressSlideDownKey(boolean isAutoTurn, boolean isOriginalCursorMove);
	
    /**
     * （Reflow用追加機能）上下左右キー選択候補移動関連
     * 九方向キーが押下されたかCLEARキーが押下されたかをチェックする。
     * @return 各方向に移動可能かどうか
     */
    int checkDirectionKey();
    /**
     * （Reflow用追加機能）上下左右キー選択候補移動関連
     * 詳細文表示中にCLEARキーが押下されたので候補選択状態に戻す。
     */
    void pressClearKey();
    /**
     * （Reflow用追加機能）lookAhead
     * @param isAutoTurn autoTurn
     * @param isOriginalCursorMove isOriginalCursorMove
     * @param type 次頁送り先の情報の取得をするかしないか、その情報取得タイミング
     */
    boolean pressPrevIndexKey(boolean isAutoTurn, boolean isOriginalCursorMove, int type);
    boolean pressPrevIndexKey(boolean isAutoTurn, boolean isOriginalCursorMove);

	/**
	 * （Reflow用追加機能）lookAhead
	 * @param isAutoTurn autoTurn
	 * @return カーソルに移動があるかどうか
	 */ 
    boolean pressNextIndexKey(boolean isAutoTurn, boolean isOriginalCursorMove, int type);
    boolean pressNextIndexKey(boolean isAutoTurn, boolean isOriginalCursorMove);

    /**
     * ENTERキーの押下を通知
     * カーソル候補がルビ選択であれば、本メソッドを呼ぶだけでルビ1回だけを選択する。
     * ルビ（カーソル候補）の調整処理を行う。  
     * すでにルビが展開されていれば、本メソッドを呼ぶだけでルビが利用できる。
     * @return カーソル状態の種類を示す
     */
    int pressEnterKey();
    /**
    * ENTERキーの押下を通知.enterkeyのcall back 用途で利用可能
    * カーソル候補がルビ選択であれば、本メソッドを呼ぶだけでルビ1回だけを選択する。
    * ルビ（カーソル候補）の調整処理を行う。
    * すでにルビが展開されていれば、本メソッドを呼ぶだけでルビが利用できる。
    * @return カーソル状態の種類を示す
    */
    EventExecInfo getEnterKeyEvent();
}
