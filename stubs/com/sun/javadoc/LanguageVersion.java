/*
 * Stand-in for the old javadoc API (com.sun.javadoc), which left the JDK in version 13 and which
 * no registry serves: only the members the LIT generator calls, served by GeneratorDoclet.
 */
package com.sun.javadoc;

public enum LanguageVersion {
	/**
	 * The old enum also has JAVA_1_1, left out here.
	 */
	JAVA_1_5
}
