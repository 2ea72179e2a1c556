/*
 * Builds the linker options page of a project property dialog and keeps each control in step with
 * one make variable, mostly LDFLAGS, through option handlers registered with the enclosing block.
 * Each handler has doAction to turn control state into an option value and updateControl to show a
 * stored value in its control. It creates the C++ library combo only for projects with the C++
 * nature and the shared object widgets only when bit 1 of the make type is clear. It observes the
 * property page: one event type refreshes the C++ library list for a new compiler id and version,
 * another shows or hides the shared object widgets. A read-only box shows the combined LDFLAGS
 * text after every change.
 */
package com.alrarix.tools.ide.qde.internal.ui.pages;

import com.alrarix.tools.ide.core.QNXIdePlugin;
import com.alrarix.tools.ide.qde.core.BuildConfig;
import com.alrarix.tools.ide.qde.core.IMakeInfo;
import com.alrarix.tools.ide.qde.internal.ui.Messages;
import com.alrarix.tools.ide.qde.internal.ui.QdeUiPlugin;
import com.alrarix.tools.utils.compilers.CompInfoException;
import com.alrarix.tools.utils.compilers.CompilerInfoProvider;
import com.alrarix.tools.utils.compilers.ICompilerInfo;
import com.alrarix.tools.utils.compilers.ICompilerInfoProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.StringTokenizer;

import org.eclipse.cdt.utils.ui.controls.ControlFactory;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

public class LinkOptionsBlock extends PropertyBlock implements Observer {
	private final Image iLinker = QdeUiPlugin.getDefault()
			.getImageRegistryEx().get("IMAGE_LINKER_C"); //$NON-NLS-1$

	private static final int NUM_OF_COLUMNS = 2;

	protected Combo cmbExpOpts;

	protected Button chkMapOpts;

	protected Text txtBuildtName;

	protected Combo cmbCPPLib;

	protected Text txtCPPLib;

	protected Text txtLinkOpts;
	
	protected Text txtSoName;
	protected Combo cmbSoVersion;
	protected Text txtVersionTagSo;

	protected Text txtOther;

    protected Label lblSoName;
    protected Label lblSoVersion;

	/**
	 * Kept in fields because code outside their own handlers calls them: the VERSION_TAG_SO
	 * handler uses the SO_VERSION one, and update refreshes the C++ library one.
	 */
	private OptionHandler soVersionOptionHandler;
	private OptionHandler cppLibOptionHandler;
	protected ICompilerInfoProvider compInfoProvider;

	/**
	 * Both stay "*" until an event of type 1 supplies a compiler id and version; they filter the
	 * libraries and compilers asked of compInfoProvider.
	 */
	private String compID = "*"; //$NON-NLS-1$
	private String compVersion = "*"; //$NON-NLS-1$
	
	private boolean bIsCPPProject;

	public LinkOptionsBlock(MPPropertyPage propertyPage, IMakeInfo mkInfo)
			throws CoreException {
		super(Messages.getString("LinkOptionsBlock.Label"), propertyPage, mkInfo); //$NON-NLS-1$
		// The compiler info provider is looked up for the host of the project; if the nature check
		// fails, the project is treated as plain C.
		try {
			compInfoProvider = 	CompilerInfoProvider.getCompInfoProvider(
							QNXIdePlugin.getQnxHost(mkInfo.getProject()));
			try {
				bIsCPPProject = mkInfo.getProject().hasNature(
						"org.eclipse.cdt.core.ccnature"); //$NON-NLS-1$
			} catch (CoreException e) {
				bIsCPPProject = false ;
			}			
		} catch (CompInfoException e) {
			// A failed provider lookup is rethrown as a CoreException, so no block is built
			// without a provider.
			throw new CoreException(new Status(IStatus.ERROR,
					"com.alrarix.tools.ide.qde.ui", -1, Messages.getString("LinkOptionsBlock.ErrorMessage"), e)); //$NON-NLS-1$
		}
		// Registers for page events that update handles, such as compiler or make type changes.
		propertyPage.getObservable().addObserver(this);
	}

	public void performApply(IProgressMonitor monitor) {
		doRun(monitor);
	}

	public Image getImage() {
		return iLinker;
	}

	public void createControl(Composite parent) {
		// Two columns of unequal width; most controls span both columns, while the shared object
		// name and version widgets take one column each.
		Composite composite = ControlFactory.createComposite(parent, 2);
		GridLayout gl = ((GridLayout) composite.getLayout());
		gl.makeColumnsEqualWidth = false;

		// First Area - creating Map Check Box
		chkMapOpts = ControlFactory.createCheckBox(composite, Messages.getString("LinkOptionsBlock.MapLbl")); //$NON-NLS-1$
		((GridData) chkMapOpts.getLayoutData()).horizontalSpan = NUM_OF_COLUMNS;

		// First Area - creating Export Options Combo
		ControlFactory.createLabel(composite, Messages.getString("LinkOptionsBlock.ExportLbl")); //$NON-NLS-1$
		((GridData) chkMapOpts.getLayoutData()).horizontalSpan = NUM_OF_COLUMNS;
		cmbExpOpts = ControlFactory.createSelectCombo(composite,
				Messages.getString("LinkOptionsBlock.ExportOpts"), null, SWT.READ_ONLY); //$NON-NLS-1$
		((GridData) cmbExpOpts.getLayoutData()).horizontalSpan = NUM_OF_COLUMNS;
		// Export combo entries map to the characters of flags: entry 0 means no option, and entry
		// n means -Wl,- followed by the nth character.
		registeredOptionProvider(new OptionHandler(cmbExpOpts, "LDFLAGS", "W", 3) { //$NON-NLS-1$ //$NON-NLS-2$
					final static String flags = "ESs"; //$NON-NLS-1$

					// Example: selecting entry 2 takes flags.substring(1, 2), which is "S", and
					// stores -Wl,-S.
					public void doAction() {
						String value = ""; //$NON-NLS-1$
						int index = cmbExpOpts.indexOf(cmbExpOpts.getText());
						if (index > 0) {
							value = new StringBuffer("-Wl,-") //$NON-NLS-1$
									.append(flags.substring(index - 1, index))
									.toString();
						}
						setValue(value, true);
					}

					// Accepts only a four-character value starting with "l," whose last character
					// is one of E, S or s, for example l,-E.
					public boolean tryIt(String key, String value) {
						if (super.tryIt(key, value)) {
							if (value.length() == 4 && value.startsWith("l,")) { //$NON-NLS-1$
								if (flags.indexOf(value.substring(3, 4)) >= 0) {
									return true;
								}
							}
						}
						return false;
					}

					// Example: -Wl,-s has length 6, substring(5) is "s" at flags index 2, so entry
					// 3 is selected. A six-character value with an unknown letter falls back to
					// entry 1, and any other length selects entry 0.
					public void updateControl() {
						int index = -1;
						String value = toString();
						if (value.length() == 6) {
							index = Math.max(flags
									.indexOf(value.substring(5)), 0);
						}
						cmbExpOpts.select(index + 1);
						fireEvent(24);
					}
				});

		registeredOptionProvider(new OptionHandler(chkMapOpts, "LDFLAGS", //$NON-NLS-1$
						"M", 3) { //$NON-NLS-1$
					// The check box maps to the bare -M option: checked stores -M, unchecked
					// stores an empty value.
					public void doAction() {
						String value = ""; //$NON-NLS-1$
						if (chkMapOpts.getSelection()) {
							value = "-M"; //$NON-NLS-1$
						}
						setValue(value, true);
					}

					public void updateControl() {
						chkMapOpts.setSelection("-M".equals(toString())); //$NON-NLS-1$
					}

				});

		// creating Build Name Text
		Label lblBuildName = ControlFactory.createLabel(composite,
		Messages.getString("LinkOptionsBlock.BldName")); //$NON-NLS-1$
		((GridData)lblBuildName.getLayoutData()).horizontalSpan = NUM_OF_COLUMNS;
		txtBuildtName = ControlFactory.createTextField(composite, (SWT.SINGLE | SWT.BORDER));
		registeredOptionProvider(new OptionSimpleTextHanler(txtBuildtName,
				"BUILDNAME", null, 3)); //$NON-NLS-1$
		((GridData)txtBuildtName.getLayoutData()).horizontalSpan = NUM_OF_COLUMNS;

		// Only C++ projects get the C++ library combo and its handler, so cmbCPPLib and
		// cppLibOptionHandler stay null otherwise.
		if (bIsCPPProject) { // Only if this is a C++ project, add CPP libraries

			// Second Area - creating Build Combo for CPP
			Label lblCPPOpts = ControlFactory.createLabel(composite, Messages.getString("LinkOptionsBlock.CppLbl")); //$NON-NLS-1$
			((GridData) lblCPPOpts.getLayoutData()).horizontalSpan = NUM_OF_COLUMNS;

			cmbCPPLib = ControlFactory.createSelectCombo(composite, "", null, //$NON-NLS-1$
					SWT.READ_ONLY);
			((GridData) cmbCPPLib.getLayoutData()).horizontalSpan = NUM_OF_COLUMNS;

			registeredOptionProvider(cppLibOptionHandler = new OptionHandler(
							cmbCPPLib, "LDFLAGS", "Y", 3) { //$NON-NLS-1$ //$NON-NLS-2$
						// Holds library ids in the same order as the combo entries, shifted by one
						// because entry 0 is the default entry.
						List libraries = new ArrayList();
											
						private BuildConfig currentConfig;

						// Entry 0 stores an empty value; entry n stores "-Y " plus libraries[n -
						// 1]. The same text goes into the hidden txtCPPLib so it is also kept
						// under CCFLAGS.
						public void doAction() {
							String value;
							int index = cmbCPPLib.indexOf(cmbCPPLib.getText());
							if (index <= 0) {
								value = ""; //$NON-NLS-1$
							} else {
								value = new StringBuffer("-Y ").append( //$NON-NLS-1$
										libraries.get(index - 1)).toString();
							}

							setValue(value, true);
							
							txtCPPLib.setText(value);
						}
						// Looks up the stored value without its key in libraries; a match at
						// position i selects entry i + 1, and no match selects the default entry
						// 0.
						public void updateControl() {
							int index = 0;
							Object value = getValueStripKey();
							for (int i = 0; i < libraries.size(); i++) {
								if (libraries.get(i).equals(value)) { 
									index  = i + 1;
									break;
								}
							}
							cmbCPPLib.select(index);
							fireEvent(24);
							String sValue = toString();
							
						    txtCPPLib.setText(sValue);
						}
						// A null argument reuses the last configuration, which is how update
						// refreshes the list after a compiler change; with no configuration seen
						// yet it does nothing.
						public void setConfiguration(BuildConfig newSubKey) {
							if (newSubKey == null) {
								newSubKey = currentConfig;
							} else {
								currentConfig = newSubKey;
							}
							if (newSubKey == null)
								return;
							// The combo rebuild and the call to super.setConfiguration run between
							// setBlockAction and resetBlockAction of the enclosing block.
							LinkOptionsBlock.this
									.setBlockAction();
							cmbCPPLib.removeAll();
							cmbCPPLib.add(Messages.getString("LinkOptionsBlock.Default")); //$NON-NLS-1$
							libraries.clear();
							BuildConfig[] cfgs;
							String platform = newSubKey.getPlatform();
							cfgs = null;
							// For the wildcard platform every active build configuration is
							// checked, and configurations with no compiler for their CPU and
							// endian are set to null so the library filter skips them. If reading
							// the configurations fails, cfgs stays null.
							if (platform.equals("*")) { //$NON-NLS-1$
								try {
									cfgs = mkInfo.getActiveBuildConfigs();
									for (int i = 0; i < cfgs.length; i++) {
										if (!compInfoProvider.doesCompilerExist("*", cfgs[i].getCPU(), cfgs[i].getEndian())) //$NON-NLS-1$
											cfgs[i] = null;
									}
								} catch (CoreException e) {
								}
							} else {
								cfgs = new BuildConfig[] { newSubKey };
							}
							// An empty configuration list turns the platform filter off, so every
							// library id returned is listed.
							if (cfgs == null)
								cfgs = new BuildConfig[0];
							String libIDs[] = compInfoProvider.getCPPLibraries(
									compID, compVersion);

							for (int i = 0; i < libIDs.length; i++) {
								ICompilerInfo[] comps = compInfoProvider
										.getCPPCompilers(compID,
												compVersion, libIDs[i]);

								// Example: with two remaining configurations on platforms A and B,
								// a library is listed only if its compilers include one for A and
								// one for B. found stops the outer loop at the first configuration
								// left without a match.
								if (cfgs.length != 0) {
									// every remaining configuration needs a compiler for its platform
									boolean found = true;
									for (int j = 0; j < cfgs.length && found; j++) {
										if (cfgs[j] != null) {
											found = false;
											for (int k = 0; k < comps.length; k++) {
												if (comps[k].getPlatform()
														.equals(
																cfgs[j]
																		.getPlatform())) {
													found = true;
													break;
												}
											}
										}
									}
									if (!found) {
										continue; // no matching library
									}
								}
								// The combo shows the library text of the first compiler returned
								// for that id.
								cmbCPPLib.add(comps[0].getLibraryText());
								libraries.add(libIDs[i]);
							}
							// The base configuration switch runs only after the combo and
							// libraries are rebuilt, so values shown for the new configuration can
							// be matched against the new list.
							super.setConfiguration(newSubKey);
							LinkOptionsBlock.this.resetBlockAction();
						}
					});
		}

		// The shared object widgets exist only when bit 1 of the make type is clear; otherwise the
		// related fields stay null, and setVisible and setSOlibInfoVisible check for that.
		if ((mkInfo.getType() & 1) == 0) {
			
			lblSoName  = ControlFactory.createLabel(composite,
										Messages.getString("LinkOptionsBlock.SoName")); //$NON-NLS-1$
			((GridData)lblSoName.getLayoutData()).horizontalSpan  = 1;

			lblSoVersion = ControlFactory.createLabel(composite,
			                            Messages.getString("LinkOptionsBlock.libVersion")); //$NON-NLS-1$
			((GridData)lblSoVersion.getLayoutData()).horizontalSpan  = 1;
			
			txtSoName = ControlFactory.createTextField(composite, (SWT.SINGLE | SWT.BORDER));
			((GridData)txtSoName.getLayoutData()).horizontalSpan = 1;
			// The shared object name handler writes to the macro that getMacroName picks rather
			// than to a fixed key.
			registeredOptionProvider(new OptionSimpleTextHanler(txtSoName, "", null, 3) { //$NON-NLS-1$
						// Adds .dll when type bit 0x10 is set, otherwise .so, then prefixes lib if
						// missing. For example, foo becomes libfoo.so, and libbar.so is stored
						// unchanged.
						public void doAction() {
							String value = txtSoName.getText();
							if (value.length() > 0 ) {
								String text = ((Text) getControl()).getText();
								if ((mkInfo.getType() & 0x10) != 0) {
									if (!text.endsWith(".dll")) //$NON-NLS-1$
										text = text + ".dll"; //$NON-NLS-1$
								} else {
									if (!text.endsWith(".so")) //$NON-NLS-1$
										text = text + ".so"; //$NON-NLS-1$
								}
								if (!text.startsWith("lib")) //$NON-NLS-1$
									text = "lib" + text; //$NON-NLS-1$
								setValue(text, true);
							} else {
								setValue("", true); //$NON-NLS-1$
							}
						}

						// Shows the stored name without its lib prefix and cut at the first ".$(".
						// A literal value such as libfoo.so shows as foo.so, because only that
						// macro form is cut.
						public void updateControl() {
							String value = toString();

							if (value != null && value.length() > 0) {

								if (value.startsWith("lib")) //$NON-NLS-1$
									value = value.substring(3);

								int cutPos = value.indexOf(".$("); //$NON-NLS-1$

								if (cutPos > 0) {
									value = value.substring(0, cutPos);
								}
							    txtSoName.setText(value);
							} else {
							    txtSoName.setText("");
							}
						}

						// Picks SONAME_SO when bit 2 or bit 4 of the make type is set, otherwise
						// SONAME_DLL.
						public String getMacroName() {
							return ((mkInfo.getType() & 6) != 0) ? "SONAME_SO" //$NON-NLS-1$
									: "SONAME_DLL"; //$NON-NLS-1$
						}
					});

			cmbSoVersion = ControlFactory.createSelectCombo(composite,
										 "Default,No,1,2,3,4,5,6,7,8,9,10,11,12,13,14,15", " "); //$NON-NLS-1$ //$NON-NLS-2$
			
			registeredOptionProvider(soVersionOptionHandler = new OptionSimpleTextHanler(cmbSoVersion, "SO_VERSION", null, 3) { //$NON-NLS-1$
						public void doAction() {
							String version;
							// Entry 0 (Default) stores null, entry 1 (No) stores an empty string,
							// and any other entry stores its number text.
							switch (cmbSoVersion.getSelectionIndex()) {
								case 0:
									version = null;
									break;
								case 1:
									version = ""; //$NON-NLS-1$
									break;
								default:
									version = cmbSoVersion.getText();
									break;
							}

							setValue(version, true);
						}

						// Example: a stored "3" parses to 3, and adding 1 selects entry 4. Entry 2
						// is "1" and entry 3 is "2", so entry 4 is "3". A non-numeric or empty
						// value selects Default.
						public void updateControl() {
							int selIndex = 0;
									try {
										selIndex = Integer.parseInt(toString()) + 1;
									} catch (NumberFormatException e) {
										selIndex = 0;
									}
								 cmbSoVersion.select(selIndex);
						}
					});
			
			// This hidden field only carries the VERSION_TAG_SO value; it is invisible and has
			// zero height.
			txtVersionTagSo = ControlFactory.createTextField(composite, (SWT.SINGLE | SWT.BORDER));
			txtVersionTagSo.setVisible(false);
			((GridData)txtVersionTagSo.getLayoutData()).heightHint = 0;
			((GridData)txtVersionTagSo.getLayoutData()).horizontalSpan = 2;

			registeredOptionProvider(new OptionSimpleTextHanler(txtVersionTagSo, "VERSION_TAG_SO", null, 3) { //$NON-NLS-1$ 

						// An empty SO_VERSION parses as Default in the version combo. An empty
						// VERSION_TAG_SO value selects No instead and stores that choice again
						// through the SO_VERSION handler.
						public void updateControl() {
							Object value = getValue();

							if ("".equals(value)) { //$NON-NLS-1$
								cmbSoVersion.select(1);
								soVersionOptionHandler.doAction();
							}

							super.updateControl();
						}

						protected Object defaultValue() {
							return null;
						}

						public boolean shouldOverride(BuildConfig subKey) {
							return true;
						}

						/* VERSION_TAG_SO is mandatory when SO_VERSION is an empty string */
						public boolean isMandatory(BuildConfig subKey) {
							String value = (String) soVersionOptionHandler
									.getValue(subKey);

							if (value != null) {
								return (value.length() == 0);
							}						
							return false;
						}

					});
			// Sets the starting visibility from bit 4 of the make type. Later make type events
			// change it through update.
			setSOlibInfoVisible((mkInfo.getType() & 4) != 0);
		}

		// Adding parts of Other Options.
		txtCPPLib = ControlFactory.createTextField(composite, (SWT.SINGLE | SWT.BORDER));
		txtCPPLib.setVisible(false);
		((GridData) txtCPPLib.getLayoutData()).heightHint = 0;
		((GridData) txtCPPLib.getLayoutData()).horizontalSpan = 2;
		registeredOptionProvider(new OptionSimpleTextHanler(txtCPPLib,
				"CCFLAGS", "Y", 3)); //$NON-NLS-1$ //$NON-NLS-2$
				
		Label lblOther = ControlFactory.createLabel(composite, Messages.getString("LinkOptionsBlock.other")); //$NON-NLS-1$
		((GridData)lblOther.getLayoutData()).horizontalSpan  = 2;		
		txtOther = ControlFactory.createTextField(composite, (SWT.SINGLE | SWT.BORDER));
		GridData gd = (GridData) txtOther.getLayoutData();
		gd.horizontalSpan = 2;
		gd.widthHint = 0;
		OptionHandler ldflagsHandler;
		// The free text field for other options takes LDFLAGS values that no keyed handler
		// claimed. It is also registered below as the page's general LDFLAGS handler.
		registeredOptionProvider(ldflagsHandler = new OptionHandler(txtOther,
				"LDFLAGS", null, 3) { //$NON-NLS-1$
					public void doAction() {
						setValue(txtOther.getText(), true);
					}

					public void updateControl() {
						txtOther.setText(toString());
					}

					/* Override storeValue to not to erase the previous value */
		            public void storeValue(BuildConfig subKey, String optKey, Object value) {
				        // Appends -optKey followed by the value to the text already stored for
				        // that configuration, with one space between. Example: stored -lm, key L
				        // and value /x give -lm -L/x.
				        String s = (String) values.get(subKey);
						StringBuffer sNew = new StringBuffer();
                        
                        if (s == null) {
                            s = ""; //$NON-NLS-1$
                        } else if (s.length() > 0) {
                            s += " "; //$NON-NLS-1$
                        }
                        
                        if (optKey != null && optKey.length() > 0) {
                            sNew.append("-"); //$NON-NLS-1$
                            sNew.append(optKey);
                        }
                        
                        if (value != null) {
                            sNew.append(value);
                        }
                        
                        // Do not add the same option twice
                        StringTokenizer st = new StringTokenizer(s);
                        String sNewToken = sNew.toString();
                        while (st.hasMoreTokens()) {
                            if (st.nextToken().equals(sNewToken)) 
                                return;
                        }
                        
						values.put(subKey, s + sNew);
		                propertyPage.addMacroName(getMacroName(), subKey);
		            }
				});

		propertyPage.addGeneralHandler("LDFLAGS", ldflagsHandler); //$NON-NLS-1$

		Label separator = ControlFactory.createSeparator(composite, NUM_OF_COLUMNS);
		separator.isVisible();

		// Lowest Part - Options Field
		Label lblLinkOpts = ControlFactory.createLabel(composite, Messages.getString("LinkOptionsBlock.OptionsLbl")); //$NON-NLS-1$
		((GridData)lblLinkOpts.getLayoutData()).horizontalSpan = NUM_OF_COLUMNS;

		txtLinkOpts = new Text(composite, SWT.MULTI | SWT.WRAP | SWT.BORDER
				| SWT.READ_ONLY);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		txtLinkOpts.setLayoutData(gd);
		gd.horizontalSpan = NUM_OF_COLUMNS;
		gd.heightHint = 50;
		
		
		// Runs only after every handler is registered, so each control can show its stored value.
		initializeValues();

		setControl(composite);
	}

	/**
	 * Clears the combined options box before the base block clears its own state.
	 */
	public void clean() {
		txtLinkOpts.setText(""); //$NON-NLS-1$
		super.clean();
	}

	/**
	 * After any control change, the read-only box shows the combined LDFLAGS text, then the base
	 * notification runs.
	 */
	protected void notifyOnChange(Widget source) {
		String s = getSingleValuesList("LDFLAGS"); //$NON-NLS-1$
		txtLinkOpts.setText(s);
		super.notifyOnChange(source);
	}
	
	public void performDefaults() {
	}

	/**
	 * Each time the page is shown, the version combo is disabled when make type bit 0x10 is set.
	 */
	public void setVisible(boolean visible) {
		if (visible && cmbSoVersion != null) {
			cmbSoVersion.setEnabled((mkInfo.getType() & 0x10) == 0);
		}
		super.setVisible(visible);
	}
	
	/**
	 * Type 1 carries {compiler id, version} and rebuilds the C++ library list for the last
	 * configuration. Type 2 carries the new make type as an Integer.
	 */
	public void update(Observable o, Object arg) {
		ChangeObservable.ObservableUpdateEvent event = (ChangeObservable.ObservableUpdateEvent) arg;
		switch(event.getType()){
		case 1:
			String newCompInfo[] = (String[])event.getInfo();
			compID = newCompInfo[0];
			compVersion = newCompInfo[1];
			if(cppLibOptionHandler!=null) {
				cppLibOptionHandler.setConfiguration(null);
			}
			break;
		// LibraryBlock sends this event with its format id; for its ids, 4 and 6 show the shared
		// object widgets, and 2, 10 and 16 hide them.
		case 2:
			Integer i = (Integer)event.getInfo();		
			setSOlibInfoVisible((i.intValue() & 4) != 0);

		default:
			break;
		}
		
	}
	
	/**
	 * Each widget is null-checked because the shared object section is created only for some make
	 * types.
	 */
	private void setSOlibInfoVisible(boolean bSetVisible) {
		if (cmbSoVersion != null) {
			cmbSoVersion.setVisible(bSetVisible);
		}
		if (lblSoName != null) {
	     	lblSoName.setVisible(bSetVisible);
		}
		if (lblSoVersion != null ) {
		    lblSoVersion.setVisible(bSetVisible);
		}			
		if (txtSoName != null ) {
		    txtSoName.setVisible(bSetVisible);
		}		
	}
}
