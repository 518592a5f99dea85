/*
 * An EditText that shows a clear icon on its right while it has focus and holds text, and empties
 * the field when that icon area is tapped. A TextWatcher removes characters outside the Basic
 * Multilingual Plane as they are typed and updates the icon. The hasFocus field, set by the focus
 * listener, decides whether text changes may show the icon. setEnabled puts a single space into a
 * blank field when the view is disabled and removes blank text when it is enabled again.
 * formatWithSpaces groups digits with spaces when formatEnabled is set.
 */
package com.sylalio.kdw.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.sylalio.kdw.R;
import com.sylalio.kdw.util.CommonUtils;

/**
 * 可清空输入的编辑框
 */
public class ClearEditText extends EditText implements View.OnFocusChangeListener {
    private Drawable clearIcon;
    /**
     * Mirrors the last focus change; the TextWatcher and onTouchEvent read it instead of querying
     * focus.
     */
    private boolean hasFocus;
    public boolean formatEnabled;// 格式化标志
    public boolean firstGroupThree;// 格式化时，第一组号码是否是 3 个
    // 每隔 4 位中间加一个空格
    private boolean ignoreNextChange = false;// 忽略下一次修改标志
    private String formattedText = "";// 格式化后的文字
    private int iconPadding = 8;// 图标与文字的间距dp
    private boolean initialized = false;    // 是否初始化完成

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Until initialized is set, setEnabled does nothing beyond super.setEnabled, so it cannot
        // act on the icon and listeners before they exist.
        initClearIcon();
        initialized = true;
        // A view created disabled gets the same handling as a later setEnabled(false): blank text
        // becomes " " and the icon is hidden.
        if (!isEnabled()) {
            if ("".equals(getText().toString().trim())) {
                setText(" ");
            }
            setClearIconVisible(isEnabled());
        }
    }

    private void initClearIcon() {    // 获取图标
        // A right drawable declared in XML takes precedence over the default selector.
        clearIcon = this.getCompoundDrawables()[2]; // 获取右端的图标
        if (clearIcon == null) {
            clearIcon = getResources().getDrawable(R.drawable.et_clear_selector);
        }
        // 设置图标大小
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
        setCompoundDrawablePadding(CommonUtils.dpToPx(getContext(), iconPadding));
        setClearIconVisible(false);
        setOnFocusChangeListener(this); // 设置焦点监听器
        // 设置输入文字改变监听
        addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Without focus the icon stays hidden whatever the text, matching onFocusChange.
                if (hasFocus) {
                    setClearIconVisible(s.length() > 0);
                }
                // 去除表情符号
                String inputStr = s.toString();
                String inputStrAfterRemove = removeEmoji(inputStr);
                // setText runs this watcher again, but the second pass finds nothing to remove and
                // stops; the cursor goes back to where the edit began.
                if (!inputStrAfterRemove.equals(inputStr)) {// 判断是否含有表情符号
                    setText(inputStrAfterRemove);
                    setSelection(start);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            // The hit zone runs from the start of the drawable padding and icon to the inner edge
            // of the right padding, so only taps on the icon area clear the text.
            boolean isInnerWidth = (event.getX() > (getWidth() - getTotalPaddingRight()))
                    && (event.getX() < (getWidth() - getPaddingRight()));
            if (isInnerWidth) {
                this.setText("");
            }
        }
        // While the field can scroll its own text, the parent is asked not to take the gesture;
        // the request is released on ACTION_UP.
        if (hasFocus) {
            if (isTextScrollable()) {
                getParent().requestDisallowInterceptTouchEvent(true);
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        this.hasFocus = hasFocus;
        if (hasFocus) {
            setClearIconVisible(getText().length() > 0);
        } else {
            setClearIconVisible(false);
        }
    }

    /**
     * 设置清除图标是否可见
     */
    protected void setClearIconVisible(boolean visible) {
        Drawable rightIcon = visible ? clearIcon : null;
        this.setCompoundDrawables(this.getCompoundDrawables()[0],
                this.getCompoundDrawables()[1], rightIcon,
                this.getCompoundDrawables()[3]);
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (initialized) {
            // Enabling turns whitespace-only text, such as the placeholder space, into an empty
            // string; disabling does the reverse and hides the icon.
            if (enabled) {
                if ("".equals(getText().toString().trim())) {
                    setText("");
                }
            } else {
                if ("".equals(getText().toString().trim())) {
                    setText(" ");
                }
                setClearIconVisible(enabled);
            }
        }
        super.setEnabled(enabled);
    }


    /**
     * Alternate calls return early: one call sets ignoreNextChange and formats, the next call
     * clears it and returns. With firstGroupThree, "13812345678" becomes "138 " + "1234 " + "5678"
     * = "138 1234 5678".
     */
    private void formatWithSpaces(CharSequence s) {
        if (formatEnabled) {
            if (ignoreNextChange) {
                ignoreNextChange = false;
                return;
            } else {
                ignoreNextChange = true;
            }
            formattedText = "";
            s = s.toString().replace(" ", "");
            int groupIndex = 0;
            if (firstGroupThree && 3 < s.length()) {
                groupIndex = 3;
                formattedText += s.toString().substring(0, groupIndex) + " ";
            }
            // The bound uses strict less-than, so the last group (one to four characters) never
            // gets a trailing space.
            for (; groupIndex + 4 < s.length(); groupIndex += 4) {
                formattedText += s.toString().substring(groupIndex, groupIndex + 4) + " ";
            }
            formattedText += s.toString().substring(groupIndex, s.length());
            setText(formattedText);
            setSelection(formattedText.length());
        }
    }

    public static String removeEmoji(String source) {    // 去除表情(emoji)
        if (!TextUtils.isEmpty(source)) {
            // The first range covers every supplementary code point, written as a surrogate pair,
            // and the second covers lone surrogates; emoji inside the Basic Multilingual Plane are
            // kept.
            String regex = "[\\ud800\\udc00-\\udbff\\udfff\\ud800-\\udfff]";
            source = source.replaceAll(regex, "");
        }
        return source;
    }

    private boolean isTextScrollable() { // EditText是否还可以滚动
        int scrollY = getScrollY();
        // actualH is how far the text layout extends past the visible area. For example, a 300 px
        // layout in a 200 px area gives 100, so scrolling is possible from 0 up to 99. When the
        // layout is shorter than the area, the result is negative, and a scrollY of 0 yields
        // false.
        int layoutH = getHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom();
        int actualH = getLayout().getHeight() - layoutH;
        if (actualH == 0) {
            return false;
        } else {
            actualH = actualH - 1;
            return scrollY > 0 || scrollY < actualH;
        }
    }
}
