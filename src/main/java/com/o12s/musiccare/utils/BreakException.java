/*
 * Unchecked exception that also prints its message to standard output when it is constructed.
 */
package com.o12s.musiccare.utils;

public class BreakException extends RuntimeException {

    private static final long serialVersionUID = -5357307685637432497L;

    public BreakException(String str) {
        super(str);
        System.out.println("BreakException : " + str);
    }
}
