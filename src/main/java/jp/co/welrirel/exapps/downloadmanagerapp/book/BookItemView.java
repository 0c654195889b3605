/*
 * List row for one book. The constructor inflates the row layout and looks up its summaries,
 * thumbnail, progress bar, status text, delivery summary and three buttons. It hands each button a
 * listener that carries this row and the caller's callback. Callers set the public fields
 * progress, statusText, deliveryText and enabled, then call configItemView with a status code.
 * That method reads the row's own status field to pick one of three layouts (4, 2 or any other)
 * and shows or hides widgets for the given code. onTouchEvent keeps the last press point, and
 * set3GIcon chooses between the thumbnail and the alternate summary.
 */
package jp.co.welrirel.exapps.downloadmanagerapp.book;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import jp.co.welrirel.appparts.summarydisplayview.SummaryView;
import jp.co.welrirel.appparts.thumbnaildisplayview.ThumbnailDisplayView;
import jp.co.welrirel.appparts.thumbnaildisplayview.ThumbnailDisplayItem;
import jp.co.welrirel.appparts.thumbnailmerge.ThumbnailItem;
import jp.co.welrirel.appparts.thumbnailmerge.ThumbnailSettings;
import jp.co.welrirel.util.DrawableIds;
import jp.co.welrirel.util.LayoutIds;
import jp.co.welrirel.util.ViewIds;
import jp.co.welrirel.util.log.LogUtil;

public class BookItemView extends LinearLayout {
    private static final String TAG = "BookItemView";
    private SummaryView deliveryView = null;
    public Button deleteButton = null;
    /**
     * Copied onto the buttons by configItemView (all three) and configScheduledDeliveryView
     * (delete only); the version-up layout leaves their state as it was.
     */
    public boolean enabled = true;
    public int index = -1;
    public int lastStatus = -1;
    /**
     * Set on every touch event this row receives, not only presses, and holds the event object as
     * passed in.
     */
    public MotionEvent lastTouchEvent = null;
    /**
     * Row height in pixels when positive; zero or less makes the constructor use -1 (match parent)
     * instead.
     */
    public int minHeight = 0;
    public Button primaryButton = null;
    /**
     * Copied into the progress bar by the regular and version-up layouts, so set it before
     * configuring.
     */
    public int progress = 0;
    private ProgressBar progressBar = null;
    /**
     * Row kind read by configItemView, not the per-call code: 4 selects the scheduled-delivery
     * layout, 2 the version-up layout, and any other value, including the initial -1, the regular
     * layout.
     */
    public int status = -1;
    private TextView statusView = null;
    /**
     * Copied into the status text view by the regular and version-up layouts.
     */
    public String statusText = "";
    public SummaryView summaryAltView = null;
    public SummaryView summaryView = null;
    public String title = "";
    /**
     * Written into the delivery summary by all three layouts.
     */
    public String deliveryText = "";
    /**
     * x at index 0 and y at index 1 of the last press, truncated to whole pixels.
     */
    public int[] touchPosition = new int[2];
    public int type = -1;
    public ThumbnailDisplayView thumbnailView = null;
    public Button updateButton = null;

    public BookItemView(Context context, BookItemActionCallback callback, int minimumHeight) {
        super(context);
        this.minHeight = minimumHeight;
        // Width -1 is match parent. Height is minHeight when positive, e.g. 96 gives a 96 px row,
        // and otherwise also match parent.
        setLayoutParams(new AbsListView.LayoutParams(-1, this.minHeight > 0 ? this.minHeight : -1));
        // Inflated against this row so the XML root gets matching layout params, but attached only
        // by addView below. The root must be a LinearLayout, or the cast fails.
        View layout = (LinearLayout) ((LayoutInflater) context.getSystemService("layout_inflater")).inflate(LayoutIds.bookItem, this, false);
        this.summaryView = (SummaryView) layout.findViewById(ViewIds.summary);
        this.summaryAltView = (SummaryView) layout.findViewById(ViewIds.summaryAlt);
        this.deliveryView = (SummaryView) layout.findViewById(ViewIds.deliverySummary);
        this.progressBar = (ProgressBar) layout.findViewById(ViewIds.progressBar);
        this.statusView = (TextView) layout.findViewById(ViewIds.statusText);
        this.primaryButton = (Button) layout.findViewById(ViewIds.primaryButton);
        this.updateButton = (Button) layout.findViewById(ViewIds.updateButton);
        this.deleteButton = (Button) layout.findViewById(ViewIds.deleteButton);
        // The button backgrounds set here are set again when the layouts are configured.
        this.primaryButton.setBackgroundDrawable(context.getResources().getDrawable(DrawableIds.primaryButtonBackground));
        this.updateButton.setBackgroundDrawable(context.getResources().getDrawable(DrawableIds.updateButtonBackground));
        this.deleteButton.setBackgroundDrawable(context.getResources().getDrawable(DrawableIds.deleteButtonBackground));
        this.thumbnailView = (ThumbnailDisplayView) layout.findViewById(ViewIds.thumbnail);
        addView(layout);
        setBackgroundDrawable(getContext().getResources().getDrawable(DrawableIds.itemBackground));
        // Each button gets its own listener type, and each listener is given this row and the
        // callback.
        this.primaryButton.setOnClickListener(new BookItemPrimaryClickListener(this, callback));
        this.updateButton.setOnClickListener(new BookItemSecondaryClickListener(this, callback));
        this.deleteButton.setOnClickListener(new BookItemTertiaryClickListener(this, callback));
    }

    /**
     * Scheduled-delivery layout: only the delivery summary and possibly the delete button show.
     * Everything else is hidden, and the delivery text is applied, before the code is checked. An
     * unknown code therefore still leaves that state in place and only skips the delete button
     * setup.
     */
    private void configScheduledDeliveryView(int status) {
        // 4 is INVISIBLE, which keeps the widget's space; 0 is VISIBLE.
        this.progressBar.setVisibility(4);
        this.statusView.setVisibility(4);
        this.updateButton.setVisibility(4);
        this.primaryButton.setVisibility(4);
        this.deliveryView.setVisibility(0);
        this.deliveryView.setText(ViewIds.summaryText, this.deliveryText);
        // Delete is visible for codes 2, 3 and 7 and invisible for 0, 4 and 5. For example, code 7
        // shows a delete button enabled according to the enabled field.
        switch (status) {
            case 0:
            case 4:
                this.deleteButton.setVisibility(4);
                break;
            case 2:
            case 3:
            case 7:
                this.deleteButton.setVisibility(0);
                break;
            case 5:
                this.deleteButton.setVisibility(4);
                break;
            default:
                LogUtil.trace(TAG, "configScheduledDeliveryView status error");
                return;
        }
        this.deleteButton.setEnabled(this.enabled);
        this.deleteButton.setBackgroundDrawable(getContext().getResources().getDrawable(DrawableIds.deleteButtonBackground));
    }

    /**
     * Dispatches on the row's status field and passes the call's code on; only the regular branch
     * below uses the code itself.
     */
    public void configItemView(int status) {
        if (this.status == 4) {
            configScheduledDeliveryView(status);
        } else if (this.status == 2) {
            configVersionUpView(status);
        } else {
            // Regular layout: code 0 shows the progress bar, status text and update button. Codes
            // 1 and 5 show only the delivery summary, codes 2, 3 and 7 add the primary button, and
            // code 4 adds the update button. An unknown code logs and returns before any widget is
            // touched.
            switch (status) {
                case 0:
                    this.progressBar.setVisibility(0);
                    this.statusView.setVisibility(0);
                    this.deliveryView.setText(ViewIds.summaryText, "");
                    this.deliveryView.setVisibility(4);
                    if (this.status == 2) {
                        this.updateButton.setVisibility(4);
                    } else {
                        this.updateButton.setVisibility(0);
                    }
                    this.primaryButton.setVisibility(4);
                    break;
                case 1:
                    this.progressBar.setVisibility(4);
                    this.statusView.setVisibility(4);
                    this.deliveryView.setVisibility(0);
                    this.updateButton.setVisibility(4);
                    this.primaryButton.setVisibility(4);
                    break;
                case 2:
                case 7:
                    this.progressBar.setVisibility(4);
                    this.statusView.setVisibility(4);
                    this.deliveryView.setVisibility(0);
                    this.updateButton.setVisibility(4);
                    this.primaryButton.setVisibility(0);
                    break;
                case 3:
                    this.progressBar.setVisibility(4);
                    this.statusView.setVisibility(4);
                    this.deliveryView.setVisibility(0);
                    this.updateButton.setVisibility(4);
                    this.primaryButton.setVisibility(0);
                    break;
                case 4:
                    this.progressBar.setVisibility(4);
                    this.statusView.setVisibility(4);
                    this.deliveryView.setVisibility(0);
                    this.primaryButton.setVisibility(4);
                    this.updateButton.setVisibility(0);
                    break;
                case 5:
                    this.progressBar.setVisibility(4);
                    this.statusView.setVisibility(4);
                    this.deliveryView.setVisibility(0);
                    this.updateButton.setVisibility(4);
                    this.primaryButton.setVisibility(4);
                    break;
                default:
                    LogUtil.trace(TAG, "configItemView status error");
                    return;
            }
            // The delete button is never shown in the regular layout. For every known code, the
            // values below are copied from the fields.
            this.deleteButton.setVisibility(4);
            this.progressBar.setProgress(this.progress);
            this.statusView.setText(this.statusText);
            this.deliveryView.setText(ViewIds.summaryText, this.deliveryText);
            // Buttons follow the enabled field, including the ones just hidden.
            this.primaryButton.setEnabled(this.enabled);
            this.updateButton.setEnabled(this.enabled);
            this.deleteButton.setEnabled(this.enabled);
            // Backgrounds are re-applied on every pass, as the constructor did.
            this.primaryButton.setBackgroundDrawable(getContext().getResources().getDrawable(DrawableIds.primaryButtonBackground));
            this.updateButton.setBackgroundDrawable(getContext().getResources().getDrawable(DrawableIds.updateButtonBackground));
            this.deleteButton.setBackgroundDrawable(getContext().getResources().getDrawable(DrawableIds.deleteButtonBackground));
        }
    }

    /**
     * Version-up layout with no buttons. All three buttons are hidden first, so even an unknown
     * code (1, 3 or any other) leaves them hidden, though it returns before progress and text are
     * refreshed. Code 0 shows progress and status text, and codes 2, 4, 5 and 7 show the delivery
     * summary. Button enabled state and backgrounds are not touched here.
     */
    public void configVersionUpView(int status) {
        this.deleteButton.setVisibility(4);
        this.updateButton.setVisibility(4);
        this.primaryButton.setVisibility(4);
        switch (status) {
            case 0:
                this.progressBar.setVisibility(0);
                this.statusView.setVisibility(0);
                this.deliveryView.setText(ViewIds.summaryText, "");
                this.deliveryView.setVisibility(4);
                break;
            case 2:
            case 4:
            case 5:
            case 7:
                this.progressBar.setVisibility(4);
                this.statusView.setVisibility(4);
                this.deliveryView.setVisibility(0);
                break;
            default:
                LogUtil.trace(TAG, "configVersionUpView status error");
                return;
        }
        this.progressBar.setProgress(this.progress);
        this.statusView.setText(this.statusText);
        this.deliveryView.setText(ViewIds.summaryText, this.deliveryText);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Action 0 is ACTION_DOWN, and only a press updates the stored point, e.g. x 40.8 becomes
        // 40. Later move or up events keep the press position.
        if (ev.getAction() == 0) {
            this.touchPosition[0] = (int) ev.getX();
            this.touchPosition[1] = (int) ev.getY();
        }
        // Every event is kept, then handed to the normal LinearLayout handling, whose result is
        // returned.
        this.lastTouchEvent = ev;
        return super.onTouchEvent(ev);
    }

    /**
     * With an icon, builds a one-item merge layout from the bitmap and shows the summary and
     * thumbnail while removing the alternate summary. With null, it does the reverse.
     */
    public void set3GIcon(Bitmap icon) {
        if (icon != null) {
            ThumbnailDisplayItem[] items = new ThumbnailDisplayItem[1];
            ThumbnailSettings settings = new ThumbnailSettings(icon, -1, -1);
            ThumbnailItem imageInfo = new ThumbnailItem();
            ThumbnailDisplayItem item = new ThumbnailDisplayItem();
            settings.canvasColor = 0;
            settings.viewColor = 0;
            item.mergeParams = settings;
            item.imageInfo = imageInfo;
            items[0] = item;
            this.thumbnailView.setMergeLayout(items);
            this.summaryView.setVisibility(0);
            this.thumbnailView.setVisibility(0);
            // 8 is GONE, so the hidden view frees its space, unlike the INVISIBLE used in the
            // configure methods.
            this.summaryAltView.setVisibility(8);
            return;
        }
        // No icon: the summary and thumbnail are removed and the alternate summary takes their
        // place.
        this.summaryView.setVisibility(8);
        this.thumbnailView.setVisibility(8);
        this.summaryAltView.setVisibility(0);
    }
}
