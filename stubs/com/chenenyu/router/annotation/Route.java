// Stand-in for the Router library's com.chenenyu.router.annotation.Route (not served): the routes
// an activity answers. Its annotation processor's table is apt/AppRouteTable.
package com.chenenyu.router.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface Route {
    String[] value();
}
