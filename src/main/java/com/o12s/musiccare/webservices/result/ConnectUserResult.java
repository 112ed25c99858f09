package com.o12s.musiccare.webservices.result;

import com.o12s.musiccare.models.User;

/**
 * This class is used to get an User object.
 */
public class ConnectUserResult extends SimpleResult<User> {
}
