/*
 * Empty a_2 implementation that RouterTest expects registered under key 1.
 */
package com.culiu.chuchutui.business.router;

import com.alibaba.android.arouter.facade.d.a_2;

public class UnLoginInterceptor implements a_2 {
}
