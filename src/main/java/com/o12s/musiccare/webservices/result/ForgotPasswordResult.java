package com.o12s.musiccare.webservices.result;

/**
 * This class is used to get result for the forgot password webservice.
 */
public class ForgotPasswordResult extends SimpleResult {
}
