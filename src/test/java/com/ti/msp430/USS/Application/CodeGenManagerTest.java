package com.ti.msp430.USS.Application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JSpinner;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class CodeGenManagerTest {

    @Test
    void exportedHeadersHoldTheConfiguredValues() throws Exception {
        Application app = TestApp.app();
        CalibrationPanelTest.twoRanges(app);
        File dir = Files.createTempDirectory("uss-headers").toFile();
        JSpinner f1 = (JSpinner) app.getConfigPanel().getCompForCmdId(155);
        JSpinner res = (JSpinner) app.getConfigPanel().getCompForCmdId(161);
        Object oldF1 = f1.getValue(), oldRes = res.getValue();
        SwingUtilities.invokeAndWait(() -> {
            f1.setValue(1234f); // kHz
            res.setValue(12f);
            new CodeGenManager().generateTemplateFiles(dir, true, 0);
            f1.setValue(oldF1);
            res.setValue(oldRes);
        });
        String user = read(dir, "USS_userConfig.h");
        String calib = read(dir, "USS_meterVFRCalib.h");
        String lut = read(dir, "USS_intrplCorrLUT.h");
        assertTrue(user.contains("#define USS_F1_FREQ (1234000)\n"), user);
        assertTrue(user.contains("#define USS_PULSE_MODE (USS_PULSE_MODE_SINGLE_TONE)\n"), user);
        assertTrue(calib.contains("#define USS_VFR_METER_CALIB_RANGES (2)\n"), calib);
        assertTrue(calib.contains(".alphaMin = (50.000f / USS_VOLUME_SCALE_FACTOR)"), calib);
        assertTrue(lut.contains("#define USS_INTRPL_CORR_LUT_RES (12)\n"), lut);
        assertEquals(12, lut.split("\\{_Q15\\(").length - 1);
        for (String header : new String[] {user, calib, lut}) {
            assertFalse(header.contains("<tag_"), header);
        }
    }

    private static String read(File dir, String name) throws Exception {
        return new String(Files.readAllBytes(new File(dir, name).toPath()));
    }
}
