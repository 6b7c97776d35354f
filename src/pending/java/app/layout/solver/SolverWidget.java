/*
 * Resolves one axis of a widget's layout, made of a start node, an end node and a dimension run,
 * positioned from anchors on other widgets. Subclasses supply setDimension, resolve, canResolve
 * and update. The helpers here link nodes into a graph in which each node lists what it depends on
 * and each target lists its referents. resolveCentered places start and end once both targets are
 * resolved, first sizing a match-constraint dimension through resolveDimension and clampDimension.
 */
package app.layout.solver;

import app.layout.ConstraintAnchor;
import app.layout.ConstraintWidget;

public abstract class SolverWidget implements ConstraintAnchorTarget {
    /**
     * The widget this run measures and places; its min/max sizes, biases, ratio and parent all
     * feed the calculations below.
     */
    ConstraintWidget widget;

    WidgetRun run;

    // used to resolve the dimension of the widget
    DependencyRun dimension = new DependencyRun(this);

    public int resolvedSize = 0;

    boolean resolved = false;

    // left / top side "run"
    public DependencyNode start = new DependencyNode(this);
    // right / bottom side "run"
    public DependencyNode end = new DependencyNode(this);

    // selects how resolveDimension computes a match-constraint size (0 to 3)
    public int resolutionState;

    /**
     * Only MATCH_CONSTRAINT triggers sizing in resolveCentered, and resolveDimension case 3 reads
     * this field on both runs of the widget.
     */
    protected ConstraintWidget.DimensionBehaviour dimensionBehaviour;

    protected Alignment alignment = Alignment.NONE;

    enum Alignment  {
        NONE,
        START,
        END,
        CENTER
    }

    public SolverWidget(ConstraintWidget widget) {
        this.widget = widget;
    }

    abstract void setDimension();

    abstract void resolve();

    /**
     * Sizes a match-constraint dimension from maxDimension, the space left between anchors. Any
     * state outside 0 to 3 leaves the dimension unresolved.
     */
    private void resolveDimension(int orientation, int maxDimension) {
        switch (resolutionState) {
            case 0:
                this.dimension.resolve(clampDimension(maxDimension, orientation));
                break;
            case 1:
                // State 1 takes the clamped wrap size but never more than the space available; for
                // example, a wrap of 120 with 100 available gives 100.
                int wrapSize = clampDimension(this.dimension.wrapValue, orientation);
                this.dimension.resolve(Math.min(wrapSize, maxDimension));
                break;
            case 2:
                ConstraintWidget parent = widget.getParent();
                if (parent != null) {
                    SolverWidget run = (orientation == 0) ? parent.horizontalRun : parent.verticalRun;
                    // Returns without resolving until the parent's run on the same axis has a
                    // size.
                    if (!run.dimension.resolved) {
                        return;
                    }
                    float percent = (orientation == 0) ? widget.horizontalBiasPercent : widget.verticalBiasPercent;
                    // Rounds to the nearest value: a parent of 300 with percent 0.25 gives
                    // (int)(75 + 0.5) = 75. With no parent, nothing is resolved.
                    int value = (int) (run.dimension.value * percent + 0.5f);
                    this.dimension.resolve(clampDimension(value, orientation));
                }
                break;
            case 3:
                SolverWidget referenceRun = widget.horizontalRun;
                // When both axes are ratio-bound, neither can be derived from the other, so
                // nothing is resolved.
                if (widget.horizontalRun.dimensionBehaviour == ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT
                        && widget.horizontalRun.resolutionState == 3
                        && widget.verticalRun.dimensionBehaviour  == ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT
                        && widget.verticalRun.resolutionState == 3) {
                    return;
                }
                if (orientation == 0) {
                    referenceRun = widget.verticalRun;
                }
                if (referenceRun.dimension.resolved) {
                    float ratio = widget.getRatio();
                    // The ratio acts as width over height. A height of 100 with ratio 2.0 gives a
                    // width of (int)(200 + 0.5) = 200, and a width of 100 gives a height of
                    // (int)(50 + 0.5) = 50. This result does not pass through clampDimension.
                    int value = (orientation == 1)
                            ? (int) (referenceRun.dimension.value / ratio + 0.5f)
                            : (int) (referenceRun.dimension.value * ratio + 0.5f);
                    dimension.resolve(value);
                }
                break;
        }
    }



    /**
     * Returns 0 until the dimension run is resolved, widening its int value to long.
     */
    public long getResolvedSize() {
        return dimension.resolved ? dimension.value : 0;
    }

    abstract boolean canResolve();

    @Override
    public void updateFromAnchor(ConstraintAnchorTarget anchorTarget) {
        // do nothing by default
    }

    protected void onResolved(ConstraintAnchorTarget target) {

    }

    protected void onDependencyChanged(ConstraintAnchorTarget target) {

    }

    public boolean isResolved() { return resolved; }

    abstract void update();

    /**
     * Orientation 0 reads the width limits and any other value reads the height limits; a max of 0
     * or less means no maximum. For example, minWidth 50 with maxWidth 0 turns 30 into 50, while
     * maxWidth 40 keeps 30.
     */
    protected final int clampDimension(int size, int orientation) {
        int value;
        if (orientation == 0) {
            int max = widget.maxWidth;
            value = Math.max(widget.minWidth, size);
            if (max > 0) {
                // a set maximum is applied to the requested size, replacing the minimum
                value = Math.min(max, size);
            }
        } else {
            int max = widget.maxHeight;
            value = Math.max(widget.minHeight, size);
            if (max > 0) {
                value = Math.min(max, size);
            }
        }
        size = value;
        return size;
    }

    /**
     * Places this run between two anchors whose target nodes must both be resolved already;
     * otherwise it does nothing.
     */
    protected void resolveCentered(ConstraintAnchorTarget target, ConstraintAnchor begin, ConstraintAnchor end, int orientation) {
        final DependencyNode targetNode1 = getTargetNode(begin);
        final DependencyNode targetNode2 = getTargetNode(end);
        if (targetNode1.resolved && targetNode2.resolved) {
            final int startPadding = begin.getMargin();
            int value1 = targetNode1.value + startPadding;
            int value2 = targetNode2.value - end.getMargin();
            // distance is the gap left after both margins; for example, targets at 0 and 120 with
            // margins of 10 give 110 - 10 = 100.
            int distance =  value2 - value1;
            // The size must be settled here because the steps below place start and end only once
            // the dimension is resolved.
            if (!this.dimension.resolved && this.dimensionBehaviour == ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT) {
                resolveDimension(orientation, distance);
            }

            if (this.dimension.resolved) {
                if (this.dimension.value == distance) {
                    this.start.resolve(value1);
                    this.end.resolve(value2);
                } else {
                    float horizontalBias = (orientation == 0) ? widget.getHorizontalBias() : widget.getVerticalBias();
                    // When both anchors point at the same node, the margins are dropped and the
                    // run is centered whatever the bias.
                    if (targetNode1 == targetNode2) {
                        value1 = targetNode1.value;
                        value2 = targetNode2.value;
                        horizontalBias = 0.5f;
                    }
                    // Leftover space is split by bias: value1 10, value2 110, size 60 and bias 0.3
                    // leave 40, so start is (int)(10 + 0.5 + 12) = 22 and end is 82.
                    final int value = (value2 - value1  - dimension.value);
                    this.start.resolve((int) (value1 + 0.5f + value * horizontalBias));
                    this.end.resolve(this.start.value + dimension.value);
                }
            }
        }
    }

    /**
     * Links node1 both ways: node1 lists anchorNode and this run's dimension as dependencies, and
     * both anchorNode and run list node1 as a referent. The margin and run are stored on node1.
     */
    protected final void addDependency(DependencyNode node1, DependencyNode anchorNode, int margin, DependencyRun run) {
        node1.dependencies.add(anchorNode);
        node1.dependencies.add(this.dimension);
        node1.margin = margin;
        node1.run = run;
        anchorNode.referents.add(node1);
        run.referents.add(node1);
    }

    /**
     * Maps the target anchor's type straight to a node on the target widget's matching run,
     * including BASELINE. Returns null when there is no target or for any other type.
     */
    protected final DependencyNode getTargetNode(ConstraintAnchor anchor) {
        if (anchor.target == null) {
            return null;
        }
        ConstraintAnchor targetAnchor = anchor.target;
        ConstraintWidget targetWidget = targetAnchor.widget;
        DependencyNode targetNode = null;
        switch (targetAnchor.type) {
            case LEFT:
                targetNode = targetWidget.horizontalRun.start;
                break;
            case RIGHT:
                targetNode = targetWidget.horizontalRun.end;
                break;
            case TOP:
                targetNode = targetWidget.verticalRun.start;
                break;
            case BASELINE:
                targetNode = targetWidget.verticalRun.baseline;
                break;
            case BOTTOM:
                targetNode = targetWidget.verticalRun.end;
                break;
            default:
                targetNode = null;
                break;
        }
        return targetNode;
    }

    /**
     * Like addDependency, but with a fixed offset and a single dependency, and no dependency on
     * this run's dimension.
     */
    protected final void addOffsetDependency(DependencyNode node1, DependencyNode targetNode, int offset) {
        node1.dependencies.add(targetNode);
        node1.offset = offset;
        targetNode.referents.add(node1);
    }

    /**
     * Unlike getTargetNode, this picks the run by orientation rather than by anchor type, and
     * BASELINE or any other type gives null.
     */
    protected final DependencyNode getAnchorNode(ConstraintAnchor anchor, int orientation) {
        if (anchor.target == null) {
            return null;
        }
        ConstraintAnchor target = anchor.target;
        ConstraintWidget targetWidget = target.widget;
        SolverWidget widgetRun = null;
        if (orientation == 0) {
            widgetRun = targetWidget.horizontalRun;
        } else {
            widgetRun = targetWidget.verticalRun;
        }

        DependencyNode targetNode = null;
        switch (target.type) {
            case LEFT:
            case TOP:
                targetNode = widgetRun.start;
                break;
            case RIGHT:
            case BOTTOM:
                targetNode = widgetRun.end;
                break;
            default:
                targetNode = null;
                break;
        }
        return targetNode;
    }
}
