/*
 * Holds display data for one carousel page in public, mutable fields: a selected value, new,
 * recommend, favorite and visible flags, a DataItem state, a label, and rank, order and content
 * numbers. Each constructor sets only its own subset, and every other field keeps its default of
 * false, 0 or null. Only the eight-argument constructor sets order and label, only the
 * seven-argument one sets rank, and no constructor sets content.
 */
package jp.co.welrirel.exapps.deskapp.tabcarousel;

import java.text.MessageFormat;

import jp.co.welrirel.exapps.deskapp.app.data.DataItem;

public class PageInfo {

	public boolean isNew = false;
	public boolean recommend = false;
	public boolean favorite = false;
	public boolean visible = false;
	public int selected;
	public DataItem state;
	public String label;
	public int rank;
	public int order;
	public int content;
	
	public PageInfo(int selected, boolean isNew, boolean recommend, boolean favorite, boolean visible) {
		this.selected = selected;
		this.isNew = isNew;
		this.recommend = recommend;
		this.favorite = favorite;
		this.visible = visible;
	}
	
	public PageInfo(int selected, boolean visible) {
		this.selected = selected; 
		this.visible = visible;
	}
	
	public PageInfo(int selected, boolean isNew,
					boolean recommend, boolean favorite,
					boolean visible,
					int order, String label, DataItem state) {
		this.selected = selected;
		this.isNew = isNew;
		this.recommend = recommend;
		this.favorite = favorite;
		this.visible = visible;
		this.order = order;
		this.label = label;
		this.state = state;
		
	}

	public PageInfo(int selected, boolean isNew,
			boolean recommend, boolean favorite, 
			boolean visible,
			int rank,
			DataItem state
			) {
		this.selected = selected;
		this.isNew = isNew;
		this.recommend = recommend;
		this.favorite = favorite;
		this.visible = visible;
		this.rank = rank;
		this.state = state;
	}
	/**
	 * Prints selected, content and three of the flags; visible, label, rank, order and state are
	 * left out.
	 */
	public String toString(){
		String format = "selected:{0}, content:{1}, new:{2}, recommend:{3}, favorite:{4}.";
		return MessageFormat.format(format, selected, content, isNew, recommend, favorite);
	}
}
