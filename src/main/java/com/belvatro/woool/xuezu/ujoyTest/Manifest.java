/*
 * Holds the C2D_MESSAGE permission name as a string constant.
 */
package com.belvatro.woool.xuezu.ujoyTest;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "com.gm99.sdoxz.permission.C2D_MESSAGE";
	}
}
