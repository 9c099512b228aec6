// Stand-in for MaterialSearchBar (com.mancj.materialsearchbar): a plain search field, a
// horizontal LinearLayout holding one EditText. An android:hint given in the layout is shown.
package com.mancj.materialsearchbar;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

public class MaterialSearchBar extends LinearLayout {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private final EditText searchEdit;

    public MaterialSearchBar(Context context) {
        this(context, null);
    }

    public MaterialSearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        searchEdit = new EditText(context);
        searchEdit.setSingleLine(true);
        // The real bar passes this search action to an OnSearchActionListener's onSearchConfirmed;
        // this stub has no such listener.
        searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        if (attrs != null) {
            int hintRes = attrs.getAttributeResourceValue(ANDROID_NS, "hint", 0);
            if (hintRes != 0) {
                searchEdit.setHint(hintRes);
            } else {
                searchEdit.setHint(attrs.getAttributeValue(ANDROID_NS, "hint"));
            }
        }
        addView(searchEdit, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void addTextChangeListener(TextWatcher watcher) {
        searchEdit.addTextChangedListener(watcher);
    }

    /** The field itself (tests type into it). */
    public EditText getSearchEditText() {
        return searchEdit;
    }

    public String getText() {
        return searchEdit.getText().toString();
    }
}
