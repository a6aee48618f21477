package com.minovex.adsdk;

/**
 * The price of one ad unit, matched to units by id and platform name.
 */
class AdPrice {
    String id;
    String platform;
    double ecpm;
    double cpc;
}
