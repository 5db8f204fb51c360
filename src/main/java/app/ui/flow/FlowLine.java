/*
 * Collects the views placed on one line of a flow layout and tracks the line's extent along the
 * main axis (mainSize, limited by maxMainSize) and the cross axis (crossSize). Sizes and spacing
 * come from each view's FlowLayout.LayoutParams. canFit checks a view's measured size against the
 * remaining room before it is added. The two setters shift or resize the line while keeping the
 * last item's main size, or the gap between crossSize and maxChildSize, unchanged.
 */
package app.ui.flow;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

import me.elrania.app.im.view.contactpicker.FlowLayout;

public class FlowLine {
    public int crossSize;
    public int extraCross;
    public int extraMain;
    public final int maxMainSize;
    public int maxChildSize;
    public final FlowLayoutOptions options;
    public int itemStart;
    public int mainSize;
    public final List<View> views = new ArrayList();


    public FlowLine(int maxMainSize, FlowLayoutOptions options) {
        this.extraMain = 0;
        this.extraCross = 0;
        this.maxMainSize = maxMainSize;
        this.options = options;
    }

    public void addExtraCross(int extra) {
        this.extraCross += extra;
    }

    public void addExtraMain(int extra) {
        this.extraMain += extra;
    }

    /**
     * itemStart and mainSize always advance as if the view were appended, whatever position is
     * given: with mainSize 40, spacing 5 and size 30, itemStart becomes 45 and mainSize 75.
     */
    public void addViewAt(int position, View view) {
        FlowLayout.LayoutParams lp = (FlowLayout.LayoutParams) view.getLayoutParams();
        this.views.add(position, view);
        this.itemStart = this.mainSize + lp.getMainSpacing();
        this.mainSize = this.itemStart + lp.getMainSize();
        this.crossSize = Math.max(this.crossSize, lp.getCrossSpacing() + lp.getCrossSize());
        this.maxChildSize = Math.max(this.maxChildSize, lp.getCrossSize());
    }

    public void addView(View view) {
        addViewAt(this.views.size(), view);
    }

    public boolean canFit(View view) {
        int childSize;
        if (this.options.getOrientation() == 0) {
            childSize = view.getMeasuredWidth();
        } else {
            childSize = view.getMeasuredHeight();
        }

        // Uses measured width when orientation is 0 and measured height otherwise; spacing is not
        // counted in this check.
        return this.mainSize + childSize <= this.maxMainSize;
    }

    public int getItemStart() {
        return this.itemStart;
    }

    public int getExtraCross() {
        return this.extraCross;
    }

    public int getExtraMain() {
        return this.extraMain;
    }

    public int getCrossSize() {
        return this.crossSize;
    }

    public List<View> getViews() {
        return this.views;
    }

    public void setItemStart(int newStart) {
        // Moves the line start while keeping the last item's extent: itemStart 45, mainSize 75 and
        // newStart 50 give mainSize 80.
        int deltaStart = this.mainSize - this.itemStart;
        this.itemStart = newStart;
        this.mainSize = this.itemStart + deltaStart;
    }

    public void setCrossSize(int newCrossSize) {
        // Keeps the gap between crossSize and maxChildSize: values 30 and 24 with newCrossSize 40
        // give maxChildSize 34.
        int deltaSize = this.crossSize - this.maxChildSize;
        this.crossSize = newCrossSize;
        this.maxChildSize = this.crossSize - deltaSize;
    }
}
