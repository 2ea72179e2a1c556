/*
 * Builds the C compiler options block of a project property page. Each control is paired with an
 * OptionHandler tied to a make macro (DEFCOMPILER_TYPE, GCC_VERSION or CCFLAGS) and usually an
 * option key. The handler's doAction turns the control state into a flag string passed to
 * setValue, and its updateControl turns the stored value back into control state. The compiler
 * combo reports each choice to the page's observable as a COMPILER_CHANGED event. Every change
 * refreshes a read-only summary of all CCFLAGS values.
 */
package com.alrarix.tools.ide.qde.internal.ui.pages;

import com.alrarix.tools.ide.core.QNXIdePlugin;
import com.alrarix.tools.ide.qde.core.BuildConfig;
import com.alrarix.tools.ide.qde.core.IMakeInfo;
import com.alrarix.tools.ide.qde.internal.model.MakeStringTokenizer;
import com.alrarix.tools.ide.qde.internal.ui.Messages;
import com.alrarix.tools.ide.qde.internal.ui.QdeUiPlugin;
import com.alrarix.tools.utils.compilers.CompInfoException;
import com.alrarix.tools.utils.compilers.CompilerInfoProvider;
import com.alrarix.tools.utils.compilers.ICompilerInfo;
import com.alrarix.tools.utils.compilers.ICompilerInfoProvider;
import com.alrarix.tools.utils.ui.controls.ControlFactory;
import com.alrarix.tools.utils.ui.controls.RadioButtonsArea;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

public class COptionsBlock extends PropertyBlock
{
 /**
  * Marks the synthetic "Default (...)" entry in compilersForCurrentConfig; what follows the prefix
  * is that compiler's "id/version" key.
  */
 private static final String DEFAULT_PREFIX = "default/"; //$NON-NLS-1$
 private final Image iCompiler = QdeUiPlugin.getDefault().getImageRegistryEx().get("IMAGE_COMPILER_C"); //$NON-NLS-1$
 private static final int     NUM_OF_COLUMNS    = 2;
 protected Combo 	cmbCompilers, cmbWarnLevel, cmbOptLevel;
 protected Button  chkPreprOut, chkAsmOut;
 protected Text    txtStackSize, txtDefinitions, txtOther;
 private   Text 	txtCompOpts;
 protected Text 	txtCompVersion;
 private   OptionHandler compilersOptionHandler;
 private   OptionHandler confPathOptionHandler;
 RadioButtonsArea rbArea;
 private   ICompilerInfoProvider compProvider;
 /**
  * Kept index-aligned with cmbCompilers: item i in the combo shows a label, and element i here
  * holds that compiler's provider key string. Every add or insert must touch both.
  */
 private   List compilersForCurrentConfig;
 /**
  * Each row is a radio label and its value; row 0 (debug) maps to "-g" and row 1 (release) maps to
  * no flag.
  */
 private final String[][] radios = {
	 {Messages.getString("COptionsBlock.do_debug"),  "do_debug"},   //$NON-NLS-1$ //$NON-NLS-2$
	 {Messages.getString("COptionsBlock.do_release"),  "do_release"}};  //$NON-NLS-1$ //$NON-NLS-2$ 
 
 /**
  * A CompInfoException from the host's compiler provider is logged and rethrown as CoreException,
  * so the block cannot be built without a provider.
  */
 public COptionsBlock(MPPropertyPage propertyPage, IMakeInfo mkInfo) throws CoreException
 {
  super(Messages.getString("COptionsBlock.Label"), propertyPage, mkInfo); //$NON-NLS-1$
  compilersForCurrentConfig = new ArrayList();
  try
  {
   compProvider = CompilerInfoProvider.getCompInfoProvider(QNXIdePlugin.getQnxHost(mkInfo.getProject()));
  } 
  catch (CompInfoException e)
  {
   QdeUiPlugin.log(e);
   throw new CoreException (new Status(IStatus.ERROR,"com.alrarix.tools.ide.qde.ui",-1,Messages.getString("LinkOptionsBlock.ErrorMessage"),e));    //$NON-NLS-1$ //$NON-NLS-2$
  }
 }

 public void performApply(IProgressMonitor monitor)
 {
  doRun(monitor);
 }

 public Image getImage()
 {
  return iCompiler;
 }
 
 /**
  * This block performs no validation of its own.
  */
 public boolean isValid()
 {
  return true;
 }
 
 public void createControl(Composite parent)
 {
  Composite composite = ControlFactory.createComposite(parent, 1);
  GridLayout gl = (GridLayout)composite.getLayout();
  gl.numColumns = NUM_OF_COLUMNS;
  gl.makeColumnsEqualWidth = false;
  // The compiler combo and the hidden version field exist only when the provider offers more than
  // one compiler ID. Otherwise cmbCompilers, txtCompVersion and both of their handlers stay null.
  if (compProvider.getIDs().length > 1)
  {
   ControlFactory.createLabel(composite, Messages.getString("COptionsBlock.lblCompType")); //$NON-NLS-1$
   cmbCompilers = ControlFactory.createSelectCombo(composite, "", ""); //$NON-NLS-1$ //$NON-NLS-2$
   ((GridData)cmbCompilers.getLayoutData()).horizontalSpan = 1;
   registeredOptionProvider(compilersOptionHandler = new OptionHandler(cmbCompilers, "DEFCOMPILER_TYPE", null, 1)   //$NON-NLS-1$
       {
         // Splits the selected key at its last '/'. For example, "default/gcc/4.2" loses its
         // prefix, leaving id "gcc" and version "4.2". Observers always get the real pair. For the
         // default entry, though, the stored id and version are blanked, so no explicit compiler
         // is recorded.
         public void doAction()
         {
          int    sel = cmbCompilers.getSelectionIndex();
          String compID  = "";  //$NON-NLS-1$
          String compVersion  = "";   //$NON-NLS-1$
          boolean bIsDefault = false;
          if (sel >= 0)
          {
           String value = (String)compilersForCurrentConfig.get(sel);
           if (value.startsWith(DEFAULT_PREFIX))
           {
            value = value.substring(DEFAULT_PREFIX.length());
            bIsDefault = true;
           }
           if (value.length() > 0)
           {
            int nPos = value.lastIndexOf((int)'/');
            compVersion  = value.substring(nPos + 1);
            compID  = value.substring(0, nPos);
           }
          }
          notifyAboutChanges(compID, compVersion);
          if (bIsDefault)
          {
           compID  = ""; //$NON-NLS-1$
           compVersion  = "";  //$NON-NLS-1$
          }
          // The id goes to DEFCOMPILER_TYPE through this handler; the version goes into the hidden
          // field bound to GCC_VERSION.
          setValue(compID, true);              
          txtCompVersion.setText(compVersion);
         }
       
         // With no stored id, it selects entry 0 and reports an id and version only when that
         // entry is the default one, split at its first '/'. Otherwise it rebuilds "id/version"
         // from this handler and the GCC_VERSION handler and looks for an exact match among the
         // non-default entries. For example, "gcc" and "4.2" search for "gcc/4.2". With no match,
         // the combo selection is left as it was.
         public void updateControl()
         {
          String compID  = "";  //$NON-NLS-1$
          String compVersion  = "";  //$NON-NLS-1$
          String value = this.toString();
          int sel = -1;
          if (value == null || value.length() == 0)
          //no compiler specified - find default one
          {
           if (compilersForCurrentConfig.size() > 0)
           {
            sel = 0;
            value = (String)compilersForCurrentConfig.get(0);
            if (value.startsWith(DEFAULT_PREFIX))
            {
             value = value.substring(DEFAULT_PREFIX.length());
             int nPos = value.indexOf((int)'/');
             if (nPos > 0)
             {
              compID = value.substring(0, nPos);
              compVersion = value.substring(nPos + 1);
             }
             else
              compID = value;
            }
           }
          }
          else 
          {
           compID  = value;
           compVersion = confPathOptionHandler.toString();
           value = compID + '/' + compVersion;
           for (int  i = 0; i < compilersForCurrentConfig.size(); i++)
           {
            String s = (String)compilersForCurrentConfig.get(i);
            if (s.startsWith(DEFAULT_PREFIX))
             continue;
            if (s.equals(value))
            {
             sel = i;
             break;
            }
           }
          }
          if (sel >= 0)
           cmbCompilers.select(sel);
          notifyAboutChanges(compID, compVersion);
         }
       
       private void notifyAboutChanges(String compID, String compVersion)
       {
        propertyPage.getObservable().notifyObservers(new ChangeObservable.ObservableUpdateEvent(
          ChangeObservable.ObservableUpdateEvent.COMPILER_CHANGED, new String[] {compID, compVersion}));
       }

       // The list is rebuilt only for the project-wide file key "*". Platform "*" asks for
       // compiler types across all active platforms. Each row of compilerTypes holds the key at
       // [0] and the display label at [1].
       public void setConfiguration(BuildConfig newSubKey)
       {
        if (newSubKey.getFile().equals("*")) //$NON-NLS-1$
        {
         setBlockAction();
         cmbCompilers.removeAll();
         compilersForCurrentConfig.clear();

         String[][] compilerTypes;         
         String     platform = newSubKey.getPlatform();
         if ("*".equals(platform)) //$NON-NLS-1$
          compilerTypes = compProvider.getAvailableCompilerTypes(mkInfo.getActivePlatforms());
         else 
          compilerTypes = compProvider.getAvailableCompilerTypes(new String[] {platform});
         String[]    defComp = (String[])null;
         for (int i = 0; i < compilerTypes.length; i++)
         {
          // Folds whatIsDefault over all rows, so defComp ends as the provider's default compiler
          // among them, or the first row if none matches.
          defComp = whatIsDefault(defComp, compilerTypes[i]);
          cmbCompilers.add(compilerTypes[i][1]);
          compilersForCurrentConfig.add(compilerTypes[i][0]);
         }
         // With one type or none the combo is disabled and no default entry is added. The default
         // entry goes to index 0 of both the combo and the list, keeping them aligned.
         cmbCompilers.setEnabled(compilerTypes.length > 1);
         if (compilerTypes.length > 1 && defComp != null)
         {
          cmbCompilers.add(new StringBuffer("Default (").append(defComp[1]).append(')').toString(), 0); //$NON-NLS-1$
          compilersForCurrentConfig.add(0, new StringBuffer(DEFAULT_PREFIX).append(defComp[0]).toString());
         }
         resetBlockAction();
        }
        super.setConfiguration(newSubKey);
       }
       
       // Picks the default-matching one of two compiler rows. A null side yields the other, and
       // with no provider default the first row wins. For different ids, comp2 wins only if its id
       // is the default id. For equal ids, comp2 wins if its version equals the default version
       // for that id. Example: "gcc/4.2" against "gcc/4.4" with default version "4.4" gives
       // "gcc/4.4".
       private String[] whatIsDefault(String[] comp1, String[] comp2)
       {
        if (comp1 == null)
         return comp2;
        else if (comp2 == null)
         return comp1;
        ICompilerInfo  defCompilerInfo = compProvider.getDefaultCompilerInfo();
        if (defCompilerInfo == null)
         return comp1;
        int    nPos = comp1[0].indexOf((int)'/');
        String  sCompId1 = nPos >= 0 ? comp1[0].substring(0, nPos) : comp1[0];
        nPos = comp2[0].indexOf((int)'/');
        String  sCompId2 = nPos >= 0 ? comp2[0].substring(0, nPos) : comp2[0];
        if (!sCompId1.equals(sCompId2)) 
        {
         if (sCompId2.equals(defCompilerInfo.getId()))
          return comp2;
         return comp1; 
        }
        defCompilerInfo = compProvider.getDefaultCompilerInfo(sCompId1, null);
        if (defCompilerInfo == null)
         return comp1;
        // nPos here still holds the slash position found in comp2.
        String sVersion2 = nPos >= 0 ? comp2[0].substring(nPos + 1) : ""; //$NON-NLS-1$
        if (defCompilerInfo.getVersion().equals(sVersion2))
         return comp2;
        return comp1;
       }
      });
   // Invisible, with zero height, this field only carries the GCC_VERSION value through a standard
   // text handler.
   txtCompVersion = ControlFactory.createTextField(composite, SWT.SINGLE|SWT.BORDER);
   txtCompVersion.setVisible(false);
   ((GridData)txtCompVersion.getLayoutData()).horizontalSpan = 2;
   ((GridData)txtCompVersion.getLayoutData()).heightHint = 0;
   registeredOptionProvider(confPathOptionHandler = new OptionSimpleTextHanler(txtCompVersion, "GCC_VERSION", null, 1) //$NON-NLS-1$
	        {
	          // The compiler handler reads the version from this handler, so it is refreshed again
	          // once the version is loaded.
	          public void updateControl()
	          {
	           super.updateControl();
	           compilersOptionHandler.updateControl();
	          }

	          // Gives every configuration key an entry in values, empty when none is stored,
	          // before the base class switches to it.
	          public void setConfiguration(BuildConfig newSubKey)
	          {
	           if (!values.containsKey(newSubKey))
	            values.put(newSubKey, ""); //$NON-NLS-1$
	           super.setConfiguration(newSubKey);
	          }
	         });
  }
  
  Group grpOutputOpts = ControlFactory.createGroup(composite, Messages.getString("COptionsBlock.OutOptionsLbl"), 2); //$NON-NLS-1$
  ((GridData)grpOutputOpts.getLayoutData()).horizontalSpan = 2;
  gl = (GridLayout)grpOutputOpts.getLayout();
  gl.makeColumnsEqualWidth = true;
  gl.horizontalSpacing = 10;
  Label lblWarnLevel = ControlFactory.createLabel(grpOutputOpts, Messages.getString("COptionsBlock.WarnLevelLbl")); //$NON-NLS-1$
  ((GridData)lblWarnLevel.getLayoutData()).horizontalSpan = 2;
  cmbWarnLevel = ControlFactory.createSelectCombo(grpOutputOpts, Messages.getString("COptionsBlock.WarnOptions"), null, SWT.SHADOW_OUT|SWT.READ_ONLY);  //$NON-NLS-1$
  // Combo index 0 means no flag, and index n > 0 writes "-w(n-1)"; index 3 gives "-w2".
  // updateControl reverses this: "-w2" selects index 3. A value that fails to parse falls back to
  // index 0, and an index past the item count leaves the combo unchanged.
  registeredOptionProvider(new OptionHandler(cmbWarnLevel, "CCFLAGS", "w", 7)   //$NON-NLS-1$ //$NON-NLS-2$
     {
       public void doAction()
       {
        int    index = cmbWarnLevel.indexOf(cmbWarnLevel.getText());
        String value = ""; //$NON-NLS-1$
        if (index > 0)
         value = new StringBuffer("-w").append(Integer.toString(index - 1)).toString(); //$NON-NLS-1$
        setValue(value, true);               
       }
     
       public void updateControl()
       {
        int     sel = 0;
        String  value = this.toString();
        if (value.startsWith("-w")) //$NON-NLS-1$
        {
         try
         { sel = 1 + Integer.parseInt(value.substring(2)); }
         catch (NumberFormatException e)
         {}
        }
        if (sel >= 0 && sel < cmbWarnLevel.getItemCount())
        {
         cmbWarnLevel.select(sel);
         // A programmatic select raises no SWT event, so one is fired here to let listeners see
         // the change.
         fireEvent(SWT.Modify);
        }
       }
     });
  chkPreprOut = ControlFactory.createCheckBoxEx(grpOutputOpts, Messages.getString("COptionsBlock.PreprocOutLbl"), SWT.RIGHT);  //$NON-NLS-1$
  registeredOptionProvider(new OptionHandler(chkPreprOut, "CCFLAGS", "P", 7) //$NON-NLS-1$ //$NON-NLS-2$
     {
       public void doAction()
       {
        String  value= ""; //$NON-NLS-1$
        if (chkPreprOut.getSelection())
         value = "-P"; //$NON-NLS-1$
        setValue(value, true);
       }
     
       public void updateControl()
       {
         // The box is checked only when the stored value is exactly "-P".
         boolean  sel = true;
         if (!"-P".equals(toString())) //$NON-NLS-1$
          sel = false;
        chkPreprOut.setSelection(sel);
        fireEvent(SWT.Selection);
       }
     });
  Group grpCodeGenerateOpts = ControlFactory.createGroup(composite, Messages.getString("COptionsBlock.CodeGenLbl"), 2);  //$NON-NLS-1$
  ((GridData)grpCodeGenerateOpts.getLayoutData()).horizontalSpan = 2;
  gl = (GridLayout)grpCodeGenerateOpts.getLayout();
  gl.makeColumnsEqualWidth = true;
  gl.horizontalSpacing = 10;
  ControlFactory.createLabel(grpCodeGenerateOpts, Messages.getString("COptionsBlock.OptLabelLbl")); //$NON-NLS-1$
  ControlFactory.createLabel(grpCodeGenerateOpts, Messages.getString("COptionsBlock.StackSizeLbl")); //$NON-NLS-1$
  cmbOptLevel   = ControlFactory.createSelectCombo(grpCodeGenerateOpts, Messages.getString("COptionsBlock.OptimizeOptLbl"), null, SWT.SHADOW_OUT|SWT.READ_ONLY); //$NON-NLS-1$
  // Uses the same index mapping as the warning level, with "-O". updateControl parses the value
  // returned by getValueStripKey, so "2" selects index 3, and a null or non-numeric value selects
  // index 0.
  registeredOptionProvider(new OptionHandler(cmbOptLevel, "CCFLAGS", "O", 7)   //$NON-NLS-1$ //$NON-NLS-2$
     {
       public void doAction()
       {
         int    index = cmbOptLevel.indexOf(cmbOptLevel.getText());
        String value = ""; //$NON-NLS-1$
        if (index > 0)
         value = new StringBuffer("-O").append(Integer.toString(index-1)).toString();  //$NON-NLS-1$
        setValue(value, true);               
       }
     
       public void updateControl()
       {
        int sel = 0;
        String value = getValueStripKey();
        if (value != null)
        {
         try
         { sel = 1 + Integer.parseInt(value); }
         catch (NumberFormatException e)
         {}
        }
        if (sel >= 0 && sel < cmbOptLevel.getItemCount())
        {
         cmbOptLevel.select(sel);
         fireEvent(SWT.Modify);
        }
       }
     });
  txtStackSize = ControlFactory.createTextField(grpCodeGenerateOpts, SWT.SINGLE|SWT.BORDER);
  // Non-empty text is prefixed with "-N", so "8k" becomes "-N8k"; empty text stores an empty
  // value.
  registeredOptionProvider(new OptionHandler(txtStackSize, "CCFLAGS", "N", 7) //$NON-NLS-1$ //$NON-NLS-2$
     {
       public void doAction()
       {
        String s = txtStackSize.getText();
        if (s.length() > 0)
         s = new StringBuffer("-N").append(s).toString(); //$NON-NLS-1$
        setValue(s, true);
       }
     
       public void updateControl()
       {
         txtStackSize.setText(getValueStripKey());
       }
     });

  Label lblDefinitions = ControlFactory.createLabel(composite, Messages.getString("COptionsBlock.DefLbl")); //$NON-NLS-1$
  ((GridData)lblDefinitions.getLayoutData()).horizontalSpan = 2;
  txtDefinitions = ControlFactory.createTextField(composite, SWT.SINGLE|SWT.BORDER); 
  GridData gd = (GridData)txtDefinitions.getLayoutData();
  gd.horizontalSpan = 2;
  gd.widthHint = 0;
  // Each token from the text becomes "-D<token>" followed by a space. updateControl reverses this
  // by stripping "-D" and dropping empty tokens.
  registeredOptionProvider(new OptionHandler(txtDefinitions, "CCFLAGS", "D", 7) //$NON-NLS-1$ //$NON-NLS-2$
     {
      public void doAction()
      {
       String value = ""; //$NON-NLS-1$
       MakeStringTokenizer tok = new MakeStringTokenizer(txtDefinitions.getText());
       while (tok.hasMoreTokens())
        value = new StringBuffer(value).append("-D").append(tok.nextToken().trim()).append(' ').toString();  //$NON-NLS-1$
       setValue(value, true);               
      }
      
      public void updateControl()
      {
       String value = ""; //$NON-NLS-1$
       MakeStringTokenizer tok = new MakeStringTokenizer(this.toString());
       while (tok.hasMoreTokens())
       {
        String token = tok.nextToken().trim();
        if (token.startsWith("-D")) //$NON-NLS-1$
         token = token.substring(2).trim();
        if (token.length() > 0)
         value = new StringBuffer(value).append(token).append(' ').toString();
       }
       txtDefinitions.setText(value); 
      }
      
      // Appends "-<optKey><value>" to the configuration's space-separated string unless an
      // identical token is already there. So definitions accumulate rather than replace. Example:
      // existing "-DA" plus key "D" and value "B" gives "-DA -DB", while storing "A" again changes
      // nothing. It then records the macro name with the page for that configuration.
      public void storeValue(BuildConfig subKey, String optKey, Object value)
      {
       String s = (String)values.get(subKey);
       StringBuffer sNew = new StringBuffer();
       if (s == null)
        s = ""; //$NON-NLS-1$
       else if (s.length() > 0)
        s = new StringBuffer(s).append(' ').toString();
       if (optKey != null && optKey.length() > 0)
       {
        sNew.append("-"); //$NON-NLS-1$
        sNew.append(optKey);
       }
       if (value != null)
       {
        sNew.append(value);
       }
       StringTokenizer st = new StringTokenizer(s);
       String sNewToken = sNew.toString();
       while (st.hasMoreTokens())
       {
        if (st.nextToken().equals(sNewToken))
         return;
       }
       values.put(subKey, new StringBuffer(s).append(sNewToken).toString());
       propertyPage.addMacroName(getMacroName(), subKey);
      }
     });

  // The debug/release choice writes "-g" when row 0 is selected.
  rbArea = new RadioButtonsArea(composite,Messages.getString("COptionsBlock.Debug"), 2, radios); //$NON-NLS-1$
  ((GridData)rbArea.getLayoutData()).horizontalSpan = 2;
  registeredOptionProvider(new OptionHandler(rbArea, "CCFLAGS", "g", 7) //$NON-NLS-1$ //$NON-NLS-2$
    {
	  public void doAction()
      {         
       // While hidden, the radio area neither writes nor reads "-g".
       if (!rbArea.isVisible())
        return;
       if (0 == rbArea.getSeletedIndex())
        setValue("-g", true); //$NON-NLS-1$
       else
        setValue("", true); //$NON-NLS-1$
      }
    
	  public void updateControl()
      {
       if (!rbArea.isVisible())
        return;
       String value = this.toString();
       rbArea.setSelectValue((value.length() == 0 ? radios[1][1] : radios[0][1]));
      }

	  // The area is shown only for variants other than "*", "g" and "r", so a "g" variant hides
	  // it.
	  public void setConfiguration(BuildConfig newSubKey)
	  {
	   super.setConfiguration(newSubKey);
	   String variant = newSubKey.getVariant();
	   if (variant.equals("*") || variant.equals("g") || variant.equals("r"))             //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	    rbArea.setVisible(false);
	   else
	    rbArea.setVisible(true);
	  }
    });
  // It starts hidden until a configuration with another variant is set.
  rbArea.setVisible(false);
  
  Label lblOther = ControlFactory.createLabel(composite, Messages.getString("COptionsBlock.other")); //$NON-NLS-1$
  ((GridData)lblOther.getLayoutData()).horizontalSpan = 2;
  txtOther = ControlFactory.createTextField(composite, SWT.SINGLE|SWT.BORDER); 
  gd = (GridData)txtOther.getLayoutData();
  gd.horizontalSpan = 2;
  gd.widthHint = 0;
  OptionHandler ccflagsHandler;
  // A catch-all CCFLAGS handler with no option key. Its storeValue uses the same token
  // accumulation as the definitions handler.
  registeredOptionProvider(ccflagsHandler = new OptionHandler(txtOther, "CCFLAGS", null, 7) //$NON-NLS-1$ 
    {
	  public void doAction()
      {         
       setValue(txtOther.getText(), true);
      }
    
	  public void updateControl()
      {
       txtOther.setText(this.toString()); 
      }

	  public void storeValue(BuildConfig subKey, String optKey, Object value)
	  {
	   String s = (String)values.get(subKey);
	   StringBuffer sNew = new StringBuffer();
	   if (s == null)
	    s = ""; //$NON-NLS-1$
	   else if (s.length() > 0)
	    s = new StringBuffer(s).append(' ').toString();
	   if (optKey != null && optKey.length() > 0)
	   {
	    sNew.append("-"); //$NON-NLS-1$
	    sNew.append(optKey);
	   }
	   if (value != null)
	   {
	    sNew.append(value);
	   }
	   StringTokenizer st = new StringTokenizer(s);
	   String sNewToken = sNew.toString();
	   while (st.hasMoreTokens())
	   {
	    if (st.nextToken().equals(sNewToken))
	     return;
	   }
	   values.put(subKey, new StringBuffer(s).append(sNewToken).toString());
	   propertyPage.addMacroName(getMacroName(), subKey);
	  }
    });
  // Also registered with the page as the general CCFLAGS handler.
  propertyPage.addGeneralHandler("CCFLAGS", ccflagsHandler); //$NON-NLS-1$

  ControlFactory.createSeparator(composite, 2);
  Label lblCompOpts = ControlFactory.createLabel(composite, Messages.getString("COptionsBlock.CompOptsLbl")); //$NON-NLS-1$
  ((GridData)lblCompOpts.getLayoutData()).horizontalSpan = 2;
  // A read-only summary of the combined CCFLAGS values, refreshed by notifyOnChange.
  txtCompOpts = new Text(composite, SWT.MULTI|SWT.WRAP|SWT.READ_ONLY|SWT.BORDER);
  gd = new GridData(GridData.FILL_HORIZONTAL);
  gd.widthHint = 0;
  txtCompOpts.setLayoutData(gd);
  // gd is the object already set as layout data, so these later changes still apply.
  gd.horizontalSpan = 2;
  gd.heightHint = 50;  

  // Runs after every handler is registered so that all controls get their stored values.
  initializeValues();
  setControl(composite);
 }

 /**
  * A radio area gets a selection listener that forwards a new Event, with its widget set to
  * rbArea, into handleEvent. Every control is then registered through the base class.
  */
 protected void registeredOptionProvider(OptionHandler handler)
 {
  Control control = handler.getControl();
  if (control instanceof RadioButtonsArea)
  {
   ((RadioButtonsArea)control).addSelectionListener(new SelectionAdapter()
    {
      public void widgetSelected(SelectionEvent e)
      {
       Event event = new Event();
       event.widget = rbArea;
       handleEvent(event);
      }
    });
  }  
  super.registeredOptionProvider(handler);
 }
 
 /**
  * Nothing is restored to defaults by this block.
  */
 public void performDefaults()
 {
 }
 
 /**
  * Refreshes the CCFLAGS summary before the base class handles the change.
  */
 protected void notifyOnChange(Widget source)
 {
  String s = getSingleValuesList("CCFLAGS"); //$NON-NLS-1$
  txtCompOpts.setText(s);
  super.notifyOnChange(source);
 }

 public void clean()
 {
  txtCompOpts.setText(""); //$NON-NLS-1$     
  super.clean();
 }
}
