package com.minovex.adsdk.network;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The config server's price call: a status and, as "data", the list of unit prices in cents.
 */
interface IADPriceService {
    @GET("v2/price")
    Observable<String> getPrice(@Query("config_version") String configVersion, @Query("config_name") String configName);
}
