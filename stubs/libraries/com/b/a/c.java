package com.b.a;

/**
 * Stand-in for the runtime-permission helper's action (not served by the registry): a() runs once
 * every permission asked for is granted, a(permission) when one is denied.
 */
public abstract class c {
    public abstract void a();

    public abstract void a(String deniedPermission);
}
