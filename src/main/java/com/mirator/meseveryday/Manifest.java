/*
 * Holds the permission name string for this package's C2D_MESSAGE permission.
 */
package com.mirator.meseveryday;

public final class Manifest {
	public static final class permission {
		public static final java.lang.String C2D_MESSAGE = "com.mirator.meseveryday.permission.C2D_MESSAGE";
	}
}
