package com.alrarix.tools.ide.builder.core.efs;

/**
 * Points to an extent as a logical unit and index pair.
 */
public class F3sExtptr {
    //logi_unit: must be in bits 10-0 since bits 15-11 are used by extptr
    //in the directory hash table
    short logi_unit;
    short index;
}
