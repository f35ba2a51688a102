/*
 * Supplies the content view for a BaseDialog: the seach_dlg layout inflated with no parent and
 * painted white. The hook that runs before the dialog is shown does nothing.
 */
package com.raldafen.seal.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.flyco.dialog.widget.base.BaseDialog;
import com.raldafen.seal.R;

public class MyDialog extends BaseDialog<MyDialog> {
    /**
     * Kept from the constructor because onCreateView inflates the layout with it.
     */
    private Context context;
    private TextView textView;

    public MyDialog(Context context) {
        super(context);
        this.context = context;
    }

    public View onCreateView() {
        View inflate = View.inflate(context, R.layout.seach_dlg, null);
        inflate.setBackgroundColor(Color.WHITE);

        return inflate;
    }

    public void setUiBeforShow() {

    }

}
