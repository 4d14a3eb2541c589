/*
 * A full-screen placeholder with a message and a retry button, which reports retries to a weakly
 * held SelectionDelegate. Each constructor inflates view_screen_empty into this layout and binds
 * messageTextView and retryButtonView through ButterKnife, so setMessage and setButtonVisibility
 * can be used as soon as the view is built. A retry tap sends ("tap", "button", "retry") and is
 * only logged when no delegate is reachable.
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
import butterknife.OnClick;

import in.mjg.frontendmasters.R;
import in.mjg.frontendmasters.common.interfaces.SelectionDelegate;

import java.lang.ref.WeakReference;

public class ScreenEmptyView extends RelativeLayout {

    private static String TAG = "ScreenEmptyView";
    @BindView(R.id.messageTextView)
    protected TextView  messageTextView;
    @BindView(R.id.retryButtonView)
    protected TextView retryButtonView;
    protected WeakReference<SelectionDelegate> selectionDelegateRef;

    public ScreenEmptyView(Context context) {
        super(context);
        setupUI(context);
    }

    @SuppressWarnings("unused")
    public ScreenEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupUI(context);
    }

    @SuppressWarnings({"unused", "RedundantSuppression"})
    public ScreenEmptyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupUI(context);
    }

    @SuppressWarnings("unused")
    public SelectionDelegate getSelectionDelegate() {
        // setSelectionDelegate must have been called first, since the reference is read here
        // without a null check.
        return selectionDelegateRef.get();
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.retryButtonView)
    protected void handleRetryButtonTap() {
        // The payload is fixed, so a delegate recognises a retry by these three strings.
        notifySelectionDelegate("tap","button", "retry");
    }

    protected void notifySelectionDelegate(String action, String actionType, Object value) {
        if (selectionDelegateRef == null) {
            // No delegate set: the event is logged as "action:type:value" and goes nowhere else.
            Log.i(TAG, action+":"+actionType+":"+value);
            return;
        }
        SelectionDelegate selectionDelegate = selectionDelegateRef.get();
        if (selectionDelegate == null) {
            Log.i(TAG, action+":"+actionType+":"+value);
            return;
        }
        selectionDelegate.selected(action, actionType, value);
    }

    @SuppressWarnings("unused")
    public void setButtonVisibility(int visibility) {
        // Takes View.VISIBLE, INVISIBLE or GONE and applies it to the retry control only.
        retryButtonView.setVisibility(visibility);
    }

    public void setMessage(String message) {
        messageTextView.setText(message);
    }

    @SuppressWarnings("unused")
    public void setSelectionDelegate(SelectionDelegate selectionDelegate) {
        selectionDelegateRef = new WeakReference<>(selectionDelegate);
    }

    protected void setupUI(Context context) {
        // ButterKnife.bind builds ScreenEmptyView_ViewBinding, which fills the bound fields and
        // wires the retry click to handleRetryButtonTap.
        ButterKnife.bind(this, LayoutInflater.from(context).inflate(R.layout.view_screen_empty, this, true));
    }
}
