/*
 * Builds one labelled spinner per command definition of the target map and keeps the spinners in
 * maps keyed by command id. Labels, limits, defaults and enabled state come from either the water
 * or the gas fields of each definition, as the water flag selects. Values leave the widgets as
 * Floats through getSourceData and enter through setCmdValue, which clamps numbers and converts
 * gain codes; both the board's reports and loaded files go through it. requestUpdate turns each
 * enabled value into a checksummed config frame, with F2 packed into the F1 frame, and then asks
 * the board to apply them. A mode change always reapplies the limits, but applies the mode's
 * defaults only when the mode actually switches.
 */
package com.ti.msp430.USS.Application;

import com.ti.msp430.USS.DesignCenter.FeatureEventListener;
import com.ti.msp430.USS.HidEvents.USSConfigEvent;
import com.ti.msp430.USS.HidEvents.USSConfigEventListener;
import com.ti.msp430.USS.HidEvents.USSConfigQueue;
import com.ti.msp430.USS.HidEvents.USSHidInterface;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerListModel;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * The Configuration tab: one spinner per command of cmd_setup.xml (labels, limits and
 * defaults of the current water or gas mode), the pulse timing diagram, the number of
 * calibration ranges, and the buttons that send the configuration to the board, save it
 * and load it.
 */
@SuppressWarnings("serial")
public class ConfigPanel extends JPanel implements FeatureEventListener, USSConfigEventListener, Runnable {

    /**
     * Short names for the command ids the panel treats specially: the two frequencies, the tone
     * pattern, the pulse count and the two measurement gaps.
     */
    private static final int F1 = USSHidInterface.CMD_SEND_F1_F2, F2 = USSHidInterface.CMD_IDENTIFY_F2,
            PATTERN = USSHidInterface.CMD_SEND_PATTERN, PULSES = USSHidInterface.CMD_NUM_PULSES,
            UPS_DNS = USSHidInterface.CMD_GAP_UPS_DOWN, DNS_UPS = USSHidInterface.CMD_GAP_UPS_UPS;
    /**
     * Pattern names in index order. A pattern's index is what getSourceData returns and what
     * setCmdValue takes, and the mode's min and max for PATTERN select a slice of this array.
     */
    private static final String[] PATTERNS = {"Single Tone", "Dual Tone", "Multi Tone"};

    /**
     * Definitions in display order; the same list drives widget creation, mode changes, saving and
     * sending.
     */
    private final List<CommandDefinition> defs = Application.getTargetMap().cmdDefinitions;
    private final HashMap<Integer, JSpinner> spinners = new HashMap<Integer, JSpinner>();
    private final HashMap<Integer, JLabel> labels = new HashMap<Integer, JLabel>();
    private final HashMap<Integer, CommandDefinition> defById = new HashMap<Integer, CommandDefinition>();
    /**
     * Number of calibration ranges, 1 to 8, stepping by 1; the Calibration tab reads it to size
     * its rows.
     */
    private final JSpinner rangeSelector = new JSpinner(new SpinnerNumberModel(1, 1, 8, 1));
    private final TimingDiagramPanel timing = new TimingDiagramPanel(new Dimension(800, 210));
    private final JButton updateButton = new JButton("Update Configuration");
    /**
     * The mode the labels, limits and defaults come from; true is water.
     */
    private boolean water = true;

    public ConfigPanel() {
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        JPanel basic = section("Parameters"), advanced = section("Advanced Parameters");
        for (CommandDefinition d : defs) {
            defById.put(d.cmdID, d);
            SpinnerModel m;
            // The two frequencies get a float model built from the water values instead of the
            // generic number model.
            if (d.cmdID == F1 || d.cmdID == F2) {
                m = new FloatSpinnerModel(d.waterDefault, d.waterMin, d.waterMax, d.spinnerInterval);
            } else if (d.cmdID == USSHidInterface.CMD_GAIN_CONTROL) {
                m = new GainControlSpinnerModel(GainControlSpinnerModel.captureGainsDisplayed);
            } else if (d.cmdID == USSHidInterface.CMD_SIG_SAMP_FREQ) {
                m = new SignalSamplingFreqSpinnerModel();
            } else if (d.cmdID == PATTERN) {
                m = new SpinnerListModel(PATTERNS);
            } else {
                // Float arguments make the model hold Floats, which getSourceData reads back as
                // float. The water limits set here are replaced by applyMode for the current mode.
                m = new SpinnerNumberModel(Float.valueOf(d.waterDefault), Float.valueOf(d.waterMin),
                        Float.valueOf(d.waterMax), Float.valueOf(d.spinnerInterval));
            }
            JSpinner s = new JSpinner(m);
            s.setPreferredSize(new Dimension(120, 24));
            spinners.put(d.cmdID, s);
            labels.put(d.cmdID, new JLabel());
            // Each command goes to the advanced or the basic section, as isAdvancedCommand
            // decides.
            addRow(USSHidInterface.isAdvancedCommand(d.cmdID) ? advanced : basic, labels.get(d.cmdID), s);
        }
        // Limits of the current mode are set before the defaults, so the defaults are clamped
        // against them.
        applyMode();
        applyDefaults();
        // Listeners are attached after the first values are set, so setting the defaults does not
        // fire them; updateTiming then draws the diagram once.
        spinners.get(PATTERN).addChangeListener(e -> enableF2());
        for (int id : new int[] {PULSES, UPS_DNS, DNS_UPS}) {
            spinners.get(id).addChangeListener(timing);
        }
        updateTiming();

        JButton save = new JButton("Save Configuration"), load = new JButton("Load Configuration");
        updateButton.addActionListener(e -> requestUpdate());
        save.addActionListener(e -> saveConfig(false));
        load.addActionListener(e -> loadConfig(false));
        updateButton.setEnabled(false);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 2));
        buttons.add(new JLabel("Calibration Ranges"));
        buttons.add(rangeSelector);
        buttons.add(updateButton);
        buttons.add(save);
        buttons.add(load);

        add(timing);
        add(basic);
        add(advanced);
        add(buttons);
        // Registers for the values the board reports, which arrive in USSConfigEvent.
        USSConfigQueue.addListener(this);
    }

    private static JPanel section(String title) {
        JPanel p = new JPanel(new GridBagLayout());
        p.setBorder(BorderFactory.createTitledBorder(title));
        return p;
    }

    private static void addRow(JPanel p, JLabel label, JSpinner s) {
        label.setLabelFor(s);
        // Each entry adds two components, so half the count is the number of entries already in
        // the section. Entries fill two per grid row; for example, the fourth entry (n = 3) goes
        // to column 2 of row 1.
        int n = p.getComponentCount() / 2;
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(1, 6, 1, 6);
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = (n % 2) * 2;
        c.gridy = n / 2;
        // The label column takes the extra width; the spinner keeps its preferred size.
        c.weightx = 1;
        p.add(label, c);
        c.gridx++;
        c.weightx = 0;
        p.add(s, c);
    }

    private boolean enabled(CommandDefinition d) {
        return water ? d.waterEnabled : d.gasEnabled;
    }

    private float min(int id) {
        return water ? defById.get(id).waterMin : defById.get(id).gasMin;
    }

    private float max(int id) {
        return water ? defById.get(id).waterMax : defById.get(id).gasMax;
    }

    /** Labels, tooltips, enabled state and limits of the current mode; values kept inside the limits. */
    private void applyMode() {
        for (CommandDefinition d : defs) {
            JSpinner s = spinners.get(d.cmdID);
            JLabel l = labels.get(d.cmdID);
            l.setText(water ? d.waterLabel : d.gasLabel);
            l.setToolTipText(water ? d.waterHoverText : d.gasHoverText);
            s.setToolTipText(l.getToolTipText());
            l.setEnabled(enabled(d));
            s.setEnabled(enabled(d));
            SpinnerModel m = s.getModel();
            if (m instanceof SpinnerNumberModel) {
                SpinnerNumberModel n = (SpinnerNumberModel) m;
                // The value is read before the limits change, because SpinnerNumberModel does not
                // adjust its value when its limits move; setCmdValue then clamps it into the new
                // range.
                float v = ((Number) n.getValue()).floatValue();
                n.setMinimum(min(d.cmdID));
                n.setMaximum(max(d.cmdID));
                setCmdValue(d.cmdID, v, false);
            } else if (d.cmdID == PATTERN) {
                String v = (String) m.getValue();
                // The mode's min and max index the pattern names inclusively; for example, min 0
                // and max 1 offer Single Tone and Dual Tone. A pattern outside that slice is
                // replaced by the last pattern offered.
                List<String> list = Arrays.asList(PATTERNS).subList((int) min(PATTERN), (int) max(PATTERN) + 1);
                ((SpinnerListModel) m).setList(list);
                m.setValue(list.contains(v) ? v : list.get(list.size() - 1));
            }
        }
        // The loop enabled F2 by mode alone; enableF2 then also takes the pattern into account.
        enableF2();
    }

    /** Every parameter to the default of the current mode, the gain and the signal sampling frequency through their models' reset. */
    private void applyDefaults() {
        for (CommandDefinition d : defs) {
            float v = water ? d.waterDefault : d.gasDefault;
            SpinnerModel m = spinners.get(d.cmdID).getModel();
            // Gain and sampling-frequency models reset themselves. Every other value goes through
            // setCmdValue and is clamped to the mode's limits.
            if (m instanceof GainControlSpinnerModel) {
                ((GainControlSpinnerModel) m).resetValue(water);
            } else if (m instanceof SignalSamplingFreqSpinnerModel) {
                SignalSamplingFreqSpinnerModel.startValue = "" + (double) v;  // as the list holds it, e.g. 3600.0
                ((SignalSamplingFreqSpinnerModel) m).resetValue();
            } else {
                setCmdValue(d.cmdID, v, false);
            }
        }
    }

    private void enableF2() {
        // F2 is enabled only when the mode enables it and the pattern is not Single Tone.
        boolean on = enabled(defById.get(F2)) && !getPatternSelector().equals(PATTERNS[0]);
        spinners.get(F2).setEnabled(on);
        labels.get(F2).setEnabled(on);
    }

    private void updateTiming() {
        // Hands the diagram the current mode's limits for the pulse count and the upstream gap,
        // plus the current pulse count and both gaps, rounded to whole numbers.
        timing.setMinPulses(getMinPulses());
        timing.setMaxPulses(getMaxPulses());
        timing.setMinUPSGap((int) min(UPS_DNS));
        timing.setMaxUPSGap((int) max(UPS_DNS));
        timing.setNumPulses(Math.round((Float) getSourceData(spinners.get(PULSES))));
        timing.setUPSDNSGapText("\u03BCs UPS to DNS gap", "ms DNS to UPS gap");
        timing.setUPSGap(Math.round((Float) getSourceData(spinners.get(UPS_DNS))), getDNSUPS(), true);
        timing.repaint();
    }

    /**
     * Shows a value on the widget of a command: the gain as its dB value (its register
     * code when code is true), the pattern as its index, numbers clamped to the limits.
     */
    private void setCmdValue(int id, float v, boolean code) {
        JSpinner s = spinners.get(id);
        // Ids without a widget, such as reports for commands not in the definitions, are ignored.
        if (s == null) {
            return;
        }
        SpinnerModel m = s.getModel();
        if (m instanceof GainControlSpinnerModel) {
            // The code is found by matching its rounded value, as text, in captureGainsValues.
            // When code is true and a match is found, v becomes the number before the first space
            // of the matching displayed entry; otherwise v is passed on as given.
            int i = Arrays.asList(GainControlSpinnerModel.captureGainsValues).indexOf("" + Math.round(v));
            if (code && i >= 0) {
                v = Float.parseFloat(GainControlSpinnerModel.captureGainsDisplayed[i].split(" ")[0]);
            }
            ((GainControlSpinnerModel) m).setFloatValue(v);
        } else if (m instanceof SignalSamplingFreqSpinnerModel) {
            ((SignalSamplingFreqSpinnerModel) m).setFloatValue(v);
        } else if (m instanceof SpinnerListModel) {
            // The value is a pattern index. An index outside PATTERNS, or one not offered in the
            // current mode, leaves the pattern unchanged.
            int i = Math.round(v);
            if (i >= 0 && i < PATTERNS.length && ((SpinnerListModel) m).getList().contains(PATTERNS[i])) {
                m.setValue(PATTERNS[i]);
            }
        } else {
            // Clamped into the current mode's limits; for example, 500 with limits 0 to 255
            // becomes 255.
            m.setValue(Math.max(min(id), Math.min(max(id), v)));
        }
    }

    public Component getCompForCmdId(int id) {
        return spinners.get(id);
    }

    /** The value of a command's widget as a Float: gain as its register code, pattern as its index. */
    public Object getSourceData(Component c) {
        // Any component that is not a spinner yields null.
        if (!(c instanceof JSpinner)) {
            return null;
        }
        SpinnerModel m = ((JSpinner) c).getModel();
        Object v = m.getValue();
        if (m instanceof GainControlSpinnerModel) {
            return ((GainControlSpinnerModel) m).getDoubleValue((String) v);
        } else if (m instanceof SignalSamplingFreqSpinnerModel) {
            return ((SignalSamplingFreqSpinnerModel) m).getDoubleValue((String) v);
        } else if (m instanceof SpinnerListModel) {
            // For example, Dual Tone gives 1.0.
            return (float) Arrays.asList(PATTERNS).indexOf(v);
        }
        return ((Number) v).floatValue();
    }

    public int getCmdID(JSpinner s) {
        // Linear search by identity; returns -1 when the spinner is not one of this panel's.
        for (Integer id : spinners.keySet()) {
            if (spinners.get(id) == s) {
                return id;
            }
        }
        return -1;
    }

    public int getMinPulses() {
        return (int) min(PULSES);
    }

    public int getMaxPulses() {
        return (int) max(PULSES);
    }

    public void setNumPulses(int n) {
        setCmdValue(PULSES, n, false);
    }

    public void setUPSDNSGap(int gap) {
        setCmdValue(UPS_DNS, gap, false);
    }

    public String getPatternSelector() {
        return (String) spinners.get(PATTERN).getValue();
    }

    /** The gap between a downstream and the next upstream measurement, in ms. */
    public int getDNSUPS() {
        // The spinner's value, rounded to a whole number.
        return Math.round((Float) getSourceData(spinners.get(DNS_UPS)));
    }

    public int getRangeSelectorValue() {
        return (Integer) rangeSelector.getValue();
    }

    public void setRangeSelectorValue(int ranges) {
        rangeSelector.setValue(ranges);
    }

    /** A 9-byte config frame: [0x04, cmd, write, payload LSB first, zero fill, checksum lo, hi]. */
    private static byte[] configFrame(int cmd, float value, int f2) {
        // Three header bytes, CONFIG_PAYLOAD_BYTES of payload and two checksum bytes.
        byte[] b = new byte[USSHidInterface.CONFIG_PAYLOAD_BYTES + 5];
        b[0] = USSHidInterface.DESIGN_CENTER_GUI_ID;
        b[1] = (byte) cmd;
        b[2] = USSHidInterface.WRITE_CMD;
        // 0xA1 has no entry in getConfigPayloadSize; its table size fits 16 bits
        int size = cmd == USSHidInterface.CMD_INTRPL_CORR_TABLE_SIZE
                ? USSHidInterface.UINT16_TYPE : USSHidInterface.getConfigPayloadSize(cmd);
        // Float-typed commands carry the IEEE-754 bit pattern of the value; all others carry its
        // rounded integer.
        int bits = size == USSHidInterface.FLOAT_TYPE ? Float.floatToIntBits(value) : Math.round(value);
        // For example, an integer-typed F1 of 170 with F2 = 190 gives bits 0x00BE00AA.
        if (cmd == F1) {
            bits = (bits & 0xFFFF) | (f2 << 16);  // F1 and F2 in kHz, 16 bits each
        }
        // The payload is written low byte first, at most size bytes and never past the payload
        // area; unused payload bytes stay zero.
        for (int i = 0; i < Math.min(size, USSHidInterface.CONFIG_PAYLOAD_BYTES); i++) {
            b[3 + i] = (byte) (bits >> (8 * i));
        }
        int sum = 0;
        // The checksum is the sum of every byte before it, each taken unsigned, stored low byte
        // then high. Only its low 16 bits survive; for example, a sum of 0x0123 is stored as 0x23,
        // 0x01.
        for (int i = 0; i < b.length - 2; i++) {
            sum += b[i] & 0xFF;
        }
        b[b.length - 2] = (byte) sum;
        b[b.length - 1] = (byte) (sum >> 8);
        return b;
    }

    /** Sends every parameter enabled in the current mode to the board, then asks it to apply them. */
    public void requestUpdate() {
        Application app = Application.appinstance();
        for (CommandDefinition d : defs) {
            // F2 is skipped because it travels inside F1's frame; commands disabled in the current
            // mode are not sent.
            if (d.cmdID != F2 && enabled(d)) {
                float v = (Float) getSourceData(spinners.get(d.cmdID));
                int f2 = Math.round((Float) getSourceData(spinners.get(F2)));
                app.getHidInterface().sendData(configFrame(d.cmdID, v, f2));
            }
        }
        // Sent only after every parameter frame.
        app.getHidInterface().changeUpdateStatus(USSHidInterface.CMD_REQ_UPDATE, 1);
        // Keeps the gap just sent in Application.lastDNSUPSGap.
        Application.lastDNSUPSGap = getDNSUPS();
        // A units value of 0 selects liters per hour; any other value selects gallons per minute.
        app.getWaveformPanel().setVolumeFlowRateUnits(
                (Float) getSourceData(spinners.get(USSHidInterface.CMD_SET_LPH_GPM)) == 0 ? "\u2113PH" : "GPM");
    }

    private File chooseFile(boolean useDefault, boolean save) {
        File dir = new File(Application.appinstance().getProjectPath(), "config");
        // The config folder is created even if the user then cancels; the chooser opens there.
        dir.mkdirs();
        if (useDefault) {
            return new File(dir, "configuration.xml");
        }
        JFileChooser fc = new USSFileChooser();
        fc.setCurrentDirectory(dir);
        fc.setFileFilter(new FileNameExtensionFilter("Configuration (*.xml)", "xml"));
        int r = save ? fc.showSaveDialog(this) : fc.showOpenDialog(this);
        return r == JFileChooser.APPROVE_OPTION ? fc.getSelectedFile() : null;
    }

    /** Writes board, device, mode and every parameter; true: the project's default file. */
    public void saveConfig(boolean useDefault) {
        File f = chooseFile(useDefault, true);
        if (f == null) {
            return;
        }
        Application app = Application.appinstance();
        // Parallel lists: entry i of tags is written with entry i of values, starting with device,
        // board and mode.
        ArrayList<String> tags = new ArrayList<String>(Arrays.asList("device", "board", "target"));
        ArrayList<String> values = new ArrayList<String>(
                Arrays.asList(app.getDeviceID(), app.getBoardID(), water ? "water" : "gas"));
        for (CommandDefinition d : defs) {
            Object v = getSourceData(spinners.get(d.cmdID));
            if (d.cmdID == F2) {
                continue;
            } else if (d.cmdID == F1) {
                // F1 and F2 are saved together as one space-separated value, since F2 has no entry
                // of its own.
                v = v + " " + getSourceData(spinners.get(F2));
            } else if (d.cmdID == USSHidInterface.CMD_GAIN_CONTROL) {
                // The gain is saved as the number before the first space of its displayed text,
                // not the register code getSourceData gives; loadConfig reads it back with code
                // false.
                v = ((String) spinners.get(d.cmdID).getValue()).split(" ")[0];
            }
            tags.add(ConfigManager.getTagFromCmdID(d.cmdID));
            values.add("" + v);
        }
        ConfigManager.saveConfig(f, new ArrayList[] {tags, values});
    }

    /** Reads a saved configuration into the widgets; true: the project's default file, if any. */
    @SuppressWarnings("unchecked")
    public void loadConfig(boolean useDefault) {
        File f = chooseFile(useDefault, false);
        if (f == null || !f.exists()) {
            return;
        }
        ArrayList[] parsed = ConfigManager.parseDocument(f);
        ArrayList<Integer> ids = parsed[0];
        ArrayList<String> values = parsed[1];
        Application app = Application.appinstance();
        // The mode is stored under the CMD_REQ_APP_VERSION id. It is applied before any value,
        // because a mode switch resets every parameter to the mode's defaults and would overwrite
        // values already loaded.
        int target = ids.indexOf(USSHidInterface.CMD_REQ_APP_VERSION);
        if (target >= 0) {
            boolean w = values.get(target).equals("water");
            app.setShowWaterMode(w);
            if (water != w) {
                featureUpdate(w);
            }
        }
        for (int i = 0; i < ids.size(); i++) {
            String v = values.get(i).trim();
            switch (ids.get(i)) {
                case USSHidInterface.CMD_DEVICE_ID:
                    app.setDeviceID(v);
                    break;
                case USSHidInterface.CMD_BOARD_ID:
                    app.setBoardID(v);
                    break;
                case USSHidInterface.CMD_REQ_APP_VERSION:
                    break;
                case F1:
                    // Splits on whitespace to undo the pair saveConfig writes; a value without F2
                    // leaves F2 as it is.
                    String[] f12 = v.split("\\s+");
                    setCmdValue(F1, Float.parseFloat(f12[0]), false);
                    if (f12.length > 1) {
                        setCmdValue(F2, Float.parseFloat(f12[1]), false);
                    }
                    break;
                default:
                    // Ids without a widget are skipped.
                    if (spinners.containsKey(ids.get(i))) {
                        setCmdValue(ids.get(i), Float.parseFloat(v), false);
                    }
            }
        }
    }

    /** Relabels and re-ranges the parameters for water (true) or gas mode; a change of mode sets its defaults. */
    @Override
    public void featureUpdate(boolean waterMode) {
        // Compared before water is overwritten. Defaults apply only on an actual switch, so
        // repeated calls with the same mode keep the user's values, which applyMode only clamps.
        boolean changed = water != waterMode;
        water = waterMode;
        applyMode();
        if (changed) {
            applyDefaults();
        }
        updateTiming();
    }

    /** A value the board reports is shown on its widget. */
    @Override
    public void USSConfigEvent(USSConfigEvent e) {
        // Events with rw 0 are ignored.
        if (e.rw == 0) {
            return;
        }
        if (e.id == F1) {
            // F1 and F2 come back packed as in configFrame: the float's raw bits hold F1 in the
            // low 16 bits and F2 in the high 16. For example, bits 0x00BE00AA show F1 = 170 and F2
            // = 190.
            int bits = Float.floatToRawIntBits(e.data);
            setCmdValue(F1, bits & 0xFFFF, false);
            setCmdValue(F2, bits >>> 16, false);
        } else {
            // Other values are treated as codes, so a gain register code is shown as its dB value.
            setCmdValue(e.id, e.data, true);
        }
    }

    @Override
    public void USSConfigEventUpdate() {
    }

    /** The send button is enabled only while connected and no frequency sweep runs. */
    @Override
    public void run() {
        Application app = Application.appinstance();
        updateButton.setEnabled(app.isHidConnected() && !app.freqSweepOn());
    }
}
