/* Stand-in for QMUI's QMUIDialogAction (the real library is not served for support 28): only the members this app calls. */
package com.qmuiteam.qmui.widget.dialog;

/**
 * One button of a {@link QMUIDialog}: its text and the listener called with (dialog, index).
 */
public class QMUIDialogAction {

    public interface ActionListener {
        void onClick(QMUIDialog dialog, int index);
    }

    final CharSequence text;
    final ActionListener listener;

    QMUIDialogAction(CharSequence text, ActionListener listener) {
        this.text = text;
        this.listener = listener;
    }
}
