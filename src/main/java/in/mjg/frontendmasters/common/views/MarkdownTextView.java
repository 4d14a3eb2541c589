package in.mjg.frontendmasters.common.views;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import io.noties.markwon.Markwon;

// Allows for easy display of Markdown strings.
public class MarkdownTextView extends AppCompatTextView {
   public MarkdownTextView(Context context) {
      super(context);
      init();
   }

   public MarkdownTextView(Context context, AttributeSet attrs) {
      super(context, attrs);
      init();
   }

   public MarkdownTextView(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
      init();
   }

   private void init() {
   }

   /**
    * Sets the text with the given markdown string.
    * @param markdown The markdown string.
    */
   @SuppressWarnings("unused")
   public void setMarkdownText(CharSequence markdown) {
      // Parse the markdown into styled text and show it with clickable links
      Markwon markwon = Markwon.create(getContext());
      // A null input clears the text.
      CharSequence text = markwon.toMarkdown(markdown == null ? "" : markdown.toString());
      // Link movement makes the parsed links respond to taps. Without it they show but cannot be
      // clicked.
      setMovementMethod(LinkMovementMethod.getInstance());
      setText(text);
   }
}
