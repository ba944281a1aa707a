package com.dalnetia.vtex.service.response;

/**
 * A customer card found by identity document, read through Gson from a JSON array such as
 * [{"clientNumber": "1234567"}]; the client number is the card the coupons are kept on.
 */
public class CIResponse extends BaseResponse {
    /**
     * Null when the entry has no "clientNumber".
     */
    private String clientNumber;

    public String getClientNumber() {
        return clientNumber;
    }
}
