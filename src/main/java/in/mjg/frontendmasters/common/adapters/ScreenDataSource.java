/*
 * Base for screen data sources. It tracks pending, completed and failed requests as bit masks and
 * relays events to a screen delegate and a selection delegate, both held weakly. Subclasses mark
 * request types with the set and clear methods and tell the screen delegate when requests start,
 * resolve or change data. As a SelectionDelegate itself, it passes received events to the outer
 * delegate. setSelectedPosition turns an index into a selected or unselected item event sent
 * through selected, which subclasses can intercept.
 */
package in.mjg.frontendmasters.common.adapters;

import android.os.Handler;
import android.util.Log;

import in.mjg.frontendmasters.common.interfaces.ScreenDataSourceDelegate;
import in.mjg.frontendmasters.common.interfaces.SelectionDelegate;

import java.lang.ref.WeakReference;

public abstract class ScreenDataSource implements SelectionDelegate {
    /**
     * Zero means no request bit is set. Each request type a subclass uses needs its own bit so
     * that types can be combined in one mask.
     */
    protected static final int DATA_SOURCE_REQUEST_NONE = 0x0000;
    protected static final String TAG = "ScreenDataSource";

    // Bit flags of request types
    private int loading = DATA_SOURCE_REQUEST_NONE;
    private int loaded = DATA_SOURCE_REQUEST_NONE;
    private int failed = DATA_SOURCE_REQUEST_NONE;

    private WeakReference<ScreenDataSourceDelegate> dataSourceDelegateRef;
    private WeakReference<SelectionDelegate> selectionDelegateRef;
    protected Handler debouncer = new Handler();

    public ScreenDataSource(ScreenDataSourceDelegate dataSourceDelegate, SelectionDelegate selectionDelegate) {
        this.dataSourceDelegateRef = new WeakReference<ScreenDataSourceDelegate>(dataSourceDelegate);
        this.selectionDelegateRef = new WeakReference<SelectionDelegate>(selectionDelegate);
    }

    /**
     * Subclasses decide whether enough data is present to render. CollectionDataSource reports
     * zero items while this is false.
     */
    public abstract Boolean canShowData();

    public void clearFailed(int failedType) {
        // Clears only the given bits. For example, failed 0b0110 with type 0b0010 leaves 0b0100.
        failed = (~failedType) & failed;
    }

    public void clearLoaded(int loadedType) {
        loaded = (~loadedType) & loaded;
    }

    public void clearLoading(int loadingType) {
        loading = (~loadingType) & loading;
    }

    public void generateViewModel() {
    }

    protected SelectionDelegate getSelectionDelegate() {
        return selectionDelegateRef.get();
    }

    public Boolean hasFailedRequests() {
        return failed != DATA_SOURCE_REQUEST_NONE;
    }

    public Boolean isLoading() {
        return loading != DATA_SOURCE_REQUEST_NONE;
    }

    public Boolean isLoading(int loadingType) {
        // True only when every bit of loadingType is set, so a combined mask asks whether all of
        // those requests are pending. Passing zero yields true.
        return (loading & loadingType) == loadingType;
    }

    protected void notifyDelegateDataUpdated(String type) {
        if (dataSourceDelegateRef == null)
            return;
        ScreenDataSourceDelegate dataSourceDelegate = dataSourceDelegateRef.get();
        if (dataSourceDelegate == null)
            return;
        dataSourceDelegate.didUpdateData(type);
    }

    protected void notifyDelegateRequestResolved(String type) {
        if (dataSourceDelegateRef == null)
            return;
        ScreenDataSourceDelegate dataSourceDelegate = dataSourceDelegateRef.get();
        if (dataSourceDelegate == null)
            return;
        dataSourceDelegate.didResolveRequest(type);
    }

    protected void notifyDelegateRequestStarted(String type) {
        if (dataSourceDelegateRef == null)
            return;
        ScreenDataSourceDelegate dataSourceDelegate = dataSourceDelegateRef.get();
        if (dataSourceDelegate == null)
            return;
        dataSourceDelegate.didStartRequest(type);
    }

    protected void notifySelectionDelegate(String name, Object data) {
        // With no reachable delegate, the event is logged at info level. The three-argument form
        // below drops it without logging.
        if (selectionDelegateRef == null) {
            Log.i(TAG, name + ":" + data);
            return;
        }
        SelectionDelegate selectionDelegate = selectionDelegateRef.get();
        if (selectionDelegate == null) {
            Log.i(TAG, name + ":" + data);
            return;
        }
        selectionDelegate.selected(name, data);
    }

    protected void notifySelectionDelegate(String name, String attribute, Object data) {
        if (selectionDelegateRef == null)
            return;
        SelectionDelegate selectionDelegate = selectionDelegateRef.get();
        if (selectionDelegate == null)
            return;
        selectionDelegate.selected(name, attribute, data);
    }

    @Override
    public void selected(String name, Object data) {
        notifySelectionDelegate(name, data);
    }

    @Override
    public void selected(String name, String attribute, Object data) {
        notifySelectionDelegate(name, attribute, data);
    }

    public void setFailed(int failedType) {
        // OR-ing adds the bits without disturbing other failed request types.
        failed = failedType | failed;
    }

    public void setLoaded(int loadedType) {
        loaded = loadedType | loaded;
    }

    public void setLoading(int loadingType) {
        loading = loadingType | loading;
    }

    public void setSelectedPosition(int index) {
        // -1 clears the selection. Any other index is sent as a decimal string, the form
        // CollectionDataSource parses back into a position.
        if (index == -1)
            selected("unselected", "item", "");
        else
            selected("selected", "item", "" + index);
    }

}
