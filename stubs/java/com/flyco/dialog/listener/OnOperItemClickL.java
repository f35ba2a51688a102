/* Stand-in for FlycoDialog's OnOperItemClickL (the real library is not served for support 28). */
package com.flyco.dialog.listener;

import android.view.View;
import android.widget.AdapterView;

public interface OnOperItemClickL {
    void onOperItemClick(AdapterView<?> parent, View view, int position, long id);
}
