/*
 * Holds one global switch, false by default, that other classes test before debug-only work.
 */
package com.torneto.mouseonscreen;

public class DebugFlags {

	public static boolean debug;

}
