package com.alrarix.tools.ide.builder.core.efs;

/**
 * This is the interface to be implemented for anyone wanting to create an EFS data model.
 * The EFS specific reader will use the interface to write data that is read from an EFS file.
 * In most cases, you should be able to extend EfsModel and add whatever extra data you need to it.
 * <br><br>
 * <b>Note:</b> Within the Builder plug-in, the primary implementer of this interface is 
 * EfsModel.  You should implement all methods in this interface.
 * 
 * @see EfsModel
 */
public interface IEfsModel {
    // We don't really care about the unit data
    public void setUnit(F3sUnit unit);
    public F3sUnit getUnit();

    // We don't really care about the boot data.
    public void setBoot(F3sBoot boot);
    /**
     * EfsReader calls this for every dirent to get the name alignment. setBoot must run before
     * dirents are read, and this must return the same object.
     */
    public F3sBoot getBoot();

    //Set the root of the EFS file
    public void setRoot(F3sDirent root);
    public F3sDirent getRoot();
}
