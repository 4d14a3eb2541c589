/*
 * A full-screen loading placeholder that shows a message. Each constructor inflates
 * view_screen_loading into this layout and binds messageTextView through ButterKnife, so
 * setMessage can be used as soon as the view is built. Like the other screen views, it holds a
 * SelectionDelegate weakly and forwards events to it, logging them when no delegate is reachable.
 */
package in.mjg.frontendmasters.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import in.mjg.frontendmasters.R;
import in.mjg.frontendmasters.common.interfaces.SelectionDelegate;

import java.lang.ref.WeakReference;

public class ScreenLoadingView extends RelativeLayout {

    private static String TAG = "ScreenLoadingView";
    @BindView(R.id.messageTextView)
    protected TextView  messageTextView;
    protected WeakReference<SelectionDelegate> selectionDelegateRef;

    public ScreenLoadingView(Context context) {
        super(context);
        setupUI(context);
    }

    @SuppressWarnings("unused")
    public ScreenLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupUI(context);
    }

    @SuppressWarnings({"unused", "RedundantSuppression"})
    public ScreenLoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupUI(context);
    }

    @SuppressWarnings("unused")
    public SelectionDelegate getSelectionDelegate() {
        // Returns null both when no delegate was ever set and when it has been collected.
        return selectionDelegateRef == null ? null : selectionDelegateRef.get();
    }

    /**
     * Forwards action, type and value unchanged, or logs them as "action:type:value" when no
     * delegate is reachable.
     */
    protected void notifySelectionDelegate(String action, String type, Object value) {
        if (selectionDelegateRef == null) {
            Log.i(TAG, action+":"+type+":"+value);
            return;
        }
        SelectionDelegate selectionDelegate = selectionDelegateRef.get();
        if (selectionDelegate == null) {
            Log.i(TAG, action+":"+type+":"+value);
            return;
        }
        selectionDelegate.selected(action, type, value);
    }

    @SuppressWarnings("unused")
    public void setMessage(String message) {
        messageTextView.setText(message);
    }

    @SuppressWarnings("unused")
    public void setSelectionDelegate(SelectionDelegate selectionDelegate) {
        selectionDelegateRef = new WeakReference<>(selectionDelegate);
    }

    protected void setupUI(Context context) {
        // ButterKnife.bind builds ScreenLoadingView_ViewBinding, which fills messageTextView.
        ButterKnife.bind(this, LayoutInflater.from(context).inflate(R.layout.view_screen_loading, this, true));
    }
}
