/*
 * Wizard page that asks for a condition's name, proposing "Condition0", "Condition1" and so on
 * when none is given. checkNameValidity rejects empty names, case-insensitive clashes with other
 * existing names, and names containing any forbidden character. It sets the page error message on
 * each failure. Edits to the text refresh the container, which re-runs isPageComplete on the
 * trimmed text.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.condition;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class ConditionNamePage extends WizardPage {
	String[] fExistingNames;
	String fCurrentConditionName;
	Text fText;

	public ConditionNamePage(String[] existingNames, String pageName) {
		this(null,existingNames,pageName);
	}
	
	/**
	 * currentName is null for a new condition; when set, it is the name being edited and is exempt
	 * from the clash check.
	 */
	public ConditionNamePage(String currentName, String[] existingNames, String pageName) {
		super(pageName);
		fExistingNames=existingNames;
		fCurrentConditionName=currentName;
		setTitle("Trace Condition Definition");
		setMessage("Enter the name of this condition");
	}

	public void createControl(Composite parent) {
		// create the top level composite for the dialog
		Composite group = new Composite(parent,SWT.NONE);
		group.setLayout(new GridLayout(1,false));
		group.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL | GridData.FILL_BOTH));
		
		String newName=fCurrentConditionName;
		if (fCurrentConditionName==null){
			// Takes the lowest free number; with existing names "Condition0" and "condition1", the
			// proposal is "Condition2", since the check ignores case.
			for(int i=0;;i++){
				newName=new StringBuffer("Condition").append(i).toString();
				if(checkNameValidity(newName))break;
			}
		}
		fText=new Text(group,SWT.BORDER);
		fText.setText(newName);
		fText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		fText.addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent e){
				updatePageMessage();
			}});
		// set the dialog's composite
		setControl(group);
	}
	
	public boolean isPageComplete(){
		// The text is trimmed, so leading or trailing spaces pass here while an inner space is
		// rejected; getConditionName trims the same way.
		String condName=fText.getText().trim();
		setErrorMessage(null);
		if(!checkNameValidity(condName))
			return false;
		return super.isPageComplete();
	}
	
	public String getConditionName(){
		return fText.getText().trim();
	}
	
	protected void updatePageMessage(){
		getContainer().updateMessage();
		getContainer().updateButtons();
	}
	
	protected boolean checkNameValidity(String currentName) {
		// Space and period are among these characters, so "my cond" and "a.b" are both refused.
		String forbiddenChars = "()&|! .";
		if (currentName == null || currentName.length() == 0) {
			setErrorMessage("Must enter in a condition name");
			return false;
		}
		if(fExistingNames!=null){
			for(int i=0;i<fExistingNames.length;i++) {
				// Existing entries equal to the edited condition's own name are skipped, so
				// keeping that name or changing its case stays valid.
				if(fCurrentConditionName != null && fExistingNames[i].equalsIgnoreCase(fCurrentConditionName))continue;
				if (fExistingNames[i].equalsIgnoreCase(currentName)) {
					setErrorMessage("Condition name conflicts with existing condition");
					return false;
				}
			}
		}
		for (int i = 0; i < forbiddenChars.length(); i++) {
			if (currentName.indexOf(forbiddenChars.charAt(i)) != -1) {
				setErrorMessage(new StringBuffer("Invalid character ").append(
						forbiddenChars.charAt(i)).append(", can't use ")
						.append(forbiddenChars).toString());
				return false;
			}
		}
		return true;
	}

}
