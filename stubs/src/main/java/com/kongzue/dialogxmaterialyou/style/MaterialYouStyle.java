/*
 * Stand-in for DialogX's Material You style (com.kongzue.dialogxmaterialyou.style.MaterialYouStyle),
 * which no registry here serves (only DialogX's core with its Material style is). It is that
 * Material style under the name the app sets as DialogX's global style.
 */
package com.kongzue.dialogxmaterialyou.style;

import com.kongzue.dialogx.style.MaterialStyle;

public class MaterialYouStyle extends MaterialStyle {
    public static MaterialYouStyle style() {
        return new MaterialYouStyle();
    }
}
