// Stand-in for textjustify's DocumentView (com.github.bluejamesbond:textjustify-android, not served): a scrolling
// view showing the text set on it (not justified).
package com.bluejamesbond.text;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;
import android.widget.TextView;

public class DocumentView extends ScrollView {
    private final TextView textView;

    public DocumentView(Context context) {
        this(context, null);
    }

    public DocumentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textView = new TextView(context);
        addView(textView);
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }
}
