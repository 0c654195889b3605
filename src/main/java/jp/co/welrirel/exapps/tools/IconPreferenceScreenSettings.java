/*
 * A preference row that shows an image taken from its XML attributes and a second image view that
 * can be shown or hidden. It uses its own row layout resource. The Drawable is read once in the
 * constructor. The flag set by setShowIcon is applied only when onBindView runs after the
 * resulting notifyChanged.
 */
package jp.co.welrirel.exapps.tools;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import jp.co.welrirel.util.CodeTables;
import jp.co.welrirel.util.LayoutIds;
import jp.co.welrirel.util.ViewIds;

/**
 * アイコンつきのPreferenceScreen.
 */
public class IconPreferenceScreenSettings extends Preference {
	/** アイコンが表示されているViewを保持する */
	private ImageView iconView;
	/** アイコン表示フラグ */
	private boolean showIcon = false;
	/** アイコン画像 */
	private Drawable icon;
	
	/**
	 * コンストラクタ<br>
	 * <br>
	 * {@inheritDoc}
	 */
	public IconPreferenceScreenSettings(Context context, AttributeSet attrs) {
		// With defStyle 0, attribute values come only from the tag and the theme, not from a
		// default style attribute.
		this(context, attrs, 0);
	}
	
	/**
	 * コンストラクタ<br>
	 * <br>
	 * {@inheritDoc}
	 */
	public IconPreferenceScreenSettings(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		// The layout must be set here, before any bind, since onBindView looks up both image views
		// by id in it.
		setLayoutResource(LayoutIds.at);
		// IDからDrawableを取得し、保持する
		TypedArray a = context.obtainStyledAttributes(attrs,
				CodeTables.ds, defStyle, 0);
		// The Drawable stays null if the attribute is missing; the null check in onBindView then
		// skips setting the image.
		icon = a.getDrawable(CodeTables.dt);
	}
	
	/**
	 * アイコンを表示するか否かを設定する<br>
	 * <br>
	 * 
	 * @param show アイコンを表示する場合:true, しない場合:false
	 */
	public void setShowIcon(boolean show) {
		showIcon = show;
		
		// Without notifyChanged the row would keep its old visibility until something else caused
		// a rebind.
		notifyChanged();
	}
	
	/**
	 * ビューのセットアップを行う<br>
	 * <br>
	 * {@inheritDoc}
	 * 
	 * @param view レイアウト
	 */
	@Override
  	public void onBindView(View view) {
		super.onBindView(view);
		ImageView iconImage = (ImageView) view.findViewById(ViewIds.bj);
		if (iconImage != null && icon != null) {
			iconImage.setImageDrawable(icon);
		}
		iconView = (ImageView) view.findViewById(ViewIds.cl);
		if (showIcon) {
			iconView.setVisibility(View.VISIBLE);
		} else {
			// GONE collapses the view so it takes no space in the row.
			iconView.setVisibility(View.GONE);
		}
  	}
}
