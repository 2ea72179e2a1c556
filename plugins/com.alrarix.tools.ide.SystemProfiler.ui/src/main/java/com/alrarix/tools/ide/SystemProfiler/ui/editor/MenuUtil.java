package com.alrarix.tools.ide.SystemProfiler.ui.editor;

import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;

/**
 * A utility class for creating and manipulating a menu
 * 
 */
public class MenuUtil
{
    /**
     * This is a regex for String.split. The literal holds two backslashes, which match one literal
     * backslash in the path.
     */
    public static final String MENU_PATH_SEGMENT_SEPARATOR = "\\\\";

    /**
     * Returns the menu with a specified path. If it is not found, it optionally
     * creates it.
     * 
     * @param parentMenu
     *            the parent menu
     * @param menuPath
     *            the path to the menu with a segment separator of
     *            "MENU_PATH_SEGMENT_SEPARATOR"
     * @param text
     *            The text if the menu if created.
     * @param create
     *            boolean to denoting whether desired menu is to be created if
     *            it does not exist
     * @return the menu at the path specified
     */
    public static IMenuManager findMenuUsingPath(IMenuManager parentMenu,
            String menuPath, String text, boolean create)
    {
        // A null path returns the parent unchanged, even when create is true.
        if (menuPath == null)
        {
            return parentMenu;
        }
        // The whole path is tried first. Segments are walked only when it is missing and create is
        // true. If it is missing and create is false, null is returned.
        IMenuManager menu = parentMenu.findMenuUsingPath(menuPath);
        if ((menu == null) && (create))
        {
            String menuSegments[] = menuPath.split(MENU_PATH_SEGMENT_SEPARATOR);
            IMenuManager currentMenu = parentMenu;
            for (int i = 0; i < menuSegments.length; i++)
            {
                IMenuManager nextManager = currentMenu
                        .findMenuUsingPath(menuSegments[i]);
                if (nextManager == null)
                {
                    IContributionItem items[] = currentMenu.getItems();
                    // Each segment becomes the id of its menu. Every level created gets the same
                    // display text.
                    nextManager = new MenuManager(text, menuSegments[i]);
                    if ((items != null) && (items.length > 0)
                            && (items[0].getId() != null))
                    {
                        currentMenu.add(nextManager);
                    }
                    else
                    {
                        currentMenu.add(nextManager);
                    }
                }
                currentMenu = nextManager;

            }
            return currentMenu;
        }
        return menu;
    }

}
