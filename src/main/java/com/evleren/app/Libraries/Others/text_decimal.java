package com.evleren.app.Libraries.Others;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

/**
 * Input filter for an amount: at most digitsBefore digits before the point and digitsAfter after
 * it, and never above max. Thousands commas (as FormatCurrency writes them) are ignored.
 */
public class text_decimal implements InputFilter {

    Pattern pattern;
    double max;

    public text_decimal(int digitsBefore, int digitsAfter, double max) {
        // For example, (5, 2) gives \d{0,5}(\.\d{0,2})?. "12345.67" passes, while "123456" and
        // "1.234" do not.
        this.pattern = Pattern.compile("\\d{0," + digitsBefore + "}(\\.\\d{0," + digitsAfter + "})?");
        this.max = max;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // The check runs on the text as it would be after the edit, commas removed. "1,234.5" is
        // tested as "1234.5".
        String result = (dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length())).replace(",", "");
        // Returning "" rejects the typed input; returning null accepts it unchanged.
        if (!pattern.matcher(result).matches()) return "";
        // An empty field or a lone "." cannot be parsed, so both are allowed through.
        if (!result.isEmpty() && !result.equals(".") && Double.parseDouble(result) > max) return "";
        return null;
    }

}
