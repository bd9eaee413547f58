package com.ti.msp430.BaseBeans;

import java.beans.SimpleBeanInfo;

/**
 * Base of the bean infos that the tool bar reads (descriptor attributes
 * "ToolbarToolTip", "Prefix", "Group" and the 32x32 icon).
 */
public class BaseBeanInfo extends SimpleBeanInfo {
}
