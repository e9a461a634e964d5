// Stand-in for the router library's interceptor type, under the name the generated router files use.
package com.alibaba.android.arouter.facade.d;

public interface a_2 {
}
