/*
 * Turns one component into system-model elements by running the patterns declared for its class.
 * File patterns produce model elements. Command patterns produce commands that are appended to the
 * component's boot script. A component with no container is also wrapped in a Component element.
 * Each pattern runs once, or once per element of a looped feature with the iterator bound in a
 * pushed variable scope. A pattern yields nothing when its condition evaluates false, and a
 * pattern with a reference links its result back into the component.
 */
package com.alrarix.tools.ide.systembuilder.core;

import com.google.common.base.Function;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.alrarix.tools.ide.emf.util.AdapterUtil;
import com.alrarix.tools.ide.emf.util.EcoreUtil2;
import com.alrarix.tools.ide.systembuilder.expressions.ExpressionsFactory;
import com.alrarix.tools.ide.systembuilder.expressions.Variable;
import com.alrarix.tools.ide.systembuilder.model.system.Argument;
import com.alrarix.tools.ide.systembuilder.model.system.ArgumentPattern;
import com.alrarix.tools.ide.systembuilder.model.system.Atom;
import com.alrarix.tools.ide.systembuilder.model.system.AttributePattern;
import com.alrarix.tools.ide.systembuilder.model.system.CommandPattern;
import com.alrarix.tools.ide.systembuilder.model.system.Component;
import com.alrarix.tools.ide.systembuilder.model.system.Condition;
import com.alrarix.tools.ide.systembuilder.model.system.File;
import com.alrarix.tools.ide.systembuilder.model.system.FilePattern;
import com.alrarix.tools.ide.systembuilder.model.system.IFSImage;
import com.alrarix.tools.ide.systembuilder.model.system.NamedValue;
import com.alrarix.tools.ide.systembuilder.model.system.Pattern;
import com.alrarix.tools.ide.systembuilder.model.system.Repetition;
import com.alrarix.tools.ide.systembuilder.model.system.ScriptCommand;
import com.alrarix.tools.ide.systembuilder.model.system.SystemFactory;
import com.alrarix.tools.ide.systembuilder.model.system.SystemPackage;
import com.alrarix.tools.ide.systembuilder.model.system.util.SystemSwitch;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.Path;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.TypeKind;
import com.alrarix.tools.ide.utils.target.TargetCPU;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * Component generator. 
 */
public class BasicComponentGenerator implements IComponentGenerator {

	/**
	 * Dispatches on the pattern type and returns the generated element, or null when the pattern's
	 * condition is false. As a Function it lets Iterables.transform map patterns to results
	 * lazily, so patterns run only when the result is iterated.
	 */
	@SuppressWarnings("synthetic-access")
	private class GeneratorSwitch extends SystemSwitch<EObject> implements
			Function<Pattern<? extends EObject>, Iterable<? extends EObject>> {

		/**
		 * Applies a generated attribute to a generated element.
		 */
		private class AttributeSwitch extends SystemSwitch<EObject> {
			/**
			 * Set only for the length of one generate call, so the switch cannot be used
			 * re-entrantly.
			 */
			private NamedValue attribute;

			<E extends EObject> E generate(NamedValue attribute, E generated) {
				this.attribute = attribute;
				doSwitch(generated);
				this.attribute = null;
				return generated;
			}
			
			@Override
			public EObject caseAtom(Atom object) {
				EObject result = object;
				// If the name matches an attribute of the atom's class, the text is converted to
				// that attribute's data type and set. Otherwise the named value is kept as an
				// extra attribute.
				EAttribute eAttribute = SystemPackage.eINSTANCE.getAtomAttribute(
						object, attribute.getName());
				if(eAttribute!= null) {
					Object converted = EcoreUtil.createFromString(
							eAttribute.getEAttributeType(), 
							attribute.getValue());
					object.eSet(eAttribute, converted);
				}
				else {
					object.getExtraAttribute().add(attribute);
				}
				return result;
			}
			
			@Override
			public EObject caseFile(File object) {
				String name = attribute.getName();
				String value = attribute.getValue();
				EObject result = object;
				if("targetPath".equals(name)) {
					object.setTargetPath(Path.newTargetPath(value));
				}
				else if("type".equals(name)) {
					TypeKind kind =  TypeKind.get(value);
					if(kind!= null) {
						object.setType(kind);
					}
				}
				else if("contents".equals(name)) {
					object.setContents(value);					
				}
				else {
					// A null result makes the EMF switch go on to the cases for the object's
					// supertypes and then defaultCase.
					result = null;
				}
				return result;
			}
			
			@Override
			public EObject caseIFSImage(IFSImage object) {
				String name = attribute.getName();
				String value = attribute.getValue();
				EObject result = object;
				if("virtual".equals(name)) {
					// Expects "cpu, bootfile". For example, "K, img" with an unknown key K sets
					// the CPU to little-endian X86 and the boot file name to "img", while a value
					// without a comma sets only the CPU.
					String[] parts = value.split(",");
					if(parts.length> 0) {
						TargetCPU.Variant cpu = TargetCPU.variantForKey(parts[0].trim()); 
						if(!cpu.isNull()) {
							object.setCpu(cpu);
						}
						else {
							object.setCpu(TargetCPU.X86.le());
						}
					}
					if(parts.length> 1) {
						object.setBootFileName(parts[1].trim());
					}
				}
				else {
					result = null;
				}
				return result;
			}
		}

		/**
		 * Fills in a generated element from its file pattern.
		 */
		private class FilePatternSwitch extends SystemSwitch<EObject> {
			private FilePattern pattern;

			<E extends EObject> E generate(FilePattern pattern, E generated) {
				this.pattern = pattern;
				doSwitch(generated);
				this.pattern = null;
				return generated;
			}
			
			@Override
			public EObject caseFile(File object) {
				if(pattern.getPath()!= null) {
					// The pattern path is expanded as a template against the current bindings
					// before it becomes the host source path.
					object.setSourcePath(Path.newHostPath(ctx.applyTemplate(component, pattern.getPath().toString())));
				}
				return object;
			}
			
			@Override
			public EObject caseIFSImage(IFSImage object) {
				// Takes the boot script shared with the component's ancestors, renames it to
				// ".bootstrap" and clears its script flag, so the change is visible to every
				// component sharing it.
				File bootstrap = ctx.getBootScript(component);
				bootstrap.setTargetPath(Path.newTargetPath(".bootstrap"));
				bootstrap.unsetScript();
				object.setBootstrap(bootstrap);
				return object;
			}
		}

		private IComponentGenerationContext ctx;
		private EObject component;
		private final FilePatternSwitch filePatternSwitch = new FilePatternSwitch();
		private final AttributeSwitch attributeSwitch = new AttributeSwitch();
		
		GeneratorSwitch(IComponentGenerationContext ctx, EObject component) {
			this.ctx = ctx;
			this.component = component;
		}

		<T extends EObject> Iterable<T> apply(Iterable<? extends Pattern<T>> patterns) {
			// Concatenates the lazy per-pattern results, so each pattern may contribute zero or
			// more elements.
			return (Iterable) Iterables.concat(Iterables.transform(patterns, this));
		}
	
		@SuppressWarnings("unchecked")
		@Override
		public Iterable<? extends EObject> apply(Pattern<? extends EObject> pattern) {
			List<EObject> result;
			if (pattern.getLoop()== null) {
				// Without a loop, one dispatch is done and a null result becomes an empty list.
				EObject generated = doSwitch(pattern);
				if (generated== null) {
					result = Collections.emptyList();
				}
				else {
					linkComponent(pattern, generated);
					result = Collections.<EObject>singletonList(generated);
 				}
 			} else {
				Repetition loop = pattern.getLoop();
				result = Lists.newArrayList();
				try {
					String iterName = loop.getIterator();
					// The iterator variable is typed by the looped feature's type, and its value
					// is set through the map returned by push, which the evaluation scope reads
					// directly.
					Variable iter = ExpressionsFactory.eINSTANCE.createVariable(iterName, loop.getTargetFeature().getEType(), false);
					Map<String,Object> bindings = ctx.push(Collections.<String, Variable>singletonMap(iter.getName(), iter));
					// For a feature holding a, b and c, the pattern is dispatched three times with
					// the iterator bound to each in turn, giving up to three elements.
					for (Object next : EcoreUtil2.eList(component, loop.getTargetFeature())) {
						bindings.put(iterName, next);
						EObject generated = doSwitch(pattern);
						if (generated != null) {
							linkComponent(pattern, generated);
							result.add(generated);
						}
					}
				}
				finally {
					// The scope is popped even if generation throws, keeping the stack balanced.
					ctx.pop();
				}
			}
			return result;
		}

		private void linkComponent(Pattern<?> pattern, EObject generated) {
			if (pattern.getReference() != null) {
				// Adds the generated element to the component's feature named by the pattern
				// reference.
				EcoreUtil2.addValue(component, pattern.getReference(), generated);
			}
		}

		@Override
		public EObject caseFilePattern(FilePattern object) {
			EObject result = null;
			if(isTrue(component, object.getCondition(), ctx)) {
				// Needs a non-null reference, whose type decides which class is instantiated.
				// Nested attribute patterns are iterated right away, so they still see the loop
				// binding.
				result = filePatternSwitch.generate(object, SystemFactory.eINSTANCE.create(object.getReference().getEReferenceType()));
				for(NamedValue attribute : apply(object.getAttribute())) {
					attributeSwitch.generate(attribute, result);
				}
			}
			return result;
		}
		
		@Override
		public EObject caseAttributePattern(AttributePattern object) {
			NamedValue result = null;
			if(isTrue(component, object.getCondition(), ctx)) {
				result =  SystemFactory.eINSTANCE.createNamedValue();
				result.setName(object.getAttribute());
				// The attribute value is template text expanded against the current bindings.
				result.setValue(ctx.applyTemplate(component, object.getValue()));
			}
			return result;
		}
		
		@Override
		public EObject caseCommandPattern(CommandPattern object) {
			ScriptCommand result = null;
			if(isTrue(component, object.getCondition(), ctx)) {
				result = SystemFactory.eINSTANCE.createScriptCommand();
				if(object.getCommand()!= null ) {
					result.setName(ctx.applyTemplate(component, object.getCommand().toString()));
				}
				// Argument patterns are evaluated immediately, inside any loop scope that is still
				// pushed.
				Iterables.addAll(result.getArgument(), apply(object.getArgument()));
			}
			return result;
		}
		
		@Override
		public EObject caseArgumentPattern(ArgumentPattern object) {
			Argument result = null;
			if(isTrue(component, object.getCondition(), ctx)) {
				result = SystemFactory.eINSTANCE.createArgument();
				// The argument's name is the expanded template of the pattern value.
				result.setName(ctx.applyTemplate(component, object.getValue()));
			}
			return result;
		}
	}

	private ConstraintAdapter.Factory constraintFactory = new ConstraintAdapter.Factory();
	private EClass componentType;
	
	public BasicComponentGenerator(EClass componentType) {
		this.componentType = componentType;
	}
	
	@SuppressWarnings("synthetic-access")
	@Override
	public void generate(IComponentGenerationContext ctx, EObject component) {
		GeneratorSwitch genSwitch = new GeneratorSwitch(ctx, component);
		Iterable<? extends Pattern<File>> filePatterns = ctx.getPatterns(component, File.class);
		// Adding to the model iterates the lazy results, which is when the patterns actually run.
		Iterables.addAll(ctx.getModel().getElement(), genSwitch.apply(filePatterns));
		
		Iterable<? extends Pattern<ScriptCommand>> commandPatterns = ctx.getPatterns(component, ScriptCommand.class);
		// Checked first so that a component without command patterns does not get a boot script
		// file created in the model.
		if(!Iterables.isEmpty(commandPatterns)) {
			Iterables.addAll(ctx.getBootScript(component).getCommand(), genSwitch.apply(commandPatterns));			
		}
		
		// A component with no container is wrapped so that it appears in the model itself.
		if(component.eContainer()== null) {
			Component wrapper = SystemFactory.eINSTANCE.createComponent();
			wrapper.setInstance(component);
			ctx.getModel().getElement().add(wrapper);
		}
	}

	/**
	 * A missing condition counts as true; otherwise the condition's adapter evaluates it for the
	 * component, using the generation context for variable values.
	 */
	boolean isTrue(EObject context, Condition when, IComponentGenerationContext generationContext) {
		boolean result = true;
		if(when!= null) {
			ConstraintAdapter<? extends Condition> adapter = (ConstraintAdapter<? extends Condition>) AdapterUtil.getAdapter(
					when,
					ConstraintAdapter.class, 
					constraintFactory);
			result = adapter.evaluate(context, generationContext);
		}
		return result;
	}
}
