/* Stand-in for PictureSelector's bundled RxPermissions Permission (the real library is not served for support 28): the result for one permission. */
package com.luck.picture.lib.permissions;

public class Permission {
    public final String name;
    public final boolean granted;

    public Permission(String name, boolean granted) {
        this.name = name;
        this.granted = granted;
    }
}
