/*
 * Navigation contract for a reader view: stepping forward and back, jumping by rate, to a table
 * entry by index or to either end, and reporting rate, page count and labels. It also registers
 * listeners for navigation, setting changes, move completion and finish. Most jump and table
 * methods throw XmdfException2, so callers must handle it.
 */
package jp.co.welrirel.xmdf.xmdfng.listener;

import java.util.ArrayList;

import jp.co.welrirel.xmdf.xmdfng.exception.XmdfException2;
import jp.co.welrirel.xmdf.xmdfng.ui.palet.NaviPalet;

public interface NaviControl {
	
	public boolean moveNext();
	
	public boolean movePrev();
	
	
	public void setNaviListener(NaviListener naviListener);
	
	public int getCurrentRate();
	
	public void jumpByRate( int rate ) throws XmdfException2;
	
	public int getWeight();
	
	public int getBindind();
	
	public ArrayList getTableList() throws XmdfException2;
	
	public String getLinkString( int index ) throws XmdfException2;
	
	public boolean jumpTable( int index ) throws XmdfException2;
	public int getMaxPage();
	public boolean jumpToPrevEndPage();
	public boolean jumpToNextTopPage();
	
	
	public void moveTop() throws XmdfException2;
	
	public String getLabel( int linkType );
	
	public void moveEnd() throws XmdfException2;	

	public void naviFinished( NaviFinishedListener listener );	
	
	public void setSettingChangeListener( ViewCallback listener );
	
	public void setNaviMoveCompleteListener(NaviMoveCompleteListener listener);
	
	public void naviActivated( NaviPalet naviPalet );
	
}
