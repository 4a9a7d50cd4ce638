// Stand-in for the Niagara host API (com.tridium.fox.util.FoxRpcUtil): calls an RPC method; with no remote
// stations in one VM the call is a local reflective call (a trailing Context parameter gets null).
package com.tridium.fox.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Optional;
import javax.baja.sys.BComponent;
import javax.baja.sys.BajaRuntimeException;
import javax.baja.sys.Context;

public final class FoxRpcUtil
{
  public static Optional<Object> doRpc(BComponent target, String method, Object[] args) throws Exception
  {
    for (Method m : target.getClass().getMethods())
    {
      if (!m.getName().equals(method)) continue;
      int n = m.getParameterCount();
      boolean cx = n == args.length + 1 && m.getParameterTypes()[n - 1] == Context.class;
      if (n != args.length && !cx) continue;
      try { return Optional.ofNullable(m.invoke(target, cx ? Arrays.copyOf(args, n) : args)); }
      catch (InvocationTargetException e) { throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e; }
    }
    throw new BajaRuntimeException("No RPC method " + method + " on " + target.getType());
  }
}
