/* Stand-in for BadgeView's Badge (q.rorbin.badgeview; the real library is not served for support 28): only the members this app calls. */
package q.rorbin.badgeview;

import android.view.View;

public interface Badge {

    Badge bindTarget(View target);

    /** Offsets from the target's top-end corner; in px when isDpValue is false. */
    Badge setGravityOffset(float offsetX, float offsetY, boolean isDpValue);

    /** 0 hides the badge, a negative number shows a dot, more than 99 shows "99+". */
    Badge setBadgeNumber(int badgeNum);
}
