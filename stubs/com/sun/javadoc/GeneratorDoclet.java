/*
 * Stand-in for the old javadoc API (com.sun.javadoc), which left the JDK in version 13 and which
 * no registry serves. This doclet is what the JDK's javadoc loads
 *   javadoc -doclet com.sun.javadoc.GeneratorDoclet -docletpath target/classes ...
 * It shows the classes and fields javadoc reads (javax.lang.model) through the old interfaces
 * and hands its options and classes to the old-style doclet com.bellavia.lit.generator.Main.
 */
package com.sun.javadoc;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.lang.model.SourceVersion;
import javax.lang.model.element.Element;
import javax.lang.model.element.ElementKind;
import javax.lang.model.element.Modifier;
import javax.lang.model.element.TypeElement;
import javax.lang.model.element.VariableElement;
import javax.lang.model.type.ArrayType;
import javax.lang.model.type.DeclaredType;
import javax.lang.model.type.TypeKind;
import javax.lang.model.type.TypeMirror;
import javax.lang.model.type.WildcardType;
import javax.lang.model.util.ElementFilter;

import com.sun.source.doctree.BlockTagTree;
import com.sun.source.doctree.DocCommentTree;
import com.sun.source.tree.CompilationUnitTree;
import com.sun.source.util.DocTrees;
import com.sun.source.util.TreePath;

import jdk.javadoc.doclet.Doclet;
import jdk.javadoc.doclet.DocletEnvironment;
import jdk.javadoc.doclet.Reporter;

import com.bellavia.lit.generator.Main;

public class GeneratorDoclet implements Doclet {

	static DocletEnvironment env;
	final List<String[]> options = new ArrayList<String[]>();

	public void init(Locale locale, Reporter reporter) {
	}

	public String getName() {
		return "GeneratorDoclet";
	}

	public SourceVersion getSupportedSourceVersion() {
		return SourceVersion.latest();
	}

	/**
	 * The old javadoc asked the doclet's optionLength about each option it did not know; this one
	 * takes only options named beforehand, so each command-line word that Main.optionLength knows
	 * (-generator, -gen-opt-..., -source-root) is named here. Linux's /proc holds the whole command
	 * line, where ProcessHandle gives none past 4 KB.
	 */
	public Set<? extends Option> getSupportedOptions() {
		String[] words;
		try {
			words = new String(Files.readAllBytes(Paths.get("/proc/self/cmdline"))).split("\0");
		} catch (IOException e) {
			words = ProcessHandle.current().info().arguments().orElse(new String[0]);
		}
		Map<String, Option> known = new LinkedHashMap<String, Option>();
		for (String word : words) {
			int length = Main.optionLength(word);
			if (length > 0)
				known.put(word, new Option() {
					public int getArgumentCount() { return length - 1; }
					public String getDescription() { return "option of com.bellavia.lit.generator.Main"; }
					public Option.Kind getKind() { return Option.Kind.STANDARD; }
					public List<String> getNames() { return Collections.singletonList(word); }
					public String getParameters() { return "<value>"; }
					public boolean process(String name, List<String> args) {
						List<String> opt = new ArrayList<String>(args);
						opt.add(0, name);
						options.add(opt.toArray(new String[0]));
						return true;
					}
				});
		}
		return new LinkedHashSet<Option>(known.values());
	}

	/** Generic type arguments are always shown, as Main.languageVersion asks. */
	public boolean run(DocletEnvironment environment) {
		env = environment;
		RootDoc root = () -> ElementFilter.typesIn(env.getIncludedElements()).stream()
			.map(Cls::new).toArray(ClassDoc[]::new);
		return Main.validOptions(options.toArray(new String[0][]), root) && Main.start(root);
	}

	/** Any type; an array is its element type with dimensions. */
	static class Ty implements ParameterizedType, TypeVariable, com.sun.javadoc.WildcardType {
		final TypeMirror type;
		final TypeMirror base;

		Ty(TypeMirror type) {
			this.type = type;
			TypeMirror t = type;
			while (t.getKind() == TypeKind.ARRAY)
				t = ((ArrayType) t).getComponentType();
			base = t;
		}

		TypeElement element() {
			return base.getKind() == TypeKind.DECLARED ? (TypeElement) ((DeclaredType) base).asElement() : null;
		}

		public String typeName() {
			TypeElement e = element();
			if (e == null)
				return string(base);
			String pkg = env.getElementUtils().getPackageOf(e).getQualifiedName().toString();
			String name = e.getQualifiedName().toString();
			return pkg.isEmpty() ? name : name.substring(pkg.length() + 1);
		}

		public String qualifiedTypeName() {
			return element() == null ? string(base) : element().getQualifiedName().toString();
		}

		public String simpleTypeName() {
			return element() == null ? string(base) : element().getSimpleName().toString();
		}

		public String dimension() {
			return string(type).substring(string(base).length());
		}

		public boolean isPrimitive() {
			return base.getKind().isPrimitive();
		}

		/**
		 * A type variable or wildcard gives null here, unlike the old javadoc, whose asClassDoc
		 * gives the class of the type's erasure; only declared types, arrays of them included,
		 * give a class.
		 */
		public ClassDoc asClassDoc() {
			return element() == null ? null : new Cls(element());
		}

		public ParameterizedType asParameterizedType() {
			return element() == null || ((DeclaredType) base).getTypeArguments().isEmpty() ? null : this;
		}

		public TypeVariable asTypeVariable() {
			return base.getKind() == TypeKind.TYPEVAR ? this : null;
		}

		public com.sun.javadoc.WildcardType asWildcardType() {
			return base.getKind() == TypeKind.WILDCARD ? this : null;
		}

		public AnnotationTypeDoc asAnnotationTypeDoc() {
			return element() != null && element().getKind() == ElementKind.ANNOTATION_TYPE ? new Cls(element()) : null;
		}

		public Type[] typeArguments() {
			return ((DeclaredType) base).getTypeArguments().stream().map(Ty::new).toArray(Type[]::new);
		}

		public String toString() {
			return string(type);
		}

		/** As the old javadoc wrote types: the version hashes of the generated code rest on it. */
		static String string(TypeMirror t) {
			switch (t.getKind()) {
			case ARRAY:
				return string(((ArrayType) t).getComponentType()) + "[]";
			case DECLARED:
				String name = ((TypeElement) ((DeclaredType) t).asElement()).getQualifiedName().toString();
				List<? extends TypeMirror> args = ((DeclaredType) t).getTypeArguments();
				return args.isEmpty() ? name
					: name + args.stream().map(Ty::string).collect(Collectors.joining(", ", "<", ">"));
			case WILDCARD:
				WildcardType w = (WildcardType) t;
				return w.getExtendsBound() != null ? "? extends " + string(w.getExtendsBound())
					: w.getSuperBound() != null ? "? super " + string(w.getSuperBound()) : "?";
			default:
				return t.toString();
			}
		}
	}

	/** A class or interface, as a type without its type arguments. */
	static class Cls extends Ty implements AnnotationTypeDoc {
		final TypeElement element;

		Cls(TypeElement element) {
			super(env.getTypeUtils().erasure(element.asType()));
			this.element = element;
		}

		public String name() {
			return typeName();
		}

		public String qualifiedName() {
			return qualifiedTypeName();
		}

		public boolean isAbstract() {
			return element.getModifiers().contains(Modifier.ABSTRACT);
		}

		public boolean isInterface() {
			return element.getKind().isInterface();
		}

		public ClassDoc superclass() {
			TypeMirror s = element.getSuperclass();
			return s.getKind() == TypeKind.DECLARED ? new Cls((TypeElement) ((DeclaredType) s).asElement()) : null;
		}

		public Type[] interfaceTypes() {
			return element.getInterfaces().stream().map(Ty::new).toArray(Type[]::new);
		}

		/** The fields javadoc includes (see its -private, -package), in source order. */
		public FieldDoc[] fields() {
			return ElementFilter.fieldsIn(element.getEnclosedElements()).stream()
				.filter(f -> f.getKind() == ElementKind.FIELD && env.isIncluded(f)).map(Fld::new).toArray(FieldDoc[]::new);
		}

		public FieldDoc[] enumConstants() {
			return ElementFilter.fieldsIn(element.getEnclosedElements()).stream()
				.filter(f -> f.getKind() == ElementKind.ENUM_CONSTANT).map(Fld::new).toArray(FieldDoc[]::new);
		}


		public Tag[] tags() {
			return GeneratorDoclet.tags(element);
		}

		public PackageDoc containingPackage() {
			String name = env.getElementUtils().getPackageOf(element).getQualifiedName().toString();
			return () -> name;
		}

		public SourcePosition position() {
			return GeneratorDoclet.position(element);
		}

		public String toString() {
			return qualifiedName();
		}
	}

	static class Fld implements FieldDoc {
		final VariableElement element;

		Fld(VariableElement element) {
			this.element = element;
		}

		public String name() {
			return element.getSimpleName().toString();
		}

		public Type type() {
			return new Ty(element.asType());
		}

		public Tag[] tags() {
			return GeneratorDoclet.tags(element);
		}

		public boolean isStatic() {
			return element.getModifiers().contains(Modifier.STATIC);
		}

		public String constantValueExpression() {
			Object value = element.getConstantValue();
			return value == null ? null : env.getElementUtils().getConstantExpression(value);
		}

		public SourcePosition position() {
			return GeneratorDoclet.position(element);
		}

		public String toString() {
			return ((TypeElement) element.getEnclosingElement()).getQualifiedName() + "." + name();
		}
	}

	/** The block tags of the element's doc comment: "@lit java local" has text "java local". */
	static Tag[] tags(Element e) {
		DocCommentTree doc = env.getDocTrees().getDocCommentTree(e);
		if (doc == null)
			return new Tag[0];
		List<Tag> tags = new ArrayList<Tag>();
		for (com.sun.source.doctree.DocTree t : doc.getBlockTags()) {
			String name = "@" + ((BlockTagTree) t).getTagName();
			String text = t.toString().substring(name.length()).trim();
			tags.add(new Tag() {
				public String name() { return name; }
				public String text() { return text; }
				public String toString() { return name + ":" + text; }
			});
		}
		return tags.toArray(new Tag[0]);
	}

	/** The source file and the line the declaration starts on. */
	static SourcePosition position(Element e) {
		DocTrees trees = env.getDocTrees();
		TreePath path = trees.getPath(e);
		CompilationUnitTree unit = path.getCompilationUnit();
		File file = new File(unit.getSourceFile().toUri());
		long line = unit.getLineMap().getLineNumber(trees.getSourcePositions().getStartPosition(unit, path.getLeaf()));
		// The line shows only in toString, since SourcePosition here has no line() as the old
		// interface had.
		return new SourcePosition() {
			public File file() { return file; }
			public String toString() { return file + ":" + line; }
		};
	}
}
