/*
 * Converts a build-file model into a system model by walking the source tree with a BuildSwitch.
 * Each target object is first looked up through Transforms tracing and created and traced only
 * when none is found. TransformSwitch keeps a stack of target contexts, and pushing a context
 * inserts the new target into its parent's list in source order. Top-level attribute sets become a
 * single Image (IFS, ETFS or EFS, depending on which attributes appear) or a Defaults element.
 * Each attribute is mapped by name to a converter that sets a typed feature on the current target;
 * unknown names, or converters whose feature the target lacks, fall back to storing the raw string
 * as a named extra value.
 */
package com.alrarix.tools.ide.systembuilder.core.transforms;

import com.google.common.base.Objects;
import com.google.common.base.Predicate;
import com.google.common.collect.Maps;
import com.alrarix.tools.ide.emf.util.EcoreUtil2;
import com.alrarix.tools.ide.systembuilder.model.build.Attribute;
import com.alrarix.tools.ide.systembuilder.model.build.AttributeSet;
import com.alrarix.tools.ide.systembuilder.model.build.BooleanAttribute;
import com.alrarix.tools.ide.systembuilder.model.build.BuildModel;
import com.alrarix.tools.ide.systembuilder.model.build.Command;
import com.alrarix.tools.ide.systembuilder.model.build.EnvironmentVariable;
import com.alrarix.tools.ide.systembuilder.model.build.HostFile;
import com.alrarix.tools.ide.systembuilder.model.build.InlineFile;
import com.alrarix.tools.ide.systembuilder.model.build.IntegerValue;
import com.alrarix.tools.ide.systembuilder.model.build.LongValue;
import com.alrarix.tools.ide.systembuilder.model.build.StringValue;
import com.alrarix.tools.ide.systembuilder.model.build.ValueAttribute;
import com.alrarix.tools.ide.systembuilder.model.build.ValueSpecification;
import com.alrarix.tools.ide.systembuilder.model.build.util.BuildSwitch;
import com.alrarix.tools.ide.systembuilder.model.system.Argument;
import com.alrarix.tools.ide.systembuilder.model.system.Atom;
import com.alrarix.tools.ide.systembuilder.model.system.Defaults;
import com.alrarix.tools.ide.systembuilder.model.system.Element;
import com.alrarix.tools.ide.systembuilder.model.system.File;
import com.alrarix.tools.ide.systembuilder.model.system.IFSImage;
import com.alrarix.tools.ide.systembuilder.model.system.Image;
import com.alrarix.tools.ide.systembuilder.model.system.NamedValue;
import com.alrarix.tools.ide.systembuilder.model.system.SimpleCommand;
import com.alrarix.tools.ide.systembuilder.model.system.SystemFactory;
import com.alrarix.tools.ide.systembuilder.model.system.SystemModel;
import com.alrarix.tools.ide.systembuilder.model.system.SystemPackage;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.AddressSpaceSpec;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.CompressionKind;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.CopyKind;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.ImageKind;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.MemorySize;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.Path;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.PermissionSpec;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.PrioritySpec;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.SystemBuilderPrimitiveTypesPackage;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.TypeKind;
import com.alrarix.tools.utils.collect.Iterables2;
import com.alrarix.tools.ide.utils.target.TargetCPU;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.emf.common.util.ECollections;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;

/**
 * {@link Transform} that converts from the {@link BuildModel Bff model} to the {@link SystemModel
 * system model}.
 */
class BuildToComponentModel extends Transform.Invertible<BuildModel, SystemModel> {

	/**
	 * Splits a host or target path list into Path elements, marking each as a host path when the
	 * target feature's type is the HOST_PATH data type.
	 */
	private static class PathListConverter extends ListConverter<Path> {
		private final boolean isHostPath;

		public PathListConverter(EAttribute target) {
			super(target);
			isHostPath = target.getEAttributeType() == SystemBuilderPrimitiveTypesPackage.Literals.HOST_PATH;
		}

		/**
		 * Worked example: "/usr/lib:C:/tools" splits after "lib", because that colon follows a
		 * letter that is not at the start or after a separator. It keeps "C:/tools" whole, because
		 * that colon follows a lone letter and precedes a slash, so neither alternative matches.
		 */
		@Override
		protected String getDelimiterRegex() {
			// Either separator splits the list, so "a:b;c" gives three paths, except the colon of a
			// drive letter such as "C:\" or "C:/".
			return ";|(?<!(?:^|[:;])[A-Za-z]):|:(?![\\\\/])";
		}

		@Override
		protected Path createListElement(String next) {
			return new Path(next, isHostPath);
		}
	}

	/**
	 * Uses the inherited comma delimiter and keeps each piece unchanged, so "a,b" becomes ["a",
	 * "b"].
	 */
	private static class StringListConverter extends ListConverter<String> {
		public StringListConverter(EAttribute target) {
			super(target);
		}

		@Override
		protected String createListElement(String next) {
			return next;
		}
	}

	/**
	 * One instance handles one transform run; its fields hold the state shared by the case methods
	 * during that walk.
	 */
	private class TransformSwitch extends BuildSwitch<EObject> {
		private SystemModel targetModel;
		/**
		 * Set as a side effect of hasImageAttributes and read only when toImage creates a new
		 * image, so it keeps the kind from the most recent detection, starting at IFS.
		 */
		private ImageKind imageKind = ImageKind.IFS;
		/**
		 * The run's single image: the first image attribute set creates or finds it, and every
		 * later image set is retraced to the same object.
		 */
		private Image image;
		/**
		 * Becomes true once a file that is not a bootstrap script is processed; after that, a lone
		 * top-level "search" set becomes Defaults instead of image settings.
		 */
		private boolean fileEntrySeen;
		/**
		 * Top of the linked stack of target objects; attributes are applied to its object, and
		 * newly pushed targets are inserted into its container.
		 */
		private StackContext context;

		/**
		 * Visits the children in source order and always returns targetModel, whatever the object
		 * is, so doSwitch on the root yields the system model.
		 */
		@Override
		public EObject defaultCase(EObject object) {
			for (EObject next : object.eContents()) {
				doSwitch(next);
			}
			return targetModel;
		}

		/**
		 * Pushing the context also inserts the target into the enclosing container (see
		 * StackContext.push). Popping in finally keeps the stack matched to the caller's level
		 * even when a child throws.
		 */
		private <T extends EObject> T descend(T context, EObject object) {
			this.context = StackContext.push(this.context, context);
			try {
				defaultCase(object);
			} finally {
				this.context = this.context.pop();
			}
			return context;
		}

		private EObject context() {
			return context.object();
		}

		/**
		 * Entry point of a run. The root is pushed with no parent, so nothing is inserted for it,
		 * and the per-run fields are cleared even when the walk fails.
		 */
		@Override
		public EObject caseBuildModel(BuildModel object) {
			targetModel = Transforms.<SystemModel> traceExpecting(object, SystemModel.class);
			if (targetModel == null) {
				targetModel = SystemFactory.eINSTANCE.createSystemModel();
				Transforms.traceTo(object, targetModel);
			}
			try {
				return descend(targetModel, object);
			} finally {
				targetModel = null;
				image = null;
				context = null;
			}
		}

		/**
		 * Precedence is "image" or "virtual", then "cluster_size", then "block_size". For example,
		 * a set with both cluster_size and block_size yields ETFS. With none of them the result is
		 * false and imageKind is left unchanged.
		 */
		private boolean hasImageAttributes(AttributeSet attrSet) {
			boolean result = false;
			if (attrSet.getAttribute("image") != null //$NON-NLS-1$
					|| attrSet.getAttribute("virtual") != null) { //$NON-NLS-1$
				result = true;
				imageKind = ImageKind.IFS;
			} else if (attrSet.getAttribute("cluster_size") != null) { //$NON-NLS-1$
				result = true;
				imageKind = ImageKind.ETFS;
			} else if (attrSet.getAttribute("block_size") != null) { //$NON-NLS-1$
				result = true;
				imageKind = ImageKind.EFS;
			}
			return result;
		}

		/**
		 * Checks whether the given attribute set is a top-level attribute set defining only the
		 * "search" attribute, before any file has been processed.
		 */
		private boolean isImageDefaultSearchPath(AttributeSet attrSet) {
			// Checked first, so that once a file has been seen the structural tests are skipped.
			boolean result = !fileEntrySeen;
			if (result) {
				result = attrSet.eContainer() instanceof BuildModel
						&& attrSet.getAttribute().size() == 1
						&& attrSet.getAttribute("search") != null;
			}
			return result;
		}

		/**
		 * Only sets directly under the model choose between Image and Defaults. Nested sets apply
		 * their attributes to the current file or command, or are left untouched under an IFS
		 * bootstrap file.
		 */
		@Override
		public EObject caseAttributeSet(AttributeSet object) {
			EObject result;
			if (context.isModel()) {
				if (hasImageAttributes(object) || isImageDefaultSearchPath(object)) {
					result = descend(toImage(object), object);
				} else {
					result = descend(toDefaults(object), object);
				}
			} else {
				File trace = Transforms.traceSingle(object, File.class);
				if (trace != null && trace != context()) {
					/*
					 * Already traced to another file (e.g. from an inline bootstrap script).
					 * Discard that previous result so it can be rebuilt cleanly.
					 */
					EcoreUtil2.destroy(trace);
					Transforms.untrace(object);
				}
				// When the current context is a File, its own bootstrap flag decides whether the
				// nested attributes are walked.
				if (context() instanceof File) {
					trace = (File) context();
				}
				if (trace != null && trace.isIFSBootstrap()) {
					result = object;
				} else {
					result = defaultCase(object);
				}
			}
			return result;
		}

		/**
		 * Image names come from the resource URI with two extensions trimmed, so a URI ending in
		 * "x.a.b" names the image "x". Every later image set is forced to trace to this same
		 * image, so all of them feed one Image.
		 */
		private Image toImage(AttributeSet object) {
			if (image == null) {
				image = Transforms.<Image> traceExpecting(object, Image.class, true);
				if (image == null) {
					image = SystemFactory.eINSTANCE.createImage(imageKind);
					Transforms.traceTo(object, image);
					Resource res = object.eResource();
					if (res != null) {
						image.setName(res.getURI().trimFileExtension().trimFileExtension()
								.lastSegment());
					}
				}
			} else if (!Transforms.tracesTo(object, image)) {
				/*
				 * attribute set no longer traces to the current image; retrace it.
				 */
				Transforms.untrace(object);
				Transforms.traceTo(object, image);
			}
			return image;
		}

		/**
		 * Unlike images, each top-level defaults set gets its own Defaults element, which descend
		 * then inserts into the model's element list.
		 */
		private Defaults toDefaults(AttributeSet object) {
			Defaults defaults = Transforms.<Defaults> traceExpecting(object, Defaults.class);
			if (defaults == null) {
				defaults = SystemFactory.eINSTANCE.createDefaults();
				Transforms.traceTo(object, defaults);
			}
			return defaults;
		}

		/**
		 * The converter is chosen from both the attribute name and the target's type, so the same
		 * name may set a typed feature on one target and become an extra named value on another.
		 */
		@Override
		public EObject caseAttribute(Attribute object) {
			EObject result = context();
			getConverter(result, object).applyTo(result, object);
			return result;
		}

		@Override
		public File caseFile(com.alrarix.tools.ide.systembuilder.model.build.File object) {
			return caseFile(object, null);
		}

		/**
		 * A null target path unsets the feature rather than setting null, so a reused File loses a
		 * path that was removed from the source.
		 */
		private File caseFile(com.alrarix.tools.ide.systembuilder.model.build.File object, Image image) {
			File result = Transforms.traceExpecting(object, File.class);
			if (result == null) {
				result = SystemFactory.eINSTANCE.createFile();
				Transforms.traceTo(object, result);
			}
			if (object.getTargetPath() == null) {
				result.unsetTargetPath();
			} else {
				result.setTargetPath(object.getTargetPath());
			}
			// A bootstrap file is attached to the IFS image, and its children are walked with the
			// image as context, so its commands go into the image's bootstrap command list through
			// IFSContext.
			if (image instanceof IFSImage) {
				result.setImage((IFSImage) image);
				descend(image, object);
			} else {
				fileEntrySeen = true;
				descend(result, object);
			}
			return result;
		}

		/**
		 * Contents are unset because a traced File may be reused after the source changed from an
		 * inline file to a host file.
		 */
		@Override
		public EObject caseHostFile(HostFile object) {
			File result = caseFile(object);
			result.setSourcePath(object.getSourcePath());
			result.unsetContents();
			return result;
		}

		/**
		 * An inline file whose own attribute set has image attributes is a bootstrap script. Its
		 * set is processed first so that the image exists before caseFile attaches the file to it.
		 */
		@Override
		public EObject caseInlineFile(InlineFile object) {
			AttributeSet owned = object.getOwnedAttributeSet();
			boolean isBootstrapScript = owned != null && hasImageAttributes(owned);
			File result;
			if (isBootstrapScript) {
				caseAttributeSet(owned);
				result = caseFile(object, image);
			} else {
				result = caseFile(object);
			}
			if (object.getContents() != null) {
				result.setContents(object.getContents());
			} else {
				result.unsetContents();
			}
			// Clears any source path left on a reused File that was previously a host file.
			result.setSourcePath(null);
			return result;
		}

		/**
		 * The concrete type is chosen only on creation: a Proc when the last path segment starts
		 * with "procnto", otherwise a ScriptCommand. A reused command keeps its type even if the
		 * path changes.
		 */
		@Override
		public EObject caseCommand(Command object) {
			SimpleCommand result = Transforms.traceExpecting(object, SimpleCommand.class);
			if (result == null) {
				Path path = object.getPath();
				if (path != null && path.segmentCount() > 0
						&& path.lastSegment().startsWith("procnto")) { //$NON-NLS-1$
					result = SystemFactory.eINSTANCE.createProc();
				} else {
					result = SystemFactory.eINSTANCE.createScriptCommand();
				}
				Transforms.traceTo(object, result);
			}
			if (object.getPath() != null) {
				result.setName(object.getPath().toString());
			}
			result.setBackground(object.isBackground());
			// Environment and arguments are rebuilt from scratch on every run, so entries removed
			// from the source disappear instead of accumulating.
			result.getEnvironment().clear();
			for (EnvironmentVariable next : object.getEnvironment()) {
				com.alrarix.tools.ide.systembuilder.model.system.EnvironmentVariable env = SystemFactory.eINSTANCE
						.createEnvironmentVariable();
				env.setName(next.getName());
				env.setValue(next.getValue());
				result.getEnvironment().add(env);
			}
			result.getArgument().clear();
			for (String next : object.getArgument()) {
				Argument arg = SystemFactory.eINSTANCE.createArgument();
				arg.setName(next);
				result.getArgument().add(arg);
			}
			// Inserts the command into the enclosing script or bootstrap list and applies its
			// modifier attributes to it.
			return descend(result, object);
		}
	}

	/**
	 * Maps each attribute name to exactly one converter; whether that converter applies is still
	 * checked per target in getConverter.
	 */
	private Map<String, IAttributeConverter> converters;

	public BuildToComponentModel() {
		initializeConverters();
	}

	/**
	 * A fresh switch per call, so no per-run state is shared between transforms.
	 */
	@Override
	protected SystemModel transform(BuildModel sourceModel) {
		return (SystemModel) new TransformSwitch().doSwitch(sourceModel);
	}

	/**
	 * "compress" is wrapped by withBoolean: a false flag clears the feature, a flag without a
	 * value sets UCL8, and a value is parsed by CompressionKindConverter. "block_size" is
	 * registered by feature name, so it is resolved on the target's class at apply time.
	 */
	private void initializeConverters() {
		converters = Maps.newHashMap();
		converters.put(
				"code", new CopyKindConverter(SystemPackage.Literals.ATOM__CODE)); //$NON-NLS-1$
		converters
				.put("compress", new CompressionKindConverter(SystemPackage.Literals.ATOM__COMPRESSION) //$NON-NLS-1$
						.withBoolean(CompressionKind.UCL8));
		converters.put(
				"data", new CopyKindConverter(SystemPackage.Literals.ATOM__DATA)); //$NON-NLS-1$
		converters.put(
				"dperms", new PermsConverter(SystemPackage.Literals.ATOM__DIR_PERMISSIONS)); //$NON-NLS-1$
		converters.put(
				"filter", new StringConverter(SystemPackage.Literals.ATOM__FILTER)); //$NON-NLS-1$
		converters.put("followlink", //$NON-NLS-1$
				new BooleanConverter(SystemPackage.Literals.ATOM__FOLLOW_LINK));
		converters.put(
				"gid", new IntegerConverter(SystemPackage.Literals.ATOM__GID)); //$NON-NLS-1$
		converters.put(
				"optional", new BooleanConverter(SystemPackage.Literals.ATOM__OPTIONAL)); //$NON-NLS-1$
		converters.put(
				"perms", new PermsConverter(SystemPackage.Literals.ATOM__PERMISSIONS)); //$NON-NLS-1$
		converters.put(
				"raw", new BooleanConverter(SystemPackage.Literals.ATOM__RAW)); //$NON-NLS-1$
		converters.put(
				"script", new BooleanConverter(SystemPackage.Literals.ATOM__SCRIPT)); //$NON-NLS-1$
		converters.put("search", //$NON-NLS-1$
				new PathListConverter(SystemPackage.Literals.ATOM__SEARCH));
		converters.put(
				"uid", new IntegerConverter(SystemPackage.Literals.ATOM__UID)); //$NON-NLS-1$
		converters.put("autolink", //$NON-NLS-1$
				new BooleanConverter(SystemPackage.Literals.DEFAULTS__AUTOLINK));
		converters.put("bigendian", //$NON-NLS-1$
				new BooleanConverter(SystemPackage.Literals.DEFAULTS__BIGENDIAN));
		converters.put(
				"cd", new PathConverter(SystemPackage.Literals.DEFAULTS__CD)); //$NON-NLS-1$
		converters.put("keeplinked", //$NON-NLS-1$
				new BooleanConverter(SystemPackage.Literals.DEFAULTS__KEEP_LINKED));
		converters.put(
				"linker", new StringConverter(SystemPackage.Literals.DEFAULTS__LINKER)); //$NON-NLS-1$
		converters
				.put("page_align", new BooleanConverter(SystemPackage.Literals.DEFAULTS__PAGE_ALIGN)); //$NON-NLS-1$
		converters.put(
				"prefix", new PathConverter(SystemPackage.Literals.DEFAULTS__PREFIX)); //$NON-NLS-1$
		converters
				.put("image", new AddressSpaceConverter(SystemPackage.Literals.IFS_IMAGE__IMAGE)); //$NON-NLS-1$
		converters
				.put("ram", new AddressSpaceConverter(SystemPackage.Literals.IFS_IMAGE__RAM)); //$NON-NLS-1$
		converters.put("virtual", new VirtualConverter()); //$NON-NLS-1$
		converters
				.put("block_size", new MemorySizeConverter(SystemPackage.Literals.EFS_IMAGE__BLOCK_SIZE.getName())); //$NON-NLS-1$
		converters
				.put("max_size", new MemorySizeConverter(SystemPackage.Literals.EFS_IMAGE__MAX_SIZE)); //$NON-NLS-1$
		converters
				.put("min_size", new MemorySizeConverter(SystemPackage.Literals.EFS_IMAGE__MIN_SIZE)); //$NON-NLS-1$
		converters
				.put("spare_blocks", new IntegerConverter(SystemPackage.Literals.EFS_IMAGE__SPARE_BLOCKS)); //$NON-NLS-1$
		converters
				.put("mount", new PathConverter(SystemPackage.Literals.EFS_IMAGE__MOUNT_POINT)); //$NON-NLS-1$
		converters
				.put("cluster_size", new MemorySizeConverter(SystemPackage.Literals.ETFS_IMAGE__CLUSTER_SIZE)); //$NON-NLS-1$
		converters
				.put("num_blocks", new IntegerConverter(SystemPackage.Literals.ETFS_IMAGE__BLOCKS)); //$NON-NLS-1$
		converters.put("type", //$NON-NLS-1$
				new TypeKindConverter(SystemPackage.Literals.FILE__TYPE));
		converters
				.put("module", new StringListConverter(SystemPackage.Literals.PROC__MODULE)); //$NON-NLS-1$
		converters
				.put("argv0", new StringConverter(SystemPackage.Literals.SCRIPT_COMMAND__ARGV0)); //$NON-NLS-1$
		converters.put("cpu", new IntegerConverter(SystemPackage.Literals.SCRIPT_COMMAND__CPU)); //$NON-NLS-1$
		converters.put("external", //$NON-NLS-1$
				new BooleanConverter(SystemPackage.Literals.SCRIPT_COMMAND__EXTERNAL));
		converters.put("session", //$NON-NLS-1$
				new BooleanConverter(SystemPackage.Literals.SCRIPT_COMMAND__SESSION));
		converters.put("pri", //$NON-NLS-1$
				new PriorityConverter(SystemPackage.Literals.SCRIPT_COMMAND__PRIORITY));
	}

	/**
	 * Falls back to DEFAULT both for unregistered names and for targets whose class lacks the
	 * converter's feature. For example, an unregistered "foo" on an Atom is kept as extra
	 * attribute "foo" with its string value.
	 */
	IAttributeConverter getConverter(EObject object, Attribute attribute) {
		IAttributeConverter result = converters.get(attribute.getName());
		if (result == null || !result.isApplicableTo(object)) {
			result = IAttributeConverter.DEFAULT;
		}
		return result;
	}

	/**
	 * The concrete context is chosen by target type: a model takes elements, a File takes
	 * commands, an IFS image takes commands into its bootstrap, and any other target accepts no
	 * children.
	 */
	private static abstract class StackContext {
		static StackContext push(StackContext current, EObject object) {
			StackContext result;
			if (object instanceof SystemModel) {
				result = new ModelContext(object);
			} else if (object instanceof File) {
				result = new ScriptContext(object);
			} else if (object instanceof IFSImage) {
				result = new IFSContext(object);
			} else {
				result = new AttributeHolderContext(object);
			}
			// Linking before add lets pop return to the parent; a null current means a root push,
			// which inserts nothing.
			result.previous = current;
			if (current != null) {
				current.add(object);
			}
			return result;
		}

		private final EObject object;
		private StackContext previous;
		/**
		 * Cursor for inserting new children. An already-contained child moves it just past that
		 * child, so new children land after the last reused sibling and source order is kept.
		 */
		private int insertionIndex = 0;

		StackContext(EObject object) {
			previous = null;
			this.object = object;
		}

		StackContext pop() {
			return previous;
		}

		boolean isModel() {
			return false;
		}

		final EObject object() {
			return object;
		}

		EObject container() {
			return object;
		}

		/**
		 * Worked example: a container holds [A, B], and the walk visits A, then a new N, then B. A
		 * sets the cursor to 1, N is inserted at 1, giving [A, N, B] and cursor 2, and B sets the
		 * cursor to 3. Existing children that the walk does not visit are not removed here.
		 */
		void add(EObject child) {
			if (child.eContainer() == container()) {
				insertionIndex = getList(child).indexOf(child) + 1;
			} else {
				add(insertionIndex++, child);
			}
		}

		abstract EList<? extends EObject> getList(EObject child);

		abstract void add(int index, EObject child);

		private static class ModelContext extends StackContext {
			ModelContext(EObject object) {
				super(object);
			}

			@Override
			boolean isModel() {
				return true;
			}

			@Override
			EList<? extends EObject> getList(EObject child) {
				return ((SystemModel) container()).getElement();
			}

			@Override
			void add(int index, EObject child) {
				((SystemModel) container()).getElement().add(index, (Element) child);
			}
		}

		private static class ScriptContext extends StackContext {
			ScriptContext(EObject object) {
				super(object);
			}

			@Override
			EList<? extends EObject> getList(EObject child) {
				return ((File) container()).getCommand();
			}

			@Override
			void add(int index, EObject child) {
				((File) container()).getCommand().add(index, (SimpleCommand) child);
			}
		}

		private static class IFSContext extends ScriptContext {
			IFSContext(EObject object) {
				super(object);
			}

			/**
			 * Redirects getList and add to the image's bootstrap, which the inherited
			 * ScriptContext casts to File, so bootstrap commands join that file's command list.
			 */
			@Override
			EObject container() {
				return ((IFSImage) object()).getBootstrap();
			}
		}
		
		/**
		 * Used for targets such as images other than IFS, Defaults and commands, which only
		 * receive attributes. A structural child pushed under them throws instead of being
		 * inserted somewhere wrong.
		 */
		private static class AttributeHolderContext extends StackContext {
			AttributeHolderContext(EObject object) {
				super(object);
			}
			
			@Override
			public EList<? extends EObject> getList(EObject child) {
				throw new IllegalStateException("Not a valid parent context."); //$NON-NLS-1$
			}
			
			@Override
			public void add(int index, EObject child) {
				throw new IllegalStateException("Not a valid parent context."); //$NON-NLS-1$
			}
		}
	}

	/**
	 * A converter first reports whether it can act on a target, and then writes one source
	 * attribute onto that target.
	 */
	interface IAttributeConverter {
		/**
		 * Fallback converter. It stores the attribute's string value as a NamedValue in an Atom's
		 * extra attributes or a SimpleCommand's extra modifiers, and ignores any other target.
		 */
		IAttributeConverter DEFAULT = new IAttributeConverter() {
			@Override
			public boolean isApplicableTo(EObject atom) {
				return true;
			}

			@Override
			public void applyTo(EObject target, final Attribute attribute) {
				EList<NamedValue> extras = null;
				if (target instanceof Atom) {
					extras = ((Atom) target).getExtraAttribute();
				} else if (target instanceof SimpleCommand) {
					extras = ((SimpleCommand) target).getExtraModifier();
				}
				if (extras != null) {
					// An existing entry with the same name is updated in place, so repeated runs
					// over a traced target do not add duplicates.
					NamedValue value = Iterables2.any(extras, new Predicate<NamedValue>() {
						@Override
						public boolean apply(final NamedValue input) {
							return Objects.equal(input.getName(), attribute.getName());
						}
					});
					if (value == null) {
						value = SystemFactory.eINSTANCE.createNamedValue();
						extras.add(value);
					}
					value.setName(attribute.getName());
					value.setValue(attribute.stringValue());
				}
			}
		};

		boolean isApplicableTo(EObject object);

		void applyTo(EObject target, Attribute attribute);
	}

	/**
	 * The target feature is either a fixed EAttribute or a name looked up on the target's class at
	 * apply time, which lets one name serve several image classes.
	 */
	private static abstract class AbstractConverter implements IAttributeConverter {
		private final EAttribute targetAttribute;
		private final String targetAttributeName;

		public AbstractConverter(EAttribute target) {
			this(target, target.getName());
		}

		public AbstractConverter(String target) {
			this(null, target);
		}

		protected AbstractConverter(EAttribute target, String targetName) {
			this.targetAttribute = target;
			this.targetAttributeName = targetName;
		}

		/**
		 * Applicable only when the feature exists and the target is an instance of the class that
		 * declares it; for example, an Atom feature does not apply to a Defaults target.
		 */
		@Override
		public boolean isApplicableTo(EObject object) {
			EAttribute attribute = getTargetAttribute(object);
			return attribute != null && attribute.getEContainingClass().isInstance(object);
		}

		protected EAttribute getTargetAttribute(EObject object) {
			return this.targetAttribute != null ? this.targetAttribute
					: (EAttribute) object.eClass().getEStructuralFeature(this.targetAttributeName);
		}

		/**
		 * Wraps this converter so that bare boolean forms of the attribute map to a fixed value or
		 * to null; see BooleanWithValueConverter.
		 */
		public IAttributeConverter withBoolean(Object defaultValue) {
			return new BooleanWithValueConverter(this, defaultValue);
		}
	}

	private static abstract class AbstractDataTypeConverter extends AbstractConverter {
		public AbstractDataTypeConverter(EAttribute target) {
			super(target);
		}

		public AbstractDataTypeConverter(String target) {
			super(target);
		}

		/**
		 * Parses the attribute's string form, so the value may be null; every subclass here maps
		 * null to null, except ListConverter, which maps it to an empty list.
		 */
		@Override
		public void applyTo(EObject target, Attribute attribute) {
			Object value = convert(attribute.stringValue());
			target.eSet(getTargetAttribute(target), value);
		}

		protected abstract Object convert(String value);
	}

	private static class CopyKindConverter extends AbstractDataTypeConverter {
		public CopyKindConverter(EAttribute target) {
			super(target);
		}

		/**
		 * Any prefix of "copy" selects COPY, so "c" and "cop" both give COPY; any other non-null
		 * string, such as "uip", gives USE_IN_PLACE.
		 */
		@Override
		protected Object convert(String value) {
			return value == null ? null : "copy".startsWith(value) ? CopyKind.COPY //$NON-NLS-1$
					: CopyKind.USE_IN_PLACE;
		}
	}

	private static class CompressionKindConverter extends AbstractDataTypeConverter {
		public CompressionKindConverter(EAttribute target) {
			super(target);
		}

		@Override
		protected Object convert(String value) {
			return CompressionKind.get(value);
		}
	}

	private static class TypeKindConverter extends AbstractDataTypeConverter {
		public TypeKindConverter(EAttribute target) {
			super(target);
		}

		@Override
		protected Object convert(String value) {
			return TypeKind.get(value);
		}
	}

	private static class AddressSpaceConverter extends AbstractDataTypeConverter {
		public AddressSpaceConverter(EAttribute target) {
			super(target);
		}

		@Override
		protected Object convert(String value) {
			return value == null ? null : new AddressSpaceSpec(value);
		}
	}

	private static class MemorySizeConverter extends AbstractDataTypeConverter {
		public MemorySizeConverter(EAttribute target) {
			super(target);
		}

		public MemorySizeConverter(String target) {
			super(target);
		}

		@Override
		protected Object convert(String value) {
			return value == null ? null : new MemorySize(value);
		}
	}

	private static class PermsConverter extends AbstractDataTypeConverter {
		public PermsConverter(EAttribute target) {
			super(target);
		}

		@Override
		protected Object convert(String value) {
			return value == null ? null : new PermissionSpec(value);
		}
	}

	private static class PriorityConverter extends AbstractDataTypeConverter {
		public PriorityConverter(EAttribute target) {
			super(target);
		}

		@Override
		protected Object convert(String value) {
			return value == null ? null : new PrioritySpec(value);
		}
	}

	private static class PathConverter extends AbstractDataTypeConverter {
		private final boolean isHostPath;

		public PathConverter(EAttribute target) {
			super(target);
			isHostPath = target.getEAttributeType() == SystemBuilderPrimitiveTypesPackage.Literals.HOST_PATH;
		}

		@Override
		protected Object convert(String value) {
			return value == null ? null : new Path(value, isHostPath);
		}
	}

	/**
	 * Splits the string form with a subclass-chosen delimiter regex and converts each piece. A
	 * null value gives an immutable empty list, and String.split drops trailing empty pieces, so
	 * "a,b," yields two elements.
	 */
	private static abstract class ListConverter<T> extends AbstractDataTypeConverter {
		public ListConverter(EAttribute target) {
			super(target);
		}

		@Override
		protected Object convert(String value) {
			List<T> result;
			if (value != null) {
				String[] values = value.split(getDelimiterRegex());
				result = new ArrayList<T>(values.length);
				for (String next : values) {
					result.add(createListElement(next));
				}
				return result;
			}
			result = Collections.emptyList();
			return result;
		}

		protected String getDelimiterRegex() {
			return ","; //$NON-NLS-1$
		}

		protected abstract T createListElement(String next);
	}

	/**
	 * Reads a typed ValueSpecification rather than a string, so it requires the attribute to be a
	 * ValueAttribute; the cast fails for any other kind.
	 */
	private static abstract class ValueConverter extends AbstractConverter {
		public ValueConverter(EAttribute target) {
			super(target);
		}

		protected abstract Object convert(ValueSpecification value);

		@Override
		public void applyTo(EObject target, Attribute attribute) {
			// Subclasses cast the specification to their own value type, so an attribute
			// registered for one type but carrying another fails with a ClassCastException.
			Object value = convert(((ValueAttribute) attribute).getValue());
			target.eSet(getTargetAttribute(target), value);
		}
	}

	private static class StringConverter extends ValueConverter {
		StringConverter(EAttribute target) {
			super(target);
		}

		@Override
		public Object convert(ValueSpecification value) {
			return ((StringValue) value).getValue();
		}
	}

	private static class IntegerConverter extends ValueConverter {
		IntegerConverter(EAttribute target) {
			super(target);
		}

		@Override
		public Object convert(ValueSpecification value) {
			return ((IntegerValue) value).getValue();
		}

	}

	@SuppressWarnings("unused")
	private static class LongConverter extends ValueConverter {
		LongConverter(EAttribute target) {
			super(target);
		}

		@Override
		public Object convert(ValueSpecification value) {
			return ((LongValue) value).getValue();
		}

	}

	/**
	 * Writes the attribute's boolean form directly, for flag-style attributes.
	 */
	private static class BooleanConverter extends AbstractConverter {
		public BooleanConverter(EAttribute target) {
			super(target);
		}

		@Override
		public void applyTo(EObject target, Attribute attribute) {
			target.eSet(getTargetAttribute(target), attribute.booleanValue());
		}
	}

	/**
	 * Applies only to IFS images; it sets the CPU variant, the boot file name and the filter
	 * arguments in one step.
	 */
	private static class VirtualConverter implements IAttributeConverter {
		/**
		 * Group 1 is an optional CPU key ended by ',' or '/', group 2 is the startup name, and
		 * group 3 is the rest after one or more spaces. For example, "k/boot a b" gives the key
		 * "k", the startup "boot" and the arguments "a" and "b".
		 */
		private static Pattern VIRTUAL_ATTRIBUTE_PATTERN = Pattern
				.compile("(?:([^,/ ]*)[,/])?([^ ]+)(?: +(.*))?"); //$NON-NLS-1$

		@Override
		public boolean isApplicableTo(EObject object) {
			return object instanceof IFSImage;
		}

		@Override
		public void applyTo(EObject target, Attribute attribute) {
			// These defaults are written when there is no attribute or the text does not match. An
			// unknown CPU key, which gives a null variant, also keeps the x86 little-endian
			// default.
			TargetCPU.Variant cpu = TargetCPU.X86.le();
			String startup = null;
			List<String> filterArgs = Collections.emptyList();

			if (attribute != null) {
				Matcher m = VIRTUAL_ATTRIBUTE_PATTERN.matcher(attribute.stringValue());
				if (m.matches()) {
					TargetCPU.Variant value = TargetCPU.variantForKey(m.group(1));
					if (!value.isNull())
						cpu = value;
					startup = m.group(2);
					String rawArgs = m.group(3);
					if (rawArgs != null)
						filterArgs = Arrays.asList(rawArgs.split(" ")); //$NON-NLS-1$
				}
			}

			IFSImage image = (IFSImage) target;
			image.setCpu(cpu);
			image.setBootFileName(startup);
			// Replaces the whole filter-argument list, so arguments from an earlier run do not
			// remain.
			ECollections.setEList(image.getFilterArg(), filterArgs);
		}
	}

	/**
	 * Three cases, checked in order: a BooleanAttribute that is false clears the feature; an
	 * attribute with no value sets the fixed default; and one with a value is handed to the
	 * wrapped converter.
	 */
	private static class BooleanWithValueConverter extends AbstractConverter {
		private final IAttributeConverter delegate;
		private final Object defaultValue;

		BooleanWithValueConverter(AbstractConverter delegate, Object defaultValue) {
			// Copies the wrapped converter's feature, so applicability and the feature cleared or
			// defaulted here match the feature the delegate would set.
			super(delegate.targetAttribute, delegate.targetAttributeName);
			this.delegate = delegate;
			this.defaultValue = defaultValue;
		}

		@Override
		public void applyTo(EObject target, Attribute attribute) {
			Boolean isSet = attribute instanceof BooleanAttribute ? ((BooleanAttribute) attribute)
					.booleanValue() : null;
			boolean hasValue = attribute instanceof ValueAttribute ? ((ValueAttribute) attribute)
					.getValue() != null : false;
			if (isSet != null && !isSet.booleanValue()) {
				target.eSet(getTargetAttribute(target), null);
			} else if (!hasValue) {
				target.eSet(getTargetAttribute(target), this.defaultValue);
			} else {
				delegate.applyTo(target, attribute);
			}
		}
	}
}
