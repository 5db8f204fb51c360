/*
 * Hosts a top panel and a content view inside a FrameLayout and lets the user drag the content
 * view vertically over the panel using a ViewDragHelper. The two children come either from the
 * dtlTopView and dtlDragContentView ids through bindViews, or from child positions 0 and 1. The
 * drag callback clamps the content's top edge and stores it in topPosition, then requests a
 * layout. onLayout places the top view so that it ends at topPosition and starts the content view
 * there. The same position yields slideOffset and the COLLAPSED, EXPANDED or SLIDING state, which
 * go to the PanelSlideListener. Settle and slide animations only advance while computeScroll keeps
 * calling continueSettling.
 */
package me.elrania.app.im.view.drag;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.view.MotionEventCompat;
import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

import app.resources.DragTopLayoutStyleable;

public class DragTopLayout extends FrameLayout {

    public ViewDragHelper dragHelper;
    public View topView;
    public View dragContentView;

    /**
     * Y coordinate of the content view's top edge, which is also the bottom edge of the top view;
     * every layout pass positions both children from it.
     */
    public int topPosition;
    /**
     * Measured height of the top view, refreshed on each layout; it is the expanded position of
     * the content view.
     */
    public int panelHeight;
    /**
     * Set to this layout's full height on every layout and handed to ViewDragHelper as the
     * vertical drag range.
     */
    public int dragRange;

    /**
     * Gap below the top padding where the content rests when collapsed; it is also subtracted from
     * the content view's height.
     */
    public int collapseOffset;

    /**
     * 0 at the collapse point and 1 at panelHeight; with overDrag it can go above 1.
     */
    public float slideOffset;
    /**
     * onRefresh fires once slideOffset passes this value; with collapseOffset 0 and panelHeight
     * 200, the content top must pass 300 px.
     */
    public float refreshThreshold = 1.5f;

    public boolean overDrag = true;
    /**
     * Set when onRefresh fires and blocks further calls until setRefreshing(false) resets it.
     */
    public boolean refreshing;
    public boolean interceptTouchEnabled = true;

    /**
     * -1 means the attribute was not set, in which case children are taken by index in
     * onFinishInflate.
     */
    public int topViewId = -1;
    public int dragContentViewId = -1;

    // Is top view can be captured?
    public boolean captureTop = true;
    /**
     * While true, onTouchEvent stops feeding the drag helper; updateSlideOffset clears it on any
     * position change.
     */
    public boolean dragDisabled = false;

    /**
     * Default only: initAttributes overwrites it from dtlOpen.
     */
    public PanelState state = PanelState.EXPANDED;

    public PanelSlideListener panelListener;

    public ViewDragHelper.Callback dragCallback = new ViewDragHelper.Callback() {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // A drag that starts on the top view is redirected to capture the content view
            // instead, so pulling the panel moves the content; false is returned because
            // captureChildView has already done the capture.
            if (child == topView && captureTop) {
                dragHelper.captureChildView(dragContentView, pointerId);
                return false;
            } else {
                return child == dragContentView;
            }
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            return dragRange;
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // With overDrag only the lower bound applies, so the content can be pulled below
            // panelHeight and slideOffset can rise past 1 and the refresh threshold.
            if (overDrag) {
                return Math.max(top, getPaddingTop() + collapseOffset);
            }
            // Example with padding 0, collapseOffset 50 and panelHeight 300: a proposed top of -20
            // becomes 50, and 400 becomes 300.
            return Math.min(panelHeight, Math.max(top, getPaddingTop() + collapseOffset));
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            super.onViewPositionChanged(changedView, left, top, dx, dy);
            // topPosition must be stored before requestLayout, because onLayout positions both
            // children from it.
            topPosition = top;
            requestLayout();
            updateSlideOffset(topPosition);
            updatePanelState();
        }

        @Override
        public void onViewDragStateChanged(int state) {
            super.onViewDragStateChanged(state);
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            super.onViewReleased(releasedChild, xvel, yvel);
            boolean settleToOpen = false;
            // A downward fling, or a release below half the panel height, settles at panelHeight
            // plus padding; anything else settles at the collapse point. With panelHeight 300, a
            // release at 160 with yvel 0 gives 160 > 150 and goes to 300.
            if (yvel > 0 || topPosition > panelHeight / 2) {
                settleToOpen = false;
            } else {
                settleToOpen = true;
            }
            int settleDestX = releasedChild.getLeft();
            int settleDestY = settleToOpen ? getPaddingTop() + collapseOffset :
                    panelHeight + getPaddingTop();
            // The settle only starts here; computeScroll drives it frame by frame after the
            // invalidate.
            dragHelper.settleCapturedViewAt(settleDestX, settleDestY);
            postInvalidate();
        }
    };


    public enum PanelState {
        COLLAPSED(0), EXPANDED(1), SLIDING(2);

        public int asInt;

        PanelState(int intVal) {
            this.asInt = intVal;
        }

        /**
         * Any unknown value maps to EXPANDED.
         */
        public static PanelState fromInt(int asInt) {
            switch (asInt) {
                case 0: {
                    return COLLAPSED;
                }
                case 2: {
                    return SLIDING;
                }
                case 1:
                default:
                    return EXPANDED;
            }
        }

        public int toInt() {
            return asInt;
        }
    }


    public DragTopLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both constructors require an AttributeSet, and initAttributes creates dragHelper here, which
     * every touch and layout path relies on.
     */
    public DragTopLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs);
    }

    @Override
    public void computeScroll() {
        // Each call advances the settle animation by one step, and invalidating schedules the next
        // computeScroll until the animation ends.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    public int getCollapseOffset() {
        return collapseOffset;
    }

    public PanelState getState() {
        return state;
    }

    /**
     * Looks up both ids under rootView and throws IllegalArgumentException naming the resource
     * entry of whichever view is missing.
     */
    public final void bindViews(View rootView) {
        topView = rootView.findViewById(topViewId);
        dragContentView = rootView.findViewById(dragContentViewId);

        if (topView == null) {
            throw new IllegalArgumentException("\"dtlTopView\" with id = "
                    + "\"@id/" + getResources().getResourceEntryName(topViewId)
                    + "\" has NOT been found. Is a child with that id in this "
                    + DragTopLayout.class.getSimpleName() + "?");
        }

        if (dragContentView == null) {
            throw new IllegalArgumentException("\"dtlDragContentView\" with id = "
                    + "\"@id/" + getResources().getResourceEntryName(dragContentViewId)
                    + "\" has NOT been found. Is a child with that id in this "
                    + DragTopLayout.class.getSimpleName() + "?");
        }
    }

    public final void updateSlideOffset(float yPosition) {
        // Example: collapseOffset 50, panelHeight 250, yPosition 150 gives (150-50)/(250-50) =
        // 0.5.
        slideOffset = (yPosition - collapseOffset) / (panelHeight - collapseOffset);
        // When sliding, clear drag disabled.
        if (dragDisabled) {
            clearDragDisabled();
        }
        if (panelListener != null) {
            panelListener.onPanelSlide(slideOffset);
            if (slideOffset > refreshThreshold && !refreshing) {
                refreshing = true;
                panelListener.onRefresh();
            }
        }
    }

    public void collapse(boolean slide) {
        // Before the content view has been laid out, only the state changes and offset 0 is
        // reported; otherwise the view moves to the padding-adjusted collapse point.
        if (dragContentView.getHeight() == 0) {
            state = PanelState.COLLAPSED;
            if (panelListener != null) {
                panelListener.onPanelSlide(0);
            }
        } else {
            slideTo(slide, getPaddingTop() + collapseOffset);
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // At least two children are required, and the two id attributes must be set together or
        // not at all.
        if (getChildCount() < 2) {
            throw new RuntimeException("Content view must contains two child views at least.");
        }
        if (topViewId != -1 && dragContentViewId == -1) {
            throw new IllegalArgumentException("You have set \"dtlTopView\" but not \"dtlDragContentView\". Both are required!");
        }
        if (dragContentViewId != -1 && topViewId == -1) {
            throw new IllegalArgumentException("You have set \"dtlDragContentView\" but not \"dtlTopView\". Both are required!");
        }

        boolean manualBind = dragContentViewId != -1 && topViewId != -1;

        if (manualBind) {
            bindViews(this);
        } else {
            topView = getChildAt(0);
            dragContentView = getChildAt(1);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean interceptTap = false;
        try {
            // On up or cancel the helper is reset before deciding whether to intercept, so no
            // half-finished drag carries into the next gesture.
            if (ev.getAction() == MotionEvent.ACTION_CANCEL || ev.getAction() == MotionEvent.ACTION_UP) {
                dragHelper.cancel();
            }
            if (interceptTouchEnabled) {
                interceptTap = dragHelper.shouldInterceptTouchEvent(ev);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
            return false;
        }
        return interceptTap;
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {

        dragRange = getHeight();

        // Captured before updatePanelHeight can move topPosition, so in this pass the content uses
        // the old top while the top view uses the new one; the smooth slide posted by
        // updatePanelHeight then moves the content.
        int tempTopPosition = topPosition;

        {
            updatePanelHeight();
            updateContentHeight();
        }

        // The bottom is at topPosition and the top is min(own padding, topPosition - panelHeight);
        // with panelHeight 300 and topPosition 100 the panel spans -200 to 100, so it scrolls up
        // partly out of view.
        topView.layout(
                left,
                Math.min(topView.getPaddingTop(), topPosition - panelHeight),
                right,
                topPosition);

        // The content stretches from its top to the layout's bottom.
        dragContentView.layout(
                left,
                tempTopPosition,
                right,
                getHeight());
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Any state that is not a SavedState is treated as empty.
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(BaseSavedState.EMPTY_STATE);
            return;
        }

        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());

        this.state = PanelState.fromInt(ss.state);
        // Every restored state except COLLAPSED, SLIDING included, is applied as expanded, without
        // animation.
        if (this.state == PanelState.COLLAPSED) {
            collapse(false);
        } else {
            expand(false);
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        // Only the panel state is persisted; positions are rebuilt from it on restore.
        ss.state = this.state.toInt();
        return ss;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = MotionEventCompat.getActionMasked(event);
        // Exceptions thrown by the helper are printed and ignored, and the event still reaches the
        // content view.
        if(!dragDisabled) {
            try {
                dragHelper.processTouchEvent(event);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // Every event is also forwarded to the content view, and returning true keeps this layout
        // receiving the rest of the gesture.
        dragContentView.dispatchTouchEvent(event);
        return true;
    }

    /**
     * Posting on a new Handler bound to the current thread's looper runs the slide after the
     * current pass, so it can be requested from inside onLayout.
     */
    public final void postSmoothSlide(final int top) {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                dragHelper.smoothSlideViewTo(dragContentView, getPaddingLeft(), top);
                postInvalidate();
            }
        });
    }

    public final void initAttributes(AttributeSet attrs) {
        // The helper is created before attributes are read; setCollapseOffset below then skips the
        // height update because dragContentView is still null.
        dragHelper = ViewDragHelper.create(DragTopLayout.this, 1f, dragCallback);

        TypedArray a = getContext().obtainStyledAttributes(
                attrs,
                DragTopLayoutStyleable.DragTopLayout);

        setCollapseOffset(a.getDimensionPixelSize(
                DragTopLayoutStyleable.DragTopLayout_dtlCollapseOffset, collapseOffset));

        overDrag = a.getBoolean(
                DragTopLayoutStyleable.DragTopLayout_dtlOverDrag, overDrag);

        dragContentViewId = a.getResourceId(
                DragTopLayoutStyleable.DragTopLayout_dtlDragContentView, -1);

        topViewId = a.getResourceId(
                DragTopLayoutStyleable.DragTopLayout_dtlTopView, -1);

        setStateFromOpen(a.getBoolean(
                DragTopLayoutStyleable.DragTopLayout_dtlOpen,
                true));

        // The attribute default of false overrides the field's initial true.
        captureTop = a.getBoolean(DragTopLayoutStyleable.DragTopLayout_dtlCaptureTop, false);

        a.recycle();
    }

    public final void setStateFromOpen(boolean isOpen) {
        if (isOpen) {
            state = PanelState.EXPANDED;
        } else {
            state = PanelState.COLLAPSED;
        }
    }

    public void expand(boolean slide) {
        if (dragContentView.getHeight() == 0) {
            state = PanelState.EXPANDED;
            if (panelListener != null) {
                panelListener.onPanelSlide(1);
            }
        } else {
            slideTo(slide, panelHeight);
        }
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    /**
     * The content height becomes the layout height minus collapseOffset, for example 1000 - 100 =
     * 900, so collapsed content still reaches the bottom; this is skipped until the content view
     * has a height.
     */
    public final void updateContentHeight() {
        if (dragContentView == null || dragContentView.getHeight() == 0) {
            return;
        }
        ViewGroup.LayoutParams lp = dragContentView.getLayoutParams();
        lp.height = getHeight() - collapseOffset;
        dragContentView.setLayoutParams(lp);
    }

    public final void clearDragDisabled(){
        dragDisabled = false;
    }

    /**
     * topPosition is set first in both branches; a smooth slide is driven by computeScroll, while
     * the non-animated path just re-lays out the children at the new top.
     */
    public final void slideTo(boolean slide, int finalTop) {
        topPosition = finalTop;
        if (slide) {
            dragHelper.smoothSlideViewTo(dragContentView, getPaddingLeft(), topPosition);
            postInvalidate();
        } else {
            requestLayout();
        }
    }

    /**
     * When the top view's height changes, the expanded state re-targets and animates to the new
     * height, the collapsed state snaps to collapseOffset, and the sliding state keeps its
     * position.
     */
    public final void updatePanelHeight() {
        int newPanelHeight = topView.getMeasuredHeight();
        if (panelHeight != newPanelHeight) {
            if (state == PanelState.EXPANDED) {
                topPosition = newPanelHeight;
                postSmoothSlide(newPanelHeight);
            } else if (state == PanelState.COLLAPSED) {
                topPosition = collapseOffset;
            }
            panelHeight = newPanelHeight;
        }
    }

    public DragTopLayout setCollapseOffset(int collapseOffset) {
        this.collapseOffset = collapseOffset;
        updateContentHeight();
        return this;
    }

    public DragTopLayout setInterceptTouchEnabled(boolean enabled) {
        interceptTouchEnabled = enabled;
        return this;
    }

    public final void updatePanelState() {
        // At or above the collapse point the panel is collapsed, at or below the top view's height
        // it is expanded, and anything in between is sliding; the listener hears about it on every
        // position change, even when the state is unchanged.
        if (topPosition <= getPaddingTop() + collapseOffset) {
            state = PanelState.COLLAPSED;
        } else if (topPosition >= topView.getHeight()) {
            state = PanelState.EXPANDED;
        } else {
            state = PanelState.SLIDING;
        }
        if (panelListener != null) {
            panelListener.onPanelStateChanged(state);
        }
    }

    /**
     * Writes the super state and then one int, and reads them back in the same order.
     */
    public static class SavedState extends BaseSavedState {
        public int state;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            state = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(state);
        }

        public static final Parcelable.Creator<SavedState> CREATOR =
                new Parcelable.Creator<SavedState>() {
                    @Override
                    public SavedState createFromParcel(Parcel in) {
                        return new SavedState(in);
                    }

                    @Override
                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                };
    }

    /**
     * onPanelSlide also receives a fixed 0 or 1 from collapse and expand before layout; onRefresh
     * fires once per crossing of the threshold until setRefreshing(false).
     */
    public interface PanelSlideListener {
        void onPanelSlide(float slideOffset);

        void onPanelStateChanged(PanelState newState);

        void onRefresh();
    }
}
