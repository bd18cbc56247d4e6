/*
 * Holds one public, mutable static string shared app-wide; it starts as null.
 */
package com.obdera.chinaacc.assistant.app.settings;

public class AppConstants {

	public static String defaultValue;
}
