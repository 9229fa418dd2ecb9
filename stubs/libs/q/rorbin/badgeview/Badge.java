// Stand-in written for this project for BadgeView (q.rorbin.badgeview), which no registry serves here.
package q.rorbin.badgeview;

/** A count badge drawn over a target view. */
public interface Badge {
    /** Negative: a plain dot; 0: hidden; positive: the number (99+ above 99). */
    Badge setBadgeNumber(int badgeNumber);

    int getBadgeNumber();

    /** Position inside the target, a Gravity combination (default TOP | END). */
    Badge setBadgeGravity(int gravity);

    Badge setBadgeTextColor(int color);

    Badge setBadgeBackgroundColor(int color);
}
