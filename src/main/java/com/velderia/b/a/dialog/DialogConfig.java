/*
 * Serializable, mutable description of a dialog's title and message. Each part is either literal
 * text or a resource id, and null means unset.
 */
package com.velderia.b.a.dialog;

import java.io.Serializable;

public class DialogConfig implements Serializable {

    public Integer titleResId = null;
    public CharSequence title = null;
    public Integer messageResId = null;
    public CharSequence message = null;

    public DialogConfig setTitleResId(int resId) {
        titleResId = resId;
        return this;
    }

    public DialogConfig setMessageResId(int resId) {
        this.messageResId = resId;
        return this;
    }

}
