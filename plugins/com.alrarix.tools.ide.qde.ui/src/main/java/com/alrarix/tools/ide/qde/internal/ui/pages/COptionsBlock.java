/*
 * Builds the compiler page of a project's build properties and binds each SWT control to a make
 * macro (DEFCOMPILER_TYPE, GCC_VERSION, CCFLAGS, EXTRA_CLEAN) through anonymous OptionHandler
 * subclasses. Each handler's doAction turns control state into a macro value, and its
 * updateControl turns the stored value back into control state. The compiler combo is rebuilt per
 * configuration from the compiler info provider, gains a "Default (...)" entry picked by
 * whatIsDefault, and is locked when the project's external include already names a known compiler.
 * The block observes the property page: an event of type 4 records the active platforms and
 * refills the combo. A read-only box mirrors the combined CCFLAGS after each change.
 */
package com.alrarix.tools.ide.qde.internal.ui.pages;

import com.alrarix.tools.ide.core.QNXIdePlugin;
import com.alrarix.tools.ide.qde.core.BuildConfig;
import com.alrarix.tools.ide.qde.core.IMakeInfo;
import com.alrarix.tools.ide.qde.core.internal.builder.IProjectDependencyChecking;
import com.alrarix.tools.ide.qde.core.internal.builder.QDEDependencyChecking;
import com.alrarix.tools.ide.qde.internal.ui.Messages;
import com.alrarix.tools.ide.qde.internal.ui.QdeUiPlugin;
import com.alrarix.tools.utils.MakeStringTokenizer;
import com.alrarix.tools.ide.utils.compilers.CompInfoException;
import com.alrarix.tools.ide.utils.compilers.CompilerInfoProvider;
import com.alrarix.tools.ide.utils.compilers.ICompilerInfo;
import com.alrarix.tools.ide.utils.compilers.ICompilerInfoProvider;
import com.alrarix.tools.utils.ui.controls.ControlFactory;
import com.alrarix.tools.utils.ui.controls.RadioButtonsArea;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

/**
 * Properties block for IDE compiler configuration.
 */
public class COptionsBlock extends PropertyBlock implements Observer {

	/**
	 * Attached as widget data to the definitions text field.
	 */
	static final String MACRO_DEFINES = "MACRO_DEFINES"; //$NON-NLS-1$

	/**
	 * Marks entries in compilersForCurrentConfig that stand for the default compiler; selecting
	 * one writes empty macros so no explicit compiler is stored.
	 */
	private static final String DEFAULT_PREFIX = "default/";

	private final Image iCompiler = QdeUiPlugin.getDefault().getImageRegistry().get(
			"IMAGE_COMPILER_C");
	/**
	 * Every row spans this many grid columns; labels and combos share one row only in the
	 * compiler-type line.
	 */
	private static final int NUM_OF_COLUMNS = 2;

	protected Combo cmbCompilers;
	/**
	 * Hidden, zero-height field that holds the GCC_VERSION value for confPathOptionHandler.
	 */
	protected Text txtCompVersion;
	protected Combo cmbWarnLevel;
	protected Button chkPreprOut;
	protected Button chkAsmOut;
	protected Combo cmbOptLevel;
	protected Text txtStackSize;
	protected Text txtDefinitions;
	protected Text txtOther;
	/**
	 * Read-only preview of all CCFLAGS values, refreshed in notifyOnChange and cleared in clean.
	 */
	private Text txtCompOpts;

	private RadioButtonsArea rbAreaDebugRelease;
	private RadioButtonsArea rbAreaDepChecking;
	/**
	 * Both compiler handlers stay null when the provider reports no compiler IDs, because
	 * createControl then skips the compiler rows.
	 */
	private PropertyBlock.OptionHandler compilersOptionHandler;
	private PropertyBlock.OptionHandler confPathOptionHandler;
	private ICompilerInfoProvider compProvider;
	/**
	 * Parallel to the combo items: entry i holds the "id/version" string, or "default/id/version",
	 * for combo item i.
	 */
	private List<String> compilersForCurrentConfig = new ArrayList<String>();

	/**
	 * Filled from the last type-4 observer event, or lazily from mkInfo by getActivePlatforms.
	 */
	private String[] fActivePlatforms;

	/**
	 * Label/value pairs; the row order (none, user, all) must match the indexes used by the
	 * dependency-checking doAction.
	 */
	private final String[][] depCheckRadios = { { Messages.getString("COptionsBlock.none"), "none" },
			{ Messages.getString("COptionsBlock.user_headers"), "user" },
			{ Messages.getString("COptionsBlock.all_headers"), "all" } };

	/**
	 * Row 0 means debug and produces "-g"; row 1 means release and produces no flag.
	 */
	private final String[][] debugReleaseRadios = {
			{ Messages.getString("COptionsBlock.do_debug"), "do_debug" },
			{ Messages.getString("COptionsBlock.do_release"), "do_release" } };
	/**
	 * True when the external include's compiler matches a provider ID; the combo is then disabled
	 * and doAction stores empty compiler macros.
	 */
	private boolean isExtCompilerDefined;
	/**
	 * "type/version" built from the external include's DEFCOMPILER_TYPE and GCC_VERSION macros.
	 */
	private String extcompiler;

	/**
	 * compProvider must be set before checkExtCompilerDefinition, which reads its IDs; a provider
	 * failure is logged and rethrown as CoreException so the block is never built without one.
	 */
	public COptionsBlock(MPPropertyPage propertyPage, IMakeInfo mkInfo) throws CoreException {
		super(Messages.getString("COptionsBlock.Label"), propertyPage, mkInfo); //$NON-NLS-1$
		try {
			compProvider = CompilerInfoProvider.getCompInfoProvider(QNXIdePlugin
					.getQnxHost(mkInfo.getProject()));
		} catch (CompInfoException e) {
			QdeUiPlugin.log(e);
			throw new CoreException(new Status(Status.ERROR, "com.alrarix.tools.ide.qde.ui", -1,
					Messages.getString("LinkOptionsBlock.ErrorMessage"), e));
		}
		checkExtCompilerDefinition(mkInfo);
		propertyPage.getObservable().addObserver(this);
	}

	@Override
	public void performApply(IProgressMonitor monitor) {
		// Delegates the whole save to the inherited doRun.
		doRun(monitor);
	}

	@Override
	public Image getImage() {
		return iCompiler;
	}

	@Override
	public boolean isValid() {
		// No field here can be invalid, so the page is never blocked by this block.
		return true;
	}

	/**
	 * Joins the two external-include macros, e.g. DEFCOMPILER_TYPE "gcc" and GCC_VERSION "4.4"
	 * give "gcc/4.4", and sets the flag only if that exact string is one of the provider IDs.
	 */
	private void checkExtCompilerDefinition(IMakeInfo mkInfo) {
		extcompiler = "";
		isExtCompilerDefined = false;
		Map<String, String> extCompilerMacros = mkInfo.getMacroVariablesFromExtIncude();
		String defcompilerType = extCompilerMacros.get("DEFCOMPILER_TYPE");
		String gccVersion = extCompilerMacros.get("GCC_VERSION");
		extcompiler = defcompilerType + "/" + gccVersion;
		String[] compilerTypes = compProvider.getIDs();
		if (compilerTypes.length > 0) {
			for (int i = 0; i < compilerTypes.length; i++) {
				if (compilerTypes[i].equals(extcompiler)) {
					isExtCompilerDefined = true;
					break;
				}
			}
		}
	}

	@Override
	public void createControl(Composite parent) {
		Composite composite = ControlFactory.createComposite(parent, 1);
		GridLayout gl = (GridLayout) composite.getLayout();
		gl.numColumns = NUM_OF_COLUMNS;
		gl.makeColumnsEqualWidth = false;
		GridData gd;
		// The compiler type combo and its hidden version field exist only when the provider knows
		// at least one compiler.
		if (compProvider.getIDs().length > 0) {

			/**********************************
			 * Compiler Type
			 **********************************/
			ControlFactory.createLabel(composite, Messages.getString("COptionsBlock.lblCompType")); //$NON-NLS-1$

			cmbCompilers = ControlFactory.createSelectCombo(composite, "", ""); //$NON-NLS-1$ //$NON-NLS-2$
			((GridData) cmbCompilers.getLayoutData()).horizontalSpan = NUM_OF_COLUMNS - 1;
			// Writes DEFCOMPILER_TYPE; the version half of the selection goes to the hidden
			// GCC_VERSION field.
			compilersOptionHandler = new PropertyBlock.OptionHandler(cmbCompilers,
					"DEFCOMPILER_TYPE", null, 1) {
				@Override
				public void doAction() {
					int sel = cmbCompilers.getSelectionIndex();
					String compID = ""; //$NON-NLS-1$
					String compVersion = ""; //$NON-NLS-1$
					boolean bIsDefault = false;
					if (sel >= 0) {
						String value = compilersForCurrentConfig.get(sel);
						if (value.startsWith(DEFAULT_PREFIX)) {
							value = value.substring(DEFAULT_PREFIX.length());
							bIsDefault = true;
						}
						if (value.length() > 0) {
							int nPos = value.lastIndexOf('/');
							compVersion = value.substring(nPos + 1);
							compID = value.substring(0, nPos);
						}
					}
					// Observers are told the real compiler before the values are blanked, so they
					// see which compiler the default resolves to.
					notifyAboutChanges(compID, compVersion);
					// A default or externally pinned compiler is stored as empty ID and version
					// rather than as explicit values.
					if (bIsDefault || isExtCompilerDefined)
						compID = compVersion = ""; //$NON-NLS-1$
					setValue(compID, true);
					txtCompVersion.setText(compVersion);
				}

				@Override
				public void updateControl() {
					String compID = ""; //$NON-NLS-1$
					String compVersion = ""; //$NON-NLS-1$
					String value = toString();
					int sel = -1;
					if (value == null || value.length() == 0) {
						if (compilersForCurrentConfig.size() > 0) {
							sel = 0;
							value = compilersForCurrentConfig.get(0);
							if (value.startsWith(DEFAULT_PREFIX))
								value = value.substring(DEFAULT_PREFIX.length());
							int nPos = value.indexOf('/');
							if (nPos > 0) {
								compID = value.substring(0, nPos);
								compVersion = value.substring(nPos + 1);
							} else
								compID = value;
						}
					} else {
						compID = value;
						compVersion = confPathOptionHandler.toString();
						value += '/' + compVersion;
						for (int i = 0; i < compilersForCurrentConfig.size(); i++) {
							String s = compilersForCurrentConfig.get(i);
							if (!s.startsWith(DEFAULT_PREFIX) && s.equals(value)) {
								sel = i;
								break;
							}
						}
					}
					// When the compiler is pinned externally, the selection made in
					// setConfiguration is kept.
					if (!isExtCompilerDefined)
						cmbCompilers.select(sel);
					notifyAboutChanges(compID, compVersion);
				}

				private void notifyAboutChanges(String compID, String compVersion) {
					// Event type 1 carries a two-element array: compiler ID, then version.
					propertyPage.getObservable().notifyObservers(
							new ChangeObservable.ObservableUpdateEvent(1,
									new String[] { compID, compVersion }));
				}

				@Override
				public void setConfiguration(BuildConfig newSubKey) {
					// The list is rebuilt only for a project-wide configuration (file "*"); the
					// previous selection is remembered so the same compiler can be reselected
					// after the rebuild.
					if (newSubKey.getFile().equals("*")) {
						setBlockAction();
						String selectedCompiler = null;
						int nSel = cmbCompilers.getSelectionIndex();
						if (nSel >= 0)
							selectedCompiler = compilersForCurrentConfig.get(nSel);
						cmbCompilers.removeAll();
						compilersForCurrentConfig.clear();

						String platform = newSubKey.getPlatform();
						String[][] compilerTypes;

						// Platform "*" asks for compilers of all active platforms; otherwise only
						// the configuration's platform is queried.
						if ("*".equals(platform))
							compilerTypes = compProvider.getAvailableCompilerTypes(getActivePlatforms());
						else
							compilerTypes = compProvider.getAvailableCompilerTypes(new String[] { platform });
						// fill compilers list
						String[] defComp = null;
						nSel = -1;
						// Each row is [id, label]. A row equal to extcompiler sets the pin flag, a
						// row equal to the previous selection clears it; the later matching row
						// decides nSel.
						for (int i = 0; i < compilerTypes.length; i++) {
							defComp = whatIsDefault(defComp, compilerTypes[i]);
							cmbCompilers.add(compilerTypes[i][1]);
							compilersForCurrentConfig.add(compilerTypes[i][0]);
							if (compilerTypes[i][0].equals(extcompiler)) {
								nSel = i;
								isExtCompilerDefined = true;
							} else if (compilerTypes[i][0].equals(selectedCompiler)) {

								nSel = i;
								isExtCompilerDefined = false;
							}
						}
						// With several compilers a "Default (label)" entry is inserted at index 0
						// and nSel shifts by one, so an unmatched -1 becomes 0 and selects
						// Default. With a single compiler that entry is relabeled instead of
						// duplicated.
						if (defComp != null) {
							if (compilerTypes.length > 1) {
								nSel++;
								cmbCompilers.add("Default (" + defComp[1] + ')', 0);
								compilersForCurrentConfig.add(0, DEFAULT_PREFIX + defComp[0]);
							} else {
								cmbCompilers.setItem(0, "Default (" + defComp[1] + ')');
								compilersForCurrentConfig.set(0, DEFAULT_PREFIX + defComp[0]);
							}
							cmbCompilers.select(nSel);
						}
						if (isExtCompilerDefined) {

							cmbCompilers.setEnabled(false);

						} else {
							// A list with only one item leaves nothing to choose, so the combo is
							// disabled.
							cmbCompilers.setEnabled(cmbCompilers.getItemCount() > 1);
						}
						resetBlockAction();
					}
					super.setConfiguration(newSubKey);
					// Runs after the superclass has applied the configuration, so the closest
					// stored values reflect the new key.
					validateCompiler(newSubKey);
				}

				// An empty stored ID means the default and needs no check. A stored "id/version"
				// missing from the non-default entries selects the Default entry (or nothing if
				// there is none), tells the user, and rewrites the macros through doAction.
				private void validateCompiler(BuildConfig subKey) {
					String compID = (String) compilersOptionHandler.getClosestValue(subKey);

					if (compID == null || compID.length() == 0)
						return;
					String compVersion = (String) confPathOptionHandler.getClosestValue(subKey);
					String value = compID + '/' + compVersion;
					boolean found = false;
					int def = -1;
					for (int i = 0; i < compilersForCurrentConfig.size(); i++) {
						String s = compilersForCurrentConfig.get(i);
						if (!s.startsWith(DEFAULT_PREFIX)) {
							if (s.equals(value)) {
								found = true;
								break;
							}
						} else
							def = i;
					}
					if (!found) {
						cmbCompilers.select(def);
						String platform = subKey.getPlatform();
						MessageDialog.openInformation(
								getShell(),
								Messages.getString("COptionsBlock.compSelTitle"), //$NON-NLS-1$
								(platform.equals("*") ? Messages
										.getString("COptionsBlock.compSelMsg1") //$NON-NLS-1$ 
										: Messages.getString("COptionsBlock.compSelMsg2") + platform) //$NON-NLS-1$ 
										+ Messages.getString("COptionsBlock.compSelMsg3")); //$NON-NLS-1$ 
						doAction();
					}
				}

				// Picks the default row while scanning. Different IDs: the new row wins only if
				// its ID is the provider's default ID. Same ID: it wins only if its version equals
				// that ID's default version, e.g. rows gcc/4.2 then gcc/4.4 with default 4.4 pick
				// gcc/4.4. Without a provider default, the first row is kept.
				private String[] whatIsDefault(String[] comp1, String[] comp2) {
					if (comp1 == null)
						return comp2;
					if (comp2 == null)
						return comp1;
					ICompilerInfo defCompilerInfo = compProvider.getDefaultCompilerInfo();
					if (defCompilerInfo == null)
						return comp1;
					int nPos = comp1[0].indexOf('/');
					String sCompId1, sCompId2, sVersion2;
					sCompId1 = (nPos >= 0 ? comp1[0].substring(0, nPos) : comp1[0]);
					nPos = comp2[0].indexOf('/');
					sCompId2 = (nPos >= 0 ? comp2[0].substring(0, nPos) : comp2[0]);
					sVersion2 = (nPos >= 0 ? comp2[0].substring(nPos + 1) : ""); //$NON-NLS-1$
					if (!sCompId1.equals(sCompId2)) {
						if (sCompId2.equals(defCompilerInfo.getId()))
							return comp2;
						else
							return comp1;
					}
					defCompilerInfo = compProvider.getDefaultCompilerInfo(sCompId1, null);
					if (defCompilerInfo == null)
						return comp1;
					if (defCompilerInfo.getVersion().equals(sVersion2))
						return comp2;
					else
						return comp1;
				}
			};

			registeredOptionProvider(compilersOptionHandler);
			txtCompVersion = ControlFactory.createTextField(composite, SWT.SINGLE | SWT.BORDER);
			// Never shown; it only stores the version so the GCC_VERSION handler has a control to
			// read and write.
			txtCompVersion.setVisible(false);
			((GridData) txtCompVersion.getLayoutData()).horizontalSpan = NUM_OF_COLUMNS;
			((GridData) txtCompVersion.getLayoutData()).heightHint = 0;

			confPathOptionHandler = new PropertyBlock.OptionSimpleTextHanler(txtCompVersion,
					"GCC_VERSION", null, 1) {

				// The combo selection depends on both macros, so after the version loads the
				// compiler handler must resync.
				@Override
				public void updateControl() {
					super.updateControl();
					compilersOptionHandler.updateControl();
				}

				@Override
				public void setConfiguration(BuildConfig newSubKey) {
					// Seeds an empty value for configurations that have none before the superclass
					// applies the key.
					if (!values.containsKey(newSubKey))
						putValue(newSubKey, ""); //$NON-NLS-1$
					super.setConfiguration(newSubKey);
				}

			};
			registeredOptionProvider(confPathOptionHandler);
		}

		/**********************************
		 * Compiler options
		 **********************************/
		/** * Output options ************/
		Group grpOutputOpts = ControlFactory.createGroup(composite, Messages
				.getString("COptionsBlock.OutOptionsLbl"), NUM_OF_COLUMNS); //$NON-NLS-1$
		((GridData) grpOutputOpts.getLayoutData()).horizontalSpan = NUM_OF_COLUMNS;
		gl = (GridLayout) grpOutputOpts.getLayout();
		gl.makeColumnsEqualWidth = true;
		gl.horizontalSpacing = 10;

		Label lblWarnLevel = ControlFactory.createLabel(grpOutputOpts, Messages
				.getString("COptionsBlock.WarnLevelLbl")); //$NON-NLS-1$
		((GridData) lblWarnLevel.getLayoutData()).horizontalSpan = NUM_OF_COLUMNS;
		cmbWarnLevel = ControlFactory.createSelectCombo(grpOutputOpts, Messages
				.getString("COptionsBlock.WarnOptions"), null, 8); //$NON-NLS-1$

		// Combo index 0 writes no flag; index n writes "-w" plus n-1, so index 3 gives "-w2".
		registeredOptionProvider(new PropertyBlock.OptionHandler(cmbWarnLevel, "CCFLAGS", "w",
				7) { //$NON-NLS-1$
			@Override
			public void doAction() {
				int index = cmbWarnLevel.indexOf(cmbWarnLevel.getText());
				String value = ""; //$NON-NLS-1$
				if (index > 0)
					value = "-w" //$NON-NLS-1$
							+ Integer.toString(index - 1);
				setValue(value, true);
			}

			@Override
			public void updateControl() {
				// Reverses doAction: "-w2" selects index 3; a non-numeric suffix leaves index 0,
				// and an out-of-range index changes nothing.
				int sel = 0;
				String value = toString();
				if (value.startsWith("-w")) { //$NON-NLS-1$
					try {
						sel = 1 + Integer.parseInt(value.substring(2));
					} catch (NumberFormatException ex) {
					}
				}
				if (sel >= 0 && sel < cmbWarnLevel.getItemCount()) {
					cmbWarnLevel.select(sel);
					fireEvent(SWT.Modify);
				}
			}
		});

		chkPreprOut = ControlFactory.createCheckBoxEx(grpOutputOpts, Messages
				.getString("COptionsBlock.PreprocOutLbl"), //$NON-NLS-1$
				131072);
		// Stores "-P" when the box is checked and an empty value otherwise.
		registeredOptionProvider(new PropertyBlock.OptionHandler(chkPreprOut, "CCFLAGS", "P", //$NON-NLS-1$ //$NON-NLS-2$
				7) {
			@Override
			public void doAction() {
				String value = ""; //$NON-NLS-1$
				if (chkPreprOut.getSelection())
					value = "-P"; //$NON-NLS-1$
				setValue(value, true);
			}

			@Override
			public void updateControl() {
				boolean sel = true;
				if (!"-P".equals(toString())) //$NON-NLS-1$
					sel = false;
				chkPreprOut.setSelection(sel);
				fireEvent(SWT.Selection);
			}
		});

		/** ************ code generator options */
		Group grpCodeGenerateOpts = ControlFactory.createGroup(composite, Messages
				.getString("COptionsBlock.CodeGenLbl"), NUM_OF_COLUMNS); //$NON-NLS-1$
		((GridData) grpCodeGenerateOpts.getLayoutData()).horizontalSpan = NUM_OF_COLUMNS;
		gl = (GridLayout) grpCodeGenerateOpts.getLayout();
		gl.makeColumnsEqualWidth = true;
		gl.horizontalSpacing = 10;

		ControlFactory.createLabel(grpCodeGenerateOpts, Messages
				.getString("COptionsBlock.OptLabelLbl")); //$NON-NLS-1$
		ControlFactory.insertSpace(grpCodeGenerateOpts, 1, 10);
		cmbOptLevel = ControlFactory.createSelectCombo(grpCodeGenerateOpts, Messages
				.getString("COptionsBlock.OptimizeOptLbl"), null, 8); //$NON-NLS-1$
		// Same index mapping as the warning combo, with "-O": index 3 writes "-O2".
		registeredOptionProvider(new PropertyBlock.OptionHandler(cmbOptLevel, "CCFLAGS", "O", //$NON-NLS-1$ //$NON-NLS-2$
				7) {
			@Override
			public void doAction() {
				int index = cmbOptLevel.indexOf(cmbOptLevel.getText());
				String value = ""; //$NON-NLS-1$
				if (index > 0)
					value = "-O" //$NON-NLS-1$
							+ Integer.toString(index - 1);
				setValue(value, true);
			}

			@Override
			public void updateControl() {
				int sel = 0;
				// The value without its option key is parsed as the level, so "2" selects index 3;
				// non-numeric text leaves index 0.
				String value = getValueStripKey();
				if (value != null) {
					try {
						sel = 1 + Integer.parseInt(value);
					} catch (NumberFormatException ex) {
					}
				}
				if (sel >= 0 && sel < cmbOptLevel.getItemCount()) {
					cmbOptLevel.select(sel);
					fireEvent(SWT.Modify);
				}
			}
		});
		ControlFactory.insertSpace(grpCodeGenerateOpts, 1, 10);

		// Called before the dependency-checking handlers are registered and values are
		// initialized.
		QDEDependencyChecking.migrateQNXProject(mkInfo);

		rbAreaDepChecking = new RadioButtonsArea(composite, Messages.getString("COptionsBlock.DepCheck"), //$NON-NLS-1$
				3, depCheckRadios);
		((GridData) rbAreaDepChecking.getLayoutData()).horizontalSpan = NUM_OF_COLUMNS;
		registeredOptionProvider(new PropertyBlock.OptionHandler(rbAreaDepChecking, "CCFLAGS", //$NON-NLS-1$
				null, 0) {

			@Override
			public boolean tryIt(String key, String value) {
				if ("W".equals(key) && value != null //$NON-NLS-1$
						&& (value.startsWith("p,-MMD") || value.startsWith("p,-MD"))) //$NON-NLS-1$ //$NON-NLS-2$
					return true;
				return false;
			}

			@Override
			public void doAction() {
				// Indexes follow depCheckRadios: 0 clears the flags, 1 and 2 store the compiler
				// arguments for user-only or all headers.
				switch (rbAreaDepChecking.getSelectedIndex()) {
				case 0:
					setValue("", true); //$NON-NLS-1$
					break;
				case 1:
					setValue(QDEDependencyChecking
							.getDependencyCheckingCompilerArgs(IProjectDependencyChecking.Mode.USER), true);
					break;
				case 2:
					setValue(QDEDependencyChecking
							.getDependencyCheckingCompilerArgs(IProjectDependencyChecking.Mode.ALL), true);
					break;
				default:
					break;
				}

			}

			@Override
			public void updateControl() {
				// Any mode other than USER or ALL shows the "none" button.
				IProjectDependencyChecking.Mode mode = QDEDependencyChecking
						.getDependencyCheckingMode(toString());
				switch (mode) {
				case USER:
					rbAreaDepChecking.setSelectValue(depCheckRadios[1][1]);
					break;
				case ALL:
					rbAreaDepChecking.setSelectValue(depCheckRadios[2][1]);
					break;
				default:
					rbAreaDepChecking.setSelectValue(depCheckRadios[0][1]);
				}
			}
		});

		// Adds "*.d" to EXTRA_CLEAN whenever dependency checking is on; choosing none leaves
		// EXTRA_CLEAN unchanged.
		registeredOptionProvider(new PropertyBlock.OptionHandler(rbAreaDepChecking, "EXTRA_CLEAN", //$NON-NLS-1$
				null, 0) {
			@Override
			public void doAction() {
				switch (rbAreaDepChecking.getSelectedIndex()) {
				case 0: // none
					break;
				default:
					storeValue(getCurrentKey(), null, "*.d"); //$NON-NLS-1$
				}
			}

			@Override
			public void updateControl() {
			}

			@Override
			public void storeValue(BuildConfig subKey, String optKey, Object value) {
				if (value == null)
					value = ""; //$NON-NLS-1$
				if (optKey != null && optKey.length() > 0)
					value = "-" + optKey + value; //$NON-NLS-1$
				String current = (String) getValue(subKey);
				if (current == null)
					current = ""; //$NON-NLS-1$
				MakeStringTokenizer tokens = new MakeStringTokenizer(current);
				String next;
				while (tokens.hasMoreTokens()) {
					next = tokens.nextToken();
					if (next.equals(value))
						return;
				}
				if (current.length() > 0)
					value = current + ' ' + value;
				putValue(subKey, value);
				propertyPage.addMacroName(getMacroName(), subKey);

			}

		});

		// definitions
		Label lblDefinitions = ControlFactory.createLabel(composite, Messages
				.getString("COptionsBlock.DefLbl")); //$NON-NLS-1$
		((GridData) lblDefinitions.getLayoutData()).horizontalSpan = NUM_OF_COLUMNS;
		txtDefinitions = ControlFactory.createTextField(composite, SWT.SINGLE | SWT.BORDER);
		gd = (GridData) txtDefinitions.getLayoutData();
		gd.horizontalSpan = NUM_OF_COLUMNS;
		gd.widthHint = 0;
		txtDefinitions.setData(MACRO_DEFINES);
		registeredOptionProvider(new PropertyBlock.OptionHandler(txtDefinitions, "CCFLAGS", "D", //$NON-NLS-1$ //$NON-NLS-2$
				7) {
			// Prefixes each token with "-D": text "FOO BAR=1" becomes "-DFOO -DBAR=1 " with a
			// trailing space.
			@Override
			public void doAction() {
				String value = ""; //$NON-NLS-1$
				MakeStringTokenizer tok = new MakeStringTokenizer(txtDefinitions.getText());
				while (tok.hasMoreTokens()) {
					value += "-D" + tok.nextToken().trim() + ' '; //$NON-NLS-1$
				}
				setValue(value, true);
			}

			@Override
			public void updateControl() {
				String token;
				String value = ""; //$NON-NLS-1$
				MakeStringTokenizer tok = new MakeStringTokenizer(toString());
				while (tok.hasMoreTokens()) {
					token = tok.nextToken().trim();
					if (token.startsWith("-D")) //$NON-NLS-1$
						token = token.substring(2).trim();
					if (token.length() > 0) {
						value += token + ' ';
					}
				}
				txtDefinitions.setText(value);
			}

			@Override
			public void storeValue(BuildConfig subKey, String optKey, Object value) {
				String s = (String) getValue(subKey);
				StringBuffer sNew = new StringBuffer();
				if (s == null)
					s = ""; //$NON-NLS-1$
				else if (s.length() > 0)
					s += ' '; //$NON-NLS-1$
				if (optKey != null && optKey.length() > 0) {
					sNew.append('-');
					sNew.append(optKey);
				}
				if (value != null)
					sNew.append(value);
				StringTokenizer st = new StringTokenizer(s);
				String sNewToken = sNew.toString();
				while (st.hasMoreTokens()) {
					if (st.nextToken().equals(sNewToken))
						return;
				}
				s += sNewToken;
				putValue(subKey, s);
				propertyPage.addMacroName(getMacroName(), subKey);
			}
		});

		// debugging
		rbAreaDebugRelease = new RadioButtonsArea(composite, Messages.getString("COptionsBlock.Debug"), 2, //$NON-NLS-1$
				debugReleaseRadios);
		((GridData) rbAreaDebugRelease.getLayoutData()).horizontalSpan = NUM_OF_COLUMNS;

		registeredOptionProvider(new PropertyBlock.OptionHandler(rbAreaDebugRelease, "CCFLAGS", "g", //$NON-NLS-1$ //$NON-NLS-2$
				new String[] {}, 7) {

			@Override
			public void doAction() {
				// While hidden, the group neither writes nor reads CCFLAGS, so "-g" is left as
				// stored.
				if (!rbAreaDebugRelease.isVisible())
					return;
				if (rbAreaDebugRelease.getSelectedIndex() == 0)
					setValue("-g", true); //$NON-NLS-1$
				else
					setValue("", true); //$NON-NLS-1$
			}

			@Override
			public void updateControl() {
				if (!rbAreaDebugRelease.isVisible())
					return;
				String value = toString();
				rbAreaDebugRelease.setSelectValue(value.length() == 0 ? debugReleaseRadios[1][1]
						: debugReleaseRadios[0][1]);
			}

			@Override
			public void setConfiguration(BuildConfig newSubKey) {
				super.setConfiguration(newSubKey);
				String variant = newSubKey.getVariant();
				if (variant.equals("*") || variant.equals("g") //$NON-NLS-1$
						|| variant.equals("r")) { //$NON-NLS-1$
					rbAreaDebugRelease.setVisible(false);
				} else {
					rbAreaDebugRelease.setVisible(true);
				}
			}

		});
		// Hidden until a configuration with a qualifying variant is applied.
		rbAreaDebugRelease.setVisible(false);

		// other
		Label lblOther = ControlFactory.createLabel(composite, Messages
				.getString("COptionsBlock.other")); //$NON-NLS-1$
		((GridData) lblOther.getLayoutData()).horizontalSpan = NUM_OF_COLUMNS;
		txtOther = ControlFactory.createTextField(composite, SWT.SINGLE | SWT.BORDER);
		gd = (GridData) txtOther.getLayoutData();
		gd.horizontalSpan = NUM_OF_COLUMNS;
		gd.widthHint = 0;

		PropertyBlock.OptionHandler ccflagsHandler;
		// Use extra options as generic handler for all ccflags
		registeredOptionProvider(ccflagsHandler = new PropertyBlock.OptionHandler(txtOther,
				"CCFLAGS", null, 7) { //$NON-NLS-1$
			@Override
			public void doAction() {
				setValue(txtOther.getText(), true);
			}

			@Override
			public void updateControl() {
				txtOther.setText(toString());
			}

			@Override
			public void storeValue(BuildConfig subKey, String optKey, Object value) {
				String s = (String) getValue(subKey);
				StringBuffer sNew = new StringBuffer();
				if (s == null)
					s = ""; //$NON-NLS-1$
				else if (s.length() > 0)
					s += ' '; //$NON-NLS-1$
				if (optKey != null && optKey.length() > 0) {
					sNew.append('-');
					sNew.append(optKey);
				}
				if (value != null)
					sNew.append(value);
				StringTokenizer st = new StringTokenizer(s);
				String sNewToken = sNew.toString();
				while (st.hasMoreTokens()) {
					if (st.nextToken().equals(sNewToken))
						return;
				}
				s += sNewToken;
				putValue(subKey, s);
				propertyPage.addMacroName(getMacroName(), subKey);
			}
		});
		// Registers the free-text handler as the page's general CCFLAGS handler.
		propertyPage.addGeneralHandler("CCFLAGS", ccflagsHandler); //$NON-NLS-1$

		ControlFactory.createSeparator(composite, NUM_OF_COLUMNS);
		// Compiler options
		Label lblCompOpts = ControlFactory.createLabel(composite, Messages
				.getString("COptionsBlock.CompOptsLbl")); //$NON-NLS-1$
		((GridData) lblCompOpts.getLayoutData()).horizontalSpan = NUM_OF_COLUMNS;
		// Read-only and wrapping, 50 pixels high, spanning both columns.
		txtCompOpts = new Text(composite, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.BORDER);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.widthHint = 0;
		txtCompOpts.setLayoutData(gd);
		gd.horizontalSpan = NUM_OF_COLUMNS;
		gd.heightHint = 50;

		// Set Block controls.

		initializeValues();
		// Must run after initializeValues so the composite is handed over with its values loaded.
		setControl(composite);
	}

	@Override
	protected void notifyOnChange(Widget source) {
		// Refreshes the preview with the combined CCFLAGS values before the superclass handles the
		// change.
		String s = getSingleValuesList("CCFLAGS"); //$NON-NLS-1$
		txtCompOpts.setText(s);
		super.notifyOnChange(source);

	}

	@Override
	public void clean() {
		// Empties the preview along with the inherited clean-up.
		txtCompOpts.setText(""); //$NON-NLS-1$
		super.clean();
	}

	public void performDefaults() {
	}

	@Override
	public void update(Observable o, Object arg) {
		ChangeObservable.ObservableUpdateEvent event = (ChangeObservable.ObservableUpdateEvent) arg;
		switch (event.getType()) {
		case 4:
			Object[] activeConfigurations = (Object[]) event.getInfo();
			fActivePlatforms = new String[activeConfigurations.length];
			for (int i = 0; i < activeConfigurations.length; i++) {
				fActivePlatforms[i] = ((BuildConfig) activeConfigurations[i]).getPlatform();
			}
			if (compilersOptionHandler != null)
				compilersOptionHandler.setConfiguration(getCurrentKey());
			break;
		}

	}

	/**
	 * Uses mkInfo's active platforms only until an observer event supplies a list.
	 */
	private String[] getActivePlatforms() {
		if (fActivePlatforms == null) {
			fActivePlatforms = mkInfo.getActivePlatforms();
		}
		return fActivePlatforms;

	}

}
