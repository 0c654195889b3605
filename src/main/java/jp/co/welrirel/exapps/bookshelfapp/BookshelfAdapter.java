/*
 * Supplies rows for the bookshelf and marker lists from an array of mixed entries: book items,
 * title pairs, folders and grouped entries. The real rows sit between a blank top spacer and a
 * blank bottom spacer, whose height follows the list's bounce distance. In header mode with a
 * header view set, one row replaces everything. getView reuses or builds a ShelfItemHolder, puts
 * the position's item in its tag, and bindItem dispatches on that tag's type to a binder that
 * shows one of three layouts, then calls loadItemImage for icons. Covers come from a content-id
 * keyed cache, and while dataPending is set each bound row flips in.
 */
package jp.co.welrirel.exapps.bookshelfapp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;

import jp.co.welrirel.bsfw.cmc.content.Content;
import jp.co.welrirel.bsfw.cmc.content.ContentEntry;
import jp.co.welrirel.bsfw.cmc.content.ContentInfo2;
import jp.co.welrirel.exapps.bookshelfapp.animation.Flip3dAnimation;
import jp.co.welrirel.util.BookAppUtil;
import jp.co.welrirel.util.DrawableIds;
import jp.co.welrirel.util.LayoutIds;
import jp.co.welrirel.util.log.LogUtil;

/**
 * 本棚一覧用アダプタ。
 */
public class BookshelfAdapter extends BaseAdapter {

    /**
     * 最大表示文字数（短）
     */
    private static final int TEXT_LIMIT_SHORT = 30;

    /**
     * 最大表示文字数（中）
     */
    private static final int TEXT_LIMIT_MEDIUM = 60;

    /**
     * 最大表示文字数（長）
     */
    private static final int TEXT_LIMIT_LONG = 100;
    
    /**
     * スケール。
     */
    public float scale;

	/**
	 * コンテキスト
	 */
	Context context;
	
	/**
	 * ハンドラ
	 */
	Handler handler = null;
	
	/**
	 * 読み込みアニメーションの時間
	 */
	public int animationDuration;

    /** 本棚リスト */
    public Object[] items;
    
	/**
	 * 一覧項目の高さ
	 */
	public int itemHeight;

	/**
	 * ビューの幅
	 */
	public int viewWidth;

	/**
	 * 項目表示時にアニメーション連携を行う場合に true
	 */
	public volatile boolean animationEnabled;

	/**
	 * 項目表示時に読み込みアニメーションを行う場合に true
	 */
	public boolean dataPending;

	/**
	 * UI部品に依存しないカバーキャッシュ
	 */
	private HashMap bitmapCache = new HashMap();
	
	 /**
     * スクロールアニメータ
     */
    private ListScrollAnimator prefetcher;
	
	 /** レイアウトインフレータ */
    private LayoutInflater inflater;
    
    /**
     * Each setItems call sets this to a yyyy/MM/dd pattern, and bindGroupItem uses it to reformat
     * entry names, so it stays null until setItems has run once.
     */
    private DateFormat dateFormat;
	
	/**
	 * 最大表示数
	 */
	public int maxDisplayCount;
	
	/**
	 * ヘッダビュー
	 */
	public LinearLayout headerView;

	public boolean scrollable;

	/**
	 * ヘッダを表示する場合はtrue、それ以外はfalseを設定する。
	 */
	public boolean hasHeaderMode;
	
	public boolean reloading;
	
	/**
	 * 本棚一覧画面のアクティビティ
	 */
	public BookShelfApp activity;
	
	/**
	 * マーカー一覧画面のアクティビティ
	 */
	public MarkerListApp markerList;
	
	public int pageCount;
	
	public boolean animating;
	
	public boolean pendingRefresh;

	/**
	 * Log tag for inflation errors and for the bounce-distance traces in getView.
	 */
	private static final String TAG = "BookshelfListAdapter";

	/**
	 * コンストラクタ。
	 * @param context コンテキスト
	 * @param inflater レイアウトインフレータ
	 * @param handler ハンドラ
	 */
	public BookshelfAdapter(Context context, LayoutInflater inflater, Handler handler) {
		this.inflater = inflater;
		this.context = context;
		this.handler = handler;
	}

	/**
	 * Returns the cached cover when a non-null entry exists for contentId, and otherwise decodes
	 * the cover from filePath on every call. Only cacheBitmaps adds entries to the cache, while
	 * clearCache and evictBitmap remove them.
	 */
	private Bitmap loadBitmap(String contentId, String filePath) {
		Bitmap bitmap;
		if (bitmapCache.containsKey(contentId) && bitmapCache.get(contentId) != null) {
			bitmap = (Bitmap) bitmapCache.get(contentId);
		} else {
			bitmap = BookshelfUtil.loadCoverBitmap(
			        this.context,
			        filePath,
			        true
			        );
		}
		return bitmap;
	}
	
	 /**
     * カバーマークの表示を設定します。
     * @param mode 動作モード 0:表示判定を行う、それ以外:非表示
     * @param holder 項目ホルダ
     * @param book 文書・音声・フォルダ情報（mode が 0 以外の場合は参照しない）
     */
    private void bindCoverMark(int mode, ShelfItemHolder holder, ContentInfo2 book) {
    	// For kind 5 the no-cover placeholder shows whenever displayNo is non-null, even if it is
    	// empty. For any other kind it shows only when BookshelfUtil.isBlank reports the value
    	// blank.
    	if( mode == 0) {
    		if (book.getKind() == 5) {
    			if (book.getDisplayNo() != null) {
					holder.coverImage.setVisibility(View.VISIBLE);
					holder.coverImage.setImageBitmap(BookshelfUtil.getNoCover(context));
				} else {
					holder.coverImage.setVisibility(View.INVISIBLE);
				}
    		} else {
    			if (BookshelfUtil.isBlank(book.getDisplayNo())) {
    				holder.coverImage.setVisibility(View.VISIBLE);
    				holder.coverImage.setImageBitmap(BookshelfUtil.getNoCover(context));
    			} else {
    				holder.coverImage.setVisibility(View.INVISIBLE);
    			}
    		}
    	} else {
    		holder.coverImage.setVisibility(View.INVISIBLE);
    	}
    }
    
    /**
     * マーカーの表示を設定します。
     * @param mode 動作モード 0:マーカーを表示、それ以外:非表示
     * @param holder 項目ホルダ
     * @param book 文書・音声・フォルダ情報（mode が 0 以外の場合は参照しない）
     * @param flg 本棚一覧の場合はtrue、マーカー一覧の場合はfalse
     * @param position 項目の位置
     */
    private void bindTagMarker(int mode, ShelfItemHolder holder, ContentInfo2 book, boolean flg, int position) {
    	
    	int rank;
    	int sortOrder;
    	
    	// The book's rank and sortOrder are read only in mode 0, which is why folder and title
    	// rows can pass a null book together with mode 4.
    	switch(mode) {
    	case 0:
    		rank = book.getRank();
    		// 本棚一覧の場合は両方のアイコンを表示する
    		if (flg == true) {
    			sortOrder = book.getSortOrder();
    			
    			// Example: rank 2 with sortOrder 1 shows the combined tag, rank 0 with sortOrder 3
    			// shows the sort-order tag, and both at 0 hide the icon. The position is stored in
    			// the icon's tag only when the icon is shown.
    			if (rank > 0 && sortOrder > 0) {
    				holder.bookmarkIcon.setVisibility(View.VISIBLE);
    				holder.bookmarkIcon.setBackgroundResource(DrawableIds.tagBoth);
    				holder.bookmarkIcon.setTag(Integer.valueOf(position));
    			} else {
    				holder.bookmarkIcon.setVisibility(View.VISIBLE);
    				if (rank > 0) {
    					holder.bookmarkIcon.setBackgroundResource(DrawableIds.tagRank);
    					holder.bookmarkIcon.setTag(Integer.valueOf(position));
    				} else if (sortOrder > 0) {
    					holder.bookmarkIcon.setBackgroundResource(DrawableIds.tagSortOrder);
    					holder.bookmarkIcon.setTag(Integer.valueOf(position));
    				} else {
    					holder.bookmarkIcon.setVisibility(View.INVISIBLE);
    				}
    			}
    		
    		// マーカー一覧の場合は「栞」マーカーアイコンを表示する
    		} else {
    			// In the marker-list branch sortOrder is never read, so rank alone decides the
    			// icon.
    			if (rank > 0) {
    				holder.bookmarkIcon.setVisibility(View.VISIBLE);
    				holder.bookmarkIcon.setBackgroundResource(DrawableIds.tagRank);
    				holder.bookmarkIcon.setTag(Integer.valueOf(position));
    			} else {
    				holder.bookmarkIcon.setVisibility(View.INVISIBLE);
	    		}
    		}
    		break;
    	default:
    		holder.bookmarkIcon.setVisibility(View.INVISIBLE);
    		break;
    	}
    }
    
    // アニメーション開始
    private void animateIn(View view, int animDuration) {
    	// The flip runs from 90 to 20 around a point at half of viewWidth and half of itemHeight.
    	// With viewWidth 720 and itemHeight 200 that point is (360, 100).
    	float width = (float) viewWidth / 2.0f;
        float height = itemHeight / 2.0f;
        
        float from = 90.0f;
        float to = 20.0f;

        Flip3dAnimation anim = new Flip3dAnimation(from, to, width, height, 310.0f, false);
        ((ViewGroup) view).setAnimationCacheEnabled(false);

        anim.setDuration(animDuration);
        anim.setInterpolator(new AccelerateInterpolator());
        // Without fill-after, the row returns to its untransformed look once the animation ends.
        anim.setFillAfter(false);
        view.startAnimation(anim);

        anim.setAnimationListener(new ItemAnimationListener(this,view));
    }
    
    // 文書・音声・画像・フォルダ用表示
    private void bindBookItem(ShelfItemHolder holder, int position){
        // The holder's tag must already be a BookshelfItem. Kind 6 uses the cover layout with
        // three text lines, kind 5 shows only a title in the cover layout, and every other kind
        // uses the menu layout.
        ContentInfo2 contentInfo = ((BookshelfItem) holder.tag).book;
        if (contentInfo.getKind() == 6) {
            holder.coverLayout.setVisibility(View.VISIBLE);
            holder.container.bringChildToFront(holder.coverLayout);
            holder.divider.setVisibility(View.VISIBLE);
            holder.infoLayout.setVisibility(View.INVISIBLE);
            // メニューは非表示
            holder.menuLayout.setVisibility(View.INVISIBLE);

            String author = BookshelfUtil.nullToEmpty(contentInfo.getTitle());
            String date = BookshelfUtil.nullToEmpty(contentInfo.getSubtitle());
            String musicAlbum;
            // 3行目は拡張子を表示する。
            if (contentInfo.getSize() == 4) {
                musicAlbum = BookAppUtil.mimeToFileType(contentInfo.getPath());
                if ("PDF".equals(musicAlbum) || "TXT".equals(musicAlbum)) {
                    bindTagMarker(0, holder, contentInfo, false, position);
                } else {
                    bindTagMarker(0, holder, contentInfo, true, position);
                }
                bindCoverMark(4, holder, contentInfo);
                date = "";
            } else {
                musicAlbum = BookshelfUtil.nullToEmpty(contentInfo.getAuthor());
                bindTagMarker(0, holder, contentInfo, true, position);
                bindCoverMark(0, holder, contentInfo);
            }
            
            // titleText gets the title with limit 60; authorText gets the subtitle and dateText
            // gets the author or file type, each with limit 30.
            BookAppUtil.setTruncatedText(holder.titleText, author, TEXT_LIMIT_MEDIUM);
            BookAppUtil.setTruncatedText(holder.authorText, date, TEXT_LIMIT_SHORT);
            BookAppUtil.setTruncatedText(holder.dateText, musicAlbum, TEXT_LIMIT_SHORT);
        } else if(contentInfo.getKind() == 5) {
            // Kind 5 hides the marker and the cover image outright. bindTagMarker in mode 4 only
            // repeats that hide, but bindCoverMark in mode 0 can show the no-cover image again
            // when displayNo is non-null.
            holder.divider.setVisibility(View.GONE);
            // カバー画像は常時表示
            holder.coverLayout.setVisibility(View.VISIBLE);
            holder.bookmarkIcon.setVisibility(View.INVISIBLE);
            holder.infoLayout.setVisibility(View.INVISIBLE);
            holder.coverImage.setVisibility(View.INVISIBLE);
            // メニューは非表示
            holder.menuLayout.setVisibility(View.INVISIBLE);
            holder.container.bringChildToFront(holder.coverLayout);
            // アイテム表示タイトルのセット
            BookAppUtil.setTruncatedText(holder.titleText, contentInfo.getTitle(),
                    TEXT_LIMIT_MEDIUM);
            BookAppUtil.setTruncatedText(holder.authorText, "", TEXT_LIMIT_SHORT);
            BookAppUtil.setTruncatedText(holder.dateText, "", TEXT_LIMIT_SHORT);
            // マーカー・カバーマークの表示
            bindTagMarker(4, holder, contentInfo, true, position);
            bindCoverMark(0, holder, contentInfo);
        } else {
            // Other kinds bring the menu layout forward and show title, subtitle and author. Kind
            // 3 uses the audio icon and, for size 4, blanks the second line and shows the file
            // type. Kind 4 uses the image icon with the memo as its second line, and any other
            // kind gets no icon.
            holder.coverLayout.setVisibility(View.INVISIBLE);
            holder.menuLayout.setVisibility(View.VISIBLE);
            holder.infoLayout.setVisibility(View.INVISIBLE);
            holder.container.bringChildToFront(holder.menuLayout);

            String title = BookshelfUtil.nullToEmpty(contentInfo.getTitle());
            String author = BookshelfUtil.nullToEmpty(contentInfo.getSubtitle());
            String date = BookshelfUtil.nullToEmpty(contentInfo.getAuthor());
            BookAppUtil.setTruncatedText(holder.menuTitleText, title, TEXT_LIMIT_MEDIUM);
            if (contentInfo.getKind() == 3) {
                // 3行目は拡張子を表示する。
                if (contentInfo.getSize() == 4) {
                    author = "";
                    date = BookAppUtil.mimeToFileType(contentInfo.getPath());
                    
                }
                holder.menuCoverImage.setImageResource(DrawableIds.audioIcon);
            } else if (contentInfo.getKind() == 4) {
                holder.menuCoverImage.setImageResource(DrawableIds.imageIcon);
                author = BookshelfUtil.nullToEmpty(contentInfo.getMemo());
                date = "";
            } else {
                holder.menuCoverImage.setImageDrawable(null);
            }
            BookAppUtil.setTruncatedText(holder.menuAuthorText, author, TEXT_LIMIT_SHORT);
            BookAppUtil.setTruncatedText(holder.menuDateText, date, TEXT_LIMIT_SHORT);
            
        }
    }
    
     // 本棚書籍用項目の画像付与。
    public void loadItemImage(ShelfItemHolder holder) {
    	// Accepts the same tag types as bindItem and sets only images and check icons, not text or
    	// layout visibility.
    	Object tagObj = holder.tag;
    	if (tagObj instanceof BookshelfItem) {
    		BookshelfItem bookItem = (BookshelfItem) tagObj;
    		ContentInfo2 book = bookItem.book;
    		Bitmap coverBitmap;
    		// Kind 5 takes the shared book cover, so its content id never reaches the cache
    		// lookup.
    		if (book.getKind() == 5) {
    			coverBitmap = BookshelfUtil.getBookCover(context);
    		} else {
    			coverBitmap =
    					this.loadBitmap(book.getContentId(), book.getFilePath());
    		}
    		int kind = book.getKind();
    		if (kind == 6 ||
    				kind == 3 ||
    				kind == 4) {
    			ImageView mark = null;
    			ImageView check = null;

    			// Kind 6 draws into the cover layout's icons, and kinds 3 and 4 draw into the menu
    			// layout's icons, matching the layout bindBookItem shows for each.
    			if (kind == 6) {
    				mark = holder.markIcon;
    				check = holder.checkIcon;
    			} else {
    				mark = holder.menuMarkIcon;
    				check = holder.menuCheckIcon;
    			}
    			mark.setImageBitmap(coverBitmap);
    			// A selected item shows the check icon with the folder cover bitmap. An unselected
    			// item hides it, so a recycled row does not keep an earlier check.
    			if (bookItem.selected) {
    				check.setVisibility(View.VISIBLE);
                    check.setImageBitmap
                    (BookshelfUtil.getFolderCover(context));
    			} else {
    				check.setVisibility(View.INVISIBLE);
    			}
    		} else if (kind == 5) {
    			holder.markIcon.setImageBitmap(coverBitmap);
    			holder.checkIcon.setVisibility(View.INVISIBLE);
    		} else {
    			holder.menuMarkIcon.setImageDrawable(null);
    			holder.menuCheckIcon.setVisibility(View.INVISIBLE);
    		}
    	} else if (tagObj instanceof ContentEntry) {
    		ContentEntry entry = (ContentEntry) tagObj;
    		Bitmap bitmap;
    		// Type 1 entries pick an icon by section offset and the others pick a menu image by
    		// section start. The resource is decoded again on every bind.
    		if (entry.getType() != 1) {
    			bitmap = BitmapFactory.decodeResource(context.getResources(),
    					BookshelfUtil.getMenuResId(entry.getSectionStart()));
    		} else {
    			bitmap = BitmapFactory.decodeResource(context.getResources(),
    					BookshelfUtil.getIconResId(entry.getSectionOffset()));
    		}
    		holder.infoCoverImage.setImageBitmap(bitmap);
    	} else if (tagObj instanceof Content || tagObj instanceof KeyValuePair) {
    		Bitmap ret = BookshelfUtil.getBookCover(context);
    		holder.markIcon.setImageBitmap(ret);
    		holder.checkIcon.setVisibility(View.INVISIBLE);
    	}
    }
    
    // フォルダ構成用表示
    private void bindFolderItem(ShelfItemHolder holder){
        // カバー画像は常時表示
        holder.coverLayout.setVisibility(View.VISIBLE);
        holder.divider.setVisibility(View.GONE);
        holder.container.bringChildToFront(holder.coverLayout);
        holder.infoLayout.setVisibility(View.INVISIBLE);
        // メニューは非表示
        holder.menuLayout.setVisibility(View.INVISIBLE);
        // A null book works here because mode 4 makes both helpers only hide their icons without
        // reading the book.
        bindTagMarker(4, holder, null, true, 0);
        bindCoverMark(4, holder, null);
        // The folder's content id is shown as its title.
        Content con = (Content) holder.tag;
        // アイテム表示タイトルのセット
        BookAppUtil.setTruncatedText(holder.titleText, con.getContentId(),
                TEXT_LIMIT_MEDIUM);
    }
    
	  // 本棚構成用項目の表示。
    private void bindGroupItem(ShelfItemHolder holder) {
        String date = "";
        // インタフェースの入れ替え
        holder.infoLayout.setVisibility(View.VISIBLE);
        // Only this binder makes the info layout visible; every other binder hides it.
        holder.container.bringChildToFront(holder.infoLayout);
        holder.coverLayout.setVisibility(View.INVISIBLE);
        // メニュー用インタフェースは非表示
        holder.menuLayout.setVisibility(View.INVISIBLE);
        ContentEntry entry = (ContentEntry) holder.tag;
        // 日付書式を出力形式に変換
		if (entry.getName() != null) {
			// Needs dateFormat from setItems. A null name leaves the date line empty.
			date = BookshelfUtil.reformatDate(dateFormat, entry.getName());
		}
		BookAppUtil.setTruncatedText(holder.infoAuthorText, date, TEXT_LIMIT_SHORT);
		BookAppUtil.setTruncatedText(holder.infoDateText, entry.getDescription(), TEXT_LIMIT_SHORT);
		// Type 1 entries show their display name, and other types show a label looked up by
		// section start, both with limit 100.
		if (entry.getType() != 1) {
			BookAppUtil.setTruncatedText(holder.infoTitleText, BookshelfUtil.getLabelString(context,
							entry.getSectionStart()), TEXT_LIMIT_LONG);
        } else {
        	BookAppUtil.setTruncatedText(holder.infoTitleText, entry.getDisplayName(), TEXT_LIMIT_LONG);
		}
    }
    
     // タイトル項目の表示。
   private void bindTitleItem(ShelfItemHolder holder) {
	   holder.coverLayout.setVisibility(View.VISIBLE);
	   holder.divider.setVisibility(View.GONE);
	   holder.container.bringChildToFront(holder.coverLayout);
       holder.infoLayout.setVisibility(View.INVISIBLE);
       holder.menuLayout.setVisibility(View.INVISIBLE);
       bindTagMarker(4, holder, null, true, 0);
       bindCoverMark(4, holder, null);
       KeyValuePair obj = (KeyValuePair) holder.tag;
       // The pair's value is set directly, with no truncation limit.
       holder.titleText.setText(obj.value);
  }
	
    /**
     * Inflates the three alternative layouts for one row and passes them to a new ShelfItemHolder.
     * On InflateException it logs the error and returns null.
     */
    private ShelfItemHolder createHolder() {
        ShelfItemHolder holder = null;
		try {
           LinearLayout coverLayout = (LinearLayout) inflater.inflate(LayoutIds.shelfItemCover , null);
           LinearLayout infoLayout = (LinearLayout) inflater.inflate(LayoutIds.shelfItemInfo, null);
          LinearLayout menuLayout = (LinearLayout) inflater.inflate(LayoutIds.shelfItemMenu, null);
           
           holder = new ShelfItemHolder(this, coverLayout, infoLayout, menuLayout);
		} catch (InflateException e) {
			LogUtil.error(TAG, e);
		}

        return holder;
    }
	
	/**
	 * 項目を設定します。
	 * @param holder 項目ホルダ
	 * @param position 項目の位置
	 */
	private void bindItem(ShelfItemHolder holder, int position) {
        // 項目を見えるようにします。
        holder.container.setVisibility(View.VISIBLE);
        // A null tag, as getItem returns for spacers, leaves the row visible but unbound and
        // unanimated. A tag of an unlisted type is not bound but can still flip in.
        Object objTag = holder.tag;
        if (objTag != null) {
            if (objTag instanceof BookshelfItem) {
                this.bindBookItem(holder, position);
                this.loadItemImage(holder);
            } else if (objTag instanceof KeyValuePair) {
				// タイトルの場合。
            	this.bindTitleItem(holder);
            	this.loadItemImage(holder);
			} else if (objTag instanceof Content) {
				// フォルダの場合
                this.bindFolderItem(holder);
                this.loadItemImage(holder);
			} else if (objTag instanceof ContentEntry) {
				// まとめの場合
				this.bindGroupItem(holder);
				this.loadItemImage(holder);
            }
            // Every row bound while dataPending is true flips in. The flag is cleared when
            // ItemAnimationListener matches the last visible row, or when setItems receives null.
            if (dataPending == true) {
            	animateIn(holder.container, animationDuration);
            }
        }
    }

    /**
     * 本棚リストを保存します。
     * @param items 本棚リスト
     */
    private void storeItems(Object[] items) {
        this.items = items;
    }
    
    // 個々の項目を表示する。
  	  @Override
  	  public View getView(int position, View convertView, ViewGroup parent) {
  		  // There are three cases: header mode returns one frame holding headerView, real rows go
  		  // through a holder, and positions 0 and count-1 become blank spacer frames.
  		  View view = convertView;
  		  FrameLayout restrictedFrame;
  		  ShelfItemHolder holder;
  		  // ヘッダ表示中、または先頭・末尾の空白行以外の場合
  		  if ((hasHeaderMode && headerView != null) 
  				  || ((position != 0) && (position != getCount() - 1))) {
  			  // In header mode a recycled convertView is returned unchanged, because its frame
  			  // already holds the header.
  			  if (hasHeaderMode && headerView != null) {
  				  // ヘッダビューを全体に表示する
  				  if (convertView == null) {
  					  FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
  							  FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
  					  restrictedFrame = new FrameLayout(context);
  					  view = restrictedFrame;
  					  restrictedFrame.addView(headerView, params);
  				  }
  			  } else {
  				  // 一覧のビューを取得する。
  				  if (convertView == null || convertView.getTag() == null) {
  					  holder = this.createHolder();
  					  View itemView = holder.getRoot();
  					  final FrameLayout  root;
  					  final FrameLayout.LayoutParams  params;
  					  // 項目の高さが設定されている場合はその高さで配置する。
  					  if (itemHeight > 0){
  						  params = new FrameLayout.LayoutParams( FrameLayout.LayoutParams.FILL_PARENT,itemHeight);
  					  } else {// それ以外は全画面を利用。
  						  params = new FrameLayout.LayoutParams(
  								  FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
  					  }
  					  root = new FrameLayout(context);
  					  view = root;
  					  root.addView(itemView, params);
  					  root.setTag(holder);
  				  } else {
  					  holder = (ShelfItemHolder) convertView.getTag();
  					  view = convertView;
  				  }
  				  // getItem shifts by one for the top spacer, so position 1 binds items[0].
  				  holder.tag = getItem(position);
  				  this.bindItem(holder, position);
  				  // The scroll animator exists only after prefetchAt has run, so rows bound before
  				  // that are never handed to it.
  				  if(animationEnabled==true){
  					  if(prefetcher!=null){// NullPointerException対策
  						  prefetcher.animateItem(position, view);
  					  }
  				  }
  			  }
  		  } else {
  			  // 先頭・末尾の空白行
  			  int maxscroll = 0;

  			  // アクティビティが設定されている場合、最大バウンド移動量を高さとする
  			  if ((this.activity != null) 
  					  && (this.activity.mListView.isInTouchMode() == true)
  					  && (this.activity.mListView.bounceDisabled == false)
  					  && (this.activity != null) 
  					  && (this.activity.mListLayoutHeight > 0)) {
  				  maxscroll = this.activity.mListView.maxBounceDistance;
  				  LogUtil.trace(TAG, "max bounce distance:" , maxscroll);      
  			  }

  			  // マーカーリストが設定されている場合、最大バウンド移動量を高さとする
  			  if ((this.markerList != null) 
  					  && (this.markerList.bookshelfListView.isInTouchMode() == true)
  					  && (this.markerList.bookshelfListView.bounceDisabled == false)
  					  && (this.markerList != null)
  					  && (this.markerList.contentHeight > 0)) {
  				  maxscroll = this.markerList.bookshelfListView.maxBounceDistance;
  				  LogUtil.trace(TAG, "max bounce distance:" , maxscroll);

  			  }
  			  if (convertView == null) {
  				  restrictedFrame = new FrameLayout(context);
  				  view = restrictedFrame;
  				  AbsListView.LayoutParams pane = new AbsListView.LayoutParams(
  						  AbsListView.LayoutParams.FILL_PARENT,maxscroll);
  				  restrictedFrame.setLayoutParams(pane);
  				  restrictedFrame.setBackgroundColor(Color.TRANSPARENT);
  			  } else {
  				  // A recycled spacer gets fresh layout params, so a changed bounce distance takes
  				  // effect.
  				  restrictedFrame = (FrameLayout) convertView;
  				  view = restrictedFrame;
  				  AbsListView.LayoutParams pane = new AbsListView.LayoutParams(
  						  AbsListView.LayoutParams.FILL_PARENT, maxscroll);
  				  restrictedFrame.setLayoutParams(pane);
  			  }
  		  }
  		  return view;
  	  }

  	  // データ件数取得
  	  @Override
  	  public int getCount() {
  		  // With 3 items the count is 5: one spacer, the three items and another spacer. Null
  		  // items give 0, and header mode always gives 1.
  		  final int count;
  		  if (hasHeaderMode && headerView != null) {
  			  // ヘッダ表示中は1件
  			  count = 1;
  		  }  else {
  			  // 最初と最後に空白行を入れるため、2件を加算する。
  			  if (items == null) { 
  				  count = 0;
  			  }  else {
  				  count = items.length + 2;
  			  }
  		  }
  		  return count;
  	  }

    /*
     * (非 Javadoc)
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
	public Object getItem(int position) {
    	Object obj = null;
    	// In header mode positions map straight onto items, without the spacer offset.
    	if (hasHeaderMode && headerView != null) {
    		if (items != null) {
    			if( position < items.length && position >= 0 ){
    				obj = items[position];
    			}
    		}
    	}else {
    		if (items != null) {
    			// 先頭と末尾の空白行は項目なし
    			if( position < (items.length + 2) && position >= 0 && position != 0 && position != (items.length + 1)){
    				obj = items[position - 1];
    			}
    		}
    	}
        return (obj);
    }

    //リスト更新
    public  void refresh() {
    	notifyDataSetChanged();
    }
    
    // リストアダプタの内容をクリアします。
    public void reset() {    	
    	// With items null, getCount returns 0 until setItems is called again.
    	this.storeItems(null);
    	this.refresh();
    }
    
    public void clearCache() {
        bitmapCache.clear();
    }
    
	/*
	 * (非 Javadoc)
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		// The id is the position itself, or -1 while items is null.
		return items == null ? -1 : position;
	}
	
	/*
	 * (非 Javadoc)
	 * @see android.widget.Adapter#areAllItemsEnabled()
	 */
	@Override
	public boolean areAllItemsEnabled() {
		// Outside header mode the two spacers are disabled, as isEnabled shows, so not all items
		// are enabled.
		return (this.hasHeaderMode && this.headerView != null);
	}
	
	/*
	 * (非 Javadoc)
	 * @see android.widget.Adapter#isEnabled(int)
	 */
	@Override
	public boolean isEnabled(int position) {
		//ヘッダ表示中以外は、最初と最後はイベントを受け取らない
		return (this.hasHeaderMode && this.headerView != null) || (position != 0 && position != (items.length + 1));
	}
	
	/*
	 * (非 Javadoc)
	 * @see android.widget.Adapter#getItemViewType(int)
	 */
	@Override
	public int getItemViewType(int position) {
		// Spacers and the header frame report type 1 and item rows report type 0, so spacer frames
		// are recycled only into spacer positions.
		return ((this.hasHeaderMode && this.headerView != null) || (position == 0 || position == (items.length + 1))) ? 1 : 0;
	}
	
	/*
	 * (非 Javadoc)
	 * @see android.widget.Adapter#getViewTypeCount()
	 */
	@Override
	public int getViewTypeCount() {
		// Header mode uses one view type, and otherwise there are two: item rows and spacers.
		return (this.hasHeaderMode && this.headerView != null) ? 1 : 2;
	}
	
	/**
	 * スクロールアニメータ連携
	 * @param position 項目の位置
	 */
	public void prefetchAt(int position){
	   // Positions outside 0 to count-1 are ignored. The animator is created on first use and then
	   // kept for later calls.
	   if (position >= 0 && position < getCount()) {
	           if (prefetcher == null) {
	               prefetcher = new ListScrollAnimator(this);
	           }
	           prefetcher.updateScrollOffsets(position);
	       }
		
	}
	/**
	 * Shifts the rows below a deleted one: rows bound from now on slide into place.
	 * @param position 削除した項目の位置
	 */
	public void animateDelete(int position) {
		// With animationEnabled on, getView hands every row bound afterwards to the scroll
		// animator that prefetchAt positions at the deleted index.
		this.animationEnabled = true;
		this.prefetchAt(position);
	}

	//キャッシュを削除する
	public void evictBitmap(String contentId){
		// Drops one cover, so the next bind of that item loads it from its file again.
		this.bitmapCache.remove(contentId);
	}
	
	public void setItems(Object[] items_) {
		// A null array becomes an empty one, leaving only the two spacers. No row will then flip
		// in to end the load, so buttons on both screens are re-enabled here and dataPending is
		// cleared.
		if (items_ != null) {
			this.storeItems(items_);
		} else {
			this.storeItems(new Object[] {});
			
			if (this.activity != null) {
				 this.activity.setAllButtonEnabled(true);
			}
			if (this.markerList != null) {
                 this.markerList.setAllButtonEnabled(true);
           }
			this.dataPending = false;
		}
		this.dateFormat = new SimpleDateFormat("yyyy/MM/dd");
	}

	/**
	 * Loads covers for at most the first maxDisplayCount books; with 50 books and maxDisplayCount
	 * 20, the first 20 are cached. A zero or negative limit caches nothing, and ids already
	 * present are skipped even if they map to null.
	 */
	public void cacheBitmaps(BookshelfItem[] books) {
		if (books != null) {
			int num;
			if (books.length >= this.maxDisplayCount) {
				num = this.maxDisplayCount;
			} else {
				num = books.length;
			}
			for (int i = 0; i < num; i++) {
				ContentInfo2 book = books[i].book;
				if (!this.bitmapCache.containsKey(book.getContentId())) {
					this.bitmapCache.put(book.getContentId(), BookshelfUtil.loadCoverBitmap(
			        this.context, book.getFilePath(), true));
				}
			}
		}
	}
}
