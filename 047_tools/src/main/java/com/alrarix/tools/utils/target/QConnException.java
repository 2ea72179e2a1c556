/*
 * Signals a QConn failure as an IOException; the socket constructor prefixes the message with
 * "Target <socket text>: ".
 */
package com.alrarix.tools.utils.target;

import java.io.IOException;

public class QConnException extends IOException {
    public QConnException(){
        super();
    }
    
    public QConnException(String error){
        super(error);
    }
    


    public QConnException(QConnSocket qcs,String error){
        super("Target " + qcs.toString() + ": " + error);
    }    
}
