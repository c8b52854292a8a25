/*
 * Abstract invocation handler that builds JDK dynamic proxies. proxy() stores the target and
 * returns a proxy over the interfaces the target's class declares directly. Every call on that
 * proxy passes through invoke to the subclass's exec.
 */
package us.renbenix.bigdata.proxy;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public abstract class BDProxyFactory implements InvocationHandler {
    public Object mOrigin;

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        return exec(proxy, method, args);
    }

    public Object proxy(Object target) {
        // All proxies built by this handler share this field, so a later proxy() call rebinds the
        // origin for earlier proxies too.
        mOrigin = target;
        return Proxy.newProxyInstance(target.getClass().getClassLoader(), mOrigin.getClass().getInterfaces(), this);
    }

    public abstract Object exec(Object proxy, Method method, Object[] args) throws Throwable;
}
