package jp.co.welrirel.android.xmdf.depend;

import java.util.HashMap;

/**
* あらゆるオブジェクトを共有できる型のオブジェクトを、 整数型のIDで管理するマネージャ.
* オブジェクト登録時にユニークなIDを取得することができる。
* 管理対象のオブジェクトはHashMapによって管理される。
*/
public class ObjectManage {
	
	/** ID. */
	private int mID = 0; 

	/** オブジェクトをIDと対応づけて保持するためのマップ. */
	private HashMap mHashMap = null; 
	
	
	
	/**
	 * コンストラクタ.
	 */
	public ObjectManage() {
		mID = 0;
		mHashMap = new HashMap();
	}
	
	/**
	 * 登録済みオブジェクトを削除する.
	 * @param id 削除したいIDを指定
	 */
	public void deleteObject(final int id){
		// Keys are the decimal strings of the IDs, so get and delete must use the same conversion
		// as setObject.
		final String strId = Integer.toString(id);
		if (mHashMap.containsKey(strId)) {
			mHashMap.remove(strId);
		}
		return ;
	}

	/**
	 * 登録済みのオブジェクトを取得する.
	 * @param id 取得したいIDを指定
	 * @return 指定したIDに該当するオブジェクト 存在しない場合はnull
	 */
	public Object getObject(final int id){
		final String strId = Integer.toString(id);
		return mHashMap.get(strId);
	}

	/**
	 * オブジェクトを登録する.
	 *
	 * @param object 登録するオブジェクト
	 * @return 登録したオブジェクトのID
	 */
	public int setObject(final Object object){
		int result = -1;
		// IDs start at 1 and increase by one; a deleted ID is never reused, but int overflow would
		// wrap to negative values.
		mID++;
		mHashMap.put(Integer.toString(mID), object);
		result = mID;		
		return result;
	}

}
