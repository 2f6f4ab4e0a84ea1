/*
 * Finds, by reflection on an object's runtime class, the first type argument it binds on a generic
 * interface or super class. Callers can then deserialize into the type that an anonymous callback
 * subclass declares.
 */
package com.valretro.pdaunity.utils.common;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 泛型类型工具
 */
public class GenericsTypeUtils {

    /**
     * Returns the type argument that the class of obj gives to its generic interface or super
     * class, e.g. ResponseBaseEntity&lt;List&lt;PdaSite&gt;&gt; for
     * new ResponseCallback&lt;ResponseBaseEntity&lt;List&lt;PdaSite&gt;&gt;&gt;() {...}. A class that gives
     * none is read as Object.
     *
     * @param obj 实现了泛型接口（或继承了泛型类）的对象
     * @return 第一个泛型参数的类型
     */
    public static Type queryParamGenericsType(Object obj) {
        // Only the interfaces the class itself declares are checked, in declaration order, and the
        // first parameterized one wins; a raw interface is skipped.
        for (Type type : obj.getClass().getGenericInterfaces()) {
            if (type instanceof ParameterizedType) {
                return ((ParameterizedType) type).getActualTypeArguments()[0];
            }
        }
        // Interfaces are checked first, so a class that extends a generic class and also
        // implements a generic interface reports the interface's argument.
        Type superType = obj.getClass().getGenericSuperclass();
        if (superType instanceof ParameterizedType) {
            return ((ParameterizedType) superType).getActualTypeArguments()[0];
        }
        return Object.class;
    }
}
