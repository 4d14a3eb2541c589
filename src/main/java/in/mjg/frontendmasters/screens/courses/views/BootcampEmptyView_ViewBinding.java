/*
 * Connects a BootcampEmptyView to its inflated layout: the constructor fills the view's fields and
 * attaches a click listener to the enroll button, and unbind reverses both. The parent binding
 * runs first through super and is cleared last, so the screen-level bindings surround this class's
 * own.
 */
package in.mjg.frontendmasters.screens.courses.views;

import android.view.View;
import android.widget.Button;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import in.mjg.frontendmasters.R;
import in.mjg.frontendmasters.common.views.ScreenEmptyView_ViewBinding;

public class BootcampEmptyView_ViewBinding extends ScreenEmptyView_ViewBinding {
    private BootcampEmptyView target;

    private View enrollView;

    @UiThread
    public BootcampEmptyView_ViewBinding(BootcampEmptyView target) {
        // The view itself serves as the search root, so ids are looked up in its own view tree.
        this(target, target);
    }

    @UiThread
    public BootcampEmptyView_ViewBinding(final BootcampEmptyView target, View source) {
        super(target, source);

        this.target = target;

        // findRequiredView throws if the id is absent, using the quoted text to name the missing
        // field in the message.
        target.noContentWrapperView = Utils.findRequiredView(source, R.id.noContentWrapperView, "field 'noContentWrapperView'");
        target.permissionWrapperView = Utils.findRequiredView(source, R.id.permissionWrapperView, "field 'permissionWrapperView'");

        View view;

        view = Utils.findRequiredView(source, R.id.enrollButtonView, "field 'enrollButtonView' and method 'handleEnrollButtonTap'");
        target.enrollButtonView = Utils.castView(view, R.id.enrollButtonView, "field 'enrollButtonView'", Button.class);
        // The button is also kept here so unbind can detach its listener after the target's field
        // has been nulled.
        enrollView = view;
        // A tap on the button is forwarded to the view's handleEnrollButtonTap through
        // ButterKnife's debouncing listener.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.handleEnrollButtonTap();
            }
        });
    }

    @Override
    public void unbind() {
        BootcampEmptyView target = this.target;
        // A second call to unbind throws, because target was already cleared by the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.noContentWrapperView = null;
        target.permissionWrapperView = null;
        target.enrollButtonView = null;

        enrollView.setOnClickListener(null);
        enrollView = null;

        // The parent's bindings are released only after this class has released its own.
        super.unbind();
    }
}
