/*
 * Holds one build problem report: a severity, a message and, depending on the constructor used,
 * either the name, target location and image of the builder item involved, or a free-form error
 * location. Every constructor sets severity and message. Fields a constructor does not set keep
 * their empty-string defaults, so their getters return "" rather than null.
 */
package com.alrarix.tools.ide.builder.core;

import org.eclipse.core.runtime.Status;

public class BuildError implements IBuilderBuildError {    
    int severity = Status.INFO;
    String itemName = "";
    String itemLocation = "";
    String imageName = "";
    String message = "";
    String errorLocation = "";    

    /**
     * Copies the item's name, target location and image name once, when the error is built, rather
     * than holding on to the item itself.
     */
    public BuildError(IBuilderItem item, int severity, String message) {
        super();
        this.severity = severity;
        this.message = message;
        itemName = item.getName();
        itemLocation = item.getTargetLocation();
        imageName = item.getImage();
    }
    
    public BuildError(int severity, String message) {
        super();
        this.severity = severity;
        this.message = message;
    }
    
    /**
     * The location is stored only in errorLocation. The item name, item location and image name
     * stay empty.
     */
    public BuildError(int severity, String message, String location) {
        super();
        this.severity = severity;
        this.message = message;
        errorLocation = location;
    }    
    
    public String getErrorLocation() {
        return errorLocation;
    }

    public String getImageName() {
        return imageName;
    }

    public String getItemLocation() {
        return itemLocation;
    }

    public String getItemName() {
        return itemName;
    }

    public String getMessage() {
        return message;
    }
    
    public int getSeverity() {
        return severity;
    }
}
