/*
 * Keeps ShareEditActivity's remaining-character count in step with the text. After each edit,
 * remaining is set to maxChars minus the current length and shown in numberText. With maxChars 140
 * and 150 characters typed, it shows -10, because no lower limit is applied.
 */
package com.hs.tutu_android;

import android.text.Editable;
import android.text.TextWatcher;

class WordCountWatcher implements TextWatcher {
    final ShareEditActivity activity;

    WordCountWatcher(ShareEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        this.activity.remaining = (this.activity.maxChars - editable.length());
        this.activity.numberText.setText("" + this.activity.remaining);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
