package com.minovex.adsdk.network;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The config server's config call. The answer is the raw JSON: a status and the config as
 * "data", which is null when the version and name sent are already the newest.
 */
interface IADService {
    @GET("v2/config")
    Observable<String> getConfigV2(@Query("config_version") String configVersion, @Query("config_name") String configName);

    @GET("v3/config")
    Observable<String> getConfigV3(@Query("config_version") String configVersion, @Query("config_name") String configName);
}
