/*
 * A full-screen error placeholder with a message and a retry control, which reports retries to a
 * weakly held SelectionDelegate. Each constructor inflates view_screen_error into this layout and
 * binds messageTextView through ButterKnife. The retry view is not stored in a field; only its
 * click is bound. A retry tap sends ("tap", "button", "retry") and is only logged when no delegate
 * is reachable.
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

public class ScreenErrorView extends RelativeLayout {

    private static String TAG = "ScreenErrorView";
    @BindView(R.id.messageTextView)
    protected TextView  messageTextView;
    protected WeakReference<SelectionDelegate> selectionDelegateRef;

    public ScreenErrorView(Context context) {
        super(context);
        setupUI(context);
    }

    @SuppressWarnings("unused")
    public ScreenErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupUI(context);
    }

    @SuppressWarnings({"unused", "RedundantSuppression"})
    public ScreenErrorView(Context context, AttributeSet attrs, int defStyle) {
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
    void handleRetryButtonTap() {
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
    public void setMessage(String message) {
        messageTextView.setText(message);
    }

    @SuppressWarnings("unused")
    public void setSelectionDelegate(SelectionDelegate selectionDelegate) {
        selectionDelegateRef = new WeakReference<>(selectionDelegate);
    }

    protected void setupUI(Context context) {
        // ButterKnife.bind builds ScreenErrorView_ViewBinding, which fills messageTextView and
        // wires the retry click.
        ButterKnife.bind(this, LayoutInflater.from(context).inflate(R.layout.view_screen_error, this, true));
    }
}
