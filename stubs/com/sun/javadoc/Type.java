/*
 * Stand-in for the old javadoc API (com.sun.javadoc), which left the JDK in version 13 and which
 * no registry serves: only the members the LIT generator calls, served by GeneratorDoclet.
 */
package com.sun.javadoc;

/**
 * toString() is the qualified name with type arguments and dimensions, the arguments joined by
 * ", " as in java.util.Map<java.lang.String, java.lang.Integer>.
 */
public interface Type {
	String typeName();
	String qualifiedTypeName();
	String simpleTypeName();
	String dimension();
	boolean isPrimitive();
	ClassDoc asClassDoc();
	ParameterizedType asParameterizedType();
	TypeVariable asTypeVariable();
	WildcardType asWildcardType();
	AnnotationTypeDoc asAnnotationTypeDoc();
}
