/*
 * Shows the bootcamp screen's empty state, switching between two wrapper views depending on
 * whether the given user holds the "bootcamp" permission. setupUI inflates the layout into this
 * view and binds it with ButterKnife, which fills the three @BindView fields. setUser dereferences
 * those fields, so it only works after binding. A tap on the enroll button is forwarded to the
 * selection delegate as the strings "tap", "button", "enroll".
 */
package in.mjg.frontendmasters.screens.courses.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import in.mjg.frontendmasters.R;
import in.mjg.frontendmasters.common.views.ScreenEmptyView;
import in.mjg.frontendmasters.models.User;

import java.util.Map;

public class BootcampEmptyView extends ScreenEmptyView {

    private static String TAG = "BootcampEmptyView";

    @BindView(R.id.noContentWrapperView)
    protected View  noContentWrapperView;
    @BindView(R.id.permissionWrapperView)
    protected View  permissionWrapperView;
    @BindView(R.id.enrollButtonView)
    protected Button enrollButtonView;

    protected User user;

    public BootcampEmptyView(Context context) {
        super(context);
    }

    public BootcampEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BootcampEmptyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void setupUI(Context context) {
        // Passing attachToRoot as true adds the inflated layout as a child of this view, so the
        // ids bound next are found inside it.
        View view = LayoutInflater.from(context).inflate(R.layout.view_bootcamp_empty, this, true);
        ButterKnife.bind(this, view);
    }

    @OnClick(R.id.enrollButtonView)
    protected void handleEnrollButtonTap() {
        // The three strings are all the delegate receives; no user or permission data goes with
        // the tap.
        notifySelectionDelegate("tap", "button", "enroll");
    }

    public void setUser(User user) {
        // save the user
        this.user = user;

        // determine the bootcamp permission
        Map<String, Boolean> permissions = (this.user != null) ? this.user.getPermissions() : null;
        Boolean enrolled = false;

        // Only a "bootcamp" key mapped to true counts as enrolled. A null user, a null map or a
        // value of false leaves enrolled false.
        if (permissions != null && Boolean.TRUE.equals(permissions.get("bootcamp"))) {
            enrolled = true;
        }

        // configure UI
        this.noContentWrapperView.setVisibility((enrolled) ? View.VISIBLE : View.GONE);
        this.permissionWrapperView.setVisibility((enrolled) ? View.GONE : View.VISIBLE);
        this.enrollButtonView.setEnabled(!enrolled);
    }

}
