/*
 * Groups a header's status, offset and size fields with two extent pointers, created non-null at
 * construction.
 */
package com.alrarix.tools.ide.builder.core.efs;

public class F3sHead {
    int status;
    int reserve;
    int text_offset_hi;
    int text_offset_lo;
    int text_size;
    
    F3sExtptr next   = new F3sExtptr();
    F3sExtptr supper = new F3sExtptr();
}
