/*
 * Renders a single block of markdown text taken from the "text" key of the inherited data map, in
 * a MarkdownTextView bound from the layout named in setupUI.
 */
package in.mjg.frontendmasters.screens.paths.views;

import android.content.Context;

import butterknife.BindView;

import in.mjg.frontendmasters.R;
import in.mjg.frontendmasters.common.interfaces.SelectionDelegate;
import in.mjg.frontendmasters.common.views.ItemView;
import in.mjg.frontendmasters.common.views.MarkdownTextView;

public class PathNoteCellView extends ItemView {

    private static final String TAG = "PathNoteCellView";

    public PathNoteCellView(Context context, SelectionDelegate selectionDelegate) {
        super(context, selectionDelegate);
    }

    @BindView(R.id.textLabelView)
    public MarkdownTextView textLabelView;

    protected void setupUI(Context context) {
        super.setupUI(context, R.layout.view_path_note_cell);
    }

    public void updateMainUi() {

        String text = (String) data.get("text");

        // The string is passed as is. How markdown is parsed is left to MarkdownTextView.
        this.textLabelView.setMarkdownText(text);
    }

}
