/*
 * Runnable that asks the user, in a yes/no dialog on the given shell, whether to use an existing
 * debug token, and writes the answer into the first slot of the caller's shared boolean array.
 */
package com.alrarix.tools.bbt.internal.ui.preferences;

import com.alrarix.tools.bbt.core.signing.IDebugToken;
import com.alrarix.tools.bbt.internal.ui.nls.Messages;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

class SigningUIUtils$3$1 implements Runnable { final  SigningUIUtils$3 outer; private final boolean[] result; private final Shell shell; private final IDebugToken tokenToVerify;

SigningUIUtils$3$1(SigningUIUtils$3 outer, boolean[] result, Shell shell, IDebugToken tokenToVerify) {
    this.outer = outer;
    this.result = result;
    this.shell = shell;
    this.tokenToVerify = tokenToVerify;
}

 @Override
 public void run() {
     // openQuestion returns true for yes; the message wraps the token's OS-specific path between
     // two localized strings.
     this.result[0] = MessageDialog.openQuestion(this.shell, Messages.SigningUIUtils_useExisting,
             String.valueOf(Messages.SigningUIUtils_theDebugToken) + this.tokenToVerify.getPath().toOSString() + Messages.SigningUIUtils_alreadyCreated);
 }
}
