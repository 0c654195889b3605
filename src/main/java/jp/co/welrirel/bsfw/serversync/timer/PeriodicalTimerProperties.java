package jp.co.welrirel.bsfw.serversync.timer;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.TimeZone;

import jp.co.welrirel.bsfw.serversync.ServerConfig;
import jp.co.welrirel.bsfw.utils.ErrorReportLogger;
import jp.co.welrirel.bsfw.utils.LegacyDataMigrator;

/**
 * PeriodicalTimer に定義プロパティを設定・取得するためのclass、内部処理用
 */
public class PeriodicalTimerProperties
{
	/**
	 * default value for pm schedule base hour.
	 */
	static final String pmBaseHourKey = "baseh_pm";
	static final int	pmBaseHourDefault = 16;

	/**
	 * key for base minute of the pm automatic schedule.
	 */
	static final String autoHalfBaseMinuteKey = "basem_auto_half";
	static final int autoHalfBaseMinuteDefault = 30;

	/**
	 * key for automatic resync schedule. base minute. 0
	 */
	static final String autoBaseMinuteKey = "basem_auto";
	static final int autoBaseMinuteDefault = 0;

	static final String procMergineKey = "proc_mergine";
	static final int procMergineDefault = 600;
	
	static final String minIntervalKey = "min_interval";
	static final int minIntervalDefault = 3600;
	
	/**
	 * Sentinel stored in integer settings for "no hour selected". It lies outside 0..23, so it
	 * never clashes with a real hour.
	 */
	public static final int NO_VALUE = -7791;
	public static final int TYPE_USER1 = 1;
	public static final int TYPE_USER2 = 2;
	public static final int TYPE_AUTO1_1 = 3;
	public static final int TYPE_AUTO1_2 = 4;
	public static final int TYPE_AUTO2 = 5;
    private static final String TAG = "PeriodicalTimerProperties";

	static final String prefFileName = "PeriodicalPrefSetting";
	/**
	 * Stored as 0 when no time exists. Getters return it as their failure value, so callers cannot
	 * tell "unset" apart from "error".
	 */
	public static final long NO_TIME = 0L;
	/**
	 * Runs once when the class is loaded, before any preference access, so the file is moved into
	 * place before it is first read.
	 */
	static
	{
	    ErrorReportLogger.logVerbose(TAG, "copy the preference " + prefFileName + " into the new package directory");
	    LegacyDataMigrator.movePreferences(prefFileName);
	}

	static final String auto1FirstKey = "auto1_1";
	static final String auto1SecondKey = "auto1_2";
	static final String auto2Key = "auto2";
	static final String user1MilliKey = "user1_milli";
	static final String user2MilliKey = "user2_milli";
	static final String user1Key = "user1";
	static final String user2Key = "user2";
	static final String serverKey = "server";
	static final String lastSuccessKey = "last_success";
	static final String lastSuccessAnyKey = "last_success_any";
	static final String lastFailedKey = "last_failed";
	static final String errorCodeKey = "error_code";

	/**
	 * default value for range of user appointed resync schedule.
	 */
	static final String rangeUserKey = "range_user";
	static final int	defaultRangeUser = 3600;
	/**
	 * keys for maxoffset value.
	 */
	static final String maxOffsetAm1Key = "max_offset_am1";
	static final String maxOffsetAm2Key = "max_offset_am2";
	
	/**
	 * default values for above maxoffset key.
	 */
	static final int defaultMaxOffsetAm1 = 3600;
	static final int defaultMaxOffsetAm2 = 3000;
	/**
	 * keys for baseHour am1 and am2	
	 */
	static final String baseHourAm1Key = "baseh_am1";
	static final String baseHourAm2Key = "baseh_am2";
	/**
	 * default value of baseHourAm
	 */
	static final int	defaultBaseHourAm1 = 3;
	static final int defaultBaseHourAm2 = 5;
	
	/**
	 * key for maxoffset pm value.
	 */
	static final String maxOffsetPmKey = "max_offset_pm";
	// value for maxoffset for pm, unique.
	static final int defaultMaxOffsetPm = 3000;

	/**
	 * Returns the stored automatic time for type, or NO_TIME if the preferences are missing, the
	 * key is unset, or the type is not an automatic type.
	 */
	public static synchronized long getAutoTime(Context c, int type)
	{
	    long retValue = NO_TIME;
        SharedPreferences p = openPreferences(c);
        if (p != null)
        {
            String key;
            switch (type)
            {
                case TYPE_AUTO1_1:
                    key = auto1FirstKey;
                    break;
                case TYPE_AUTO1_2:
                    key = auto1SecondKey;
                    break;
                case TYPE_AUTO2:
                    key = auto2Key;
                    break;
                default:
                    String msg = "Invalid type specfied :"+type;
                    ErrorReportLogger.logError(TAG, msg);
                    return retValue;
            }
            retValue = p.getLong(key, NO_TIME);
        }
        return retValue;
	}
    /**
	 * Calculate and store the sync time stamp for an automatic schedule.
	 * 
	 * @param c Context
	 * @param type TYPE_AUTO1_1, TYPE_AUTO1_2 or TYPE_AUTO2.
	 * @param nextRelease if true then tomorrow time will be reserved.
	 * @return synchronization time stamp (long time in millisec). return 0 if program failed.
	 */
	public static synchronized long scheduleAutoTime(Context c, int type, boolean nextRelease)
	{
		SharedPreferences.Editor editor = getEditor(c);
		if (editor == null)	return NO_TIME;
		long currentSystemTime = System.currentTimeMillis();
	
		Calendar currentTime = Calendar.getInstance();
		
		if(type==TYPE_AUTO1_1 || type==TYPE_AUTO1_2 || type==TYPE_AUTO2)
		{
			// Automatic schedules use a fixed GMT+09 zone, so base hours are read in that zone
			// whatever the device zone is. User schedules keep the device default zone.
			currentTime.setTimeZone(TimeZone.getTimeZone("GMT+09"));
		}
		
		// The zone must be set before the time is assigned, because the hour and minute read below
		// and the fields set later are computed in that zone.
		currentTime.setTimeInMillis(currentSystemTime);
		int currentMinute = currentTime.get(Calendar.MINUTE);
		int currentSecond = currentTime.get(Calendar.SECOND);
		long value = 0L;
		// get settings
		SharedPreferences p = openPreferences(c);
		if (p == null)
		{
			ErrorReportLogger.logError(TAG, "putNewAutoTimerSetting: Cannot obtain the sharedPreference");
			return NO_TIME;
		}
		int baseMinute = p.getInt(autoBaseMinuteKey, autoBaseMinuteDefault);
		int baseHour = NO_VALUE;
		int maxOffset = NO_VALUE;
		String key;
		switch (type)
		{
			case TYPE_AUTO1_1:
				key = auto1FirstKey;
				baseHour = p.getInt(baseHourAm1Key, defaultBaseHourAm1);
				maxOffset = p.getInt(maxOffsetAm1Key, defaultMaxOffsetAm1);
				break;
			case TYPE_AUTO1_2:
				key = auto1SecondKey;
				baseHour = p.getInt(baseHourAm2Key, defaultBaseHourAm2);
				maxOffset = p.getInt(maxOffsetAm2Key, defaultMaxOffsetAm2);
				break;
			case TYPE_AUTO2:
				key = auto2Key;
				baseHour = p.getInt(pmBaseHourKey, pmBaseHourDefault);
				maxOffset = p.getInt(maxOffsetPmKey, defaultMaxOffsetPm);
				// The pm schedule replaces the shared base minute with its own key. With the
				// defaults the am schedules start on the hour and the pm schedule starts at 16:30.
				baseMinute = p.getInt(autoHalfBaseMinuteKey, autoHalfBaseMinuteDefault);
				break;
			default:
				String msg = "Invalid type specfied :"+type;
				ErrorReportLogger.logError(TAG, msg);
				return NO_TIME;
		}
		
		currentTime.set(Calendar.HOUR_OF_DAY, baseHour);
		currentTime.set(Calendar.MINUTE, baseMinute);
		currentTime.set(Calendar.SECOND, 0);	//second/millisecond is cleared
		currentTime.set(Calendar.MILLISECOND, 0);
		// Adds a random delay in whole seconds below maxOffset, so devices do not all sync at the
		// same instant. Example: base 03:00 with maxOffset 3600 gives a time from 03:00:00 to
		// 03:59:59. nextInt throws if maxOffset is zero or negative.
		long nextSync = currentTime.getTimeInMillis() + new Random().nextInt(maxOffset) * 1000;
		// The random offset is applied before this test, so a time slot that has started but whose
		// drawn offset is still ahead stays on today. nextRelease always pushes the time to
		// tomorrow, even when today's time is still ahead.
		if (currentSystemTime >= nextSync || nextRelease)
		{
			// move to the next day
			nextSync += 86400 * 1000;
		}
		editor.putLong(key, nextSync);
		editor.commit();
		value = nextSync;
		return value;


	}
	
	
	
	/**
	 * opens setting editor for the preference "PeriodicalPrefSetting".
	 * 
	 * @param setting SharedPreferences
	 * @return an Editor or null.
	 */
	static android.content.SharedPreferences.Editor openEditor(SharedPreferences setting)
	{
		android.content.SharedPreferences.Editor editor = null;

		if (setting == null)
		{
			ErrorReportLogger.logError(TAG, "setting is null.");
		}
		else 
		{
			editor = setting.edit();
			if (editor == null)
			{
				ErrorReportLogger.logError(TAG, "editor is null.");
			}
			
		}
		return editor;

	}
	
	/**
	 * open preferences.
	 * 
	 * @param c Context
	 * @return the SharedPreferences or null.
	 */
	static SharedPreferences openPreferences(Context c)
	{
		SharedPreferences setting = null;
		if (c == null)
		{
			ErrorReportLogger.logError(TAG, "editor is null.");
		}
		else
		{
			setting = c.getSharedPreferences(prefFileName, Context.MODE_PRIVATE);
			if (setting == null)
			{
				ErrorReportLogger.logError(TAG, "settings is null.");
			}
		}
		return setting;
	}
	/**
	 * 	ISO_8601 表記の文字列からカレンダインスタンスを作成する。
	 * 	失敗した場合はNULL を返す
	 */
	public static Calendar parseCalendar(String timeText)
	{
		// The shared ISO_8601_FORMAT formatter is reconfigured and used here. Only the parse
		// result comes from GMT; the returned Calendar uses the default zone.
		ServerConfig.ISO_DATE_FORMAT.
			setTimeZone(ServerConfig.TIMEZONE_GMT);
		Date d;
		try 
		{
			d = ServerConfig.ISO_DATE_FORMAT
				.parse(timeText);
		} catch (ParseException e) 
		{
			e.printStackTrace();
			return null;
		}
		Calendar c = Calendar.getInstance();	//use default time zone
		c.setTime(d);
		return c;
	}


	/**
	 * set time of the last successful update checking.
	 * 
	 * @param c Context
	 * @param time time of the last success.
	 */
	public static synchronized void setLastSuccess(Context c, long time)
	{
		SharedPreferences.Editor editor = getEditor(c);
		if (editor != null)
		{
			editor.putLong(lastSuccessKey, time);
			editor.commit();
		}
	}
	
	/**
	 * save the user selected reservation time in hours.
	 */
	public static synchronized boolean saveUserHour(Context c, int type, int hourValue)
	{
		String key = null;
		boolean isSuccess = false;
		// NO_VALUE is let through as the way to clear a user hour. Any other value must be in
		// 0..23.
		if ((hourValue > 23 || hourValue < 0) && hourValue != PeriodicalTimerProperties.NO_VALUE)
		{
			// invalid hour value. something happened
			return false;
		}
		SharedPreferences settings = PeriodicalTimerProperties
			.openPreferences(c);
		SharedPreferences.Editor editor = PeriodicalTimerProperties.openEditor(settings);
		int currentValue; 
		if (editor == null || settings == null)
		{
			return false;
		}
		switch (type)
		{
			case PeriodicalTimerProperties.TYPE_USER1:
				key = PeriodicalTimerProperties.user1Key;
				// The new hour is compared with the other user slot, so the two user reservations
				// can never share an hour. Clearing with NO_VALUE is always accepted.
				currentValue = settings.getInt(PeriodicalTimerProperties.user2Key,
					PeriodicalTimerProperties.NO_VALUE);
				break;
			case PeriodicalTimerProperties.TYPE_USER2:
				key = PeriodicalTimerProperties.user2Key;
				currentValue = settings.getInt(PeriodicalTimerProperties.user1Key,
					PeriodicalTimerProperties.NO_VALUE);
				break;
			default:
				return false; 
		}
		// hour should be differ from that for another.
		if (hourValue == PeriodicalTimerProperties.NO_VALUE || currentValue!=hourValue)
		{
			editor.putInt(key, hourValue);
			editor.commit();
			isSuccess = true;
		}
		return isSuccess;
	}
	/**
	 * 	ISO_8601 表記のサーバー時刻を解析して保存する。
	 */
	public static synchronized boolean setServerTimeText(Context c, String timeText)
	{
		Calendar cal = PeriodicalTimerProperties.parseCalendar(timeText);	//取得
		if (cal == null)
		{
			return false;	//failed
		}
		return setServerTime(c, cal.getTimeInMillis());
	}

	/**
	 * ISO_8601 表記の文字列をミリ秒に変換して返す。
	 * 
	 * @param s ISO_8601 string.
	 * @throws ParseException if the string cannot be parsed or gives a negative value.
	 */
	static public long parseTimeMillis(String s) throws ParseException
	{
			ServerConfig.ISO_DATE_FORMAT
				.setTimeZone(ServerConfig.TIMEZONE_GMT);
			Date d = ServerConfig.ISO_DATE_FORMAT
				.parse(s);
			long l = d.getTime();
			// Times before 1970 are rejected as a ParseException, so callers can treat 0 and above
			// as valid.
			if (l >=0)
			{
				return l;
			}
		throw new ParseException("SimpleDateFormat.parse() returned a negative value.", 0);
	}
	/**
	 * Obtain Editor of shared preference.
	 * @param c Context
	 * @return SharedPreference.Editor
	 */

	static SharedPreferences.Editor getEditor(Context c)
	{
		SharedPreferences.Editor editor = null;
		SharedPreferences setting = openPreferences(c);
		if (setting == null)
		{
			ErrorReportLogger.logError(TAG, "setting is null.");
		}
		else 
		{
			editor = setting.edit();
			if (editor == null)
			{
				ErrorReportLogger.logError(TAG, "editor is null.");
			}
		}
		return editor;
	}
	

	
	/**
	 * Stores 0 instead of removing the key, which getAutoTime reads back the same as unset.
	 */
	public static synchronized void clearAutoTime(Context c,int type)
	{
		SharedPreferences.Editor editor = getEditor(c);
		if (editor == null)	return;
		
		String key;
		switch (type)
		{
			case TYPE_AUTO1_1:
				key = auto1FirstKey;
				break;
			case TYPE_AUTO1_2:
				key = auto1SecondKey;
				break;
			case TYPE_AUTO2:
				key = auto2Key;
				break;
			default:
				String msg = "Invalid type specfied :"+type;
				ErrorReportLogger.logError(TAG, msg);
				return;
		}
		
		editor.putLong(key, 0L);
		editor.commit();
	}	
	/**
	 * set time of last success update checking.
	 */
	public static synchronized void setLastSuccessAny(Context c, long time)
	{
		SharedPreferences.Editor editor = getEditor(c);
		if (editor != null)
		{
			editor.putLong(lastSuccessAnyKey, time);
			editor.commit();
		}
	
	}

	/**
	 * get time of the last successful update checking.
	 * 
	* @param c Context
	 * @return time of the last success, 0 if not available.
	 */
	public static synchronized long getLastSuccess(Context c)
	{
		long l = 0L;
		SharedPreferences p = openPreferences(c);
		if (p != null)
		{
			l = p.getLong(lastSuccessKey, NO_TIME);
		}
		return l;
	}
	
	
	/**
	 * Create new time stamp for tomorrow.
	 * This method should be called upon the time the reservation for "today" is released. 
	 * 
	 * @param c Context
	 * @param type TYPE_AUTO1_1, TYPE_AUTO1_2 or TYPE_AUTO2.
	 * @return synchronization time stamp (long time in millisec). return 0 if program failed.
	 */
	public static long rescheduleAutoTime(Context c, int type)
	{
		long returnTime = NO_TIME;
		// This always reserves tomorrow's slot, even if today's time is still ahead.
		returnTime = scheduleAutoTime(c, type, true);
		return returnTime;
	}


	
	/**
	 * set date/time when a update checking down with error.
	 * 
	 * @param c Context
	 * @param time time of the failure.
	 */
	public static synchronized void setLastFailed(Context c, long time)
	{
		SharedPreferences.Editor editor = getEditor(c);
		if (editor != null)
		{
			editor.putLong(lastFailedKey, time);
			editor.commit();
		}
	}

	/**
	 * Calculates and stores the user appointed reservation time.
	 * 
	 * @param c Context
	 * @param type PeriodicalTimerProperties.TYPE_USER1/2
	 * @return stored time stamp. 0 for failed.
	 */
    public static synchronized long storeUserMilli(Context c, int type)
	{
		// Returns 0 without storing when the hour is unset, the type is invalid, or the
		// preferences cannot be opened.
		long value = 0;
		long milli = calcUserMilli(c,type);
		if (milli == 0)
		{
			return 0;
		}
		
		SharedPreferences setting = PeriodicalTimerProperties.openPreferences(c);
		SharedPreferences.Editor editor = PeriodicalTimerProperties.openEditor(setting);
		
		if (editor != null && setting != null)
		{
			switch (type)
			{
				case PeriodicalTimerProperties.TYPE_USER1:
					editor.putLong(user1MilliKey,milli);
					value = milli;
				break;
				case PeriodicalTimerProperties.TYPE_USER2:
					editor.putLong(user2MilliKey,milli);
					value = milli;
				break;
				default:
					break;
			}
			// For an invalid type the editor is committed with no changes and 0 is returned.
			editor.commit();
		}
		return value;
	}
	
	
	public static synchronized boolean setServerTime(Context c, long millis)
	{
		boolean isSuccess = false;
		SharedPreferences p = PeriodicalTimerProperties.openPreferences(c);
		SharedPreferences.Editor editor = PeriodicalTimerProperties.openEditor(p);
		if (editor == null || p == null) return false;

		// comparison with previous value
		long old = NO_TIME;
		old = p.getLong(PeriodicalTimerProperties.serverKey, PeriodicalTimerProperties.NO_TIME);
		
		// Only a server time equal to or later than the stored one is accepted, so an older
		// response cannot move the timer back. An accepted time is stored and also passed on to
		// the expiry receiver.
		if (old <= millis)
		{
			editor.putLong(PeriodicalTimerProperties.serverKey, millis);
			editor.commit();
			PeriodicalTimerExpiredReceiver
					.setTimer(c, "jp.co.welrirel.bsfw.DL_LIST_CHECK_SERVER", millis);
			isSuccess = true;
		}
		return isSuccess;
	}
	


	/**
	 * Get an user time in millisecond in long.
	 * 
	 * @param c Context
	 * @param type PeriodicalTimerProperties.TYPE_USER1/2
	 * @return milisecond in long, 0 for failed.
	 */
    public static synchronized long getUserMilli(Context c, int type)
	{
		long value = 0L;
		SharedPreferences setting = PeriodicalTimerProperties.openPreferences(c);
		if (setting != null)
		{
			switch (type)
			{
				case PeriodicalTimerProperties.TYPE_USER1:
					value = setting.getLong(user1MilliKey, NO_TIME);
					break;
				case PeriodicalTimerProperties.TYPE_USER2:
					value = setting.getLong(user2MilliKey, NO_TIME);
					break;
				default:
					break;
			}
		}
		return value;
	}

	/**
	 * Obtain the hour selected by the user for the user time1.
	 * @param c Context
	 * @return the hour, or NO_VALUE if not set or failed.
	 */
    public static synchronized int getUser1Hour(Context c)
	{
		int i = PeriodicalTimerProperties.NO_VALUE;
		SharedPreferences p = PeriodicalTimerProperties.openPreferences(c);
		if (p != null)
		{
			i = p.getInt(PeriodicalTimerProperties.user1Key, PeriodicalTimerProperties.NO_VALUE);
		}
		return i;
	}

	/**
	 * Obtain the hour selected by the user for the user time2.
	 * @param c Context
	 * @return the hour, or NO_VALUE if not set or failed.
	 */
	public static synchronized int getUser2Hour(Context c)
	{
		int i = PeriodicalTimerProperties.NO_VALUE;
		SharedPreferences p = PeriodicalTimerProperties.openPreferences(c);
		if (p != null)
		{
			i = p.getInt(PeriodicalTimerProperties.user2Key,
					PeriodicalTimerProperties.NO_VALUE);
		}
		return i;
	}

	/**
	 * Set error code for last failure of resync checking.
	 * 
	 * @param c Context
	 * @param code error code.
	 * @return true if stored, otherwise false.
	 */
	public static synchronized boolean setErrorCode(Context c, int code)
	{
		SharedPreferences.Editor editor = PeriodicalTimerProperties
				.getEditor(c);
		if (editor == null)
		{
			return false;
		}
		editor.putInt(PeriodicalTimerProperties.errorCodeKey, code);
		editor.commit();
	
		return true;
	}

	/**
	 * Obtain the stored server time.
	 *   
	 * @param c
	 * @return milisecond in long type, 0 if not available.
	 */
	public static synchronized long getServerTime(Context c)
	{
		long serverTime = 0L;
	
		SharedPreferences p = PeriodicalTimerProperties.openPreferences(c);
		if (p != null)
		{
			serverTime = p.getLong(PeriodicalTimerProperties.serverKey,
					PeriodicalTimerProperties.NO_TIME);
		}
		return serverTime;
	}

	/**
	 * Reset the stored server time to 0.
	 * 
	 * @param c
	 */
	public static synchronized void clearServerTime(Context c)
	{
		SharedPreferences.Editor e = PeriodicalTimerProperties.getEditor(c);
		if (e != null)
		{
			e.putLong(PeriodicalTimerProperties.serverKey, 0L);
			e.commit();
		}
	}

	/**
	 * Calculates user appointed reservation time. does not store.
	 * 
	 * @param c Context
	 * @param type time to reserve
	 * 
	 * @return 0 for failed, otherwise reserved time stamp.
	 */
	private static synchronized long calcUserMilli(Context c, int type)
	{
		long l = 0;
		
		int hour = PeriodicalTimerProperties.NO_VALUE;
		
		SharedPreferences p = PeriodicalTimerProperties.openPreferences(c);
		if (p == null) return l;
		
		switch (type)
		{
			case PeriodicalTimerProperties.TYPE_USER1:
				hour = p.getInt(PeriodicalTimerProperties.user1Key, PeriodicalTimerProperties.NO_VALUE);
				break;
			case PeriodicalTimerProperties.TYPE_USER2:
				hour = p.getInt(PeriodicalTimerProperties.user2Key, PeriodicalTimerProperties.NO_VALUE);
				break;
			default:
				return l;
		}
		if (hour ==  PeriodicalTimerProperties.NO_VALUE) return l;
		long currentTime = System.currentTimeMillis();
		Calendar cal = Calendar.getInstance();
		
		cal.setTimeInMillis(currentTime);
		// set hour into system
			cal.set(Calendar.HOUR_OF_DAY, hour);
		if (hour>12)
		{
			hour -= 12;
			cal.set(Calendar.HOUR, hour);
			cal.set(Calendar.AM_PM, Calendar.PM);
		}
		else
		{
			cal.set(Calendar.HOUR, hour);
			cal.set(Calendar.AM_PM, Calendar.AM);
		}
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);

		long start = cal.getTimeInMillis();
		// This is an int product widened after multiplying, so a stored range above about 2147483
		// seconds overflows. nextInt also throws if the range is zero or negative.
		long range = p.getInt(PeriodicalTimerProperties.rangeUserKey, PeriodicalTimerProperties.defaultRangeUser) * 1000;
		int mergine = p.getInt(procMergineKey, procMergineDefault) * 1000;
		// consider if the selected time is already passed
		if (start-range/2 <= currentTime+mergine)
		{
			start += 24 * 60 * 60 * 1000;	//adjust to +1 day. 
		}
		// The chosen hour is the middle of the random window. With the default range, hour 10
		// gives a time from 09:30:00.000 up to just before 10:30.
		start -= range/2;	//minus range//2 because of the time given will be the middle of the range.
		l = start + new Random().nextInt((int) range);
		return l;
	}

	/**
	 * 最後に保存されたエラーコードを返す。取得できない場合は -1 を返す。
	 */
	public static synchronized int getErrorCode(Context c)
	{
		// -1 is returned both when no error code has been stored and when the preferences cannot
		// be opened.
		int value = -1;
		SharedPreferences p = PeriodicalTimerProperties.openPreferences(c);
		if (p != null)
		{
			value = p.getInt(PeriodicalTimerProperties.errorCodeKey, -1);
		}
		return value;
	}
	

}
