package app.resources;

/**
 * Attribute sets read by FlowLayoutOptions and DragTopLayout, and the index of each attribute in
 * its set. Each field is the generated R.styleable value of the same name.
 */
public class DragTopLayoutStyleable {
    public static final int[] FlowLayout = R.styleable.FlowLayout;
    public static final int FlowLayout_android_orientation = R.styleable.FlowLayout_android_orientation;
    public static final int FlowLayout_debugDraw = R.styleable.FlowLayout_debugDraw;
    public static final int FlowLayout_weightDefault = R.styleable.FlowLayout_weightDefault;
    public static final int FlowLayout_android_gravity = R.styleable.FlowLayout_android_gravity;
    public static final int FlowLayout_layoutDirection = R.styleable.FlowLayout_layoutDirection;

    public static final int[] DragTopLayout = R.styleable.DragTopLayout;
    public static final int DragTopLayout_dtlCollapseOffset = R.styleable.DragTopLayout_dtlCollapseOffset;
    public static final int DragTopLayout_dtlOverDrag = R.styleable.DragTopLayout_dtlOverDrag;
    public static final int DragTopLayout_dtlDragContentView = R.styleable.DragTopLayout_dtlDragContentView;
    public static final int DragTopLayout_dtlTopView = R.styleable.DragTopLayout_dtlTopView;
    public static final int DragTopLayout_dtlOpen = R.styleable.DragTopLayout_dtlOpen;
    public static final int DragTopLayout_dtlCaptureTop = R.styleable.DragTopLayout_dtlCaptureTop;
}
