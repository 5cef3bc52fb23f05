/*
 * Result type for the add-visit-users request; it adds nothing to BaseApiResult.
 */
package com.velmezo.cn.liveroom;

import com.velmezo.cn.util.BaseApiResult;

public class ApiResultAddVisitUsers extends BaseApiResult {
}
