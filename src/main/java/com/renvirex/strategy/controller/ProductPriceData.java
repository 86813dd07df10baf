/*
 * Immutable holder that pairs a product's raw price string with a numeric price and a currency.
 */
package com.renvirex.strategy.controller;

@SuppressWarnings("CanBeFinal")
class ProductPriceData {
    public final String rawPrice;
    public final double price;
    public final String currency;

    public ProductPriceData(String rawPrice, double price, String currency) {
        this.rawPrice = rawPrice;
        this.price    = price;
        this.currency = currency;
    }
}
