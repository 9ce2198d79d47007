/* Stand-in for the bottom tab strip library's controller: keeps the selected tab, marks it on the
 * bar and tells the listeners of each selection or repeated tap. */
package me.majiajie.pagerbottomtabstrip;

import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.majiajie.pagerbottomtabstrip.listener.OnTabItemSelectedListener;

/**
 * Unlike the library's controller, which also offers message badges and ViewPager linking, this
 * stub only keeps the selection, shades the selected tab and calls the listeners.
 */
public class NavigationController {
    private static final int COLOR_SELECTED = Color.parseColor("#1E88E5");
    private static final int COLOR_NORMAL = Color.parseColor("#757575");

    private final List<LinearLayout> items;
    private final List<OnTabItemSelectedListener> listeners = new ArrayList<>();
    private int selected = -1;

    NavigationController(List<LinearLayout> items) {
        this.items = items;
    }

    public void addTabItemSelectedListener(OnTabItemSelectedListener listener) {
        listeners.add(listener);
    }

    public void setSelect(int index) {
        if (index == selected) {
            for (OnTabItemSelectedListener listener : listeners) {
                listener.onRepeat(index);
            }
            return;
        }
        int old = selected;
        selected = index;
        showSelected();
        for (OnTabItemSelectedListener listener : listeners) {
            listener.onSelected(index, old);
        }
    }

    void showSelected() {
        for (int i = 0; i < items.size(); i++) {
            LinearLayout item = items.get(i);
            boolean isSelected = i == selected;
            item.setSelected(isSelected);
            item.getChildAt(0).setAlpha(isSelected ? 1f : 0.5f);
            ((TextView) item.getChildAt(1)).setTextColor(isSelected ? COLOR_SELECTED : COLOR_NORMAL);
        }
    }
}
