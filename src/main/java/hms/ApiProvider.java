package hms;

import android.content.Context;

import apiinfo.ApiInfo;

/**
 * Api client which provides api info and version
 */
public interface ApiProvider {
    /**
     * Get api info
     *
     * @return api info
     */
    ApiInfo getApiInfo();

    /**
     * Get version of the api
     *
     * @param context context
     * @return version number
     */
    int getApiVersion(Context context);
}
