// A small working replacement of the XEditText library (com.xw.repo), written from the app's calls.
package com.xw.repo;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

public class XEditText extends EditText {

    public XEditText(Context context) {
        super(context);
    }

    public XEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The listener gets the TextWatcher calls of this field. */
    public void setOnXTextChangeListener(OnXTextChangeListener listener) {
        addTextChangedListener(listener);
    }

    /** beforeTextChanged, onTextChanged and afterTextChanged(Editable), as in TextWatcher. */
    public interface OnXTextChangeListener extends TextWatcher {
    }
}
