/*
 * Wraps a text input so that a registered listener receives the full text as a String after every
 * edit. The menu's paste action instead inserts the clipboard's first item as unstyled text over
 * the current selection. Every other menu action goes to the platform input unchanged.
 */
package com.ks.kaishustory.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * An input that pastes only the clipboard's plain text (no styles or links from elsewhere) and
 * tells an OnTextChangeListener the whole text after each change.
 */
public class EditTextWidthClipboard extends EditText {

    public interface OnTextChangeListener {
        void afterTextChanged(String content);
    }

    private OnTextChangeListener onTextChangeListener;

    public EditTextWidthClipboard(Context context) {
        super(context);
        init();
    }

    public EditTextWidthClipboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // One watcher is added per instance. It reads the listener field at each change, so a
        // listener set later still takes effect.
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (onTextChangeListener != null) {
                    onTextChangeListener.afterTextChanged(s.toString());
                }
            }
        });
    }

    public void setOnTextChangeListener(OnTextChangeListener listener) {
        onTextChangeListener = listener;
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        if (id == android.R.id.paste) {
            ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = clipboard == null ? null : clipboard.getPrimaryClip();
            if (clip != null && clip.getItemCount() > 0) {
                CharSequence text = clip.getItemAt(0).coerceToText(getContext());
                Editable editable = getText();
                // The selection ends can come in either order and may be -1 when there is no
                // cursor. Taking min and max and clamping at zero gives a valid range, e.g. start
                // 5, end 2 becomes replace(2, 5).
                int start = Math.max(0, Math.min(getSelectionStart(), getSelectionEnd()));
                int end = Math.max(0, Math.max(getSelectionStart(), getSelectionEnd()));
                // toString drops any spans the clipboard text carried, so only plain characters
                // are inserted.
                editable.replace(start, end, text.toString());
            }
            // Paste counts as handled even with an empty clipboard, so the default paste never
            // runs.
            return true;
        }
        return super.onTextContextMenuItem(id);
    }
}
