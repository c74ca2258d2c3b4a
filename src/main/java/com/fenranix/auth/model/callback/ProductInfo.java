/*
 * Plain holder filled through setters. Only productId and price have getters, so the title and the
 * content are seen only through toString, which prints all four fields.
 */
package com.fenranix.auth.model.callback;

/**
 * The purchased product as the store describes it, handed to the game on a successful purchase.
 */
public class ProductInfo {

    private String productId;
    private String productTitle;
    private String productContent;
    private String price;

    /**
     * Every field stays null until its setter runs, and toString then prints the text null for it.
     */
    public ProductInfo() {}

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductTitle(String productTitle) {
        this.productTitle = productTitle;
    }

    public void setProductContent(String productContent) {
        this.productContent = productContent;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    @Override
    public String toString() {
        return "ProductInfo{productId=" + productId + ", productTitle=" + productTitle
                + ", productContent=" + productContent + ", price=" + price + "}";
    }
}
