/*
 * Stand-in for the old javadoc API (com.sun.javadoc), which left the JDK in version 13 and which
 * no registry serves: only the members the LIT generator calls, served by GeneratorDoclet.
 */
package com.sun.javadoc;

/** A class is also the type it declares. */
public interface ClassDoc extends Type {
	/**
	 * Not a ProgramElementDoc or Doc here, unlike the old ClassDoc.
	 */
	String name();
	String qualifiedName();
	boolean isAbstract();
	boolean isInterface();
	ClassDoc superclass();
	Type[] interfaceTypes();
	FieldDoc[] fields();
	FieldDoc[] enumConstants();
	Tag[] tags();
	PackageDoc containingPackage();
	SourcePosition position();
}
