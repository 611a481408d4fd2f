/*
 * Joins ApplicationCallback and SessionCallback and adds no members of its own.
 */
package com.zalvovan.plugin;

import com.zalvovan.core.ApplicationCallback;
import com.zalvovan.core.SessionCallback;

public interface IRequest extends ApplicationCallback, SessionCallback {
}
