package com.velderia.interceptor.transaction;

import com.velderia.a.a.a.a.e_2;

/**
 * Common header access for Request and Response, so the HeaderUtils lookups work on both.
 */
public interface HeaderHolder {
    e_2[] getHeaders();
}
