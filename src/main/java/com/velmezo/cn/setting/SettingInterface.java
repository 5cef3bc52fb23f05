/*
 * Callbacks through which a settings popup reports each chosen filter, polish, whiten or sharpen
 * value.
 */
package com.velmezo.cn.setting;

public interface SettingInterface {
    public void onFilterSelected(int position);

    public void onPolishStepSelected(int total);

    public void onPolishFactorSelected(int center);

    public void onWhitenSelected(int factor);

    public void onSharpenSelected(int factor);
}
