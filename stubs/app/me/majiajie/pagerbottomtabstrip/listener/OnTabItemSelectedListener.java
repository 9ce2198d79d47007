/* Stand-in for the bottom tab strip library's selection listener: told of a newly selected tab
 * (with the one selected before, -1 for none) and of a tap on the tab already selected. */
package me.majiajie.pagerbottomtabstrip.listener;

public interface OnTabItemSelectedListener {
    void onSelected(int index, int old);

    void onRepeat(int index);
}
