package com.sylalio.kdw.view.touchspan;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * A clickable part of a text, such as a user name in a comment: drawn in the TextView's link
 * color without an underline. Subclasses implement onClick(View).
 */
public abstract class ClickableTouchSpan extends ClickableSpan {

    public ClickableTouchSpan() {
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(ds.linkColor);
        ds.setUnderlineText(false);
    }
}
