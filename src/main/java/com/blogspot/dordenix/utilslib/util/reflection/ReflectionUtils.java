package com.blogspot.dordenix.utilslib.util.reflection;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashSet;
import java.util.Set;

/**
 * Static helpers for finding and calling bean-style getters and setters by reflection; instances
 * cannot be created.
 */
public final class ReflectionUtils {
    private ReflectionUtils() { }

    /**
     * Verify is passed method is getter, e.g. only composed from "getXyz", have no parameters and return non-void value
     */
    public static boolean isGetter(@NonNull Method method) {
        boolean rv = false;
        // Any name starting with "get" passes, including plain "get" itself; "is" prefixed boolean
        // accessors are never matched.
        if(method.getName().startsWith("get") && method.getParameterTypes().length <= 0 && !void.class.equals(method.getReturnType()) ) {
            int modifiers = method.getModifiers();
            // The transient check tests a modifier bit that on methods is shared with varargs, so
            // a public varargs "get" method would be rejected only if it also had no parameters.
            if(!Modifier.isTransient(modifiers) && !Modifier.isStatic(modifiers) && Modifier.isPublic(modifiers)) {
                rv = true;
            }
        }
        return rv;
    }

    /**
     * Verify is passed method is setter, e.g. only have single parameter + return type is void + have name like "setXyz"
     */
    public static boolean isSetter(@NonNull Method method) {
        boolean rv = false;
        // A setter must take exactly one parameter and return void, so fluent setters that return
        // this are not matched.
        if(method.getName().startsWith("set") && method.getParameterTypes().length == 1 && void.class.equals(method.getReturnType()) ) {
            int modifiers = method.getModifiers();
            if(!Modifier.isTransient(modifiers) && !Modifier.isStatic(modifiers) && Modifier.isPublic(modifiers)) {
                rv = true;
            }
        }
        return rv;
    }

    /**
     * Get all setter methods(see {@link #isSetter(Method)} for specified class or interface
     * @param iface Interface or Class to find setters
     */
    public static Method[] getSetters(@NonNull Class iface) {
        // Only methods declared directly on the class are scanned; inherited getters and setters
        // are never included.
        Method []methods = iface.getDeclaredMethods();
        Set<Method> rv = new HashSet<>();
        for(Method m : methods) {
            if(isSetter(m)) rv.add(m);
        }
        // The result order follows the hash set, so callers must not rely on declaration order.
        return rv.toArray(new Method[rv.size()]);
    }

    /**
     * Get all getter methods(see {@link #isGetter(Method)} for specified class or interface
     * @param iface Interface or Class to find getters
     */
    public static Method[] getGetters(@NonNull Class iface) {
        Method []methods = iface.getDeclaredMethods();
        Set<Method> rv = new HashSet<>();
        for(Method m : methods) {
            if(isGetter(m)) rv.add(m);
        }
        return rv.toArray(new Method[rv.size()]);
    }

    /**
     * Get field name from setter or getter
     */
    public static String getFieldName(@NonNull Method getterOrSetter) {
        if(ReflectionUtils.isGetter(getterOrSetter) || ReflectionUtils.isSetter(getterOrSetter)) {
            // Removes the three-character prefix and lowercases the first remaining letter, e.g.
            // "setUserName" gives "userName"; a method named just "get" or "set" fails here on the
            // empty remainder.
            String nameWithoutGetSet = getterOrSetter.getName().substring(3);
            return nameWithoutGetSet.substring(0,1).toLowerCase() + nameWithoutGetSet.substring(1);
        }
        throw new IllegalArgumentException("Passed method is not getter or setter");
    }

    /**
     * Get getter method name from class field name
     */
    public static String getGetterName(@NonNull String fieldName) {
        // An empty field name throws here, because substring(0, 1) needs at least one character.
        return "get" + fieldName.substring(0, 1).toUpperCase() + fieldName.substring(1);
    }

    /**
     * Get setter method name from class field name
     */
    public static String getSetterName(@NonNull String fieldName) {
        return "set" + fieldName.substring(0, 1).toUpperCase() + fieldName.substring(1);
    }

    public static Object getGetterValue(@NonNull Method getter, @NonNull Object targetObject) {
        try{
            return getter.invoke(targetObject);
        } catch (IllegalAccessException | InvocationTargetException e) {
            // Exceptions thrown inside the getter are wrapped too, so this message also appears
            // when the target's own code fails.
            throw new IllegalArgumentException("Passed method is not getter", e);
        }
    }

    public static void setSetterValue(@NonNull Method setter, @NonNull Object targetObject, @Nullable Object valueToSet) {
        try{
            setter.invoke(targetObject, valueToSet);
        } catch (IllegalAccessException | InvocationTargetException e) {
            throw new IllegalArgumentException("Passed method is not setter", e);
        }
    }

    public static Class<?> getSetterType(Method setter) {
        // Assumes the method has at least one parameter; a no-argument method throws
        // ArrayIndexOutOfBoundsException.
        return (setter.getParameterTypes()[0]);
    }

    /**
     * Get getter method by setter
     * @param clazz Source class with getter and setter
     * @param setter Setter method from specified class
     */
    @Nullable
    public static Method getGetterBySetter(@NonNull Class clazz, @NonNull Method setter){
        Method[] methods = clazz.getDeclaredMethods();
        for(Method m : methods){
            // Dropping only the first letter compares "etXyz" with "etXyz", so "getXyz" pairs with
            // "setXyz".
            if(isGetter(m) && m.getName().substring(1).equals(setter.getName().substring(1))){
                return m;
            }
        }
        return null;
    }

    /**
     * Get setter method by getter
     * @param clazz Source class with getter and setter
     * @param getter Getter method
     */
    @Nullable
    public static Method getSetterByGetter(@NonNull Class clazz, @NonNull Method getter){
        Method[] methods = clazz.getDeclaredMethods();
        for(Method m : methods){
            // Same one-letter trim as above, pairing "setXyz" with "getXyz".
            if(isSetter(m) && m.getName().substring(1).equals(getter.getName().substring(1))){
                return m;
            }
        }
        return null;
    }
}
