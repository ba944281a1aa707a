package com.dalnetia.vtex.service.response;

/**
 * The body of a lists or cart snapshot call whose content is not read; the other responses of
 * that API extend it with what they carry.
 */
public class BaseResponse {
}
