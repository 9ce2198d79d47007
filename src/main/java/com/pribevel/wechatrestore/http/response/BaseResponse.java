package com.pribevel.wechatrestore.http.response;

/**
 * The server's reply envelope: a code ("0" when the call succeeded) and a message to show.
 * HttpManager makes its own failures with fail: "-1" for an empty reply, "-2" for a network or
 * parse error.
 */
public class BaseResponse {
    private static final String CODE_OK = "0";

    String code;
    String message;

    public static BaseResponse fail(String code, String message) {
        BaseResponse response = new BaseResponse();
        response.code = code;
        response.message = message;
        return response;
    }

    public boolean isOk() {
        return CODE_OK.equals(code);
    }

    public String getMessage() {
        return message;
    }
}
