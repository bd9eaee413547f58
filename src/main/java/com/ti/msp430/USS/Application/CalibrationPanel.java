/*
 * Keeps a list of RangeParameters models and one CalibrationParamPanel row per shown range, sized
 * from the Configuration tab's range selector each time updatePanel runs. Rows edit the models in
 * place, so saving, writing to the target and reading back all go through ranges. Writing sends a
 * table header, the maximum flow and then one linear-constant frame per shown range over the HID
 * interface. Loading parses the XML into a fresh list and swaps it in only after the whole file
 * has parsed. The write and read buttons start disabled and follow the connection state each time
 * run is called.
 */
package com.ti.msp430.USS.Application;

import com.ti.msp430.USS.Calibration.CalibPoint;
import com.ti.msp430.USS.Calibration.RangeParameters;
import com.ti.msp430.USS.HidEvents.USSHidInterface;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The Calibration tab: the maximum flow rate, one row per flow range (its
 * minimum, calibration points, error threshold, slope and offset), writing the
 * calibration to the target, reading it back, and saving and loading it.
 */
@SuppressWarnings("serial")
public class CalibrationPanel extends JPanel implements Runnable, ActionListener {

    /**
     * Models of every range shown so far. It only grows in updatePanel, so it can hold more
     * entries than there are rows, and only the first rangePanels.size() entries are saved or
     * written. loadConfig replaces it as a whole.
     */
    private ArrayList<RangeParameters> ranges = new ArrayList<RangeParameters>();
    /**
     * One row per shown range, in range order; its size is the count the rest of the class treats
     * as the number of ranges.
     */
    private final ArrayList<CalibrationParamPanel> rangePanels = new ArrayList<CalibrationParamPanel>();
    private final JPanel rangesPanel;
    private final JSpinner maxFlowSpinner;
    private final JButton writeButton, readButton, saveButton, loadButton;

    public CalibrationPanel() {
        setLayout(new BorderLayout());
        Font font = new Font("SansSerif", Font.BOLD, 12);

        JPanel top = new JPanel();
        top.setLayout(new BoxLayout(top, BoxLayout.Y_AXIS));
        JPanel maxPanel = new JPanel(new FlowLayout(FlowLayout.LEADING, 10, 6));
        JLabel maxLabel = new JLabel("Maximum Volume Flow Rate (VFR)");
        maxLabel.setFont(font);
        maxPanel.add(maxLabel);
        maxFlowSpinner = new JSpinner(new SpinnerNumberModel(100.0, 0.0, null, 1.0));
        maxFlowSpinner.setPreferredSize(new Dimension(105, 30));
        maxPanel.add(maxFlowSpinner);
        top.add(maxPanel);

        // Column titles, laid out like the rows of CalibrationParamPanel
        JPanel header = new JPanel(new FlowLayout(FlowLayout.LEADING, 30, 2));
        String[] titles = {"Range", "Flow Minimum", "Calib. Points", "Error Thr. (%)", "Slope", "Offset"};
        int[] widths = {120, 105, 105, 105, 80, 80};
        for (int i = 0; i < titles.length; i++) {
            JLabel label = new JLabel(titles[i], JLabel.CENTER);
            label.setFont(font);
            label.setPreferredSize(new Dimension(widths[i], 30));
            header.add(label);
        }
        top.add(header);
        add(top, BorderLayout.NORTH);

        // Starts with seven row slots and no rows; updatePanel fills it.
        rangesPanel = new JPanel(new GridLayout(7, 1, 0, 0));
        add(new JScrollPane(rangesPanel), BorderLayout.CENTER);

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 6));
        writeButton = new JButton("Write to Target");
        readButton = new JButton("Read from Target");
        saveButton = new JButton("Save Calibration");
        loadButton = new JButton("Load Calibration");
        for (JButton b : new JButton[] {writeButton, readButton, saveButton, loadButton}) {
            b.addActionListener(this);
            buttons.add(b);
        }
        // These two stay disabled until run sees a HID connection.
        writeButton.setEnabled(false);
        readButton.setEnabled(false);
        add(buttons, BorderLayout.SOUTH);
    }

    /** Shows as many ranges as the Configuration tab's range selector asks for. */
    public void updatePanel() {
        int n = Application.appinstance().getConfigPanel().getRangeSelectorValue();
        // Models are added for new ranges but never removed, so lowering the count and raising it
        // again brings back the earlier values of those ranges.
        while (ranges.size() < n) {
            ranges.add(new RangeParameters());
        }
        // Rows are rebuilt only when the count changes. loadConfig clears rangePanels first to
        // force a rebuild when the loaded count equals the shown one.
        if (n == rangePanels.size()) {
            return;
        }
        rangePanels.clear();
        rangesPanel.removeAll();
        // With fewer than seven ranges, the grid keeps seven slots so rows are not stretched; for
        // example, with three ranges the last four slots stay empty. With more than seven, the
        // grid grows and the scroll pane carries the rest.
        rangesPanel.setLayout(new GridLayout(Math.max(n, 7), 1, 0, 0));
        for (int i = 0; i < n; i++) {
            // Row numbers are 1-based, matching getRangeMinimum and the range number sent by
            // sendCalibLinearConst.
            CalibrationParamPanel panel = new CalibrationParamPanel(i + 1, ranges.get(i), this);
            rangePanels.add(panel);
            rangesPanel.add(panel);
        }
        // Refreshed only after every row is added, so each refresh runs with getRangeSize already
        // at its final count.
        for (CalibrationParamPanel panel : rangePanels) {
            panel.refreshPanel();
        }
        rangesPanel.revalidate();
        rangesPanel.repaint();
    }

    public double getMaxFlowVFR() {
        return ((Number) maxFlowSpinner.getValue()).doubleValue();
    }

    /**
     * Counts shown rows, not entries in ranges, which may be longer; getRangeSize returns the same
     * number.
     */
    public int getRangeParamSize() {
        return rangePanels.size();
    }

    /**
     * Zero-based index into ranges.
     */
    public RangeParameters getRangeParam(int index) {
        return ranges.get(index);
    }

    /**
     * One-based: range 1 is ranges.get(0).
     */
    public double getRangeMinimum(int rangeNumber) {
        return ranges.get(rangeNumber - 1).getFlowMin();
    }

    public int getRangeSize() {
        return rangePanels.size();
    }

    /** Called after a range's minimum changed: refresh the rows. */
    public void updateRange() {
        // Every row recalculates its constants, not only the row whose minimum changed.
        for (CalibrationParamPanel panel : rangePanels) {
            panel.updateConstants();
        }
    }

    @Override
    public void run() {
        // Mirrors the HID connection state onto the write and read buttons; the save and load
        // buttons are never disabled.
        boolean connected = Application.appinstance().isHidConnected();
        writeButton.setEnabled(connected);
        readButton.setEnabled(connected);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == writeButton) {
            writeCalibration();
        } else if (e.getSource() == readButton) {
            // The dialog is modal: ask the board once it is up (it registers its own listener)
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    Application.appinstance().getHidInterface().sendReadReqCalibConfig();
                }
            });
            new McuCalibrationConfigPanel();
        } else if (e.getSource() == saveButton) {
            saveConfig(false);
        } else if (e.getSource() == loadButton) {
            loadConfig(false);
        }
    }

    // Table header, maximum flow, then each range's alphaMin (flow minimum over the volume scale factor), slope and offset
    private void writeCalibration() {
        USSHidInterface hid = Application.appinstance().getHidInterface();
        int n = getRangeParamSize();
        // One range without complete data marks the whole table TABLE_INVALID; with no rows, ready
        // stays true.
        boolean ready = true;
        for (int i = 0; i < n; i++) {
            ready &= getRangeParam(i).isCalibDataReady();
        }
        // Volume scale factor from the meter-constant setting; each range minimum is divided by
        // it. For example, a minimum of 20 with a factor of 4 is sent as 5.
        float scale = (Float) CodeGenParam.getValueForID(USSHidInterface.CMD_METER_CONST);
        hid.sendWriteReqCalibConfig(n, ready ? USSHidInterface.TABLE_ENABLE : USSHidInterface.TABLE_INVALID, 1);
        hid.sendCalibMaxVFR((float) getMaxFlowVFR());
        for (int i = 0; i < n; i++) {
            RangeParameters range = getRangeParam(i);
            // Constants are recalculated only from complete calibration data; otherwise the slope
            // and offset the range already holds are sent unchanged.
            if (range.isCalibDataReady()) {
                range.calculateConstants();
            }
            // Ranges are numbered from 1 in the frame, and every value is narrowed to float.
            hid.sendCalibLinearConst(i + 1, (float) (range.getFlowMin() / scale),
                    (float) range.getSlope(), (float) range.getOffset());
        }
    }

    private File getDefaultFile() {
        // Fixed default: the file calibration.xml in the project's config folder.
        return new File(Application.appinstance().getProjectPath() + File.separator + "config"
                + File.separator + "calibration.xml");
    }

    // The default file, or the one the user picks (null when cancelled)
    private File getFile(boolean useDefault, boolean save) {
        if (useDefault) {
            return getDefaultFile();
        }
        USSFileChooser chooser = new USSFileChooser();
        chooser.setFileFilter(new FileNameExtensionFilter("XML files", "xml"));
        // The chooser opens in the folder of the default file.
        chooser.setCurrentDirectory(getDefaultFile().getParentFile());
        int choice = save ? chooser.showSaveDialog(Application.getFrame()) : chooser.showOpenDialog(Application.getFrame());
        return choice == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile() : null;
    }

    public void saveConfig(boolean useDefault) {
        // Values are written in their default string form, so a maximum of 100 is written as
        // 100.0. Only the shown ranges are saved, each with exactly getCalibPoints point elements.
        File file = getFile(useDefault, true);
        if (file == null) {
            return;
        }
        try (PrintWriter pw = new PrintWriter(file)) {
            pw.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            pw.println("<ussCalibration>");
            pw.println("\t<maxFlow>" + getMaxFlowVFR() + "</maxFlow>");
            for (RangeParameters range : ranges.subList(0, getRangeSize())) {
                pw.println("\t<range>");
                pw.println("\t\t<flowMin>" + range.getFlowMin() + "</flowMin>");
                pw.println("\t\t<points>" + range.getCalibPoints() + "</points>");
                pw.println("\t\t<threshold>" + range.getErrorThreshold() + "</threshold>");
                for (int i = 0; i < range.getCalibPoints(); i++) {
                    CalibPoint pt = range.getCalibPt(i);
                    pw.println("\t\t<point expected=\"" + pt.getExpectedVFR() + "\" mean=\"" + pt.getMeanVFR()
                            + "\" expectedCalibrated=\"" + pt.isExpectedCalibrated()
                            + "\" meanCalibrated=\"" + pt.isMeanCalibrated() + "\"/>");
                }
                pw.println("\t</range>");
            }
            pw.println("</ussCalibration>");
        } catch (IOException e) {
            System.err.println("Unable to write to location " + file.getPath());
            Application.showMessage("Save Error", "Unable to write to location " + file.getPath());
        }
    }

    public void loadConfig(boolean useDefault) {
        File file = getFile(useDefault, false);
        // A cancelled chooser or a missing default file leaves everything as it is.
        if (file == null || !file.exists()) {
            return;
        }
        ArrayList<RangeParameters> loaded = new ArrayList<RangeParameters>();
        double maxFlow;
        // Any XML error, missing element (see text) or bad number lands in the catch and leaves
        // the shown ranges, rows and spinner untouched.
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
            maxFlow = Double.parseDouble(text(doc.getDocumentElement(), "maxFlow"));
            NodeList rangeList = doc.getElementsByTagName("range");
            for (int i = 0; i < rangeList.getLength(); i++) {
                Element element = (Element) rangeList.item(i);
                RangeParameters range = new RangeParameters();
                range.setFlowMin(Double.parseDouble(text(element, "flowMin")));
                range.setCalibPoints(Integer.parseInt(text(element, "points")));
                range.setErrorThreshold(Double.parseDouble(text(element, "threshold")));
                NodeList points = element.getElementsByTagName("point");
                // Point elements beyond the declared count are ignored. If there are fewer
                // elements than points, the remaining points keep the values a new RangeParameters
                // gives them.
                for (int j = 0; j < points.getLength() && j < range.getCalibPoints(); j++) {
                    Element p = (Element) points.item(j);
                    CalibPoint pt = range.getCalibPt(j);
                    pt.setExpectedVFR(Double.parseDouble(p.getAttribute("expected")));
                    pt.setMeanVFR(Double.parseDouble(p.getAttribute("mean")));
                    pt.setExpectedCalibrated(Boolean.parseBoolean(p.getAttribute("expectedCalibrated")));
                    pt.setMeanCalibrated(Boolean.parseBoolean(p.getAttribute("meanCalibrated")));
                }
                loaded.add(range);
            }
        } catch (Exception e) {
            System.err.println("Unable to parse saved calibration XML " + file.getPath());
            Application.showMessage("XML Parsing Error", "Unable to parse given calibration");
            return;
        }
        maxFlowSpinner.setValue(maxFlow);
        ranges = loaded;
        // The selector is set to the loaded count, at least one; with no range in the file,
        // updatePanel then adds one new range.
        Application.appinstance().getConfigPanel().setRangeSelectorValue(Math.max(1, loaded.size()));
        // Clearing the rows forces updatePanel to rebuild against the new list even when the count
        // is unchanged, since the old rows still edit the replaced models.
        rangePanels.clear();
        rangesPanel.removeAll();
        updatePanel();
    }

    private static String text(Element parent, String tag) {
        // Uses the first element with that tag anywhere below parent, trimmed. A missing tag makes
        // item(0) null and throws NullPointerException, which loadConfig's catch turns into the
        // parse error message.
        return parent.getElementsByTagName(tag).item(0).getTextContent().trim();
    }
}
