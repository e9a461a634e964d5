/*
 * Registers one interceptor class, UnLoginInterceptor, into a map that the caller supplies, keyed
 * by an integer.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.d.a_2;
import com.alibaba.android.arouter.facade.d.b_2;
import com.culiu.chuchutui.business.router.UnLoginInterceptor;

import java.util.Map;

public class ARouter$$Interceptors$$cctui implements b_2 {

    @Override
    public void loadInto(Map<Integer, Class<? extends a_2>> interceptors) {
        // Key 1 is fixed, and Map.put replaces any class the caller's map already holds under 1.
        interceptors.put(1, UnLoginInterceptor.class);
    }
}
