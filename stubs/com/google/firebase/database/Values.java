// Part of the stand-in for the Firebase Realtime Database (not served here): turns Java values into the
// JSON-like tree (maps, Boolean, Long, Double, String) and tree values back into Java types and classes.
package com.google.firebase.database;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Converts values to and from the database tree much as the real mapper does, but it is looser in
 * places: it reads no annotations and stores some inputs that the real mapper refuses.
 */
final class Values {
    private Values() {
    }

    /** Keys are ordered as the database orders them: 32-bit integer keys first, by value, then the rest as text. */
    static int compareKeys(String a, String b) {
        Integer ia = asIntKey(a);
        Integer ib = asIntKey(b);
        if (ia != null && ib != null) {
            return Integer.compare(ia, ib);
        }
        if (ia != null) {
            return -1;
        }
        if (ib != null) {
            return 1;
        }
        return a.compareTo(b);
    }

    private static Integer asIntKey(String key) {
        if (!key.matches("-?(0|[1-9][0-9]{0,9})") || key.equals("-0")) {
            return null;
        }
        long value = Long.parseLong(key);
        return value < Integer.MIN_VALUE || value > Integer.MAX_VALUE ? null : (int) value;
    }

    /** Order of values in orderByValue/orderByChild: null, false, true, numbers, strings, objects. */
    static int compareValues(Object a, Object b) {
        int ra = rank(a);
        int rb = rank(b);
        if (ra != rb) {
            return Integer.compare(ra, rb);
        }
        if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof String) {
            return ((String) a).compareTo((String) b);
        }
        return 0;
    }

    private static int rank(Object value) {
        if (value == null) {
            return 0;
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 2 : 1;
        }
        if (value instanceof Number) {
            return 3;
        }
        if (value instanceof String) {
            return 4;
        }
        return 5;
    }

    static Map<String, Object> newNode() {
        return new TreeMap<>(Values::compareKeys);
    }

    static void checkKey(String key) {
        if (key.isEmpty() || key.matches(".*[.#$\\[\\]/].*")) {
            throw new IllegalArgumentException("Invalid database key: \"" + key + "\"");
        }
    }

    /** The tree form of a Java value; null for nothing (null or an empty object). */
    static Object toTree(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Double || value instanceof Float) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof Character || value instanceof Enum) {
            return value.toString();
        }
        Map<String, Object> node = newNode();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                // Keys are turned into text with String.valueOf; the real mapper rejects maps
                // whose keys are not strings.
                put(node, String.valueOf(entry.getKey()), entry.getValue());
            }
        } else if (value instanceof Collection) {
            int index = 0;
            for (Object item : (Collection<?>) value) {
                put(node, String.valueOf(index++), item);
            }
        } else if (value.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(value); i++) {
                put(node, String.valueOf(i), Array.get(value, i));
            }
        } else {
            beanToTree(value, node);
        }
        return node.isEmpty() ? null : node;
    }

    private static void put(Map<String, Object> node, String key, Object value) {
        checkKey(key);
        Object tree = toTree(value);
        if (tree != null) {
            node.put(key, tree);
        }
    }

    private static void beanToTree(Object bean, Map<String, Object> node) {
        for (Field field : bean.getClass().getFields()) {
            int modifiers = field.getModifiers();
            if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers)) {
                continue;
            }
            try {
                put(node, field.getName(), field.get(bean));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        for (Method method : bean.getClass().getMethods()) {
            String property = getterProperty(method);
            if (property == null || node.containsKey(property)) {
                continue;
            }
            try {
                put(node, property, method.invoke(bean));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static String getterProperty(Method method) {
        if (Modifier.isStatic(method.getModifiers()) || method.getParameterCount() != 0
                || method.getDeclaringClass() == Object.class || method.getReturnType() == void.class) {
            return null;
        }
        String name = method.getName();
        if (name.startsWith("get") && name.length() > 3) {
            return decapitalize(name.substring(3));
        }
        if (name.startsWith("is") && name.length() > 2
                && (method.getReturnType() == boolean.class || method.getReturnType() == Boolean.class)) {
            return decapitalize(name.substring(2));
        }
        return null;
    }

    private static String decapitalize(String name) {
        return Character.toLowerCase(name.charAt(0)) + name.substring(1);
    }

    /** A copy of a tree value whose maps keep the source's order. */
    static Object copy(Object value) {
        if (!(value instanceof Map)) {
            return value;
        }
        Map<String, Object> copy = new LinkedHashMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
            copy.put((String) entry.getKey(), copy(entry.getValue()));
        }
        return copy;
    }

    /** A tree value read as the given Java type. */
    static Object convert(Object value, Type type) {
        if (value == null) {
            return null;
        }
        if (type instanceof WildcardType) {
            return convert(value, ((WildcardType) type).getUpperBounds()[0]);
        }
        if (type instanceof TypeVariable) {
            return copy(value);
        }
        if (type instanceof GenericArrayType) {
            throw new IllegalArgumentException("Arrays are not supported, use Lists: " + type);
        }
        if (type instanceof ParameterizedType) {
            ParameterizedType parameterized = (ParameterizedType) type;
            Class<?> raw = (Class<?>) parameterized.getRawType();
            Type[] arguments = parameterized.getActualTypeArguments();
            if (Map.class.isAssignableFrom(raw)) {
                Map<String, Object> map = new LinkedHashMap<>();
                for (Map.Entry<String, Object> entry : asNode(value, type).entrySet()) {
                    map.put(entry.getKey(), convert(entry.getValue(), arguments[1]));
                }
                return map;
            }
            if (Collection.class.isAssignableFrom(raw)) {
                List<Object> list = new ArrayList<>();
                for (Object item : asNode(value, type).values()) {
                    list.add(convert(item, arguments[0]));
                }
                return list;
            }
            return toBean(value, raw);
        }
        return convertToClass(value, (Class<?>) type);
    }

    private static Object convertToClass(Object value, Class<?> type) {
        if (type == Object.class) {
            return copy(value);
        }
        if (type == String.class) {
            if (value instanceof String) {
                return value;
            }
            throw mismatch(value, type);
        }
        if (type == Boolean.class || type == boolean.class) {
            if (value instanceof Boolean) {
                return value;
            }
            throw mismatch(value, type);
        }
        if (type.isPrimitive() || Number.class.isAssignableFrom(type)) {
            if (!(value instanceof Number)) {
                throw mismatch(value, type);
            }
            Number number = (Number) value;
            if (type == Long.class || type == long.class || type == Number.class) {
                return number.longValue();
            }
            if (type == Integer.class || type == int.class) {
                return number.intValue();
            }
            if (type == Double.class || type == double.class) {
                return number.doubleValue();
            }
            if (type == Float.class || type == float.class) {
                return number.floatValue();
            }
            if (type == Short.class || type == short.class) {
                return number.shortValue();
            }
            if (type == Byte.class || type == byte.class) {
                return number.byteValue();
            }
            throw mismatch(value, type);
        }
        if (type.isEnum()) {
            for (Object constant : type.getEnumConstants()) {
                if (((Enum<?>) constant).name().equals(value)) {
                    return constant;
                }
            }
            throw mismatch(value, type);
        }
        if (Map.class.isAssignableFrom(type)) {
            return copy(asNode(value, type));
        }
        if (Collection.class.isAssignableFrom(type)) {
            return new ArrayList<>(((Map<?, ?>) copy(asNode(value, type))).values());
        }
        return toBean(value, type);
    }

    private static Object toBean(Object value, Class<?> type) {
        Map<String, Object> node = asNode(value, type);
        Object bean;
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            bean = constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Class " + type.getName() + " needs a constructor without arguments", e);
        }
        for (Map.Entry<String, Object> entry : node.entrySet()) {
            setProperty(bean, entry.getKey(), entry.getValue());
        }
        return bean;
    }

    private static void setProperty(Object bean, String property, Object value) {
        String setterName = "set" + Character.toUpperCase(property.charAt(0)) + property.substring(1);
        for (Method method : bean.getClass().getMethods()) {
            if (method.getName().equals(setterName) && method.getParameterCount() == 1
                    && !Modifier.isStatic(method.getModifiers())) {
                try {
                    method.invoke(bean, convert(value, method.getGenericParameterTypes()[0]));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
                return;
            }
        }
        try {
            Field field = bean.getClass().getField(property);
            if (!Modifier.isStatic(field.getModifiers())) {
                field.set(bean, convert(value, field.getGenericType()));
            }
        } catch (NoSuchFieldException e) {
            // A stored property the class does not have is skipped.
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> asNode(Object value, Type type) {
        if (value instanceof Map) {
            return (Map<String, Object>) value;
        }
        throw mismatch(value, type);
    }

    /**
     * Conversion errors are IllegalArgumentException here, whereas the real mapper throws
     * DatabaseException.
     */
    private static IllegalArgumentException mismatch(Object value, Type type) {
        return new IllegalArgumentException("Cannot read " + value.getClass().getSimpleName()
                + " value " + value + " as " + type.getTypeName());
    }
}
