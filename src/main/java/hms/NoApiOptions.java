/*
 * Empty options marker with no fields, passed wherever an options object is required.
 */
package hms;

import com.huawei.hms.api.Api;

public class NoApiOptions implements Api.ApiOptions.HasOptions {
}
