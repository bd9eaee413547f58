/*
 * Keeps any number of data sets of (x, y) points, filled from any thread, and draws the part of
 * each set inside the visible range with Java2D. The Plot is a BorderLayout panel holding a left
 * Scale, a bottom Scale and the central PlotPanel. All three read the shared volatile range and
 * format fields when they paint, so a setter followed by repaint updates them all. Locking has two
 * levels: the Plot monitor guards the set list, the names and the manual ranges, and each point
 * vector is its own lock for its points and sorted flag. The code shown always releases the Plot
 * lock before taking a vector's lock.
 */
package com.ti.msp430.Plotter.ptplot;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Path2D;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.Scrollable;
import javax.swing.SwingUtilities;

/*
 * A graph drawn with Java2D: the data sets (live vectors, filled from any thread), the visible range,
 * the graph area (PlotPanel: grid, traces, zoom box, data cursor) and the left and bottom scales.
 * Only the part of each set inside the visible x range is drawn.
 */
public class Plot extends JPanel implements Scrollable {

    /**
     * Default colours are given out in set-index order and reused after eight sets, so set 9 is
     * red again.
     */
    private static final Color[] COLORS = {Color.RED, Color.BLUE, new Color(0, 140, 0), Color.MAGENTA,
                                           Color.ORANGE, new Color(0, 140, 140), Color.BLACK, Color.GRAY};
    private static final Color GRID = new Color(215, 215, 215);
    /**
     * Tick steps in seconds for time axes, from 1 s up to an hour, so labels fall on round clock
     * times.
     */
    private static final double[] TIME_STEPS = {1, 2, 5, 10, 15, 30, 60, 120, 300, 600, 900, 1800, 3600};
    /**
     * Used both as the half-width of the x search and as the distance limit in nearest, where it
     * is compared squared.
     */
    private static final int RADIUS = 8; // data cursor reach in pixels

    private static class DataSet {
        final Vector<PlotPoint> points;
        volatile Color color;
        volatile float width = 1f;
        /**
         * Lets window use binary search. It turns false once a point arrives with x below the last
         * one, and stays false until eraseTrace; window then scans the whole vector.
         */
        boolean sorted = true; // x ascending; guarded by points

        DataSet(int capacity, Color color) {
            points = new Vector<>(capacity);
            this.color = color;
        }
    }

    private final ArrayList<DataSet> sets = new ArrayList<>();
    private final ArrayList<String> names = new ArrayList<>();
    private final CopyOnWriteArrayList<DataInfoEventListener> listeners = new CopyOnWriteArrayList<>();
    private final int capacity;
    private final PlotPanel graphArea;
    private final Scale leftScale, bottomScale;

    /**
     * The visible range. It is written by fullZoomOut, the setX/Y Bottom/Top methods and box zoom,
     * and read at paint time by PlotPanel and both scales.
     */
    volatile double xMin = 0, xMax = 1, yMin = 0, yMax = 1; // visible range
    /**
     * Stored by setXRange and setYRange; they take effect only at the next fullZoomOut.
     */
    private double manXMin, manXMax, manYMin, manYMax; // manual ranges, guarded by this
    /**
     * Tell whether a manual range is stored for each axis; fullZoomOut(true) clears them.
     */
    private boolean xGiven, yGiven;
    private volatile boolean xAuto = true, yAuto = true, connected = true, impulses, marks, strokes;
    private volatile boolean hGrid = true, vGrid = true, measureActive, continuous;
    /**
     * Maximum number of points kept per set; Integer.MAX_VALUE keeps every point.
     */
    private volatile int persist = Integer.MAX_VALUE;
    private volatile Color plotBackground = Color.WHITE, plotForeground = Color.DARK_GRAY;
    private volatile String xLabel = "", yLabel = "";

    public Plot(int capacity) {
        super(new BorderLayout());
        this.capacity = capacity;
        graphArea = new PlotPanel();
        leftScale = new Scale(true);
        bottomScale = new Scale(false);
        // Scale and PlotPanel are inner classes that read this plot's fields; each scale takes its
        // tick positions from the graph area's bounds.
        add(leftScale, BorderLayout.WEST);
        add(bottomScale, BorderLayout.SOUTH);
        add(graphArea, BorderLayout.CENTER);
    }

    public PlotPanel getPlotPanel() {
        return graphArea;
    }

    public Scale getLeftScale() {
        return leftScale;
    }

    public Scale getBottomScale() {
        return bottomScale;
    }

    // Data sets
    private synchronized DataSet set(int i) {
        // Grows the list so index i exists, creating every missing set below it too: set(3) on an
        // empty plot creates sets 0 to 3, coloured red, blue, green and magenta. Reading an
        // unknown index therefore creates empty sets rather than failing.
        while (sets.size() <= i) {
            sets.add(new DataSet(capacity, COLORS[sets.size() % COLORS.length]));
        }
        return sets.get(i);
    }

    private synchronized DataSet[] allSets() {
        // Returns a snapshot, so drawing and extent can iterate the sets without holding the Plot
        // lock.
        return sets.toArray(new DataSet[0]);
    }

    /* Appends a point to the named set; a new name takes the next index. */
    public void addPoint(String name, double x, double y, boolean connect) {
        DataSet s;
        synchronized (this) {
            // Name indices and set indices match. A new name takes the next name index and reuses
            // a set already created there by setNumSets or an index-based call.
            int i = names.indexOf(name);
            if (i < 0) {
                i = names.size();
                names.add(name);
            }
            s = set(i);
        }
        synchronized (s.points) {
            Vector<PlotPoint> v = s.points;
            // An x below the current last point marks the set unsorted; an equal x keeps it
            // sorted.
            if (!v.isEmpty() && v.lastElement().x > x) {
                s.sorted = false;
            }
            v.add(new PlotPoint(x, y, connect));
            if (v.size() > persist) {
                // Drops the oldest points so at most persist remain: with persist 100, adding the
                // 101st point removes index 0.
                v.subList(0, v.size() - persist).clear();
            }
        }
        // In continuous mode repainting is left to the owner.
        if (!continuous) {
            repaint();
        }
    }

    public Vector<PlotPoint> getPointVector(int i) {
        // Returns the live vector and creates the set if needed; callers iterating it should
        // synchronize on the vector, as this class does.
        return set(i).points;
    }

    /* The live vector of a named set; an empty unbound vector for a name not used yet. */
    public synchronized Vector<PlotPoint> getPointVector(String name) {
        int i = names.indexOf(name);
        // The empty vector returned for an unknown name is not stored, so points added to it never
        // appear on the plot.
        return i < 0 ? new Vector<PlotPoint>() : set(i).points;
    }

    public synchronized String getSetName(int i) {
        // Returns null past the last name, which is where callers such as the legend stop their
        // loop.
        return i < names.size() ? names.get(i) : null;
    }

    public Color getColor(int i) {
        // Asking for an unknown index creates that set with its default colour.
        return set(i).color;
    }

    public void eraseTrace(int i) {
        DataSet s = set(i);
        synchronized (s.points) {
            s.points.clear();
            // An empty set counts as sorted again, so window goes back to binary search.
            s.sorted = true;
        }
        repaint();
    }

    public void eraseAllTraces() {
        // getNumDataSets is read again on each pass, so sets created during the loop are erased
        // too.
        for (int i = 0; i < getNumDataSets(); i++) {
            eraseTrace(i);
        }
    }

    public synchronized int getNumDataSets() {
        return sets.size();
    }

    public void setNumSets(int n) {
        // Creates sets 0 to n-1 in advance so they can be coloured before data arrives. Sets are
        // never removed, and n of 0 or less does nothing.
        if (n > 0) {
            set(n - 1);
        }
    }

    public void setPersist(int points) {
        persist = points;
    }

    // Ranges
    public synchronized void setXRange(double min, double max) {
        manXMin = min;
        manXMax = max;
        // Only stored: fullZoomOut applies it, and it stays in force until fullZoomOut(true).
        xGiven = true;
    }

    public synchronized void setYRange(double min, double max) {
        manYMin = min;
        manYMax = max;
        yGiven = true;
    }

    public void setXBottom(double v) {
        // Changes the view at once and leaves any stored manual range alone.
        xMin = v;
        repaint();
    }

    public void setXTop(double v) {
        xMax = v;
        repaint();
    }

    public void setYBottom(double v) {
        yMin = v;
        repaint();
    }

    public void setYTop(double v) {
        yMax = v;
        repaint();
    }

    public void setXAutoRange(boolean auto) {
        // Read only by fit, during fullZoomOut.
        xAuto = auto;
    }

    public void setYAutoRange(boolean auto) {
        yAuto = auto;
    }

    /*
     * Shows the manual range of each axis, or else the extent of the data (y: of the points in the
     * shown x range); an axis that is not auto-ranged starts at its scale's manual minimum if one is set.
     * reset forgets the manual ranges first.
     */
    public void fullZoomOut(boolean reset) {
        double[] x = null, y = null;
        // The manual ranges are read under the lock, but fitting happens outside it, because
        // extent takes the Plot lock through allSets and then each vector's lock.
        synchronized (this) {
            if (reset) {
                xGiven = yGiven = false;
            }
            if (xGiven) {
                x = new double[] {manXMin, manXMax};
            }
            if (yGiven) {
                y = new double[] {manYMin, manYMax};
            }
        }
        if (x == null) {
            // x is fitted over all points with no padding, so the first and last points sit on the
            // edges.
            x = fit(extent(true, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY), xAuto, bottomScale, 0);
        }
        // With no data and no manual range, x stays null and the previous range is kept.
        if (x != null) {
            xMin = x[0];
            xMax = x[1];
        }
        if (y == null) {
            // y counts only the points inside the x range just set, padded 5% on each side: data
            // from 0 to 10 gives -0.5 to 10.5.
            y = fit(extent(false, xMin, xMax), yAuto, leftScale, 0.05);
        }
        if (y != null) {
            yMin = y[0];
            yMax = y[1];
        }
        repaint();
    }

    private static double[] fit(double[] e, boolean auto, Scale scale, double pad) {
        if (e == null) {
            return null;
        }
        // An axis that is not auto-ranged and has a manual minimum below the data maximum is
        // pulled down to that minimum: manMin 0 with data 3..7 becomes 0..7 before padding.
        if (!auto && scale.manMin != null && scale.manMin < e[1]) {
            e[0] = scale.manMin;
        }
        // A flat extent is widened by 5% of its value, or by 1 at zero, so the range never has
        // zero width: one point at 4 gives 3.8..4.2, and one at 0 gives -1..1.
        double d = e[1] > e[0] ? (e[1] - e[0]) * pad : (e[0] == 0 ? 1 : Math.abs(e[0]) * 0.05);
        e[0] -= d;
        e[1] += d;
        return e;
    }

    /* min and max of x (or y) over the points whose x lies in [lo, hi]; null when there are none. */
    private double[] extent(boolean ofX, double lo, double hi) {
        double min = Double.POSITIVE_INFINITY, max = Double.NEGATIVE_INFINITY;
        for (DataSet s : allSets()) {
            synchronized (s.points) {
                int[] w = window(s, lo, hi);
                for (int i = w[0]; i < w[1]; i++) {
                    PlotPoint p = s.points.get(i);
                    // window adds one neighbour on each side and may return the whole vector, so
                    // this range test is still needed.
                    if (p.x >= lo && p.x <= hi) {
                        double v = ofX ? p.x : p.y;
                        min = Math.min(min, v);
                        max = Math.max(max, v);
                    }
                }
            }
        }
        return min <= max ? new double[] {min, max} : null;
    }

    /* Index range [from, to) that covers x in [lo, hi] plus one neighbour each side; caller holds the lock. */
    private static int[] window(DataSet s, double lo, double hi) {
        int n = s.points.size();
        if (!s.sorted) {
            // Unsorted data cannot be binary-searched, so every point is scanned.
            return new int[] {0, n};
        }
        // One extra point on each side lets lines that leave the visible range still be drawn to
        // the edge. nextUp(hi) makes first find the first x above hi, so points at exactly hi are
        // included. For x = 0,1,2,3,4 with lo 1.5 and hi 2.5 the window is [1, 4), that is x 1, 2
        // and 3.
        return new int[] {Math.max(0, first(s.points, lo) - 1), Math.min(n, first(s.points, Math.nextUp(hi)) + 1)};
    }

    /* First index whose x is not below x (the vector is sorted). */
    private static int first(Vector<PlotPoint> v, double x) {
        int a = 0, b = v.size();
        while (a < b) {
            // The unsigned shift keeps the midpoint correct even if a + b overflows an int.
            int m = (a + b) >>> 1;
            if (v.get(m).x < x) {
                a = m + 1;
            } else {
                b = m;
            }
        }
        return a;
    }

    // Formats
    public void setColor(int i, Color c) {
        set(i).color = c;
        repaint();
    }

    /* Draw each set with its own stroke width (anti-aliased) instead of plain one-pixel lines. */
    public void setStrokes() {
        strokes = true;
        repaint();
    }

    public void setStrokeWidth(int i, float width) {
        set(i).width = width;
        repaint();
    }

    public void setConnected(boolean c) {
        connected = c;
        repaint();
    }

    public void setImpulses(boolean on) {
        impulses = on;
        repaint();
    }

    /* "none" or a style that marks each point. */
    public void setMarksStyle(String style) {
        // Any style other than "none" (case ignored) draws 4-pixel squares; the style name is not
        // used otherwise.
        marks = !"none".equalsIgnoreCase(style);
        repaint();
    }

    public void setHorizontalGrid(boolean on) {
        hGrid = on;
        repaint();
    }

    public void setVerticalGrid(boolean on) {
        vGrid = on;
        repaint();
    }

    public void setPlotBackground(Color c) {
        plotBackground = c;
        repaint();
    }

    /* Colour of the graph area's frame. */
    public void setPlotForeground(Color c) {
        plotForeground = c;
        repaint();
    }

    public void setXLabel(String s) {
        xLabel = s;
        repaint();
    }

    public void setYLabel(String s) {
        yLabel = s;
        repaint();
    }

    public void setLabelFont(Font f) {
        leftScale.setFont(f);
        bottomScale.setFont(f);
    }

    /* In continuous data mode adding a point does not repaint; the owner repaints through the range calls. */
    public void setContinuousDataMode(boolean on) {
        continuous = on;
    }

    public void setMeasureActive(boolean on) {
        measureActive = on;
    }

    public void addDataInfoEventListener(DataInfoEventListener l) {
        listeners.add(l);
    }

    // Ticks
    private static double step(double lo, double hi, int n, boolean time) {
        // Aims for about n ticks. For a plain axis over 0..7 with n 3, raw is 2.33 and the step
        // becomes 5. On a time axis raw 45 s picks 60 from TIME_STEPS, and anything above an hour
        // rounds up to whole hours: raw 5000 gives 7200.
        double raw = (hi - lo) / Math.max(n, 1);
        if (time && raw >= 1) {
            for (double s : TIME_STEPS) {
                if (s >= raw) {
                    return s;
                }
            }
            return Math.ceil(raw / 3600) * 3600;
        }
        // Rounds the raw step up to 1, 2 or 5 times a power of ten.
        double m = Math.pow(10, Math.floor(Math.log10(raw))), f = raw / m;
        return (f <= 1 ? 1 : f <= 2 ? 2 : f <= 5 ? 5 : 10) * m;
    }

    private static double[] ticks(double lo, double hi, double step) {
        // An empty or inverted range, a zero step, or NaN gives no ticks; the negated comparisons
        // make NaN fail too.
        if (!(hi > lo) || !(step > 0)) {
            return new double[0];
        }
        // The first multiple of step at or above lo. With lo 0.3, hi 2 and step 0.5 this is 0.5,
        // and the count is 4: 0.5, 1, 1.5 and 2.
        double first = Math.ceil(lo / step) * step;
        // The 1e-9 keeps a tick that lands on hi despite rounding, and the count is capped at 200.
        int n = Math.max(0, Math.min(200, (int) Math.floor((hi - first) / step + 1e-9) + 1));
        double[] t = new double[n];
        for (int i = 0; i < n; i++) {
            t[i] = first + i * step;
        }
        return t;
    }

    // Scrollable: the plot fills the viewport unless its plot area is larger
    public Dimension getPreferredScrollableViewportSize() {
        // The viewport's preferred size is simply what the plot's layout asks for.
        return getPreferredSize();
    }

    public int getScrollableUnitIncrement(Rectangle r, int orientation, int direction) {
        return 10;
    }

    public int getScrollableBlockIncrement(Rectangle r, int orientation, int direction) {
        return 100;
    }

    public boolean getScrollableTracksViewportWidth() {
        // The plot stretches to the viewport's width while the viewport is at least as wide as the
        // preferred size; otherwise it keeps its preferred width and the pane scrolls.
        return getParent() instanceof JViewport && getParent().getWidth() >= getPreferredSize().width;
    }

    public boolean getScrollableTracksViewportHeight() {
        return getParent() instanceof JViewport && getParent().getHeight() >= getPreferredSize().height;
    }

    // The data cursor's dialog: handed to listeners undisplayed, they fill, place and show it
    public static class MeasurementValues extends JDialog {
        /**
         * One is created for each event and never shown here; listeners fill, place and show it.
         */
        MeasurementValues(Window owner) {
            super(owner);
        }
    }

    // Axis scale: tick labels of the graph area's visible range and the axis label
    public class Scale extends JComponent {
        private final boolean vertical;
        private volatile boolean time;
        /**
         * The SimpleDateFormat pattern used once the format is "USER_DEFINED".
         */
        private volatile String pattern = "hh:mm:ss";
        /**
         * null until setManMin is called; read only by fit.
         */
        private volatile Double manMin;

        Scale(boolean vertical) {
            this.vertical = vertical;
            setOpaque(true);
            setFont(new Font("SansSerif", Font.PLAIN, 11));
            // Fixes only the thickness, 72 pixels wide on the left and 38 high at the bottom;
            // BorderLayout sets the other dimension.
            setPreferredSize(vertical ? new Dimension(72, 10) : new Dimension(10, 38));
        }

        /* "NORMAL" numbers, or "USER_DEFINED": the SimpleDateFormat pattern applied to values in seconds. */
        public void setScaleFormat(String format) {
            time = "USER_DEFINED".equals(format);
            repaint();
        }

        public void setUserDefinedStr(String s) {
            pattern = s;
            repaint();
        }

        /* Start of the axis when it is fitted to the data without auto-ranging. */
        public void setManMin(double v) {
            manMin = v;
        }

        private String label(double v, double step) {
            if (time) {
                // Values are seconds, turned into milliseconds for Date and formatted in the
                // default time zone.
                return new SimpleDateFormat(pattern).format(new Date(Math.round(v * 1000)));
            }
            // Values within a millionth of a step of zero print as "0", hiding residues such as
            // 1e-17 left by first + i * step.
            if (Math.abs(v) < step / 1e6) {
                return "0";
            }
            // Very large values or very small steps use three significant digits.
            if (Math.abs(v) >= 1e7 || step < 1e-4) {
                return String.format("%.3g", v);
            }
            // Uses just enough decimals for the step: 0.05 gives 2, 0.5 gives 1 and 5 gives 0. The
            // 1e-9 keeps step 0.1 at exactly one decimal despite rounding in log10.
            return String.format("%." + Math.max(0, (int) Math.ceil(-Math.log10(step) - 1e-9)) + "f", v);
        }

        protected void paintComponent(Graphics g0) {
            Graphics2D g = (Graphics2D) g0.create();
            int w = getWidth(), h = getHeight();
            if (isOpaque()) {
                g.setColor(getBackground());
                g.fillRect(0, 0, w, h);
            }
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g.setFont(getFont());
            g.setColor(Color.BLACK);
            FontMetrics fm = g.getFontMetrics();
            // Offset of the graph area from this scale inside the Plot, so ticks line up with the
            // graph area's pixels.
            int off = vertical ? graphArea.getY() - getY() : graphArea.getX() - getX();
            int len = vertical ? graphArea.getHeight() : graphArea.getWidth();
            double lo = vertical ? yMin : xMin, hi = vertical ? yMax : xMax;
            // About one tick per 40 pixels on the vertical scale and per 90 on the horizontal, the
            // same spacing PlotPanel uses for its grid. Only the bottom scale uses time steps.
            double step = step(lo, hi, len / (vertical ? 40 : 90), time && !vertical);
            for (double v : ticks(lo, hi, step)) {
                String s = label(v, step);
                // Maps v into 0..len-1 the same way PlotPanel does, so ticks meet the grid lines.
                int p = (int) Math.round((v - lo) / (hi - lo) * (len - 1));
                if (vertical) {
                    int y = off + len - 1 - p;
                    g.drawLine(w - 5, y, w - 1, y);
                    // Right-aligned just left of the tick mark, and clamped to stay inside the
                    // scale's height.
                    g.drawString(s, w - 7 - fm.stringWidth(s), Math.max(fm.getAscent(), Math.min(h - 1, y + fm.getAscent() / 2 - 1)));
                } else {
                    int x = off + p;
                    g.drawLine(x, 0, x, 4);
                    // Centred on the tick and clamped to the scale's width.
                    g.drawString(s, Math.max(0, Math.min(w - fm.stringWidth(s), x - fm.stringWidth(s) / 2)), 5 + fm.getAscent());
                }
            }
            String axis = vertical ? yLabel : xLabel;
            if (axis != null && !axis.isEmpty()) {
                if (vertical) {
                    // Moves the origin to the left edge, half the text width below the graph
                    // area's middle, then rotates so the text reads bottom to top, centred along
                    // the axis.
                    g.translate(fm.getAscent(), off + len / 2 + fm.stringWidth(axis) / 2);
                    g.rotate(-Math.PI / 2);
                    g.drawString(axis, 0, 0);
                } else {
                    g.drawString(axis, off + (len - fm.stringWidth(axis)) / 2, h - fm.getDescent() - 1);
                }
            }
            g.dispose();
        }
    }

    // The graph area: draws the sets, zooms to a dragged box (a box dragged leftwards zooms out fully)
    // and, while measurement is active, fires DataInfoEvents for the point under the cursor.
    public class PlotPanel extends JComponent implements MouseListener, MouseMotionListener {
        private Point zoomStart, zoomEnd;
        private PlotPoint shown;

        PlotPanel() {
            setPreferredSize(new Dimension(200, 150));
            addMouseListener(this);
            addMouseMotionListener(this);
        }

        public Plot getPlot() {
            return Plot.this;
        }

        protected void paintComponent(Graphics g0) {
            Graphics2D g = (Graphics2D) g0.create();
            int w = getWidth(), h = getHeight();
            double x0 = xMin, x1 = xMax, y0 = yMin, y1 = yMax;
            // Pixels per data unit over w-1 and h-1, so xMax and yMax fall on the last pixel.
            double sx = (w - 1) / (x1 - x0), sy = (h - 1) / (y1 - y0);
            g.setColor(plotBackground);
            g.fillRect(0, 0, w, h);
            g.setColor(GRID);
            if (vGrid) {
                // Uses bottomScale.time so vertical grid lines meet the bottom scale's ticks.
                for (double t : ticks(x0, x1, step(x0, x1, w / 90, bottomScale.time))) {
                    int p = (int) Math.round((t - x0) * sx);
                    g.drawLine(p, 0, p, h);
                }
            }
            if (hGrid) {
                for (double t : ticks(y0, y1, step(y0, y1, h / 40, false))) {
                    // Data y grows upward but screen y grows downward, hence h - 1 minus the
                    // offset.
                    int p = (int) Math.round(h - 1 - (t - y0) * sy);
                    g.drawLine(0, p, w, p);
                }
            }
            if (strokes) {
                g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            }
            // The impulse baseline is y = 0, clamped to the top or bottom edge when 0 is outside
            // the range.
            double base = Math.max(0, Math.min(h - 1, h - 1 - (0 - y0) * sy));
            for (DataSet s : allSets()) {
                // line holds the trace; dots holds impulses and marks, and is drawn and, with
                // marks on, also filled.
                Path2D.Double line = new Path2D.Double(), dots = new Path2D.Double();
                synchronized (s.points) {
                    int[] r = window(s, x0, x1);
                    // While pen is false there is no previous point to join from.
                    boolean pen = false;
                    int col = 0;
                    double lo = 0, hi = 0;
                    for (int i = r[0]; i < r[1]; i++) {
                        PlotPoint p = s.points.get(i);
                        double X = (p.x - x0) * sx, Y = h - 1 - (p.y - y0) * sy;
                        if (impulses) {
                            dots.moveTo(X, base);
                            dots.lineTo(X, Y);
                        }
                        if (marks) {
                            dots.append(new Rectangle(Math.round((float) X) - 2, Math.round((float) Y) - 2, 4, 4), false);
                        }
                        int c = (int) Math.floor(X);
                        // A point is joined to the previous one only when the plot is connected,
                        // the point's own connected flag is set and a previous point exists.
                        boolean join = connected && p.connected && pen;
                        // Within one pixel column, later points add a segment only when their Y
                        // goes past the span already drawn there, so a column holding 1000 points
                        // adds at most one segment each time its min or max grows. A new column or
                        // a break starts a fresh span.
                        if (!join || c != col) {
                            if (join) {
                                line.lineTo(X, Y);
                            } else {
                                line.moveTo(X, Y);
                            }
                            pen = true;
                            col = c;
                            lo = hi = Y;
                        } else if (Y < lo || Y > hi) { // points inside a pixel column's drawn span add nothing
                            line.lineTo(X, Y);
                            lo = Math.min(lo, Y);
                            hi = Math.max(hi, Y);
                        }
                    }
                }
                g.setColor(s.color);
                g.setStroke(new BasicStroke(strokes ? s.width : 1f));
                g.draw(line);
                g.draw(dots);
                if (marks) {
                    g.fill(dots);
                }
            }
            g.setStroke(new BasicStroke(1f));
            // A point found by the data cursor is ringed with an 8-pixel circle.
            PlotPoint m = shown;
            if (m != null) {
                g.setColor(Color.BLACK);
                g.drawOval((int) Math.round((m.x - x0) * sx) - 4, (int) Math.round(h - 1 - (m.y - y0) * sy) - 4, 8, 8);
            }
            if (zoomStart != null && zoomEnd != null) {
                g.setColor(Color.BLACK);
                g.drawRect(Math.min(zoomStart.x, zoomEnd.x), Math.min(zoomStart.y, zoomEnd.y),
                           Math.abs(zoomEnd.x - zoomStart.x), Math.abs(zoomEnd.y - zoomStart.y));
            }
            g.setColor(plotForeground);
            g.drawRect(0, 0, w - 1, h - 1);
            g.dispose();
        }

        /* The point nearest to (mx, my) within RADIUS pixels, or null. */
        private PlotPoint nearest(int mx, int my) {
            int h = getHeight();
            double x0 = xMin, y0 = yMin;
            double sx = (getWidth() - 1) / (xMax - x0), sy = (h - 1) / (yMax - y0);
            // The x search covers the cursor plus or minus RADIUS pixels in data units. best
            // starts at RADIUS squared, so only points within RADIUS count, and on a tie the later
            // point wins.
            double lo = x0 + (mx - RADIUS) / sx, hi = x0 + (mx + RADIUS) / sx, best = RADIUS * RADIUS;
            PlotPoint found = null;
            for (DataSet s : allSets()) {
                synchronized (s.points) {
                    int[] r = window(s, lo, hi);
                    for (int i = r[0]; i < r[1]; i++) {
                        PlotPoint p = s.points.get(i);
                        double dx = (p.x - x0) * sx - mx, dy = h - 1 - (p.y - y0) * sy - my;
                        if (dx * dx + dy * dy <= best) {
                            best = dx * dx + dy * dy;
                            found = p;
                        }
                    }
                }
            }
            return found;
        }

        private void measure(MouseEvent e, boolean click) {
            if (!measureActive) {
                return;
            }
            PlotPoint p = nearest(e.getX(), e.getY());
            // An identity test: true only when it is the same PlotPoint object.
            boolean same = p == shown;
            shown = p;
            // Moving the mouse fires an event only when it lands on a different point; moving off
            // every point just clears the ring. A click always fires, with a null point when none
            // is near.
            if (!click && (p == null || same)) {
                if (!same) {
                    repaint();
                }
                return;
            }
            // Each event gets a fresh dialog owned by this panel's window, and every listener
            // receives that same event.
            DataInfoEvent event = new DataInfoEvent(new MeasurementValues(SwingUtilities.getWindowAncestor(this)), p);
            for (DataInfoEventListener l : listeners) {
                l.dataInfoEvent(event);
            }
            repaint();
        }

        public void mouseMoved(MouseEvent e) {
            measure(e, false);
        }

        public void mouseClicked(MouseEvent e) {
            measure(e, true);
        }

        public void mousePressed(MouseEvent e) {
            // Starts a possible zoom box; a plain click also passes through here but leaves
            // zoomEnd null, so release does not zoom.
            zoomStart = e.getPoint();
            zoomEnd = null;
        }

        public void mouseDragged(MouseEvent e) {
            if (zoomStart != null) {
                zoomEnd = e.getPoint();
                repaint();
            }
        }

        public void mouseReleased(MouseEvent e) {
            Point a = zoomStart, b = zoomEnd;
            zoomStart = zoomEnd = null;
            if (a != null && b != null) {
                double x0 = xMin, y0 = yMin, sx = (getWidth() - 1) / (xMax - x0), sy = (getHeight() - 1) / (yMax - y0);
                // A drag to the right of more than 3 pixels, and more than 3 high, zooms into the
                // box. A drag to the left of more than 3 pixels zooms out fully and keeps the
                // manual ranges. Smaller drags do nothing.
                if (b.x - a.x > 3 && Math.abs(b.y - a.y) > 3) {
                    xMin = x0 + Math.min(a.x, b.x) / sx;
                    xMax = x0 + Math.max(a.x, b.x) / sx;
                    // The box's lower screen edge, with the larger y, maps to the new yMin.
                    yMin = y0 + (getHeight() - 1 - Math.max(a.y, b.y)) / sy;
                    yMax = y0 + (getHeight() - 1 - Math.min(a.y, b.y)) / sy;
                } else if (a.x - b.x > 3) {
                    fullZoomOut(false);
                }
            }
            // Repaints the whole Plot so the scales follow the new range too.
            Plot.this.repaint();
        }

        public void mouseEntered(MouseEvent e) {
        }

        public void mouseExited(MouseEvent e) {
            // Clears the data cursor ring when the mouse leaves the graph area.
            if (shown != null) {
                shown = null;
                repaint();
            }
        }
    }
}
