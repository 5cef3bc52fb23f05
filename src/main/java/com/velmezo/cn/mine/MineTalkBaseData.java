/*
 * Type for mine-list items, adding no members to HomeTalkBaseData.
 */
package com.velmezo.cn.mine;

import com.velmezo.cn.home.HomeTalkBaseData;

public class MineTalkBaseData extends HomeTalkBaseData {
}
