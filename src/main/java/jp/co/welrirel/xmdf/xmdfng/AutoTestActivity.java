/*
 * Records user input on a displayed book as script lines for automated testing.
 * getContentsIDAndMarkerID reads the launch intent in one of two ways. With OpenDialog it lists
 * all series, and onClick relaunches the activity in log mode for the chosen one; otherwise it
 * opens the content, seeds an auto-bookmark and viewer settings from extras, and opens writers on
 * /sdcard. The dispatch overrides turn touch, trackball and key-up events into lines: a script
 * file plus an answer file in log mode, or a result file otherwise. finishLogMode, reached from
 * HOME, back or pause, closes the writers once and restores the viewer settings saved at start.
 */
package jp.co.welrirel.xmdf.xmdfng;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Hashtable;

import jp.co.welrirel.android.xmdf.FontInfoManager;
import jp.co.welrirel.bsfw.cmc.content.BookmarkStore;
import jp.co.welrirel.bsfw.cmc.content.ContentEntry;
import jp.co.welrirel.bsfw.cmc.content.ContentInfo2;
import jp.co.welrirel.bsfw.cmc.content.ContentManager;
import jp.co.welrirel.uiparts.dialog.AlertDialogBuilder;
import jp.co.welrirel.xmdf.xmdfng.db.SettingsManager;
import jp.co.welrirel.xmdf.xmdfng.util.BookmarkManager;
import jp.co.welrirel.xmdf.xmdfng.util.BookmarkRecord;
import jp.co.welrirel.xmdf.xmdfng.util.Logger;

/**
 * The dialog listener roles belong to the series list shown in dialog mode: a pick relaunches
 * through onClick and a cancel finishes.
 */
public class AutoTestActivity extends XmdfUIActivity implements
		DialogInterface.OnCancelListener, DialogInterface.OnClickListener {

	/**
	 * Each touch is logged, then written out if its action is in sTouchEvents, before the normal
	 * dispatch whose result is returned.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		Logger.info("AutoTestActivity dispatchTouchEvent\n");
		// An action missing from sTouchEvents prints as "null" here; writeMotionEventToFile then
		// skips it.
		Logger.info("AutoTestActivity pointer kind="
				+ sTouchEvents.get(ev.getAction()) + "\n");
		Logger.info("AutoTestActivity pointer num=" + ev.getPointerCount()
				+ "\n");
		writeMotionEventToFile(ev);
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Trackball events use the same table and writer as touches, so they are recorded as SendTouch
	 * lines with the event's coordinates.
	 */
	@Override
	public boolean dispatchTrackballEvent(MotionEvent ev) {
		Logger.info("AutoTestActivity dispatchTrackballEvent\n");
		Logger.info("AutoTestActivity pointer kind="
				+ sTouchEvents.get(ev.getAction()) + "\n");
		Logger.info("AutoTestActivity pointer num=" + ev.getPointerCount()
				+ "\n");
		writeMotionEventToFile(ev);
		return super.dispatchTrackballEvent(ev);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		Logger.info("AutoTestActivity dispatchKeyEvent\n");
		// Only key-up events are recorded, so each press yields one line.
		if (event.getAction() != KeyEvent.ACTION_UP) {
			Logger.info("AutoTestActivity !!!Not an UP event!!!\n");
		} else {
			int keyCode = event.getKeyCode();
			// HOME ends the session instead of being recorded, although KEYCODE_HOME is in
			// sKeycodes.
			if (keyCode == KeyEvent.KEYCODE_HOME) {
				finishLogMode();
				Logger.info("AutoTestActivity !!!DeskKey Pressed!!!\n");
			} else if (sKeycodes.get(keyCode) == null) {
				Logger.info("AutoTestActivity !!!Not support:" + keyCode
						+ "!!!\n");
			} else {
				// Both log-mode writers must be open; if either failed to open, the key takes the
				// result path, whose writer is null in log mode, so only an error is logged.
				if (mIsLogWriteMode && mLogWriter != null
						&& mAnswerWriter != null) {
					long targetTimeMillis = System.currentTimeMillis();
					// The first recorded event passes mIsFirstLog as the header flag, so the
					// bookmark-and-settings line completes the unterminated ExecCmd line. Wait is
					// milliseconds since the previous recorded event or launch: launch at 5000 and
					// a key-up at 7250 gives Wait:2250.
					writeStrAndSettingToFile(mLogWriter, "Wait:"
							+ (targetTimeMillis - mCurrentTimeMillis) + "\n",
							mIsFirstLog, false);
					writeStrAndSettingToFile(mLogWriter, "SendKey:"
							+ (String) sKeycodes.get(keyCode) + "\n", false,
							false);
					// The answer file gets a header before every key, holding position and
					// settings at that moment.
					writeStrAndSettingToFile(mAnswerWriter, "SendKey:"
							+ (String) sKeycodes.get(keyCode) + "\n", true,
							false);
					mCurrentTimeMillis = targetTimeMillis;
				} else {
					// Result mode also writes a header before each key, the same layout the answer
					// file uses.
					writeStrAndSettingToFile(mResultWriter, "SendKey:"
							+ (String) sKeycodes.get(keyCode) + "\n", true,
							false);
				}
				mIsFirstLog = false;
			}
		}
		// Recording happens before the superclass dispatch, so a BACK key-up is written while the
		// writers are still open.
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Key codes recorded after "SendKey:"; codes not in this table are only logged.
	 */
	static Hashtable sKeycodes = new Hashtable<Integer, String>();
	/**
	 * MotionEvent action values mapped to the command written for them.
	 */
	static Hashtable sTouchEvents = new Hashtable<Integer, String>();

	/**
	 * Set once finishLogMode has run; later calls then do nothing for the rest of this instance's
	 * life.
	 */
	boolean mIsClosed = false;

	/**
	 * mIsSettingSaved guards restoreViewerSetting, so the initial mSaved values below never reach
	 * SettingsManager; only values captured by saveViewerSetting are written back.
	 */
	boolean mIsSettingSaved = false;
	boolean mSavedOrientation = true;
	int mSavedFontsize = 20;
	int mSavedFontindex = 1;
	boolean mSavedRubyflag = false;
	int mSavedPicturesize = 1;
	int mSavedViewcolor = 0;
	boolean mSavedBoldflag = false;
	boolean mSavedSmoothflag = true;

	/**
	 * Receives events when log mode is off or its writers failed to open.
	 */
	BufferedWriter mResultWriter = null;
	/**
	 * From the LogMode extra; with mLogWriter and mAnswerWriter both open it routes events to them
	 * instead of mResultWriter.
	 */
	boolean mIsLogWriteMode = false;
	BufferedWriter mLogWriter = null;
	BufferedWriter mAnswerWriter = null;
	/**
	 * Time of the last recorded event in milliseconds, first set at launch; the base for Wait
	 * values.
	 */
	long mCurrentTimeMillis = 0;
	/**
	 * True only until the first recorded event, whose script line then gets the header.
	 */
	boolean mIsFirstLog = false;
	boolean mOpenedDialogFlg = false;
	/**
	 * mItemArray and mAllContentsArray share indexes, so the position passed to onClick selects
	 * the matching series.
	 */
	ContentInfo2[] mItemArray = null;
	String[] mAllContentsArray = null;
	static {
		sKeycodes.put(19, "KEYCODE_DPAD_UP");
		sKeycodes.put(20, "KEYCODE_DPAD_DOWN");
		sKeycodes.put(21, "KEYCODE_DPAD_LEFT");
		sKeycodes.put(22, "KEYCODE_DPAD_RIGHT");
		sKeycodes.put(23, "KEYCODE_DPAD_CENTER");
		sKeycodes.put(66, "KEYCODE_ENTER");
		sKeycodes.put(3, "KEYCODE_HOME");
		sKeycodes.put(4, "KEYCODE_BACK");
	}

	static {
		sTouchEvents.put(0, "SendTouchDown");
		sTouchEvents.put(2, "SendTouchMove");
		sTouchEvents.put(1, "SendTouchUp");
		// Android packs the pointer index into bits 8 and up of pointer down/up actions, so 0x105
		// and 0x205 are pointer-downs of the second and third pointers; all are recorded as plain
		// SendTouchDown or SendTouchUp.
		sTouchEvents.put(5, "SendTouchDown");
		sTouchEvents.put(6, "SendTouchUp");
		sTouchEvents.put(0x00000105, "SendTouchDown");
		sTouchEvents.put(0x00000106, "SendTouchUp");
		sTouchEvents.put(0x00000205, "SendTouchDown");
		sTouchEvents.put(0x00000206, "SendTouchUp");
	}

	/**
	 * The script writer is closed without a footer, while the answer and result writers get a
	 * final bookmark-and-settings line first. Closing the BufferedWriter is what flushes its
	 * buffered lines to the file. Nulling the fields sends later events into the null check of
	 * writeStrAndSettingToFile.
	 */
	private void finishLogMode() {
		if (!mIsClosed) {
			mIsLogWriteMode = false;
			mOpenedDialogFlg = false;
			Logger.info("AutoTestActivity *****Finish LogMode*****\n");
			if (mLogWriter != null) {
				try {
					mLogWriter.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (mAnswerWriter != null) {
				try {
					// The footer must precede close; writing to a closed writer throws
					// IOException.
					writeStrAndSettingToFile(mAnswerWriter, "", false, true);
					mAnswerWriter.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (mResultWriter != null) {
				try {
					writeStrAndSettingToFile(mResultWriter, "", false, true);
					mResultWriter.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			mLogWriter = null;
			mAnswerWriter = null;
			mResultWriter = null;
			mIsClosed = true;
			// Restored after the footers, so footers show the settings under test rather than the
			// user's own.
			restoreViewerSetting();
		}
	}

	/**
	 * For "/books/novel.xmdf" with suffix "answer.log" this gives "/sdcard/novel.answer.log";
	 * "story.txt" with suffix "txt" gives "/sdcard/story_txt.txt", keeping the extension in the
	 * name. The base name must contain a dot, or substring(0, -1) throws.
	 */
	private String makeLogFilename(String filename, String suffix) {
		String baseName = filename.substring(filename.lastIndexOf('/') + 1,
				filename.length());
		int dot = baseName.lastIndexOf('.');
		String extension = baseName.substring(dot + 1, baseName.length());
		String filenameWithoutExtension = baseName.substring(0, dot);
		String ret = "/sdcard/";
		if (extension.equalsIgnoreCase("txt")) {
			ret += (filenameWithoutExtension + "_txt." + suffix);
		} else {
			ret += (filenameWithoutExtension + "." + suffix);
		}

		Logger.info("AutoTestActivity" + " LogFilename = " + ret + "\n");
		return ret;
	}

	/**
	 * Builds a type-4 bookmark from optional extras; absent extras leave the record's defaults.
	 * The pairing (StartOffset into color, EndOffset into offset, Position into index) is read
	 * back under the same labels by changeAutoBookmarkToString, so both must change together.
	 */
	private BookmarkRecord changeIntentToAutoBookmark() {
		BookmarkRecord autoBookmark = new BookmarkRecord();
		autoBookmark.setType(4);
		if (getIntent().hasExtra("ViewID")) {
			int n = getIntent().getIntExtra("ViewID", -1);
			autoBookmark.setPage(n);
		}
		if (getIntent().hasExtra("FlowIndex")) {
			int n = getIntent().getIntExtra("FlowIndex", -1);
			autoBookmark.setPosition(n);
		}
		if (getIntent().hasExtra("StartOffset")) {
			int n = getIntent().getIntExtra("StartOffset", -1);
			autoBookmark.setColor(n);
		}
		if (getIntent().hasExtra("EndOffset")) {
			int n = getIntent().getIntExtra("EndOffset", -1);
			autoBookmark.setOffset(n);
		}
		if (getIntent().hasExtra("Position")) {
			int n = getIntent().getIntExtra("Position", -1);
			autoBookmark.setIndex(n);
		}
		// getIntExtra returns the default -1 when the extra was put as a String, which is then
		// read instead; an int extra of -1 also takes that path and yields a null title.
		if (getIntent().hasExtra("PageNumber")) {
			int n = getIntent().getIntExtra("PageNumber", -1);
			if (n != -1) {
				autoBookmark.setTitle(String.valueOf(n));
			} else {
				String s = getIntent().getStringExtra("PageNumber");
				autoBookmark.setTitle(s);
			}
		}
		if (getIntent().hasExtra("CurrentPosition")) {
			int n = getIntent().getIntExtra("CurrentPosition", -1);
			if (n != -1) {
				autoBookmark.setLocator(String.valueOf(n));
			} else {
				String s = getIntent().getStringExtra("CurrentPosition");
				autoBookmark.setLocator(s);
			}
		}
		return autoBookmark;
	}

	/**
	 * Produces one line such as "ViewID=3 FlowIndex=0 ... CurrentPosition=12", used in headers and
	 * footers.
	 */
	private String changeAutoBookmarkToString(BookmarkRecord bookmark) {
		String ret = "";
		ret += ("ViewID=" + bookmark.getPage() + " ");
		ret += ("FlowIndex=" + bookmark.getPosition() + " ");
		ret += ("StartOffset=" + bookmark.getColor() + " ");
		ret += ("EndOffset=" + bookmark.getOffset() + " ");
		ret += ("Position=" + bookmark.getIndex() + " ");
		ret += ("PageNumber=" + bookmark.getTitle() + " ");
		ret += ("CurrentPosition=" + bookmark.getLocator());
		return ret;
	}

	/**
	 * Each present extra goes to the same SettingsManager call that restoreViewerSetting later
	 * uses with the saved value. Booleans arrive as Strings through Boolean.valueOf, so anything
	 * but "true" (any case) means false; FontSize falls back to the device base font size if not
	 * an int.
	 */
	private void changeIntentToViewerSetting() {
		if (getIntent().hasExtra("CharacterOrientation")) {
			String s = getIntent().getStringExtra("CharacterOrientation");
			boolean b = Boolean.valueOf(s);
			SettingsManager.getInstance().isStyleFlagSet(b);
		}
		if (getIntent().hasExtra("FontSize")) {
			int n = getIntent().getIntExtra("FontSize",
					FontInfoManager.getDefaultBaseFontSize(getApplicationContext()));
			SettingsManager.getInstance().isSettingEnabled(n);
		}
		if (getIntent().hasExtra("FontIndex")) {
			int n = getIntent().getIntExtra("FontIndex", 1);
			SettingsManager.getInstance().isOptionEnabled(n);
		}
		if (getIntent().hasExtra("RubyFlag")) {
			String s = getIntent().getStringExtra("RubyFlag");
			boolean b = Boolean.valueOf(s);
			SettingsManager.getInstance().isFlagEnabled(b);
		}
		if (getIntent().hasExtra("PictureSize")) {
			int n = getIntent().getIntExtra("PictureSize", 1);
			SettingsManager.getInstance().isStyleEnabled(n);
		}
		if (getIntent().hasExtra("ViewColor")) {
			int n = getIntent().getIntExtra("ViewColor", 0);
			SettingsManager.getInstance().isFontEnabled(n);
		}
		if (getIntent().hasExtra("BoldFlag")) {
			String s = getIntent().getStringExtra("BoldFlag");
			boolean b = Boolean.valueOf(s);
			SettingsManager.getInstance().isOptionFlagSet(b);
		}
		if (getIntent().hasExtra("SmoothFlag")) {
			String s = getIntent().getStringExtra("SmoothFlag");
			boolean b = Boolean.valueOf(s);
			SettingsManager.getInstance().isSizeFlagSet(b);
		}
	}

	/**
	 * Read fresh on every call, so each header or footer shows the settings in effect when
	 * written.
	 */
	private String changeViewerSettingToString() {

		boolean orientation = SettingsManager.getInstance().isCharacterOrientation();
		int fontSize = SettingsManager.getInstance().getFontSize();
		int fontIndex = SettingsManager.getInstance().getFontIndex();
		boolean rubyFlag = SettingsManager.getInstance().isRubyFlag();
		int pictureSize = SettingsManager.getInstance().getPictureSize();
		int viewColor = SettingsManager.getInstance().getViewColor();
		boolean boldFlag = SettingsManager.getInstance().isBoldFlag();
		boolean smoothFlag = SettingsManager.getInstance().isSmoothFlag();

		String ret = "";
		ret += ("CharacterOrientation=" + orientation + " ");
		ret += ("FontSize=" + fontSize + " ");
		ret += ("FontIndex=" + fontIndex + " ");
		ret += ("RubyFlag=" + rubyFlag + " ");
		ret += ("PictureSize=" + pictureSize + " ");
		ret += ("ViewColor=" + viewColor + " ");
		ret += ("BoldFlag=" + boldFlag + " ");
		ret += ("SmoothFlag=" + smoothFlag);

		return ret;
	}

	/**
	 * Called before the intent's settings are applied, so it captures the user's own values.
	 */
	private void saveViewerSetting() {
		// save setting
		mSavedOrientation = SettingsManager.getInstance().isCharacterOrientation();
		mSavedFontsize = SettingsManager.getInstance().getFontSize();
		mSavedFontindex = SettingsManager.getInstance().getFontIndex();
		mSavedRubyflag = SettingsManager.getInstance().isRubyFlag();
		mSavedPicturesize = SettingsManager.getInstance().getPictureSize();
		mSavedViewcolor = SettingsManager.getInstance().getViewColor();
		mSavedBoldflag = SettingsManager.getInstance().isBoldFlag();
		mSavedSmoothflag = SettingsManager.getInstance().isSmoothFlag();
		mIsSettingSaved = true;
	}

	private void restoreViewerSetting() {
		// restore setting
		if (mIsSettingSaved) {
			SettingsManager.getInstance().isStyleFlagSet(mSavedOrientation);
			SettingsManager.getInstance().isSettingEnabled(mSavedFontsize);
			SettingsManager.getInstance().isOptionEnabled(mSavedFontindex);
			SettingsManager.getInstance().isFlagEnabled(mSavedRubyflag);
			SettingsManager.getInstance().isStyleEnabled(mSavedPicturesize);
			SettingsManager.getInstance().isFontEnabled(mSavedViewcolor);
			SettingsManager.getInstance().isOptionFlagSet(mSavedBoldflag);
			SettingsManager.getInstance().isSizeFlagSet(mSavedSmoothflag);
		}
		mIsSettingSaved = false;
	}

	/**
	 * Writes an optional header, then str if non-empty, then an optional footer, each header or
	 * footer being "<bookmark> <settings>\n". IOExceptions are printed and the remaining parts are
	 * still attempted.
	 */
	private void writeStrAndSettingToFile(BufferedWriter bw, String str,
			boolean isHeader, boolean isFooter) {
		// After finishLogMode or a failed open the writer is null; only an error is logged.
		if (bw == null) {
			Logger.error("AutoTestActivity FAILED:writeStrAndBookmarkToFile\n");
			return;
		}

		BookmarkRecord bookmark = null;
		// Any exception from getCurrentPosition is swallowed, leaving the bookmark part empty and
		// the line starting with a space.
		try {
			bookmark = getCurrentPosition();
		} catch (Exception e) {

		}

		String bookmarkStr;
		if (bookmark != null) {
			bookmarkStr = changeAutoBookmarkToString(bookmark);
		} else {
			bookmarkStr = "";
		}

		String settingStr = changeViewerSettingToString();

		if (isHeader) {
			try {
				bw.write(bookmarkStr + " " + settingStr + "\n");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		if (!(str == null || str.length() == 0)) {
			try {
				bw.write(str);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		if (isFooter) {
			try {
				bw.write(bookmarkStr + " " + settingStr + "\n");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void writeMotionEventToFile(MotionEvent ev) {
		// 実装されていないイベントが渡される場合を考慮
		if (sTouchEvents.get(ev.getAction()) == null) {
			Logger.error("AutoTestActivity !!!Not support:" + ev.getAction()
					+ "!!!\n");
			return;
		}

		// A zero gap is raised to 1 ms, so two events in one millisecond still give a positive
		// Wait; the timestamp advances in both modes.
		long targetTimeMillis = System.currentTimeMillis();
		long sleeptime = targetTimeMillis - mCurrentTimeMillis;
		if (sleeptime == 0) {
			sleeptime = 1;
		}
		mCurrentTimeMillis = targetTimeMillis;

		int action = ev.getAction();
		String ret = (String) sTouchEvents.get(action);
		ret += ":";
		// Appends "x,y " per pointer with coordinates truncated to int: a second finger down at
		// (10.7, 20.2) with the first at (100, 200) gives "SendTouchDown:100,200 10,20 ".
		for (int i = 0; i < ev.getPointerCount(); i++) {
			int x = (int) ev.getX(i);
			int y = (int) ev.getY(i);
			ret += (x + "," + y + " ");
			Logger.info("AutoTestActivity pointer" + i + ":(" + x + "," + y
					+ ")\n");
		}
		ret += "\n";

		// Same routing as dispatchKeyEvent, but only ACTION_DOWN gets a header, so a gesture's
		// moves and up follow the down's header.
		if (!mIsLogWriteMode || mLogWriter == null || mAnswerWriter == null) {
			if (action == MotionEvent.ACTION_DOWN) {
				writeStrAndSettingToFile(mResultWriter, ret, true, false);
			} else {
				writeStrAndSettingToFile(mResultWriter, ret, false, false);
			}
		} else {
			// The script gets a Wait line before every event, with a header only for the first.
			writeStrAndSettingToFile(mLogWriter, "Wait:" + sleeptime + "\n",
					mIsFirstLog, false);
			writeStrAndSettingToFile(mLogWriter, ret, false, false);

			if (action == MotionEvent.ACTION_DOWN) {
				writeStrAndSettingToFile(mAnswerWriter, ret, true, false);
			} else {
				writeStrAndSettingToFile(mAnswerWriter, ret, false, false);
			}
		}
		mIsFirstLog = false;
	}

	/**
	 * Returns "" in dialog mode, the MARKER_ID extra or "" when ContentID is given, and null when
	 * ContentID is missing or the content lookup fails after finish().
	 */
	@Override
	protected String getContentsIDAndMarkerID() {
		String markerID = null;
		String contentsId = null;

		mOpenedDialogFlg = getIntent().getBooleanExtra("OpenDialog", false);
		if (mOpenedDialogFlg) {
			// get All Series.
			mItemArray = ContentManager.getAllSeries(getBaseContext());

			if (mItemArray == null) {
				Logger.error("AutoTestActivity *** contents not found!!! ***\n");
				finish();
				return null;
			}

			// copy to String[] from ContentInfo[]
			mAllContentsArray = new String[mItemArray.length];
			for (int i = 0; i < mItemArray.length; i++) {
				mAllContentsArray[i] = mItemArray[i].getTitle();
			}

			AlertDialog.Builder selectDialogBuilder = new AlertDialogBuilder(
					this);
			selectDialogBuilder.setItems(mAllContentsArray, this);
			selectDialogBuilder.setOnCancelListener(this);
			// show() returns at once; meanwhile the first series is set as the file path.
			selectDialogBuilder.show();

			ContentType contentType = ContentType.getInstance();
			contentType.setFilePath(mItemArray[0].getContentId());
			markerID = "";
		} else {
			// Timing starts here, so the first Wait counts from launch.
			mIsLogWriteMode = getIntent().getBooleanExtra("LogMode", false);
			mCurrentTimeMillis = System.currentTimeMillis();
			Logger.info("AutoTestActivity" + " LogMode = " + mIsLogWriteMode
					+ "\n");
			contentsId = getIntent().getStringExtra("ContentID");
			if (contentsId != null) {
				ContentType contentType = ContentType.getInstance();
				contentType.setFilePath(contentsId);

				// autobookmark
				if (getIntent().hasExtra("ViewID")) {
					BookmarkRecord bookmark = changeIntentToAutoBookmark();
					ContentEntry entry = BookmarkManager
							.toBsfwBookmark(bookmark);
					// A failed bookmark update is only logged; loading continues.
					if (!BookmarkStore.updateBookmark(
							getApplicationContext(), entry)) {
						Logger.error("AutoTestActivity *** insert autobookmark failed!! ***\n");
					}
				}

				// save setting
				saveViewerSetting();
				// change setting
				if (getIntent().hasExtra("CharacterOrientation")) {
					// Setting extras apply only when CharacterOrientation is present; otherwise
					// the others are ignored.
					changeIntentToViewerSetting();
				}

				// get contentsInfo.
				ContentInfo2 contentsInfo = ContentManager.getContentByName(getApplicationContext(), contentsId);
				if (contentsInfo == null) {
					Logger.error("AutoTestActivity *** getContentsInfo failed!!! ***\n");
					finish();
					return null;
				}
				if (mIsLogWriteMode == true) {
					String tblLogFile = makeLogFilename(contentsInfo.getDecodedUri(), "txt");
					String answerLogFile = makeLogFilename(contentsInfo.getDecodedUri(), "answer.log");
					// create .txt log file and answer.log file
					try {
						// Both files are truncated. If either open fails, log mode lacks its
						// writer pair and events fall to the null result writer.
						mLogWriter = new BufferedWriter(
								new OutputStreamWriter(new FileOutputStream(
										tblLogFile, false)));
						mAnswerWriter = new BufferedWriter(
								new OutputStreamWriter(new FileOutputStream(
										answerLogFile, false)));
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}

					mIsFirstLog = true;

					if (mLogWriter != null) {
						try {
							// No newline: the first recorded event's header completes this line
							// with the starting bookmark and settings.
							mLogWriter
									.write("ExecCmd:am -n jp.co.welrirel.xmdf.xmdfng.AutoTestActivity ContentID="
											+ contentsId + " ");
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				} else {
					String resultLogFile = makeLogFilename(contentsInfo.getDecodedUri(), "result.log");
					// create result.log file
					try {
						mResultWriter = new BufferedWriter(
								new OutputStreamWriter(new FileOutputStream(
										resultLogFile, false)));
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}
				// Reached in both log and result mode.
				markerID = getIntent().getStringExtra("MARKER_ID");
				if (markerID == null) {
					// initialize Markerid.
					markerID = "";
				}

			}
		}
		return markerID;
	}

	@Override
	protected void onPause() {
		// Pausing ends the session; this instance records nothing afterwards.
		finishLogMode();
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		finishLogMode();
		super.onBackPressed();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// ファイル選択ダイアログでキャンセル押下された場合、アクティビティを終了する。
		finish();
	}


	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent intent = getIntent();
		// which indexes mItemArray in the order of the titles given to setItems.
		String contentsId = mItemArray[which].getContentId();
		intent.removeExtra("ContentID");
		intent.removeExtra("OpenDialog");
		// The relaunch sees ContentID with LogMode true and no OpenDialog, so it takes the
		// log-mode path for the chosen series; other extras are kept.
		intent.putExtra("ContentID", contentsId);
		intent.putExtra("LogMode", true);
		finish();
		startActivity(intent);
	}
}
