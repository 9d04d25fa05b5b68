package com.galtarex.pos2.utils;

/**
 * HTTP names shared by the requests and their answers.
 */
public class HttpHelper {
    public static final String REQUEST_TYPE_POST = "POST";
    /**
     * Key of a successful review upload answer.
     */
    public static final String SUCCESS = "success";
}
