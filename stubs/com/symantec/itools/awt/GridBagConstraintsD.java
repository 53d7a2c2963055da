/*
 * Stand-in for the GridBagConstraintsD class of an old visual-builder AWT library that no package
 * registry serves. It only hands its arguments on to java.awt.GridBagConstraints, whose constants
 * (WEST, EAST, CENTER, NONE, HORIZONTAL, BOTH) it inherits.
 */
package com.symantec.itools.awt;

import java.awt.GridBagConstraints;
import java.awt.Insets;

public class GridBagConstraintsD extends GridBagConstraints {

	public GridBagConstraintsD(int gridx, int gridy, int gridwidth, int gridheight,
			double weightx, double weighty, int anchor, int fill, Insets insets,
			int ipadx, int ipady) {
		super(gridx, gridy, gridwidth, gridheight, weightx, weighty, anchor, fill, insets, ipadx, ipady);
	}
}
