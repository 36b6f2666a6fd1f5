package com.pf.devops.common.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import androidx.annotation.AttrRes;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

/**
 * A helper class to resolve attributes
 */
public class AttrResHelper {
    /**
     * Shared by every method and never synchronized, so calls must stay on one thread. Each result
     * is read out before the next resolve overwrites it.
     */
    private static TypedValue sTmpValue; // The temp value to avoid allocating it repeatedly
    /**
     * Returns a color associated with a particular resource ID and styled for the current theme
     *
     * @param context The context to obtain styled attributed.
     * @param attr    The desired attribute.
     * @return The color int associated with the resource ID.
     */
    public static int getAttrColor(Context context, @AttrRes int attr) {
        return getAttrColor(context.getTheme(), attr);
    }

    /**
     * Returns a color state list associated with a particular resource ID and styled for the current
     * theme.
     *
     * @param context The context to obtain styled attributes.
     * @param attr    The desired attribute.
     */
    @Nullable
    public static ColorStateList getAttrColorStateList(Context context, @AttrRes int attr) {
        return getAttrColorStateList(context, context.getTheme(), attr);
    }

    /**
     * Return a Drawable object associated with a particular resource ID and styled for the
     * current theme.
     *
     * @param context The context to obtain styled attributes.
     * @param attr    The desired attribute.
     * @return Drawable An object that can be used to draw this resource.
     */
    @Nullable
    public static Drawable getAttrDrawable(Context context, @AttrRes int attr) {
        return getAttrDrawable(context, context.getTheme(), attr);
    }

    /**
     * Return a float associated with a particular resource ID and styled for the
     * current theme.
     *
     * @param context The context to obtain styled attributes.
     * @param attr    The desired attribute.
     */
    public static float getAttrFloatValue(Context context, @AttrRes int attr) {
        return getAttrFloatValue(context.getTheme(), attr);
    }

    /**
     * Returns a color associated with a particular resource ID and styled from the given theme
     *
     * @param theme The theme to obtain styled attributed.
     * @param attr    The desired attribute.
     * @return The color int associated with the resource ID.
     */
    public static int getAttrColor(Resources.Theme theme, @AttrRes int attr) {
        if (sTmpValue == null) {
            sTmpValue = new TypedValue();
        }
        // An unresolved attribute gives 0, which cannot be told apart from a transparent colour.
        if (!theme.resolveAttribute(attr, sTmpValue, true)) {
            return 0;
        }
        // With resolveRefs true, resource references are followed, but a reference to another
        // theme attribute still comes back as TYPE_ATTRIBUTE. The recursion follows that chain.
        if (sTmpValue.type == TypedValue.TYPE_ATTRIBUTE) {
            return getAttrColor(theme, sTmpValue.data);
        }
        return sTmpValue.data;
    }

    /**
     * Returns a color state list associated with a particular resource ID and styled from the given
     * theme.
     *
     * @param theme The theme to obtain styled attributed.
     * @param attr    The desired attribute.
     */
    @Nullable
    public static ColorStateList getAttrColorStateList(Context context, Resources.Theme theme,
                                                       @AttrRes int attr) {
        // 0 is never a valid attribute id, so it returns null before touching the theme.
        if (attr == 0) {
            return null;
        }
        if (sTmpValue == null) {
            sTmpValue = new TypedValue();
        }
        if (!theme.resolveAttribute(attr, sTmpValue, true)) {
            return null;
        }
        // This range covers every literal colour format: #rgb, #argb, #rrggbb and #aarrggbb.
        if (sTmpValue.type >= TypedValue.TYPE_FIRST_COLOR_INT && sTmpValue.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            // In case the attribute resolves to a color instead of a color state list, create the list
            // here.
            return ColorStateList.valueOf(sTmpValue.data);
        }
        if (sTmpValue.type == TypedValue.TYPE_ATTRIBUTE) {
            return getAttrColorStateList(context, theme, sTmpValue.data);
        }
        // A resourceId of 0 means the value is inline rather than a resource, so there is no state
        // list to load.
        if (sTmpValue.resourceId == 0) {
            return null;
        }
        // ContextCompat loads the selector with theme-attribute support on older API levels too.
        return ContextCompat.getColorStateList(context, sTmpValue.resourceId);
    }

    /**
     * Return a Drawable object associated with a particular resource ID and styled from the
     * given theme.
     *
     * @param theme The theme to obtain styled attributes.
     * @param attr    The desired attribute.
     * @return Drawable An object that can be used to draw this resource.
     */
    @Nullable
    public static Drawable getAttrDrawable(Context context, Resources.Theme theme, @AttrRes int attr) {
        if (attr == 0) {
            return null;
        }
        if (sTmpValue == null) {
            sTmpValue = new TypedValue();
        }
        if (!theme.resolveAttribute(attr, sTmpValue, true)) {
            return null;
        }
        if (sTmpValue.type >= TypedValue.TYPE_FIRST_COLOR_INT && sTmpValue.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            // In case the attribute resolves to a color, create a color drawable here.
            return new ColorDrawable(sTmpValue.data);
        }
        if (sTmpValue.type == TypedValue.TYPE_ATTRIBUTE) {
            return getAttrDrawable(context, theme, sTmpValue.data);
        }
        // Colours and attribute chains are handled above. A drawable resource is loaded here, and an
        // inline value with no resource gives null.
        return sTmpValue.resourceId != 0 ? ContextCompat.getDrawable(context, sTmpValue.resourceId) : null;
    }

    /**
     * Return a float associated with a particular resource ID and styled from the
     * given theme.
     *
     * @param theme The theme to obtain styled attributes.
     * @param attr    The desired attribute.
     * @return Float
     */
    public static float getAttrFloatValue(Resources.Theme theme, @AttrRes int attr) {
        if (sTmpValue == null) {
            sTmpValue = new TypedValue();
        }
        if (!theme.resolveAttribute(attr, sTmpValue, true)) {
            return 0;
        }
        // getFloat reinterprets the data bits, so the result is only meaningful when the value is
        // TYPE_FLOAT.
        return sTmpValue.getFloat();
    }

    /**
     * Return the int data associated with a particular resource ID
     *
     * @param context The context to obtain the attribute int.
     * @param attr    The desired attribute.
     */
    public static int getAttrInt(Context context, @AttrRes int attr) {
        if (sTmpValue == null) {
            sTmpValue = new TypedValue();
        }
        if (!context.getTheme().resolveAttribute(attr, sTmpValue, true)) {
            return 0;
        }
        // data holds the raw value for int, boolean, colour, enum and flag attributes. A boolean
        // is non-zero for true.
        return sTmpValue.data;
    }

    /**
     * Return the String data associated with a particular resource ID
     *
     * @param context The context to obtain the attribute string.
     * @param attr    The desired attribute.
     */
    @Nullable
    public static String getAttrString(Context context, @AttrRes int attr) {
        if (sTmpValue == null) {
            sTmpValue = new TypedValue();
        }
        if (!context.getTheme().resolveAttribute(attr, sTmpValue, true)) {
            return null;
        }
        // string is only set for string-typed values. Any other type gives null.
        return sTmpValue.string != null ? sTmpValue.string.toString() : null;
    }
}
