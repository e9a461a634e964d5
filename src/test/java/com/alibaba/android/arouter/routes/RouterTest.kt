/*
 * Checks that loadInto of the generated ARouter$$Interceptors$$cctui group fills the map with
 * exactly one entry: UnLoginInterceptor under key 1.
 */
package com.alibaba.android.arouter.routes

import com.alibaba.android.arouter.facade.d.a_2
import com.culiu.chuchutui.business.router.UnLoginInterceptor
import org.junit.Assert.assertEquals
import org.junit.Test

class RouterTest {

    @Test
    fun loadIntoRegistersUnLoginInterceptorUnderKey1() {
        val interceptors = HashMap<Int, Class<out a_2>>()
        `ARouter$$Interceptors$$cctui`().loadInto(interceptors)

        assertEquals(mapOf(1 to UnLoginInterceptor::class.java), interceptors)
    }
}
