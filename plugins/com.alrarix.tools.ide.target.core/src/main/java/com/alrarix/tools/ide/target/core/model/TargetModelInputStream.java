/*
 * ObjectInputStream that carries the ITargetModel it was built with, so code handed this stream
 * during deserialisation can reach that model.
 */
package com.alrarix.tools.ide.target.core.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;

public class TargetModelInputStream extends ObjectInputStream {

	private ITargetModel model;

    public TargetModelInputStream (	ITargetModel model, InputStream s ) throws IOException {
        super(s);
        this.model = model;
    }
    
    public ITargetModel getTargetModel() {
    	return model;
    }
}
