/*
 * An abstract base for item views that hold a Map of data and report taps to a weakly held
 * SelectionDelegate. Every constructor calls the subclass's setupUI, which can call
 * setupUI(context, layoutId) to inflate and bind a layout and install the tap handler. setData
 * stores the map and calls updateMainUi so the subclass redraws from it. A tap reads the "tap"
 * entry of the data and passes its action, type and value to the delegate.
 */
package in.mjg.frontendmasters.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.LayoutRes;

import butterknife.ButterKnife;

import in.mjg.frontendmasters.common.interfaces.SelectionDelegate;

import java.lang.ref.WeakReference;
import java.util.Map;

public abstract class ItemView extends FrameLayout {
    private static final String TAG = "ItemView";
    /**
     * Untyped map: the tap handler casts "tap" to Map and its "action" and "type" to String, so
     * other value types there throw ClassCastException when tapped.
     */
    protected Map data;
    /**
     * Held weakly so this view does not keep the delegate alive; once the delegate is collected,
     * notifications are logged or dropped.
     */
    private WeakReference<SelectionDelegate> selectionDelegateRef;

    @SuppressWarnings("unused")
    public ItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // setupUI runs inside the base constructor, before a subclass's own field initialisers, so
        // it must not rely on subclass fields set outside it.
        setupUI(context);
    }

    @SuppressWarnings("unused")
    public ItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupUI(context);
    }

    @SuppressWarnings("unused")
    public ItemView(Context context, SelectionDelegate selectionDelegate) {
        super(context);
        // Set before setupUI so the delegate is in place by the time the layout is bound.
        selectionDelegateRef = new WeakReference<>(selectionDelegate);
        setupUI(context);
    }

    public Map getData() {
        return data;
    }

    @SuppressWarnings("unused")
    public SelectionDelegate getSelectionDelegate() {
        return selectionDelegateRef == null ? null : selectionDelegateRef.get();
    }

    /**
     * Two-argument form: logs "event:details" when no delegate is reachable, whether it was never
     * set or has been collected.
     */
    protected void notifySelectionDelegate(String event, Object details) {
        if (selectionDelegateRef == null) {
            Log.i(TAG, event + ":" + details);
            return;
        }
        SelectionDelegate selectionDelegate = selectionDelegateRef.get();
        if (selectionDelegate == null) {
            Log.i(TAG, event + ":" + details);
            return;
        }
        selectionDelegate.selected(event, details);
    }

    /**
     * Three-argument form, used by taps: drops the event silently when no delegate is reachable.
     */
    protected void notifySelectionDelegate(String event, String type, Object details) {
        if (selectionDelegateRef == null) return;
        SelectionDelegate selectionDelegate = selectionDelegateRef.get();
        if (selectionDelegate == null) return;
        selectionDelegate.selected(event, type, details);
    }

    @SuppressWarnings({"unused", "WeakerAccess"})
    public void setData(Map data) {
        this.data = data;
        // The subclass redraws at once from the new map; a null map is stored and redrawn as is.
        updateMainUi();
    }

    @SuppressWarnings("unused")
    public void setSelectionDelegate(SelectionDelegate selectionDelegate) {
        selectionDelegateRef = new WeakReference<>(selectionDelegate);
    }

    protected abstract void setupUI(Context context);

    protected void setupUI(Context context, @LayoutRes int layoutId) {
        // Inflated with attachToRoot true, so the layout's views become children of this
        // FrameLayout before ButterKnife binds them to this view's fields.
        ButterKnife.bind(this, LayoutInflater.from(context).inflate(layoutId, this, true));
        // A tap reads the "tap" map from data for its action, type and value. Without data or that
        // map the tap does nothing.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: data {"tap": {"action": "open", "type": "course", "value": 7}} leads to
                // selected("open", "course", 7).
                Map tapDetails = data == null ? null : (Map) data.get("tap");
                if (tapDetails == null) return;
                String action = (String) tapDetails.get("action");
                String type = (String) tapDetails.get("type");
                Object value = tapDetails.get("value");
                notifySelectionDelegate(action, type, value);
            }
        });
    }

    protected abstract void updateMainUi();
}
