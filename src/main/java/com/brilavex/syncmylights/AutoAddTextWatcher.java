/*
 * Forwards beforeTextChanged and onTextChanged to the wrapped watcher unchanged. After each change
 * it rebuilds the text from its digits alone, puts the result in place and then forwards
 * afterTextChanged.
 */
package com.brilavex.syncmylights;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Puts the separator into the text as digits are typed: after each digit count in positions
 * that more digits follow. With ":" and {2, 4}, typing 013005 gives "01:30:05". Each change is
 * handed on to the given watcher.
 */
public class AutoAddTextWatcher implements TextWatcher {
    private final EditText editText;
    private final String separator;
    private final TextWatcher watcher;
    private final int[] positions;
    /**
     * True while this class replaces the text; the replace fires afterTextChanged again, and this
     * flag stops that nested call from formatting once more.
     */
    private boolean formatting = false;

    public AutoAddTextWatcher(EditText editText, String separator, TextWatcher watcher, int[] positions) {
        this.editText = editText;
        this.separator = separator;
        this.watcher = watcher;
        this.positions = positions;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        watcher.beforeTextChanged(s, start, count, after);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        watcher.onTextChanged(s, start, before, count);
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (!formatting) {
            // Every non-digit is dropped, separators included, so "01:3a" becomes "013" and then
            // "01:3".
            String digits = s.toString().replaceAll("[^0-9]", "");
            StringBuilder text = new StringBuilder();
            for (int i = 0; i < digits.length(); i++) {
                for (int position : positions) {
                    // A position is compared with a digit index, so a separator comes only before
                    // a digit: "01" with {2, 4} stays "01", with no trailing ":".
                    if (position == i) text.append(separator);
                }
                text.append(digits.charAt(i));
            }
            // Replacing only when the text differs also ends the chain of callbacks that the
            // replace itself starts.
            if (!text.toString().equals(s.toString())) {
                formatting = true;
                s.replace(0, s.length(), text);
                editText.setSelection(s.length());
                formatting = false;
            }
        }
        // Also runs during the nested call, so the wrapped watcher sees afterTextChanged twice for
        // a reformatted change.
        watcher.afterTextChanged(s);
    }
}
