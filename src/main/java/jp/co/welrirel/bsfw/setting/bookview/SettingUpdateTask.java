/*
 * Runnable that calls downloadFontList on the BookViewSetting it was given, on whichever thread
 * runs it.
 */
package jp.co.welrirel.bsfw.setting.bookview;

class SettingUpdateTask implements Runnable{
	
	final BookViewSetting bookViewSetting;

	SettingUpdateTask(BookViewSetting bookViewSetting){
		this.bookViewSetting = bookViewSetting;
	}

	
	@Override
	public void run() {
		bookViewSetting.downloadFontList();
	}

}
