/*
 * Adds only the two-argument constructor that XML inflation calls; all switching behaviour comes
 * unchanged from the platform Switch.
 */
package com.valretro.pdaunity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * 开关按钮
 * A tap toggles the checked state; setChecked, isChecked and the CompoundButton check listener work
 * as on any switch.
 */
public class SwitchButton extends Switch {

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
