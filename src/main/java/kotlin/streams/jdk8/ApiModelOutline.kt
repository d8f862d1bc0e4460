/*
 * Static pass-through calls that read a drawable container's layout direction and a ClassValue's
 * per-class value.
 */
package kotlin.streams.jdk8

import me.zhanghai.android.materialprogressbar.internal.DrawableContainerCompat

public object ApiModelOutline {
    @JvmStatic
    public fun layoutDirection(compat: DrawableContainerCompat): Int {
        return compat.layoutDirection
    }

    @JvmStatic
    public fun cachedValue(`object`: ClassValue<*>, type: Class<*>): Any? {
        // ClassValue.get computes the value on a class's first request, then returns the cached
        // one.
        return `object`.get(type)
    }
}
