/* Stand-in for Android-PickerView's OnTimeSelectListener (the real library is not served for support 28). */
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

public interface OnTimeSelectListener {
    void onTimeSelect(Date date, View v);
}
