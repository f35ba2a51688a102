/* Stand-in for PictureSelector's bundled RxPermissions (the real library is not served for support 28): a headless fragment that asks for permissions and hands back the answer. */
package com.luck.picture.lib.permissions;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.util.SparseArray;

public class RxPermissionsFragment extends Fragment {

    interface Callback {
        void onResult(String[] permissions, int[] grantResults);
    }

    private final SparseArray<Callback> pending = new SparseArray<>();
    private int nextCode = 1;

    void request(String[] permissions, Callback callback) {
        int code = nextCode;
        nextCode = nextCode % 250 + 1;
        pending.put(code, callback);
        requestPermissions(permissions, code);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Callback callback = pending.get(requestCode);
        pending.remove(requestCode);
        if (callback != null) {
            callback.onResult(permissions, grantResults);
        }
    }
}
