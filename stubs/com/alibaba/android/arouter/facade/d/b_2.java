// Stand-in for the router library's interceptor group, under the name the generated router files use.
package com.alibaba.android.arouter.facade.d;

import java.util.Map;

public interface b_2 {

    void loadInto(Map<Integer, Class<? extends a_2>> interceptors);
}
