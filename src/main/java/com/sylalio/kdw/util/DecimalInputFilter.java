/*
 * Limits text typed into an edit field to a number with at most decimalDigits digits after the
 * point. In an empty field, leading points are rewritten to "0.". Input that would go past the
 * digit limit is cut short or dropped.
 */
package com.sylalio.kdw.util;

import android.text.InputFilter;
import android.text.Spanned;

public class DecimalInputFilter implements InputFilter {
    // 保留的小数位数
    private int decimalDigits = 1;

    public DecimalInputFilter() {
    }

    public DecimalInputFilter(int decimalDigits) {
        this.decimalDigits = decimalDigits;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
                               int dend) {
        //不能输入空字符串
        if(!"".equals(source.toString())){
            String result = dest.toString();
            // Example: typing "..5" into an empty field yields "0.5", because all leading points
            // are replaced by a single "0.".
            if ("".equals(result) && source.toString().matches("^\\.+\\d*")) {//在开头输入小数点时补全0
                return source.toString().replaceAll("^\\.+", "0.");
            } else {
                // 是否存在小数点
                int dotIndex = result.indexOf(".");
                if (dotIndex != -1) {
                    if (dstart > dotIndex) { //在小数后输入
                        // num counts the digits already after the point. For "3.1" with
                        // decimalDigits 2, num is 1 and len is 1, so the pasted text "45" is cut
                        // to "4".
                        int num = result.substring(dotIndex + 1, result.length()).length();
                        if (num < decimalDigits) {
                            int len = decimalDigits - num;
                            if (source.length() > len) {
                                return source.subSequence(start, len);
                            }
                        } else {
                            // Returning an empty sequence rejects the insertion, while the final
                            // null keeps the typed text unchanged.
                            return source.subSequence(0, 0);
                        }
                    }
                } else {
                    // When there is no point yet, a point typed at position 0 of a non-empty field
                    // is rejected.
                    if (dstart == 0 && source.toString().matches("^\\.+\\d*")) {//不能在开头输入小数点
                        return source.subSequence(0, 0);
                    }
                }
            }
        }
        return null;
    }

}
