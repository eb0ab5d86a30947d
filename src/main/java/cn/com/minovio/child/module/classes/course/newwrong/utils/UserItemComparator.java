/*
 * Sorts contact items by their sort letters, with two special values pinned to the ends.
 */
package cn.com.minovio.child.module.classes.course.newwrong.utils;

import cn.com.minovio.child.widget.contacts.bean.UserItemModel;

import java.util.Comparator;

// Orders "教师" first, "@" last, everything else by sort letters
public class UserItemComparator implements Comparator<UserItemModel> {

    @Override
    public int compare(UserItemModel lhs, UserItemModel rhs) {
        // Checked first, so two items with the same letters tie, including two "@" or two "教师"
        // items.
        if (lhs.getSortLetters().equals(rhs.getSortLetters())) {
            return 0;
        } else if (lhs.getSortLetters().equals("@")) {
            return 1;
        } else if (rhs.getSortLetters().equals("教师")) {
            return 1;
        } else if (lhs.getSortLetters().equals("教师")) {
            return -1;
        } else if (rhs.getSortLetters().equals("@")) {
            return -1;
        } else {
            // Ordinary String order for the rest, e.g. "A" against "B" gives a negative result.
            return lhs.getSortLetters().compareTo(rhs.getSortLetters());
        }
    }
}
