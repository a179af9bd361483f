package com.bx.googleplayservices;

/**
 * Request codes of the Play Games screens started for result.
 */
public class RequestCodes
{
    public static final int REQUEST_LEADERBOARDS = 9001;
    public static final int REQUEST_ALL_LEADERBOARDS = 9002;
}
