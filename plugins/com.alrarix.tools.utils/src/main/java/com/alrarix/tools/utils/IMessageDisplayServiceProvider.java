/*
 * Supplies the IMessageDisplayService through which callers query the user.
 */
package com.alrarix.tools.utils;

public interface IMessageDisplayServiceProvider {

    public IMessageDisplayService getMessageService();
}
