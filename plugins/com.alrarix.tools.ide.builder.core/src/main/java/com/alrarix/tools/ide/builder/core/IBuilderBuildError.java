package com.alrarix.tools.ide.builder.core;

/**
 * A problem reported while building an image, with the item and location where it was found.
 */
public interface IBuilderBuildError {
    /**
     * Severity codes returned by getSeverity; only these two are defined.
     */
    int BUILD_ERROR		= 1;
    int BUILD_WARNING	= 2;

    /**
     * Gets the severity of the error.
     *
     * @return int type of error:
     * <p>BUILD_ERROR</p>
     * <p>BUILD_WARNING</p>
     */

    int getSeverity();

    /**
     * Gets the error message.
     *
     * @return The error message.
     */

    String getMessage();

    /**
     * Gets the name of the associated image
     */

    String getImageName();

    /**
     * Gets the name of the item being built when error occured.
     *
     * @return The name of the item being built when error occured.
     */

    String getItemName();

    /**
     * Gets the path of the item being built when error occured.
     *
     * @return The path of the item being built when error occured.
     */

    String getItemLocation();

    /**
     * Gets the path of where the error occured.  This is where the text
     * "Unknown symbol" text was detected.
     *
     * @return The path of where the error occured.
     */

    String getErrorLocation();


}
