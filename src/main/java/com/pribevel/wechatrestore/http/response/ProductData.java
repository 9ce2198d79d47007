package com.pribevel.wechatrestore.http.response;

/**
 * One product on sale (a membership of one product type), as the product list returns it.
 */
public class ProductData {
    String productSku;
    String name;
    float currentprice;

    public String getProductSku() {
        return productSku;
    }

    public String getName() {
        return name;
    }

    public float getCurrentprice() {
        return currentprice;
    }
}
