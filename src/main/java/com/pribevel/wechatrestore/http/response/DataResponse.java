package com.pribevel.wechatrestore.http.response;

/**
 * A reply envelope that carries a payload in "data".
 */
public class DataResponse<T> extends BaseResponse {
    T data;

    /**
     * Static like BaseResponse.fail; HttpManager calls it through its typed result variable.
     */
    @SuppressWarnings("rawtypes")
    public static DataResponse fail(String code, String message) {
        DataResponse response = new DataResponse();
        response.code = code;
        response.message = message;
        return response;
    }

    public T getData() {
        return data;
    }
}
