/* Stand-in for the bottom tab strip library's bar view: material() collects tabs (icon, title),
 * build() lays them out side by side as tappable items and returns their NavigationController. */
package me.majiajie.pagerbottomtabstrip;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class PageNavigationView extends LinearLayout {

    public PageNavigationView(Context context) {
        this(context, null);
    }

    public PageNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public MaterialBuilder material() {
        return new MaterialBuilder();
    }

    public class MaterialBuilder {
        private final List<Integer> icons = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public MaterialBuilder addItem(int drawableRes, String title) {
            icons.add(drawableRes);
            titles.add(title);
            return this;
        }

        public NavigationController build() {
            removeAllViews();
            List<LinearLayout> items = new ArrayList<>();
            NavigationController controller = new NavigationController(items);
            for (int i = 0; i < titles.size(); i++) {
                LinearLayout item = new LinearLayout(getContext());
                item.setOrientation(VERTICAL);
                item.setGravity(Gravity.CENTER);
                int padding = (int) (6 * getResources().getDisplayMetrics().density);
                item.setPadding(0, padding, 0, padding);
                ImageView icon = new ImageView(getContext());
                icon.setImageResource(icons.get(i));
                int size = (int) (24 * getResources().getDisplayMetrics().density);
                item.addView(icon, new LayoutParams(size, size));
                TextView title = new TextView(getContext());
                title.setText(titles.get(i));
                title.setTextSize(12);
                title.setGravity(Gravity.CENTER);
                item.addView(title);
                final int index = i;
                item.setOnClickListener(v -> controller.setSelect(index));
                addView(item, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
                items.add(item);
            }
            controller.showSelected();
            return controller;
        }
    }
}
