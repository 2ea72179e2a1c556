package com.alrarix.tools.ide.systembuilder.model.util;

import com.google.common.base.Function;
import com.alrarix.tools.ide.systembuilder.model.system.Component;
import com.alrarix.tools.ide.systembuilder.model.system.Element;
import com.alrarix.tools.ide.systembuilder.model.system.File;
import com.alrarix.tools.ide.systembuilder.model.system.Image;
import com.alrarix.tools.ide.systembuilder.model.system.SystemModel;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.Path;

import org.eclipse.emf.ecore.EObject;

/**
 * A basket of useful functions for transformation, conversion and 
 * extraction of data objects from AST nodes.
 */
public class ASTFunctions {
	private ASTFunctions() {
		// cannot instantiate.
	}


	/**
	 * Returns a function that returns the instance part of an object
	 * when it is a Component. Otherwise, the object is simply returned.
	 */
	public static Function<EObject,EObject> unwrapComponent() {
		// Components are replaced by their instance. Every other object passes through unchanged,
		// including null, since null is never an instance of Component.
		return new Function<EObject,EObject>() {
			public EObject apply(EObject from) {
				return from instanceof Component ? ((Component) from).getInstance() : from;
			}
		};
	}
	
	
	/**
	 * Returns a function that computes the {@link SystemModel system model} 
	 * to which the given AST node belongs. 
	 * @return a function that may return {@code null}
	 */
	public static Function<Element, SystemModel> modelFunction() {
		return new Function<Element,SystemModel>() {
			public SystemModel apply(Element from) {
				// A null element fails with a NullPointerException. An element outside any model
				// gives null.
				return from.getModel();
			}
		};
	}
	
	/**
	 * Returns a function that computes the {@link Image image} 
	 * to which the given AST node belongs. 
	 * @return a function that may return {@code null}
	 */
	public static Function<Element, Image> imageFunction() {
		return new Function<Element,Image>() {
			public Image apply(Element from) {
				SystemModel model = from.getModel();
				// A node without a model yields null instead of failing on the missing model.
				return model == null ? null : model.getImage();
			}
		};
	}
	
	/**
	 * Returns a function that returns the simple name of an AST
	 * node. May return {@code null}, if the given AST node does not
	 * have a name.
	 */
	public static Function<Element, String> elementNameFunction() {
		return new Function<Element, String>() {
			public String apply(Element from) {
				return from.getName();
			}
		};
	}
	
	/**
	 * Returns a function that computes a string representation for the
	 * source path of a File, or its target path if it has no source path.
	 */
	public static Function<File, String> pathStringFunction() {
		return new Function<File, String>() {
			public String apply(File from) {
				// The source path wins whenever it is set. The target path is used only as the
				// fallback.
				Path path = from.getSourcePath() == null ? from.getTargetPath() : from.getSourcePath();
				// Gives an empty string, never null, when neither path is set, so callers can sort
				// or compare results directly.
				return path == null ? "" : path.toString();
			}
		};
	}

}
