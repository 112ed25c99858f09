package com.o12s.musiccare.webservices.result;

/**
 * This class is used for requests that get no result.
*/
public class NoneResult extends SimpleResult<Void> {

}
